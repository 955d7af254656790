package f100;

import static f100.Generator.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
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
        gen = new Generator("ttyWindow");
        Application.launch(f100App.class, new String[0]);
        SwingUtilities.invokeAndWait(() -> view = (f100View) f100App.getApplication().getMainView());
    }

    @AfterAll static void stopGenerator() throws Exception {
        gen.close();
    }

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
        waitFor(() -> !runButton.isSelected(), 5);
    }
}
