/*
 * Checks the firmware update of code 14 end to end against the stub, and checks that a boot loader
 * port that will not open leaves the thread taking commands.
 */
package f100;

import static f100.Generator.command;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * Tools > Update firmware: through the generator's SAM-BA boot loader, with lib/f100.bin.
 */
class FirmwareTest {

    @Test void writesTheFirmwareFileToFlash() throws Exception {
        // 3 × 512 + 100 = 1636 bytes from a fixed seed; the flash is expected as four 512-byte
        // pages, so its last 412 bytes must read as zeros.
        byte[] firmware = new byte[3 * 512 + 100];
        new Random(1).nextBytes(firmware);
        Files.write(new File("lib/f100.bin").toPath(), firmware);
        try (Generator gen = new Generator("ttyFirmware")) {
            devThread dt = gen.thread();
            // Set directly and given 60 seconds, since command waits only 10.
            dt.cmd = 14;
            Generator.waitFor(() -> dt.cmd == 0, 60);
            assertTrue(dt.stat1Block.largeMsg.startsWith("\nNearly done! One last step."), dt.stat1Block.largeMsg);
            byte[] flash = Files.readAllBytes(new File(gen.link.getPath() + ".flash").toPath());
            assertArrayEquals(Arrays.copyOf(firmware, 4 * 512), flash);
            command(dt, 8);
        }
    }

    @Test void aBootLoaderPortThatWillNotOpenLetsTheProgramGoOn() throws Exception {
        File listed = new File(Generator.PORTS, "zzz.port");
        try (Generator gen = new Generator("ttyNoBoot")) {
            // A listing entry that points the boot loader at a path that does not exist.
            Files.write(listed.toPath(), "/nonexistent/ttyBoot - USB\\VID_03EB&PID_6124\\ARF101000123\n".getBytes());
            devThread dt = gen.thread();
            command(dt, 14);
            assertEquals("\nFirmware update: the boot loader's port did not open.", dt.stat1Block.largeMsg);
            // Code 12 needs no port, so it shows the thread still takes commands after the
            // failure.
            command(dt, 12);
            assertTrue(dt.isAlive());
            command(dt, 8);
        } finally {
            // Removed in finally, so other tests never see the entry.
            listed.delete();
        }
    }
}
