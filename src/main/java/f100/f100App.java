/*
 * Starts the Swing application framework with one device thread and one main view, and gives the
 * view two background tasks that read or write a whole text file off the event thread.
 */
package f100;

import java.io.File;
import java.nio.file.Files;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;

/**
 * The main class of the application.
 */
public class f100App extends SingleFrameApplication {

    /**
     * The device thread starts after the view's constructor has given it the configured port.
     */
    @Override protected void startup() {
        devThread dt = new devThread();
        f100View view = new f100View(this, dt);
        // Started before the view is shown, so it can begin connecting while the window appears.
        dt.start();
        show(view);
        view.initFrame();
    }

    public static f100App getApplication() {
        return Application.getInstance(f100App.class);
    }

    public static void main(String[] args) {
        // launch creates the application on the event thread and calls startup there.
        launch(f100App.class, args);
    }

    /**
     * Reads a text file in the background.
     */
    public static class LoadTextFileTask extends Task<String, Void> {
        private final File file;

        public LoadTextFileTask(Application app, File file) {
            super(app);
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        @Override protected String doInBackground() throws Exception {
            // Decoded with the platform's default charset, the same one SaveTextFileTask encodes
            // with.
            return new String(Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * Writes a text file in the background.
     */
    public static class SaveTextFileTask extends Task<Void, Void> {
        private final File file;
        private final String text;

        public SaveTextFileTask(Application app, File file, String text) {
            super(app);
            this.file = file;
            this.text = text;
        }

        public File getFile() {
            return file;
        }

        @Override protected Void doInBackground() throws Exception {
            // With no options, Files.write creates the file or replaces what it held.
            Files.write(file.toPath(), text.getBytes());
            return null;
        }
    }
}
