/*
 * Compiles a line-based frequency script into two parallel queues. cmd holds one code byte per
 * operation, and arg holds that operation's numeric arguments in order: one for codes 1, 3, 4 and
 * 5, two for code 2, and three for codes 6, 7 and 8. runprog normalizes the text and runs
 * parseProg once in test mode. Only if that pass succeeds does it reset with reinit and run
 * parseProg again for real. Dwell, converge and fuzz settings carry over from line to line, so a
 * later dwell line re-queues any active converge or fuzz with the new step time.
 */
package f100;

import java.util.Hashtable;
import java.util.Locale;

public class f112FGen {
	/**
	 * Index of the next free slot in cmd. It advances by one per queued operation while argPtr
	 * advances once per argument, so the two differ as soon as a multi-argument code is queued.
	 */
	int cmdPtr;
	int argPtr;
	/**
	 * Both queues hold 5000 entries and nothing checks the pointers against that size, so a script
	 * that queues more throws ArrayIndexOutOfBoundsException.
	 */
	byte[] cmd;
	long[] arg;
	static final int MSG_RUN = 1;
	static final int MAXLABELLENGTH = 20;
	public f112Data fdata;
	double curFreq;
	double amplitude;
	double maxOffset = 1000.0;
	String buf;
	int DACRun = 0;

	int state;

	int stop = 0;

	char ctrlReg2;        // Local copy of control register 2

	int FPGAVer; // Version of firmware on FPGA

	/**
	 * Current dwell in ticks of 1/48828.125 s. Sweep time estimates and the per-step time of
	 * converge and fuzz are derived from it.
	 */
	long ldwell;

	public String prog;
	String line;
	String lines[];

	boolean debug;
	boolean paused, holding;
	boolean pause;

	short portCtrl;    // Current control port setting
	byte chanCtrl;    // Current channel control setting

	/**
	 * Estimated run time in dwell ticks, accumulated only during the test-mode pass of parseProg.
	 */
	long totalTime;

	int lapseTimeMSB;
	int lapseTimeLSB, nextLapse, nextTime, displayDelay;
	int lc, errLine, nLines, error;

	/**
	 * reinit resets this to 0. It indexes maxFreq, minStep, fdata.freq and fdata.duty during
	 * parsing.
	 */
	int progChan;                // Program line channel A or B.

	byte offset;

	double fuzz, fuzzStep, converge, convergeStep;
	double freq;                // Frequency parameter for program lines
	double bFreq;
	/**
	 * Upper frequency limit in Hz per channel; minStep below is the smallest step width in Hz.
	 * Both are set in the constructor.
	 */
	double maxFreq[] = new double[f112Data.MAXCHANNELS];    // hardware limit
	double minStep[] = new double[f112Data.MAXCHANNELS];    // minimum freq step
	double freqFactor[] = new double[f112Data.MAXCHANNELS]; // calculation factor for each channel

	double vDutyM, vDutyB; // vector duty parameters
	double vGateM[] = new double[f112Data.MAXCHANNELS], vGateB[] = new double[f112Data.MAXCHANNELS];

	double vGateDuty[] = new double[f112Data.MAXCHANNELS];

	int repeatStkPtr;
	repeatStkEntry repeatStack[] = new repeatStkEntry[25];  // 25 nested repeat loops

	Hashtable<String, Integer> labels = new Hashtable<String, Integer>(); // list of labels

	class repeatStkEntry {
		int count;
		int line;
	}

	boolean hold, skip, syntaxErr;

	boolean standAlone;
	boolean runStandAlone;

	String msg, timeMsg;

	boolean f100ToServerBound = false;

	public f112FGen() {
		// Every branch scales by freqFactor[0]: 100 Hz gives 100 * 1099.511627776 + 0.5 =
		// 109951.66, which truncates to 109951.
		freqFactor[0] = 1099.511627776;         // Multiplication factor to write format correct to f112
		freqFactor[1] = freqFactor[0];

		fdata = new f112Data();

		cmd = new byte[5000];
		arg = new long[5000];

		maxFreq[0] = 1.56E6;
		maxFreq[1] = 1.56E6;

		minStep[0] = 0.01;
		minStep[1] = 0.01;
	}

