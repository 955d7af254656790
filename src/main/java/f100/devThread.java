/*
 * Runs the link between the view and the generator on its own thread: run connects once, then
 * polls cmd, hands each nonzero code to doCommand and only afterwards resets cmd to 0, so a caller
 * waiting for 0 waits for the whole job. Every exchange goes through ask, which writes one command
 * byte with its payloads in one write and reads one reply byte; block then reads a fixed-length
 * reply. Replies are decoded little-endian into devInfo and stat1Block, which the view reads while
 * this thread writes them. Code 8 stops any running program, closes the port and ends the thread.
 */
package f100;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The program's one link to the generator. The view puts a command number in cmd; the thread does
 * it and sets cmd back to 0. While a program runs it reads the status block about five times a
 * second. Messages for the user go in stat1Block.largeMsg.
 */
public class devThread extends Thread {

    /**
     * 0 means idle; any other value is a command code, cleared only when its work is done or has
     * failed.
     */
    public volatile int cmd = 0;
    /**
     * Code 1 sets this to 1 whether or not the generator answered, so it marks that the command
     * finished, not that it succeeded.
     */
    public volatile int result = 0;
    /**
     * True from a code 2 that started a program until a status block carries STAT_DONE, a status
     * read fails or a command throws.
     */
    public volatile boolean running = false;
    public statusBlock stat1Block = new statusBlock();
    public deviceInfoBlock1 devInfo = new deviceInfoBlock1();
    public freqDB fDB = new freqDB();

    private final serialDevIO sdIO = new serialDevIO();
    private String prog = "";
    private File[] files = new File[0];

    public devThread() {
        sdIO.caller = this;
    }

    public void setSerPort(String port) {
        sdIO.serPort = port;
    }

