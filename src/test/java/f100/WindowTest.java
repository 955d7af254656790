/*
 * Launches the real application against a stub generator and drives its Swing window from the test
 * thread. Components are found by name or by type, and any access to them runs on the event thread
 * through invokeAndWait. Actions that may open a modal dialog are queued with invokeLater instead,
 * so the test can find the dialog and answer it.
 */
package f100;

import static f100.Generator.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's window under Xvfb, started as f100App starts it, with no settings file.
 */
class WindowTest {
    static Generator gen;
    static f100View view;

    @BeforeAll static void launch() throws Exception {
        // Deleted before launch so the view starts from its defaults.
        new File(System.getProperty("user.home"), ".f100/f100.cfg").delete();
        gen = new Generator("ttyWindow");
        // launch queues startup on the event thread, so the invokeAndWait below runs after it and
        // finds the main view.
        Application.launch(f100App.class, new String[0]);
        SwingUtilities.invokeAndWait(() -> view = (f100View) f100App.getApplication().getMainView());
    }

    @AfterAll static void stopGenerator() throws Exception {
        gen.close();
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) return (T) c;
            if (c instanceof Container) {
                T found = find((Container) c, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Starts an action of the view as its menu item does; it may show a modal dialog. */
    static void act(String action) {
        ActionEvent e = new ActionEvent(view.getFrame(), ActionEvent.ACTION_PERFORMED, action);
        // invokeLater rather than invokeAndWait: a modal dialog would block the event call until
        // it closed, and the test would wait forever.
        SwingUtilities.invokeLater(() -> f100App.getApplication().getContext().getActionMap(view).get(action).actionPerformed(e));
    }

    /** The modal dialog that shows a component of this type, once it is up. */
    static <T extends Component> T dialog(Class<T> type) throws Exception {
        // A one-element array, since the lambda can only capture effectively final locals.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Polled every 20 ms for up to 5 seconds; the first showing dialog that holds a
                // matching component wins.
                if (w instanceof JDialog && w.isShowing()) found[0] = findType(((JDialog) w).getContentPane(), type);
                if (found[0] != null) return true;
            }
            return false;
        }, 5);
        return type.cast(found[0]);
    }

    static Component findType(Container parent, Class<?> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) return c;
            Component found = c instanceof Container ? findType((Container) c, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test void runsAProgramFromTheEditorToItsEnd() throws Exception {
        JTextComponent editor = find(view.getComponent(), "textArea");
        JTextComponent status = find(view.getComponent(), "statusTextArea");
        AbstractButton runButton = find(view.getToolBar(), "jToggleButton3");
        onEdt(() -> {
            editor.setText("dwell 1\n1000\n1500\n");
            view.runAction();
        });
        waitFor(() -> status.getText().contains("Running line: 3"), 10);
        assertTrue(status.getText().contains("A    1500.00         50.0"), status.getText());
        // The run button is deselected when the program ends.
        waitFor(() -> !runButton.isSelected(), 5);
    }

    @Test void saveAsAddsTheExtensionUnderAFolderWithADotInItsName() throws Exception {
        // The dot in the folder name must not count as an extension, so choosing prog must save
        // prog.frq.
        File folder = new File(System.getProperty("user.home"), "my.docs");
        folder.mkdirs();
        File saved = new File(folder, "prog.frq");
        saved.delete();
        act("saveAs");
        JFileChooser chooser = dialog(JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(new File(folder, "prog"));
            chooser.approveSelection();
        });
        waitFor(saved::exists, 5);
    }

    @Test void theStatusBarShowsTheCaretsTextLine() throws Exception {
        JTextComponent editor = find(view.getComponent(), "textArea");
        JLabel line = find(view.getStatusBar(), "statusMessageLabel");
        onEdt(() -> {
            editor.setText("\nsecond\nthird");
            editor.setCaretPosition(editor.getText().indexOf("third"));
        });
        assertEquals("Line number: 3", line.getText().trim());
    }

    @Test void aLicenseKeyIsNineDigits() throws Exception {
        act("licenseKey");
        JOptionPane input = dialog(JOptionPane.class);
        onEdt(() -> {
            // Nine characters, one of them not a digit; disposing the input window ends the dialog
            // with that value.
            input.setInputValue("12345678x");
            SwingUtilities.getWindowAncestor(input).dispose();
        });
        JOptionPane error = dialog(JOptionPane.class);
        assertEquals("Key must be 9 digits  ", error.getMessage());
        // Closed so later dialog searches do not find it.
        onEdt(() -> SwingUtilities.getWindowAncestor(error).dispose());
    }

    @Test void repeatTurnsOnWithNoSettingsFile() throws Exception {
        AbstractButton repeatButton = find(view.getToolBar(), "repeatButton");
        onEdt(view::repeatAction);
        assertTrue(repeatButton.isSelected());
        assertEquals(2, view.repeatCnt);
        onEdt(view::repeatAction);
    }

    @Test void settingsThatAreNotNumbersKeepTheDefaults() throws Exception {
        File cfg = new File(System.getProperty("user.home"), ".f100/f100.cfg");
        // An empty font size and a repeat that is not a number must leave the defaults, 16 and -3.
        Files.write(cfg.toPath(), "buttonfontsize=\nrepeat=x\n".getBytes());
        Field shared = f100View.class.getDeclaredField("dt");
        shared.setAccessible(true);
        // get(null) reads a static field: the device thread held in f100View's dt, given to a
        // second view instead of starting another.
        devThread dt = (devThread) shared.get(null);
        f100View[] second = new f100View[1];
        try {
            onEdt(() -> second[0] = new f100View(f100App.getApplication(), dt));
        } finally {
            // Deleted even if the constructor throws, so later runs start with no settings file.
            cfg.delete();
        }
        AbstractButton open = find(second[0].getToolBar(), "openToolBarButton");
        assertEquals(16, open.getFont().getSize());
        assertEquals(-3, second[0].repeat);
    }
}