	private void Logi(String tag, String message) {
	}

	/**
	 * Returns false only for values above 1; any other value, including a negative one, returns
	 * true.
	 */
	boolean validChannel(int chan) {
		if (chan > 1) return false;
		else return true;
	}

	/**
	 * Queue a constant frequency command together with its duty cycle.
	 *
	 * @param c       Channel for which command is destined. 0 = A, 1 = B
	 * @param inFreq  Frequency the channel is to output
	 * @param inDuty  Duty cycle
	 */
	void constFreq(int c, double inFreq, double inDuty) {
		// Adding 0.5 before the long cast rounds to nearest for non-negative inputs; the callers
		// reject negative frequencies first.
		inFreq *= freqFactor[0];
		inFreq += 0.5;    // Round nearest
		long N = (long) inFreq;

		cmd[cmdPtr] = 2;
		arg[argPtr] = N;
		cmdPtr++;
		argPtr++;

		// Duty percent maps to a code of 1 to 63. 50% gives 32.5, truncated to 32; 100% gives 64,
		// clamped to 63; 0% gives 0, raised to 1. setDuty and the duty line use the same mapping.
		long duty = (long) (inDuty * 0.64 + 0.5);
		if (duty == 0) duty = 1;
		if (duty > 63) duty = 63;
		arg[argPtr] = duty;
		argPtr++;
	}

	/**
	 * Records ctrl in chanCtrl and always returns true; reinit and runprog both call it with 0.
	 */
	boolean chanControl(byte ctrl) {
		chanCtrl = ctrl;
		byte cmd[] = new byte[4];
		cmd[0] = 112;
		cmd[1] = 0x02;
		cmd[2] = 8;

		cmd[3] = ctrl;
		return (true);
	}

	/**
	 * Converts duty to the same 1 to 63 code as constFreq and maps channel 0 to 4 and any other
	 * channel to 8; always returns true.
	 */
	boolean setDuty(int chan, double duty) {

		byte dutyb = (byte) (duty * 0.64 + 0.5);
		if (dutyb == 0) dutyb = 1;
		if (dutyb > 63) dutyb = 63;

		byte cmd[] = new byte[5];
		cmd[0] = 112;
		cmd[1] = 0x03;
		cmd[2] = 7;
		if (chan == 0) chan = 4;
		else chan = 8;
		cmd[3] = (byte) chan;
		cmd[4] = dutyb;
		Logi("F100", "Chan =" + String.valueOf(chan));
		Logi("F100", "duty = " + String.valueOf(dutyb));
		return true;
	}

	/**
	 * Queue a single frequency output command.
	 *
	 * @param inFreq  Frequency the channel is to output
	 * @return boolean
	 */
	boolean runSingle(double inFreq) {

		inFreq *= freqFactor[0];
		inFreq += 0.5;    // Round nearest
		long N = (long) inFreq;

		// Code 1 takes one argument. A frequency that rounds to 0 (below about 0.000455 Hz) queues
		// nothing, yet true is still returned.
		if (N != 0) {
			cmd[cmdPtr] = 1;
			arg[argPtr] = N;
			cmdPtr++;
			argPtr++;
		}

		return true;
	}


