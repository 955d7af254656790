/*
 * Drives a devThread against a Python stub generator the way the view does, by setting a command
 * code and waiting until cmd returns to 0, then checks the fields the thread filled. One stub
 * serves the whole class; most tests get a thread already connected to it, and each ends its
 * thread with code 8. Together they cover device info, running, stopping, pausing, holding,
 * skipping, syntax errors, license keys, file copies, auto run deletion, updates, memorizing and a
 * missing generator.
 */
package f100;

import static f100.Generator.command;
import static f100.Generator.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The generator's jobs, through devThread and serialDevIO as the program joins them.
 */
class DeviceTest {
    static Generator gen;
    devThread dt;

    @BeforeAll static void startGenerator() throws Exception {
        gen = new Generator("ttyDevice");
    }

    @AfterAll static void stopGenerator() throws Exception {
        gen.close();
    }

    @AfterEach void exit() throws Exception {
        // Code 8 stops any program, closes the port and ends the thread, so no thread from an
        // earlier test keeps the port open.
        if (dt != null) command(dt, 8);
    }

    private void run(String prog) throws Exception {
        dt = gen.thread();
        dt.setProg(prog);
        // Code 2 reads one status block before cmd returns to 0, so the status fields can be
        // checked right away.
        command(dt, 2);
    }

    @Test void findsTheGeneratorThroughThePortListerWithNoPortSet() throws Exception {
        dt = new devThread();
        dt.start();
        // features becomes LIC_F101 only after connect has read the device info, so this waits for
        // a connect made with no port set.
        waitFor(() -> dt.devInfo.features == f100Common.LIC_F101, 10);
        assertTrue(dt.getDevices().contains("ARF101000123"));
    }

    @Test void deviceInfo() throws Exception {
        dt = gen.thread();
        // Cleared first, so the checks prove that code 1 read the block anew.
        dt.devInfo = new deviceInfoBlock1();
        command(dt, 1);
        assertEquals(1, dt.result);
        assertEquals(f100Common.LIC_F101, dt.devInfo.features);
        assertEquals(0x123, dt.devInfo.deviceSerial);
    }

    @Test void runsAProgramToItsEnd() throws Exception {
        run("# two frequencies\ndwell 1\nduty 25\n1000.25, 2000\n");
        assertTrue(dt.running);
        assertEquals("1000.25", dt.stat1Block.chanAFreq);
        assertEquals("25.0", dt.stat1Block.chanADuty);
        assertEquals(4, dt.stat1Block.linePtr);
        assertEquals(2, dt.stat1Block.totalTime);
        waitFor(() -> dt.stat1Block.remainTime == 1, 3);
        assertEquals("2000.00", dt.stat1Block.chanAFreq);
        waitFor(() -> !dt.running, 3);
        assertEquals(f100Common.STAT_DONE, dt.stat1Block.status);
    }

    @Test void stop() throws Exception {
        run("100\n");
        command(dt, 3);
        waitFor(() -> !dt.running, 2);
    }

    @Test void pauseAndHoldFlags() throws Exception {
        run("100\n");
        // Codes 7 and 5 toggle separate flags: pause on, hold added, then pause off with hold left
        // alone.
        command(dt, 7);
        waitFor(() -> dt.stat1Block.status == f100Common.STAT_PAUSED, 2);
        command(dt, 5);
        waitFor(() -> dt.stat1Block.status == (f100Common.STAT_PAUSED | f100Common.STAT_HOLD), 2);
        command(dt, 7);
        waitFor(() -> dt.stat1Block.status == f100Common.STAT_HOLD, 2);
    }

    @Test void skip() throws Exception {
        run("100\n200\n");
        command(dt, 4);
        waitFor(() -> dt.stat1Block.chanAFreq.equals("200.00"), 2);
        assertEquals(2, dt.stat1Block.linePtr);
    }

    @Test void syntaxErrorLineAndText() throws Exception {
        run("dwell 1\n\nfreqs 100\n");
        waitFor(() -> !dt.running, 2);
        assertEquals(f100Common.STAT_DONE | f100Common.STAT_SYNTAXERROR, dt.stat1Block.status);
        assertEquals(3, dt.stat1Block.linePtr);
        assertEquals("unknown command: freqs", dt.stat1Block.msg);
    }

    @Test void licenseKeyRefused() throws Exception {
        dt = gen.thread();
        dt.setProg("123456789");
        command(dt, 9);
        assertEquals("\nLicense key refused by the generator.", dt.stat1Block.largeMsg);
    }

    @Test void copiesFilesAndDeletesAutoRun() throws Exception {
        File folder = Files.createTempDirectory(Generator.PORTS.toPath(), "files").toFile();
        File prog = new File(folder, "prog.frq");
        File autorun = new File(folder, "autorun.frq");
        Files.write(prog.toPath(), "100\n".getBytes());
        Files.write(autorun.toPath(), "200\n".getBytes());
        dt = gen.thread();
        // Code 1 re-reads the device info, so numFiles shows two more after the copy and one fewer
        // once the auto run file is gone.
        int before = dt.devInfo.numFiles;
        dt.setFiles(new File[] {prog, autorun});
        command(dt, 6);
        assertEquals("\nCopied 2 of 2 file(s) to the generator.", dt.stat1Block.largeMsg);
        command(dt, 1);
        assertEquals(before + 2, dt.devInfo.numFiles);

        command(dt, 10);
        assertEquals("\nAuto run file deleted.", dt.stat1Block.largeMsg);
        // A second delete finds no auto run file and says so.
        command(dt, 10);
        assertEquals("\nNo auto run file deleted.", dt.stat1Block.largeMsg);
        command(dt, 1);
        assertEquals(before + 1, dt.devInfo.numFiles);
    }

    @Test void frequencyAndFpgaUpdates() throws Exception {
        dt = gen.thread();
        command(dt, 11);
        assertEquals("\nFrequencies updated.", dt.stat1Block.largeMsg);
        command(dt, 16);
        assertEquals("\nFPGA updated.", dt.stat1Block.largeMsg);
    }

    @Test void memorize() throws Exception {
        run("backfreq b 7.5 40\nduty 30\n300\n");
        // Given twice, the same frequencies make only one record.
        command(dt, 12);
        command(dt, 12);
        assertEquals(1, dt.fDB.DB.size());
        freqDB.freqDBRecord hit = dt.fDB.DB.get(0);
        assertEquals("300.00 30.0 7.50 40.0", hit.AFreq + " " + hit.ADuty + " " + hit.BFreq + " " + hit.BDuty);
    }

    @Test void noGeneratorGivesAMessageAndNoDeviceInfo() throws Exception {
        dt = new devThread();
        // A path in the ports folder that nothing serves; code 1 must still finish, leave a
        // message and keep the empty device info.
        dt.setSerPort(new File(Generator.PORTS, "none").getPath());
        dt.start();
        command(dt, 1);
        assertEquals(1, dt.result);
        assertFalse(dt.stat1Block.largeMsg.isEmpty());
        assertEquals(0, dt.devInfo.magic);
    }
}
