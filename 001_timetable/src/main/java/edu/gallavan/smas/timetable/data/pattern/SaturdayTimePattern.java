/*
 * Builds fixed meeting start times from a meeting count and a length in half-hours, replacing the
 * day and time tables set by the parent constructor. It accepts 1 meeting on day index 5 of 2, 4
 * or 6 half-hours, or 3 meetings of 2 half-hours, and throws TTException for anything else. A
 * preference grid sized to the tables is then allocated and cleared.
 */
package edu.gallavan.smas.timetable.data.pattern;

import edu.gallavan.smas.timetable.data.Preferences;
import edu.gallavan.smas.timetable.data.User;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.TTException;

public class SaturdayTimePattern extends StandardTimePattern {

	public SaturdayTimePattern(int nrMeetings, int halfHoursPerMeeting) throws TTException {
		super(nrMeetings, halfHoursPerMeeting);
		
		if (nrMeetings == 1) {
			iDays = new String[] { Constants.DAY_NAME[5] };
			iDayCodes = new int[] { Constants.DAY_CODES[5] };
			// Every start is on the half hour from 7:30, and longer meetings get fewer starts,
			// e.g. 2 half-hours gives five starts, 7:30 through 11:30.
			if (halfHoursPerMeeting == 2) {
				// 7:30 - 8:20
				iHours = new int[5]; iMinutes = new int[5];
				for (int i = 0; i < 5; i++) {
					iHours[i] = i + 7; 
					iMinutes[i] = 30;
				}
			} else if (halfHoursPerMeeting == 4) {
                // 7:30 - 9:20
                iHours = new int[4]; iMinutes = new int[4];
                for (int i = 0; i < 4; i++) {
                	iHours[i] = i + 7; 
                	iMinutes[i] = 30;
                }
			} else if (halfHoursPerMeeting == 6) { 
				// 7:30 - 10:20
                iHours = new int[3]; iMinutes = new int[3];
                for (int i = 0; i < 3; i++) {
                	iHours[i] = i + 7; 
                	iMinutes[i] = 30;
                }
			} else throw new TTException(this, "Unknown evening pattern " + iNrMeetings + "x" + iHalfHoursPerMeeting);
		} else if (nrMeetings == 3) {
			// The three days form one day entry by joining their short names and adding their
			// codes.
			iDays = new String[] { Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[3] + Constants.DAY_NAMES_SHORT[5] };
			iDayCodes = new int[] { Constants.DAY_CODES[1] + Constants.DAY_CODES[3] + Constants.DAY_CODES[5] };
			if (halfHoursPerMeeting == 2) {
				// 7:30 - 8:20
				iHours = new int[5]; iMinutes = new int[5];
				for (int i = 0; i < 5; i++) {
					iHours[i] = i + 7; 
					iMinutes[i] = 30;
				}
			} else throw new TTException(this, "Unknown evening pattern " + iNrMeetings + "x" + iHalfHoursPerMeeting);
			
		} else throw new TTException(this, "Unknown evening pattern " + iNrMeetings + "x" + iHalfHoursPerMeeting);
		
		// The grid has one row per day entry and one column per start time, so 1x2 gives a 1 by 5
		// grid.
		iPreferences = new Preferences.Preference[iDays.length][iHours.length];
		clear();
	}

	/**
	 * The user is ignored, so the defaults are just the cleared grid.
	 */
	public void setDefaults(User user) {
		clear();
	}
	
	public String toString() {
		return super.toString() + " Sat.";
	}

}