	/** Parse the script lines into the command and argument lists.
	 * @param testMode
	 * @return
	 */
	boolean parseProg(boolean testMode) {
		int i;

        if (lines.length == 0) return true;

        // fdata.lines is set only on the real pass, while fdata.lc is updated on both passes.
        if (testMode == false) {
			fdata.lines = lines.length;
		}
		lc = 0;        // current line number
		while (lc < lines.length) {
			// fdata.lc is 1-based so that runprog can copy it straight into fdata.errorLine when a
			// line fails.
			fdata.lc = lc + 1;

			// Each delimiter character splits on its own, which is why runprog first collapses
			// spaces and removes spaces around commas. "100, 200" becomes "100,200" and yields
			// exactly two tokens.
			String[] tokens = lines[lc].split("[, \t\n\f\r]");
			// Blank lines and whole-line comments trim to "", which splits to a single empty
			// token, so they are skipped but still counted by lc.
			if ( ( tokens.length < 1 ) || ( ( tokens.length == 1 ) && ( tokens[0].length() == 0 ) ) )  {
				lc++;
				continue;
			}

			// The channel text is only length-checked. The output is always queued through
			// constFreq with channel 1 as a code 2 entry, and the frequency is range-checked
			// against channel B's limit.
			if (tokens[0].contentEquals("backfreq")) {              // BackFreq
				if (tokens.length != 4) {
					fdata.errMsg = "backfreq : missing argument";
					return false;
				}
				double tmpFreq, tmpDuty;
				try {
					tmpFreq = Double.parseDouble(tokens[2]); // parameter 2
					tmpDuty = Double.parseDouble(tokens[3]); // parameter 3
				} catch (NumberFormatException nfe) {
					fdata.errMsg = "backfreq : invalid argument";
					return false;
				}
				if (tokens[1].length() != 1) { // 1st parameter is the channel
					fdata.errMsg = "backfreq : invalid channel";
					return false;
				}
				if ((tmpDuty < 0.0) || (tmpDuty > 100.0)) {
					fdata.errMsg = "backfreq : invalid duty";
					return false;
				}
				if ((tmpFreq < 0.0) || (tmpFreq > maxFreq[1])) {
					fdata.errMsg = "backfreq : range";
					return false;
				}
				vGateM[1] = 0.0;
				vGateB[1] = 0.0;
				vGateDuty[1] = tmpDuty;
				constFreq(1, tmpFreq, tmpDuty);
				lc++;
				continue;

			} else if (tokens[0].contentEquals("cdwell")) {                // Cdwell
				fdata.errMsg = "cdwell : not supported on f112";
				return false;
			} else if (tokens[0].contentEquals("converge")) {// Converge
				if (tokens.length != 3) {
					fdata.errMsg = "converge: invalid parameters";
					return false;
				}
				if (tokens[1].endsWith("%")) {
					fdata.errMsg = "cannot use percentage on f112";
					return false;
				}

				try {
					converge = Double.parseDouble(tokens[1]); // parameter 2
					convergeStep = Double.parseDouble(tokens[2]); // parameter 3
				} catch (NumberFormatException nfe) {
					fdata.errMsg = "converge : invalid number";
					return false;
				}

				if ((converge < 0.0) || (convergeStep < 0.0) || (convergeStep > (converge * 2))) {
					fdata.errMsg = "converge : range";
					return false;
				}
				// Converge and fuzz exclude each other: a non-zero converge clears fuzz here, and
				// a non-zero fuzz clears converge. A later dwell line therefore re-queues only one
				// of them.
				if (converge != 0) fuzz = 0;    // Cannot have converge with fuzz

				if (convergeStep < minStep[0]) {
					convergeStep = minStep[0];
				}
				// From here convergeStep holds a step count, not a step width: converge 10 with
				// step 1 gives 20 / 1 = 20 steps.
				convergeStep = (converge * 2) / convergeStep;    // calculate number of steps

				// Bounds the step count times the full span in scaled units. Converge 10 with 20
				// steps gives 20 * 20 * 1099.51 ≈ 439804, which is accepted. Converge 1000 with
				// step 0.01 gives 200000 steps and about 4.4E11, which is rejected.
				if ((convergeStep * converge * 2 * freqFactor[0]) > 4.294967296E9) {
					fdata.errMsg = "converge: too many steps";
					converge = 0;
					return false;
				}

				// The extra 0.000000001 pushes values that sit a hair below .5 over it before
				// truncation; 20.0 becomes 20.500000001 and truncates to 20.
				convergeStep += 0.500000001;
				long steps = (long) convergeStep;    // round nearest

				if ((converge != 0) && (steps < 1)) {
					fdata.errMsg = "converge: results in no steps";
					return false;
				}

				// converge is overwritten with its scaled value plus 0.5 (10 Hz becomes 10995.62),
				// and convergeStep keeps steps + 0.500000001. The dwell branch casts both with
				// (int) to re-queue the same N and step count.
				converge *= freqFactor[0];
				converge += 0.5;
				long N = (long) converge;    // round nearest

				cmd[cmdPtr] = 8;
				cmdPtr++;
				arg[argPtr] = N;
				argPtr++;
				arg[argPtr] = steps;
				argPtr++;
				// The third argument is the time per step in dwell ticks, spreading the dwell over
				// steps + 1 points: the default 8789063 ticks over 21 points gives 418526.
				arg[argPtr] = (ldwell / (steps + 1));
				argPtr++;
				lc++;
				Logi("F100", "Converge=" + String.valueOf(converge));
				Logi("F100", "ConvergeStep=" + String.valueOf(convergeStep));
				continue;
			} else if (tokens[0].contentEquals("duty")) {                    // Duty
				if (tokens.length != 2) {
					fdata.errMsg = "duty : number of parameters";
					return false;
				}

				try {
					vDutyB = Double.parseDouble(tokens[1]); // read the parameter
				} catch (NumberFormatException nfe) {
					fdata.errMsg = "duty : invalid number";
					return false;
				}

				if ((vDutyB < 0.0) || (vDutyB > 100.0)) {
					fdata.errMsg = "duty : range";
					return false;
				}
				Logi("F100", "Duty=" + String.valueOf(vDutyB));

				// Stores the percent for the current channel in fdata, then queues code 4 with the
				// 1 to 63 duty code.
				fdata.duty[progChan] = vDutyB;    // Put value into data structure
				vDutyM = 0.0;                    // Set vector multiplier to zero
				long duty = (long) (vDutyB * 0.64 + 0.5);
				if (duty == 0) duty = 1;
				if (duty > 63) duty = 63;
				cmd[cmdPtr] = 4;    // change duty
				arg[argPtr] = duty;
				cmdPtr++;
				argPtr++;
				lc++;
				continue;
			} else if (tokens[0].contentEquals("dwell")) {                // Dwell
				if (tokens.length != 2) {
					fdata.errMsg = "dwell : number of parameters";
					return false;
				}

				double temp;
				try {
					temp = Double.parseDouble(tokens[1]); // read the parameter
				} catch (NumberFormatException nfe) {
					fdata.errMsg = "dwell : invalid number";
					return false;
				}
				Logi("F100", "Dwell=" + String.valueOf(temp));

				// 87960 s * 48828.125 = 4294921875 ticks, just under the 4.294967296E9 bound used
				// by converge and fuzz. At the low end, 0.001 s gives 48.8, rounded to 49 ticks.
				if ((temp < 0.001) || (temp > 87960)) {
					fdata.errMsg = "dwell : range";
					return false;
				}
				// Seconds become ticks: 180 s * 48828.125 = 8789062.5, which rounds to 8789063,
				// the default set by reinit.
				temp *= 48828.125;
				ldwell = (long) (temp + 0.5);
				cmd[cmdPtr] = 3;
				arg[argPtr] = ldwell;
				cmdPtr++;
				argPtr++;
				int steps;
				long N;
				// A new dwell changes the per-step time of an active converge or fuzz. The
				// matching code 8 or 7 is queued again with the same amplitude and step count but
				// the recomputed step time.
				if (converge != 0) {    // if a converge is active change its step
					steps = (int) convergeStep;
					N = (int) converge;
					cmd[cmdPtr] = 8;
					cmdPtr++;
					arg[argPtr] = N;
					argPtr++;
					arg[argPtr] = steps;
					argPtr++;
					arg[argPtr] = (ldwell / ((long) steps + 1));
					argPtr++;
				}
				if (fuzz != 0) {    // if fuzz is active change its step
					steps = (int) fuzzStep;
					N = (int) fuzz;
					cmd[cmdPtr] = 7;
					cmdPtr++;
					arg[argPtr] = N;
					argPtr++;
					arg[argPtr] = steps;
					argPtr++;
					arg[argPtr] = (ldwell / ((long) steps + 1));
					argPtr++;
				}
				lc++;
				continue;
			} else if (tokens[0].contentEquals("end")) { // End
				fdata.errMsg = "end : not supported on f112";
				return false;
			} else if (tokens[0].contentEquals("exit")) { // Exit
				if (tokens.length != 1) {
					fdata.errMsg = "exit : too many parameters";
					return false;
				}
				// exit succeeds at once, and any later lines are neither checked nor queued.
				lc++;
				return true;
			} else if (tokens[0].contentEquals("fuzz")) { // Fuzz
				if (tokens.length != 3) {
					fdata.errMsg = "fuzz : number of parameters";
					return false;
				}
				if (tokens[1].endsWith("%")) {
					tokens[1] = tokens[1].substring(0, tokens[1].length() - 1);
					fdata.errMsg = "fuzz: cannot use percentage on f112";
					return false;
				}
				try {
					fuzz = Double.parseDouble(tokens[1]); // parameter 2
					fuzzStep = Double.parseDouble(tokens[2]); // parameter 3
				} catch (NumberFormatException nfe) {
					fdata.errMsg = "fuzz : invalid number";
					return false;
				}

				if ((fuzz < 0.0) || (fuzzStep < 0.0) || (fuzzStep > (fuzz * 2))) {
					fdata.errMsg = "fuzz : range";
					return false;
				}
				if (fuzz != 0) {
					converge = 0.00;
				}    // Cannot have converge and fuzz
				if (fuzzStep < minStep[0]) {
					fuzzStep = minStep[0];
				}

				fuzzStep = (fuzz * 2) / fuzzStep;    // Calculate number of steps

				// Same step-count and span limit as converge. Fuzz is then queued as code 7 with
				// the same three kinds of argument.
				if ((fuzzStep * fuzz * 2 * freqFactor[0]) > 4.294967296E9) {
					fdata.errMsg = "fuzz: too many steps";
					return false;
				}

				fuzzStep += 0.500000001;
				long steps = (long) fuzzStep;    // round nearest

				if ((fuzz != 0) && (steps < 1)) {
					fdata.errMsg = "fuzz: results in no steps";
					return false;
				}

				fuzz *= freqFactor[0];
				fuzz += 0.5;
				long N = (long) fuzz;    // round nearest

				cmd[cmdPtr] = 7;
				cmdPtr++;
				arg[argPtr] = N;
				argPtr++;
				arg[argPtr] = steps;
				argPtr++;
				arg[argPtr] = (ldwell / (steps + 1));
				argPtr++;
				lc++;
				Logi("F100", "Fuzz=" + String.valueOf(fuzz));
				Logi("F100", "Fuzzstep=" + String.valueOf(fuzzStep));
				continue;

			} else if (tokens[0].contentEquals("goto")) {// goto
				fdata.errMsg = "goto : not supported on f112";
				return false;
			} else if (tokens[0].contentEquals("label")) {// label
				// A label only needs a name. The line is skipped, and nothing is recorded in
				// labels or queued.
				if (tokens.length < 2) {
					fdata.errMsg = "label : missing parameter";
					return false;
				}
				lc++;
				continue;

			} else if (tokens[0].contentEquals("offset")) { // Offset

				fdata.errMsg = "offset : not supported on f112";
				return false;
			} else if (tokens[0].contentEquals("output")) { // Output
				fdata.errMsg = "output : not supported on f112";
				return false;
			} else if (tokens[0].contentEquals("pause")) {
				if (tokens.length != 2) {
					fdata.errMsg = "pause : invalid parameter";
					return false;
				}

				double p;
				try {
					p = Double.parseDouble(tokens[1]);
				} catch (NumberFormatException nfe) {
					fdata.errMsg = "pause : invalid number";
					return false;
				}
				if (p < 0.001 || p > 87960.0) {
					fdata.errMsg = "pause:range";
					return false;
				}
				// pause uses the same seconds-to-ticks scaling and range as dwell and is queued as
				// code 5, but it leaves ldwell unchanged.
				p *= 48828.125;
				long pi = (long) (p + 0.5);
				cmd[cmdPtr] = 5;
				arg[argPtr] = pi;
				cmdPtr++;
				argPtr++;
				lc++;
				continue;

			} else if (tokens[0].contentEquals("print")) { // Print
				fdata.errMsg = "print : not supported on f112";
				return false;
			} else if (tokens[0].contentEquals("program")) { // Program
				fdata.errMsg = "program : not supported on f112";
				return false;
			} else if (tokens[0].contentEquals("pulse")) { // Pulse
				if (tokens.length != 3) {
					fdata.errMsg = "pulse : invalid parameter";
					return false;
				}

				double p, pd;
				try {
					p = Double.parseDouble(tokens[1]);
					pd = Double.parseDouble(tokens[2]);
				} catch (NumberFormatException nfe) {
					fdata.errMsg = "pulse : invalid number";
					return false;
				}
				if (pd > 100.0 || pd < 0.0 || p < 0.0) {
					fdata.errMsg = "pulse : duty range";
					return false;
				}
				if (p > maxFreq[1]) {
					fdata.errMsg = "pulse : too high";
					return false;
				}
				vGateM[1] = 0.0;
				vGateB[1] = 0.0;
				vGateDuty[1] = pd;
				constFreq(1, p, pd);
				Logi("F100", "Pulse=" + String.valueOf(p));
				lc++;
				continue;

			} else if (tokens[0].contentEquals("repeat")) { // Repeat
				fdata.errMsg = "repeat : not supported on f112";
				return false;
			} else if ((tokens[0]).contentEquals("sweep")) {

				if (tokens.length != 4) {
					fdata.errMsg = "sweep : parameter count";
					return false;
				}

				double tmpStart, tmpEnd, tmpStep;
				try {
					tmpStart = Double.parseDouble(tokens[1]);
					tmpEnd = Double.parseDouble(tokens[2]);
					tmpStep = Double.parseDouble(tokens[3]);
				} catch (NumberFormatException nfe) {
					fdata.errMsg = "sweep : invalid number";
					return false;
				}
				// The step must be strictly positive. Start and end may come in either order,
				// since only their distance feeds the time estimate.
				if (tmpStart < 0.0 || tmpEnd < 0.0 || tmpStep <= 0.0 || tmpStart > maxFreq[progChan]
						|| tmpEnd > maxFreq[progChan]) {
					fdata.errMsg = "sweep : range";
					return false;
				}
				/* Truncate steps */
				if (tmpStep < minStep[progChan]) tmpStep = minStep[progChan];

				// A step that rounds to 0 becomes 1. A start or end that rounds to 0 is replaced
				// by the step, so no queued sweep begins or ends at 0.
				tmpStart *= freqFactor[0];
				tmpStart += 0.5;
				long N = (long) tmpStart;

				tmpEnd *= freqFactor[0];
				tmpEnd += 0.5;
				long N2 = (long) tmpEnd;

				tmpStep *= freqFactor[0];
				tmpStep += 0.5;
				long S = (long) tmpStep;
				if (S == 0) S = 1;

				if (N == 0) N = S;
				if (N2 == 0) N2 = S;

				long delta;
				if (N2 > N) {
					delta = N2 - N;
				} else {
					delta = N - N2;
				}
				// Counts points including both ends, plus one more for a partial final step. For
				// 100 to 200 Hz by 30 Hz, the values scale to 109951, 219902 and 32985. The
				// distance 109951 holds 3 whole steps with a remainder, so 5 points are counted.
				long steps = delta / S;
				if (steps * S < delta) steps += 2;
				else steps += 1;

				if (testMode) totalTime += steps * ldwell;

				cmd[cmdPtr] = 6;
				cmdPtr++;
				arg[argPtr] = N;
				argPtr++;
				arg[argPtr] = N2;
				argPtr++;
				arg[argPtr] = S;
				argPtr++;
				lc++;
				continue;

			} else if (tokens[0].contentEquals("vbackfreq")) { // vbackfreq
				fdata.errMsg = "vbackfreq : not supported on f112";
				return false;
			} else if (tokens[0].contentEquals("vduty")) { // vDuty
				fdata.errMsg = "vduty : not supported on f112";
				return false;
			} else if ( ( tokens[0].contentEquals("vgate") ) || ( tokens[0].contentEquals("vpulse") ) )       {        // Gate and V Pulse
				fdata.errMsg = "vgate : not supported on f112";
				return false;
			} else {

				// Any other first word is read as a list of frequencies. A non-numeric token,
				// including an unknown keyword, fails with "Invalid command". Each valid value
				// queues a code 1 and adds one dwell to the estimate.
				for (i = 0; i < tokens.length; i++) {
					if (tokens[i].length() < 1) {
						continue;
					}
					double f = 0;
					try {
						f = Double.parseDouble(tokens[i]);

					} catch (NumberFormatException nfe) {
						fdata.errMsg = "Invalid command:" + tokens[i];
						return false;
					}
					if ((f < 0.0) || (f > maxFreq[progChan])) {
						fdata.errMsg = "frequency : range";
						return false;
					}
					if (testMode) totalTime += ldwell;
					fdata.freq[progChan] = f;
					if (runSingle(f) == false)
						return false;
				}
				lc++;
			}
		}
		return true;
	}

