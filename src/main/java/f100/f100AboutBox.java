/*
 * Builds a modal about dialog from the application's resource map: title, version and description
 * as labels in one column, then a Close button that hides it.
 */
package f100;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.application.ResourceMap;

/**
 * The about dialog: the program's title and version from the application's resources.
 */
public class f100AboutBox extends JDialog {

    public f100AboutBox(Frame parent) {
        super(parent, true);
        ResourceMap resourceMap = f100App.getApplication().getContext().getResourceMap();
        setName("aboutBox");
        setTitle("About " + resourceMap.getString("Application.title"));
        // Zero rows means any number of rows in a single column, with 8-pixel gaps between them.
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 8));
        panel.setBorder(new EmptyBorder(16, 24, 16, 24));
        panel.add(new JLabel(resourceMap.getString("Application.title")));
        panel.add(new JLabel("Version " + resourceMap.getString("Application.version")));
        panel.add(new JLabel(resourceMap.getString("Application.description")));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the dialog; it is not disposed.
                setVisible(false);
            }
        });
        panel.add(closeButton);
        setContentPane(panel);
        // Enter presses Close.
        getRootPane().setDefaultButton(closeButton);
        pack();
        setResizable(false);
    }
}
