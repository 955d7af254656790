/*
 * Holds one set of device status values, with channel frequencies and duty cycles stored as text.
 * The constructor sets frequencies to "0.0", duties to "50.0", status to 1, the times, magic and
 * line pointer to zero, and the messages to empty.
 */
package f100;

public class statusBlock {

	byte					status;
	short					magic;
	long 					totalTime;
	long 					remainTime;
	
	String					chanCFreq;
	String					chanAFreq;
	String					chanBFreq;
	String					chanDFreq;
	String					chanEFreq;
	String					chanFFreq;
	String					chanADuty;
	String					chanBDuty;
	String					chanFDuty;	
	String					msg;
	String					largeMsg;

	String					trDBHits;
	
	int						linePtr;
	
	boolean					GRSDetect;
	
	public statusBlock() {
		totalTime = 0;
		remainTime = 0;
		
		linePtr = 0;
		
		chanAFreq		= "0.0";
		chanBFreq		= "0.0";
		chanCFreq		= "0.0";
		chanDFreq		= "0.0";
		chanEFreq		= "0.0";
		chanFFreq		= "0.0";
		chanADuty		= "50.0";
		chanBDuty		= "50.0";
		chanFDuty		= "50.0";
		status			= 1;
		magic			= 0;
		
		msg				= "";
		largeMsg		= "";
		
		GRSDetect		= false;
	}
}