	/** Prepare the script lines and compile them into the command list,
	 * first in test mode and then for real.
	 * @return
	 */
	boolean runprog() {
		int i;
		boolean noErrors = false;

		reinit();

		// With a -1 limit, trailing empty strings are kept, and each becomes an empty line that
		// parseProg skips.
		lines = prog.split("\n", -1); // Make an array of strings. One for each line in the output box
		labels.clear();    // Clear up the old label info
		totalTime = 0;

		nLines = lines.length;

		// Strip comments and extra white space and convert to lower case
		for (i = 0; i < lines.length; i++) {
			// Remove all comments
			int offset = lines[i].indexOf('#');
			// Text from '#' onward is dropped. A line starting with '#' becomes " ", which trims
			// to an empty line, so the line count stays the same.
			if (offset > 0) lines[i] = lines[i].substring(0, offset);
			else if (offset == 0) lines[i] = " ";
			// Locale.US keeps keyword matching independent of the default locale's case rules.
			lines[i] = lines[i].toLowerCase(Locale.US);
			// Remove white space
			lines[i] = lines[i].trim().replaceAll(" +", " ");
			// Removes spaces on either side of commas, because parseProg splits on every single
			// space or comma.
			lines[i] = lines[i].trim().replaceAll(" +,", ",");
			lines[i] = lines[i].trim().replaceAll(", +", ",");
		}

		// The test pass checks every line and fills totalTime before anything is compiled for
		// real.
		if (parseProg(true) == true) {

			// reinit clears cmdPtr and argPtr, so the real pass overwrites the entries queued by
			// the test pass.
			reinit();
			setDuty(progChan, 50.0);

			// A failure on the real pass is recorded in fdata.error and fdata.errorLine, but
			// runprog still returns true; false only means the test pass failed.
			noErrors = parseProg(false);
			if (!noErrors) {
				fdata.error = 1;
				fdata.errorLine = fdata.lc;
			}

			chanControl((byte) 0); // Clear channel control
			fdata.windDown();
			return true;


		} else {
			// fdata.lc still holds the 1-based number of the line that failed.
			fdata.errorLine = fdata.lc;
			fdata.error = 1;
			fdata.windDown();
			return false;
		}

	}