    public List<String> getDevices() {
        sdIO.listPorts();
        return sdIO.comSerials;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public void setProg(String prog) {
        this.prog = prog;
    }

    @Override public void run() {
        try {
            // A failed first connect does not end the thread; doCommand tries to connect again for
            // each later command that needs the port.
            connect();
        } catch (Exception e) {
            stat1Block.largeMsg = "\nGenerator error: " + e;
        }
        while (true) {
            // cmd is read once, so this pass and the handler below work on the same code even if
            // the view writes a new one meanwhile.
            int c = cmd;
            try {
                if (c == 8) {
                    if (running) send(f100Common.CMD_STOPRUNNING);
                    sdIO.closeF100(0);
                    cmd = 0;
                    return;
                }
                if (c != 0) {
                    stat1Block.largeMsg = "";
                    doCommand(c);
                    cmd = 0;
                } else if (running) {
                    // A failed read ends the run as the view sees it; the 200 ms sleep sets the
                    // status rate, while an idle loop checks cmd every 20 ms.
                    if (!readStatus()) running = false;
                    sleep(200);
                } else {
                    sleep(20);
                }
            } catch (Exception e) {
                running = false;
                stat1Block.largeMsg = "\nGenerator error: " + e;
                // cmd is cleared only if it still holds the failed code, so a command posted while
                // this one ran is not lost.
                if (cmd == c) cmd = 0;
            }
        }
    }

    private void doCommand(int c) throws Exception {
        // Code 12 stores the frequencies last shown and never touches the port, so it works with
        // no generator connected.
        if (c == 12) {
            fDB.insertUnique(stat1Block.chanAFreq, stat1Block.chanADuty, stat1Block.chanBFreq, stat1Block.chanBDuty);
            return;
        }
        // Code 15 closes the port first, so the check below forces a fresh connect.
        if (c == 15) sdIO.closeF100(0);
        if (!sdIO.open && !connect()) {
            if (c == 1) result = 1;
            return;
        }
        switch (c) {
        case 1:
            if (!getDeviceInfo()) stat1Block.largeMsg = "\nThe generator did not answer.";
            result = 1;
            break;
        case 2:
            // Null means an F112 compile error already written into stat1Block, so nothing is
            // sent.
            byte[] p = program(prog);
            if (p == null) break;
            // The program goes out with a 4-byte length ahead of it, and the run command is sent
            // only if the write was accepted; the first status is read before cmd returns to 0, so
            // the caller sees it at once.
            if (send(f100Common.CMD_WRITEPROG, length(p.length), p) && send(f100Common.CMD_RUNMEM)) {
                running = true;
                readStatus();
            } else {
                stat1Block.largeMsg = "\nThe generator did not start the program.";
            }
            break;
        case 3:
            send(f100Common.CMD_STOPRUNNING);
            break;
        case 4:
            send(f100Common.CMD_SKIP);
            break;
        case 5:
            send(f100Common.CMD_HOLD);
            break;
        case 7:
            send(f100Common.CMD_PAUSE);
            break;
        case 6:
            int copied = 0;
            // Files go in order and the loop stops at the first one refused, so three files with
            // the second refused report 1 of 3; a file that cannot be read throws to run's
            // handler.
            for (File f : files) {
                byte[] data = program(new String(Files.readAllBytes(f.toPath())));
                // The name field is always 16 bytes: a shorter name is padded with zero bytes and
                // a longer one cut to its first 16.
                byte[] name = new byte[16];
                byte[] fileName = f.getName().getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(fileName, 0, name, 0, Math.min(16, fileName.length));
                if (data == null || !send(f100Common.CMD_COPYPROG, name, length(data.length), data)) break;
                copied++;
            }
            stat1Block.largeMsg = "\nCopied " + copied + " of " + files.length + " file(s) to the generator.";
            break;
        case 9:
            boolean accepted = send(f100Common.CMD_ENTERLICENSE, prog.getBytes(StandardCharsets.US_ASCII));
            stat1Block.largeMsg = accepted ? "\nLicense key accepted." : "\nLicense key refused by the generator.";
            break;
        case 10:
            stat1Block.largeMsg = send(f100Common.CMD_AUTORUNOFF) ? "\nAuto run file deleted." : "\nNo auto run file deleted.";
            break;
        case 11:
            stat1Block.largeMsg = send(f100Common.CMD_UPDATEFS) ? "\nFrequencies updated." : "\nFrequency update failed.";
            break;
        case 16:
            stat1Block.largeMsg = send(f100Common.CMD_UPLOADFPGA) ? "\nFPGA updated." : "\nFPGA update failed.";
            break;
        case 14:
            upgradeFirmware();
            break;
        }
    }

    /**
     * Restarts the generator in its SAM-BA boot loader and writes lib/f100.bin with samProg, which
     * reports its progress and last words in stat1Block.largeMsg.
     */
    private void upgradeFirmware() throws InterruptedException {
        if (!send(f100Common.CMD_F101SAMBOOT)) {
            stat1Block.largeMsg = "\nFirmware update: the generator did not start its boot loader.";
            return;
        }
        sdIO.closeF100(0);
        // Waits up to 50 × 100 ms, five seconds, for the boot loader's port to appear; the open is
        // tried even if it never did.
        for (int i = 0; i < 50 && sdIO.guessSambaPort() == null; i++) sleep(100);
        if (!sdIO.openSambaPort()) {
            stat1Block.largeMsg = "\nFirmware update: the boot loader's port did not open.";
            return;
        }
        samProg sp = new samProg();
        sp.sdIO = sdIO;
        sp.stat1Block = stat1Block;
        // Appended, so samProg's own progress messages stay above it; the port is closed after
        // either outcome.
        if (!sp.start()) stat1Block.largeMsg += "\nFirmware update failed.";
        sdIO.closeSambaPort();
    }

    /**
     * Opens the port, checks that a generator answers there and reads which model it is.
     */
    private boolean connect() {
        // Short-circuit order: the port must open, ATTENTION must be answered with RET_ATOK rather
        // than RET_OK, and the device info must read; any failure closes the port again.
        if (sdIO.openPort() && ask(f100Common.CMD_ATTENTION, f100Common.RET_ATOK) && getDeviceInfo()) {
            return true;
        }
        sdIO.closeF100(0);
        stat1Block.largeMsg = "\nNo generator found. Connect it and choose it in File > Properties.";
        return false;
    }

    /**
     * The program as the generator takes it: the text without comments, one line per line; for an
     * F112, the commands that f112FGen compiles. A compile error shows as a syntax error and gives
     * null.
     */
    private byte[] program(String text) {
        if (devInfo.features != f100Common.LIC_F112) return new FGen().stripComments(text).getBytes(StandardCharsets.US_ASCII);
        f112FGen f112 = new f112FGen();
        f112.prog = text;
        // A false result and a nonzero error both fail the compile; the error is put in stat1Block
        // as if the generator had reported a syntax error, so the view shows it the same way.
        if (!f112.runprog() || f112.fdata.error != 0) {
            stat1Block.msg = f112.fdata.errMsg;
            stat1Block.linePtr = f112.fdata.errorLine;
            stat1Block.status = f100Common.STAT_DONE | f100Common.STAT_SYNTAXERROR;
            return null;
        }
        // Layout: 16-bit command count, the command bytes, 16-bit argument count, then each
        // argument as a 32-bit int; 3 commands and 2 arguments give 2 + 3 + 2 + 8 = 15 bytes.
        ByteBuffer b = ByteBuffer.allocate(4 + f112.cmdPtr + 4 * f112.argPtr).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) f112.cmdPtr).put(f112.cmd, 0, f112.cmdPtr).putShort((short) f112.argPtr);
        for (int i = 0; i < f112.argPtr; i++) b.putInt((int) f112.arg[i]);
        return b.array();
    }

    /**
     * Four bytes, low byte first: 300 gives 2C 01 00 00.
     */
    private static byte[] length(int len) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(len).array();
    }

    /**
     * Writes the command byte and its payload; true when the generator answers RET_OK.
     */
    private boolean send(byte c, byte[]... payload) {
        return ask(c, f100Common.RET_OK, payload);
    }

    /**
     * A failed write, a failed read or any reply byte other than ok all give false.
     */
    private boolean ask(byte c, byte ok, byte[]... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(c);
        for (byte[] p : payload) out.write(p, 0, p.length);
        byte[] rsp = new byte[1];
        return sdIO.write(out.toByteArray(), out.size()) && sdIO.read(rsp, 1) && rsp[0] == ok;
    }

    /**
     * The command must be answered RET_OK before exactly len more bytes are read; null on any
     * failure.
     */
    private ByteBuffer block(byte c, int len) {
        byte[] rsp = new byte[len];
        if (!send(c) || !sdIO.read(rsp, len)) return null;
        return ByteBuffer.wrap(rsp).order(ByteOrder.LITTLE_ENDIAN);
    }

    private boolean getDeviceInfo() {
        // The fields below are read in order with relative gets, so they must keep the device's
        // order and widths; their sizes add up to exactly 36.
        ByteBuffer b = block(f100Common.CMD_GETDEVICEINFO, 36);
        if (b == null) return false;
        // devInfo is replaced only once every field is read, so a failed read leaves the old block
        // as it was.
        deviceInfoBlock1 d = new deviceInfoBlock1();
        d.globalError = b.getShort();
        d.commErrors = b.get();
        d.flashErrors = b.get();
        d.deviceSerial = b.getShort();
        d.freePages = b.getShort();
        d.seqPagePtr = b.getShort();
        d.numFiles = b.getShort();
        d.f100SWVer = b.get();
        d.bootCodeVer = b.get();
        d.features = b.getInt();
        d.bootSize = b.getInt();
        d.date = b.getInt();
        d.bootPg = b.getShort();
        d.bootCRC = b.getShort();
        d.SBCRC = b.getShort();
        d.magic = b.getInt();
        devInfo = d;
        return true;
    }

    /**
     * Reads the status block; a run ends with STAT_DONE, and a scan hit remembers the frequencies.
     */
    private boolean readStatus() {
        ByteBuffer b = block(f100Common.CMD_GETSTATBLOCK1, f100Common.STAT1_LENGTH);
        if (b == null) return false;
        // Unlike devInfo, the shared block is written field by field at fixed offsets: status at
        // 0, times at 4 and 8, line at 12, six frequencies from 16, three duties from 40, and a
        // 46-byte message from 46.
        statusBlock s = stat1Block;
        s.magic = b.getShort(2);
        // Masked as unsigned, so a raw -1 becomes 4294967295.
        s.totalTime = b.getInt(4) & 0xFFFFFFFFL;
        s.remainTime = b.getInt(8) & 0xFFFFFFFFL;
        s.linePtr = b.getShort(12) & 0xFFFF;
        String[] freq = new String[6];
        // Frequencies come in hundredths: a raw 100025 gives 1000.25.
        for (int i = 0; i < 6; i++) freq[i] = String.format("%.2f", (b.getInt(16 + 4 * i) & 0xFFFFFFFFL) / 100.0);
        s.chanAFreq = freq[0];
        s.chanBFreq = freq[1];
        s.chanCFreq = freq[2];
        s.chanDFreq = freq[3];
        s.chanEFreq = freq[4];
        s.chanFFreq = freq[5];
        // Duties come in tenths: a raw 250 gives 25.0.
        s.chanADuty = String.format("%.1f", (b.getShort(40) & 0xFFFF) / 10.0);
        s.chanBDuty = String.format("%.1f", (b.getShort(42) & 0xFFFF) / 10.0);
        s.chanFDuty = String.format("%.1f", (b.getShort(44) & 0xFFFF) / 10.0);
        s.msg = new String(b.array(), 46, 46, StandardCharsets.US_ASCII).trim();
        s.status = b.get(0);
        if ((s.status & f100Common.STAT_SCANHIT) != 0) fDB.insertUnique(s.chanAFreq, s.chanADuty, s.chanBFreq, s.chanBDuty);
        if ((s.status & f100Common.STAT_DONE) != 0) running = false;
        return true;
    }
}
