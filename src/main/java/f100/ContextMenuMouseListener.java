/*
 * Gives any text component it is added to a right-click menu that cuts, copies and pastes through
 * Swing's editor-kit actions; the one popup is built once and shown where the click was.
 */
package f100;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * The editor's right-click menu with Cut, Copy and Paste.
 */
public class ContextMenuMouseListener extends MouseAdapter {
    private final JPopupMenu popup = new JPopupMenu();

    public ContextMenuMouseListener() {
        popup.add(new DefaultEditorKit.CutAction()).setText("Cut");
        popup.add(new DefaultEditorKit.CopyAction()).setText("Copy");
        popup.add(new DefaultEditorKit.PasteAction()).setText("Paste");
    }

    /**
     * Press and release both call showPopup because platforms differ in which of the two reports
     * isPopupTrigger.
     */
    @Override public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || !(e.getSource() instanceof JTextComponent)) return;
        JTextComponent text = (JTextComponent) e.getSource();
        // Focus comes first, since the editor-kit actions, fired from a menu item, act on the
        // focused text component.
        text.requestFocusInWindow();
        popup.show(text, e.getX(), e.getY());
    }
}
