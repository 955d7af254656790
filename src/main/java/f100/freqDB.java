/*
 * Loads reference frequencies with descriptions from a text file and looks up the nearest
 * description for a given frequency. Each description is handed out only once until clear() is
 * called. It also keeps a list of unique four-field frequency and duty records.
 */
package f100;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class freqDB {

	public class freqDBRecord {
		String AFreq, ADuty, BFreq, BDuty;
	}

	List<freqDBRecord> DB;

	private class trDBEntry {
		String trDBDesc;
		float trDBFreq;
		boolean trDBMatched;
	}

	List<trDBEntry> trDB;
	float trdbDelta;
	int Len, trdbLen;

	freqDB() {
		DB = new ArrayList<freqDBRecord>();
		trDB = new ArrayList<trDBEntry>();
		trdbDelta = 0.49f;
		Len = 0;
		trdbLen = 0;
	}

	/**
	 * Makes every description available again and empties the record list, but keeps the loaded
	 * frequency list.
	 */
	void clear() {
		for (trDBEntry te : trDB)
			te.trDBMatched = false;
		DB.clear();
	}


	/**
	 * Returns 0 on success and -1 if the file cannot be read. A malformed record returns minus the
	 * number of entries already loaded, and those entries stay in trDB.
	 */
	int loadTRDB(String path) {
		String strDB = "";
		trDB.clear();
		DB.clear();
		try {
			strDB = new String(Files.readAllBytes(Paths.get(path)));
		} catch (Exception e1) {
			return -1;
		}

		// Records look like "[freq:description]": '[' becomes a space and ']' ends a record, so
		// "[1.5:x]" yields "1.5" and "x". Text after a second ':' is dropped.
		strDB = strDB.replace("[", " ");
		String records[] = strDB.split(Pattern.quote("]"));
		int i = 0;


		for (String record : records) {
			record = record.trim();
			String fields[] = record.split(Pattern.quote(":"));
			// Only the last piece, the text after the final ']', may lack a ':'.
			if (fields.length < 2) {
				if (i != records.length - 1) {
					return i * -1;
				}
				break;
			}

			try {

				trDBEntry te = new trDBEntry();
				te.trDBDesc = fields[1];
				te.trDBFreq = Float.parseFloat(fields[0]);
				te.trDBMatched = false;
				trDB.add(te);
				i++;

			} catch (Exception e) {
				System.err.println("Error at i=" + String.valueOf(i) + " " + fields[0]);
				e.printStackTrace();
				return i * -1;
			}
		}
		return 0;
	}

	String gettrdbDesc(float freq) {
		int i = 0;
		int match = -1;
		float newDelta;
		// Starting at twice the window means any entry inside the ±0.49 window becomes a
		// candidate; on a tie the earlier entry is kept.
		float delta = 2 * trdbDelta;

		for (trDBEntry te : trDB) {
			if ((freq <= (te.trDBFreq + trdbDelta)) && (freq >= (te.trDBFreq - trdbDelta))) {
				newDelta = Math.abs(freq - te.trDBFreq);
				if (newDelta < delta) {
					match = i;
					delta = newDelta;
					// An exact match not yet handed out is returned at once. Otherwise the nearest
					// entry wins, and if it was already handed out, null is returned even when
					// another entry lies in the window.
					if ((delta == 0) && (!te.trDBMatched)) {
						te.trDBMatched = true;
						return te.trDBDesc;
					}
				}
			}
			i++;
		}

		if (match > -1) {
			if (trDB.get(match).trDBMatched)
				return null;
			else {
				trDB.get(match).trDBMatched = true;
				return trDB.get(match).trDBDesc;
			}
		} else
			return null;
	}


	/**
	 * Adds the record only if no existing record has all four strings equal, and returns whether
	 * it was added.
	 */
	boolean insertUnique(String aFreq, String aDuty, String bFreq, String bDuty) {

		for (freqDBRecord dbr : DB) {
			if (dbr.AFreq.contentEquals(aFreq) && dbr.BFreq.contentEquals(bFreq) && dbr.ADuty.contentEquals(aDuty) && dbr.BDuty.contentEquals(bDuty))
				return false;
		}
		freqDBRecord dbr = new freqDBRecord();
		dbr.AFreq = aFreq;
		dbr.BFreq = bFreq;
		dbr.ADuty = aDuty;
		dbr.BDuty = bDuty;
		DB.add(dbr);
		return true;
	}

}
