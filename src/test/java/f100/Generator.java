package f100;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/f100dev.py on a port of the test's own in $F100_PORTS, which the failsafe run sets.
 * The tests run in target/, the program's folder.
 */
class Generator implements AutoCloseable {
    /**
     * Set by the failsafe run; each stub's port, log and ready file live here.
     */
    static final File PORTS = new File(System.getenv("F100_PORTS"));
    final File link;
    private final Process process;

    Generator(String name, String... options) throws Exception {
        link = new File(PORTS, name);
        PORTS.mkdirs();
        String[] command = new String[3 + options.length];
        command[0] = "python3";
        // Relative to target/, where the tests run.
        command[1] = "../stubs/f100dev.py";
        command[2] = link.getPath();
        System.arraycopy(options, 0, command, 3, options.length);
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(PORTS, name + ".log")).start();
        // The stub creates name.port once it serves the port; up to 10 seconds are allowed.
        waitFor(() -> new File(PORTS, name + ".port").exists(), 10);
    }

    /** A device thread on this generator's port, started and connected. */
    devThread thread() throws Exception {
        devThread dt = new devThread();
        dt.setSerPort(link.getPath());
        dt.start();
        // A non-zero magic shows connect has read the device info.
        waitFor(() -> dt.devInfo.magic != 0, 10);
        return dt;
    }

    static void waitFor(BooleanSupplier done, int seconds) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!done.getAsBoolean()) {
            // An AssertionError fails the test that waits.
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Gives the thread a command and waits until it is done. */
    static void command(devThread dt, int cmd) throws Exception {
        dt.cmd = cmd;
        // cmd back at 0 means the thread finished the command.
        waitFor(() -> dt.cmd == 0, 10);
    }

    @Override public void close() throws Exception {
        process.destroy();
        // Waits for the stub to exit before the next test uses the port folder.
        process.waitFor();
    }
}
