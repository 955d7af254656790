package f100;

/**
 * The data class for the f112 virtual machine contains all important state and status codes
 */

public class f112Data {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_START = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_IDLE = 3;
    public static final int STATE_STOP = 4;
    public static final int STATE_SKIP = 5;
    public static final int STATE_PAUSE = 6;
    public static final int STATE_HOLD = 7;
    public static final int STATE_CONTINUE = 8;
    public static final int STATE_UPTATEFPGA = 9;
    public static final int STATE_SWPAUSE = 10;
    public static final int STATE_START_LUA = 11;
    public static final int STATE_RUNNING_LUA = 12;
    static final int LIC_F137 = 0x03;
    static final int LIC_F135 = 0x02;
    static final int LIC_F130 = 0x01;
    static final int LIC_F101 = 0x00;
    public static final boolean TRUERIFE = true;
    public static final int ACTION_PAUSE = 1;
    public static final int ACTION_HOLD = 2;
    public static final int ACTION_RUN = 3;
    public static final int NUMCHANNELS = 2;
    public static final int MAXCHANNELS = 2;
    public int features = 0;
    /**
     * The index in each trailing comment is the position of that keyword in the array.
     */
    public static final String[] F100COMMANDS =
            {"backfreq",    // 0
                    "dwell",          // 1
                    "duty",            // 2
                    "vbackfreq",      // 3
                    "pause",           // 4
                    "pulse",            // 5
                    "vpulse",           // 6
                    "program",              // 7
                    "fuzz",            // 8
                    "converge",         // 9
                    "prog(",          // 10
                    "sleep(",         // 11
                    "sweep",          // 12
                    "freq("};         // 13

    double[] freq = new double[MAXCHANNELS];
    public double[] duty = new double[MAXCHANNELS];
    public int state = 0;   //Status code indicating what is running
    public int action = 0;  //Request code for future action
    public int lc = 0;            	// line count (relative to lines[] index)
    public int lines = 0;         //number of lines read from prog
    public String errMsg = "";
    public String msg = "";
    public int error = 0;
    public int errorLine = -1;
    public double dwell;              //current dwell time
    public long elapsedTime;          //time since program started
    public long startTime;
    public double totalTime;             //estimated total time when running a program
    public String fname = "";
    public int batCharge = 0;
    public int batVolts = 0;
    public float batTemp = 0;
    public int digInput = 0;
    public String batStatus = "unknown";
    public String batHealth = "unknown";
    public boolean skip = false;
    public boolean hold = false;
    public boolean estimateTime = true;
    public boolean testMode = false;
    public int progChan = 0;
    double vDutyM = 0.0;
    double vDutyB = 0.0;

    byte chanCtrl;
    double[] vGateM = new double[MAXCHANNELS];
    double[] vGateB = new double[MAXCHANNELS];
    double[] vGateDuty = new double[MAXCHANNELS];
    int repeatStkPtr;

    f112Data() {

    }

    /**
     * Return to idle state after running a program
     */
    public void windDown() {
        chanControl((byte) 0);
        chanCtrl = (byte) 0;
        freq[0] = 0;
        freq[1] = 0;
        duty[0] = 50.0;
        duty[1] = 50.0;
        totalTime = 0.0;
        lc = 0;
        digInput = 0;
        msg = "";
        // A nonzero error keeps errMsg so the UI can still show why the run ended.
        if (error == 0) errMsg = "";

        // The state is set before notifying the UI so the message reports idle.
        state = STATE_IDLE;
        sendMessageToUI();
    }

    public void reInit() {
        dwell = 180.0;
        vDutyM = 0.0;
        vDutyB = 0.0;
        freq[0] = 0.0;
        freq[1] = 0.0;
        duty[0] = 50.0;
        duty[1] = 50.0;
        errMsg = "";
        msg = "";
        lc = 0;
        error = 0;
        // A value of -1 means the repeat stack is empty. The first push would use index 0.
        repeatStkPtr = -1;   // indicates no repeats
        progChan = 0;        // default start on chan 0
        chanCtrl = 0;
        chanControl(chanCtrl); // turn off both chans
        lc = 0;
        hold = false;
    }

    /**
     * Store the channel control value and build the channel control command for the F100
     */
    boolean chanControl(byte ctrl) {
        chanCtrl = ctrl;
        byte cmd[] = new byte[4];
        cmd[0] = (byte) 'p';
        cmd[1] = 2;
        cmd[2] = 8;
        cmd[3] = ctrl;
        return (true);
    }

    /**
     * Build the duty cycle command for the F100. The duty is scaled to a value between 1 and 63.
     *
     * @param chan the channel to change
     * @param duty the duty cycle in percent
     * @return always true
     */
    boolean setDuty(int chan, double duty) {
        // Percent is scaled by 0.64 and rounded. For example, 50% gives 32.5, which becomes 32,
        // and 100% gives 64, which is clamped to 63. The 0.5 added before the byte cast rounds to
        // the nearest value rather than truncating.
        byte dutyb = (byte) ((duty * 0.64) + 0.5);
        // A result of 0 is raised to 1, so the output is never fully off.
        if (dutyb == 0) dutyb = 1;
        if (dutyb > 63) dutyb = 63;
        byte cmd[] = new byte[5];
        cmd[0] = (byte) 'p';
        cmd[1] = 3;
        cmd[2] = 7;
        // Channel 0 selects bit 0x04. Any other channel number selects 0x08.
        if ((chan == 0)) chan = 0x04;
        else chan = 0x08;
        cmd[3] = (byte) chan;
        cmd[4] = dutyb;
        return (true);
    }

    public void sendMessageToUI(){

    }
    public void sendTimerToUI(){

    }
}