	/** All the initializations required before the program commands can be started.
	 */
	public void reinit() {

		// Resets both queue pointers, each channel's frequency to 0 and duty to 50%, and all
		// converge and fuzz values, so every parse starts from the same defaults.
		cmdPtr = 0;
		argPtr = 0;
		state = 2;
		for (int i = 0; i < f112Data.MAXCHANNELS; i++) {
			fdata.freq[i] = 0.0;
			vGateM[i] = 0.0;
			fdata.duty[i] = 50.0;
		}
		vDutyM = 0.0;
		vDutyB = 0.0;
		fdata.errMsg = "";
		fdata.msg = "";
		fdata.lc = 0;
		fdata.error = 0;
		repeatStkPtr = -1;
		progChan = 0;

		stop = 0;
		ctrlReg2 = 2;


		FPGAVer = 3;

		DACRun = 0;
		ldwell = 8789063;    // Dwell of 180 seconds
		curFreq = 0.00000000;
		amplitude = 100.0;
		converge = 0.00000000;
		convergeStep = 0.00000000;
		fuzz = 0.00000000;
		fuzzStep = 0.00000000;
		portCtrl = 0x1FFE;
		chanCtrl = 0;
		offset = 0;
		chanControl(chanCtrl);
		debug = false;    // Indicate that we are not in debug mode..
		displayDelay = 500;

		lc = 0;        // Initialise line counter
		standAlone = true;
		runStandAlone = false;
		hold = false;

	}

}
