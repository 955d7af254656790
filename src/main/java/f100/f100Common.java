package f100;

/**
 * This class is where compile time control "switches" are defined.
 * TRUERIFE if compiled with LCD driving code, only for trueRife device,
 * WINDOWS if compiled to use Windows libtds FTDI interface.
 * MAC if compiled to use Mac specific FTDI interface
 * DEV if doing development and early version of HW is being used
 */

public final class f100Common {
    /**
     * These are compile-time constants, so branches that test them are removed from the build when
     * the flag is false.
     */
    static final boolean TRUERIFE = false;
    static final boolean WINDOWS = true;
    static final boolean MAC = false;
    static final boolean DEV = false;

/*     STAT:
    *      bit				tag
    *		0				DONE
    *		1               SYNTAXERROR
    *		2				PAUSED
    *		3				HOLD
    *       4               SWPAUSE
    *       5				SCANHIT
    *       6               FAST_CHANGING
    *       7               NEG_OFFSET
    */

    static final int STAT1_LENGTH = 92;	// length of status block 1
    /**
     * Each STAT flag is a single bit, so several flags can be set at once and each is tested with
     * a bitwise AND.
     */
    static final byte STAT_DONE = 0x01;
    static final byte STAT_SYNTAXERROR = 0x02;
    static final byte STAT_PAUSED = 0x04;
    static final byte STAT_HOLD = 0x08;
    static final byte STAT_SWPAUSE = 0x10;
    static final byte STAT_SCANHIT = 0x20;
    static final byte STAT_FAST_CHANGING = 0x40;
    /**
     * The cast is needed because 0x80 does not fit in a signed byte. The stored value is -128.
     */
    static final byte STAT_NEG_OFFSET = (byte) 0x80;

    //PayLoad Commands
    static final byte CMD_WAKEUP = 0x00;               //(F100 wakeup from USB detect)
    static final byte CMD_GETSTATBLOCK1 = 0x01;        //(general getstatus)
    static final byte CMD_STOPRUNNING = 0x02;          //(immediate STOP)
    static final byte CMD_GETSTATBLOCK2 = 0x03;

    static final byte CMD_PAUSE = 0x04;                //(temporary pause non-immediate)
    static final byte CMD_GETDEVICEINFO = 0x05;        //(getDeviceInfoBlock1 ())
    static final byte CMD_HOLD = 0x06;                 //(non-immediate STOP)
    static final byte CMD_SKIP = 0x07;

    static final byte CMD_ATTENTION = 0x08;

    static final byte CMD_RUNMEM = 0x0B;
    static final byte CMD_AUTORUNOFF = 0x0C;

    static final byte CMD_COPYPROG = 0x0D;
    static final byte CMD_WRITEPROG = 0x0E;
    static final byte CMD_RUNMEMSTANDALONE = 0x10;
    static final byte CMD_UPDATEFS = 0x11;   // filesystem

    static final byte CMD_UPLOADFPGA = 0x67;

    /**
     * Codes at 0x80 or above need a byte cast for the same reason.
     */
    static final byte CMD_ENTERLICENSE = (byte) 0xAB;
    static final byte CMD_F101SAMBOOT = (byte) 0xAC;
    static final byte CMD_F101WRITEUSBSERIAL = (byte) 0xAD;

    static final byte CMD_NOP = (byte) 0xFF;           //(default null cmd)

    //OK message codes from F100 device
    static final byte RET_OK = 0x4B;
    /**
     * RET_ATOK is RET_OK plus one. RET_NOTOK is RET_OK with bit 0x20 set, which is the lowercase
     * form of the same letter.
     */
    static final byte RET_ATOK = 0x4C;
    static final byte RET_NOTOK = 0x6B;
    //Licensing types
    static final byte LIC_F165 = 0x00;
    static final byte LIC_F125 = 0x01;
    static final byte LIC_F110 = 0x02;
    static final byte LIC_F000 = 0x03;
    static final byte LIC_F170 = 0x04;
    static final byte LIC_F112 = 0x05;
    static final byte LIC_F101 = 0x06;
    static final byte LIC_UNKNOWN = 100;


}
