/*
 * Builds evening time patterns: the constructor replaces the day and start-time arrays set up by
 * StandardTimePattern with an evening layout chosen by meetings per week and half hours per
 * meeting, and rejects any other combination with a TTException. The preference grid is then sized
 * days by start times and cleared. The header methods format each slot's start and end in 12-hour
 * form.
 */
package edu.gallavan.smas.timetable.data.pattern;

import edu.gallavan.smas.timetable.data.Preferences;
import edu.gallavan.smas.timetable.data.User;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.TTException;

/**
 * <!-- EveningTimePattern --> <br>
 * time pattern for evening classes 
 */

public class EveningTimePattern extends StandardTimePattern {
    public EveningTimePattern(int nrMeetings, int halfHoursPerMeeting) throws TTException {
        super(nrMeetings, halfHoursPerMeeting);
        // One meeting a week gives one column for each of the first four days.
        if (nrMeetings == 1) {
            iDays = new String[4];
            iDayCodes = new int[4];
            for (int i = 0; i < 4; i++) {
                iDays[i] = Constants.DAY_NAME[i];
                iDayCodes[i] = Constants.DAY_CODES[i];
            }
            if (halfHoursPerMeeting == 2) { // 1h
                iHours = new int[9];
                iMinutes = new int[9];
                for (int i = 0; i < 9; i++) {
                    // Nine starts, one every half hour: i=0 gives 17 + 0 = 17 and 30, i=8 gives 17
                    // + 4 = 21 and 30, so 5:30p to 9:30p.
                    iHours[i] = 17 + (i + 1) / 2;
                    iMinutes[i] = (i % 2 == 0 ? 30 : 0);
                }
            } else if (halfHoursPerMeeting == 4) { // 2h
                iHours = new int[10];
                iMinutes = new int[10];
                for (int i = 0; i < 10; i++) {
                    // Ten starts, from 16:00 at i=0 to 20:30 at i=9 (16 + 4).
                    iHours[i] = 16 + i / 2;
                    iMinutes[i] = (i % 2 == 0 ? 0 : 30);
                }
            }  else if (halfHoursPerMeeting == 6) { // 3h
                iHours = new int[9];
                iMinutes = new int[9];
                for (int i = 0; i < 9; i++) {
                    // Nine starts, from 15:30 at i=0 to 19:30 at i=8 (15 + 4).
                    iHours[i] = 15 + (i + 1) / 2;
                    iMinutes[i] = (i % 2 == 0 ? 30 : 0);
                }
            } else {
            	throw new TTException(this, "Unknown evening pattern "+iNrMeetings+"x"+iHalfHoursPerMeeting);            	
            }
        } else if (nrMeetings == 2) {
            // With two meetings a week each column pairs two days, and its code is the sum of both
            // days' codes.
            iDays = new String[2];
            iDayCodes = new int[2];
            iDays[0] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[2]; // Mon + Wed
            iDays[1] = Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[3]; // Tue + Thu
            iDayCodes[0] = Constants.DAY_CODES[0] + Constants.DAY_CODES[2];
            iDayCodes[1] = Constants.DAY_CODES[1] + Constants.DAY_CODES[3];
            if (halfHoursPerMeeting == 3) { // 1h 30'
                iHours = new int[8];
                iMinutes = new int[8];
                for (int i = 0; i < 8; i++) {
                    // Eight starts, from 17:30 to 21:00 (i=7 gives 17 + 4 and 0 minutes).
                    iHours[i] = 17 + (i + 1) / 2;
                    iMinutes[i] = (i % 2 == 0 ? 30 : 0);
                }
            } else {
                throw new TTException(this, "Unknown evening pattern "+iNrMeetings+"x"+iHalfHoursPerMeeting);
            }
        } else {
            throw new TTException(this, "Unknown evening pattern "+iNrMeetings+"x"+iHalfHoursPerMeeting);
        }
        // Must follow the branches above, since the grid takes its size from the arrays they set.
        iPreferences = new Preferences.Preference[iDays.length][iHours.length];
        clear();
    }

    public String getTimeHeader(int time) {
        // The end is the start plus 30 minutes per half hour: a 17:30 start with 3 half hours
        // gives 1050 + 90 = 1140 minutes, that is 19:00, shown as 5:30p over a gray 7:00p. Hours
        // above 12 drop by 12, and 12 itself stays 12 with p.
        int endTime = 60 * iHours[time] + iMinutes[time] + 30 * iHalfHoursPerMeeting;
        int endHour = endTime / 60;
        int endMinute = endTime % 60;
        return (iHours[time] > 12 ? iHours[time] - 12 : iHours[time]) + ":"
                + (iMinutes[time] < 10 ? "0" : "") + iMinutes[time]
                + (iHours[time] >= 12 ? "p" : "a")
                + "<br><font color='gray'>"
                + (endHour > 12 ? endHour - 12 : endHour) + ":"
                + (endMinute < 10 ? "0" : "") + endMinute
                + (endHour >= 12 ? "p" : "a") + "</font>";
    }

    public String getTimeHeaderShort(int time) {
        int endTime = 60 * iHours[time] + iMinutes[time] + 30 * iHalfHoursPerMeeting;
        int endHour = endTime / 60;
        int endMinute = endTime % 60;
        return (iHours[time] > 12 ? iHours[time] - 12 : iHours[time]) + ":"
                + (iMinutes[time] < 10 ? "0" : "") + iMinutes[time]
                + (iHours[time] >= 12 ? "p" : "a")
                + " - "
                + (endHour > 12 ? endHour - 12 : endHour) + ":"
                + (endMinute < 10 ? "0" : "") + endMinute
                + (endHour >= 12 ? "p" : "a");
    }

    public String getText(int day, int time) {
        return super.getText(day, time);
    }

    /**
     * The user is ignored; evening patterns start with the grid cleared.
     */
    public void setDefaults(User user) {
        clear();
    }

    public String toString() {
        return super.toString() + " evn.";
    }
}
