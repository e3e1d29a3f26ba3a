/*
 * Models a weekly grid of possible meeting placements, where each row is a fixed combination of
 * weekdays and each column is a start time, and keeps one preference per cell. The constructor
 * picks the rows and start times from the meeting count and the meeting length in half-hours, and
 * it rejects combinations it has no table for. Preferences are edited per cell, filled with
 * defaults, or converted to and from a hashtable keyed by TimeRequirement. Loading resets the grid
 * first, and storing merges equal cells into as few day-and-time-range requirements as it can.
 * Slot methods turn a cell into absolute half-hour slot numbers, which contains compares against
 * placed Timetable entries.
 */
package edu.gallavan.smas.timetable.data.pattern;

import edu.gallavan.smas.timetable.data.Class.TimeRequirement;
import edu.gallavan.smas.timetable.data.Preferences;
import edu.gallavan.smas.timetable.data.Timetable;
import edu.gallavan.smas.timetable.data.User;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StandardTimePattern implements TimePatternModel {
	protected int iNrMeetings, iHalfHoursPerMeeting;
	/**
	 * Row labels and row day codes are parallel arrays. A row's code is the sum of the single-day
	 * codes it covers, and later code tests each member day by masking.
	 */
	protected String[] iDays = null;
	protected int[] iDayCodes = null;
	/**
	 * Start time of each column, split into a 24-hour hour and a minute, held in parallel arrays
	 * of equal length.
	 */
	protected int[] iHours = null;
	protected int[] iMinutes = null;
	/**
	 * Indexed [row][column], sized once by the constructor to the row and column counts.
	 */
	protected Preferences.Preference[][] iPreferences;
	protected static Preferences.Preference sDefaultPreference = Preferences.getPreference("0"); //$NON-NLS-1$
	/**
	 * Marks an empty cell: clear and load reset cells to it, and store writes no requirement for
	 * it.
	 */
	protected static Preferences.Preference sNoPreference = Preferences.getPreference("0"); //$NON-NLS-1$

	/**
	 * Rows are chosen by meeting count, then start times by length, and the checks run in
	 * sequence. A later matching block therefore overwrites an earlier one.
	 */
	public StandardTimePattern(int nrMeetings, int halfHoursPerMeeting) throws TTException {
		iHalfHoursPerMeeting = halfHoursPerMeeting;
		iNrMeetings = nrMeetings;
		if (nrMeetings == 1) {
			iDays = new String[5];
			iDayCodes = new int[5];
			for (int i = 0; i < 5; i++) {
				iDays[i] = Constants.DAY_NAME[i];
				iDayCodes[i] = Constants.DAY_CODES[i];
			}
		}
		if (nrMeetings == 2) {
			iDays = new String[3];
			iDayCodes = new int[3];
			iDays[0] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[2];
			iDayCodes[0] = Constants.DAY_CODES[0] + Constants.DAY_CODES[2];
			iDays[1] = Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[3];
			iDayCodes[1] = Constants.DAY_CODES[1] + Constants.DAY_CODES[3];
			iDays[2] = Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[4];
			iDayCodes[2] = Constants.DAY_CODES[2] + Constants.DAY_CODES[4];
		}
		if (nrMeetings == 3) {
			iDays = new String[1];
			iDayCodes = new int[1];
			iDays[0] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[4];
			iDayCodes[0] = Constants.DAY_CODES[0] + Constants.DAY_CODES[2] + Constants.DAY_CODES[4];
		}
		// Each row leaves out one day: row i holds every weekday except day i.
		if (nrMeetings == 4) {
			iDays = new String[5];
			iDayCodes = new int[5];
			for (int i = 0; i < 5; i++) {
				iDays[i] = ""; //$NON-NLS-1$
				iDayCodes[i] = 0;
				for (int j = 0; j < 5; j++) {
					if (i != j) {
						iDays[i] += Constants.DAY_NAMES_SHORT[j];
						iDayCodes[i] += Constants.DAY_CODES[j];
					}
				}
			}
		}
		if (nrMeetings == 5) {
			iDays = new String[1];
			iDayCodes = new int[1];
			iDays[0] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[3] + Constants.DAY_NAMES_SHORT[4];
			iDayCodes[0] = Constants.DAY_CODES[0] + Constants.DAY_CODES[1] + Constants.DAY_CODES[2] + Constants.DAY_CODES[3] + Constants.DAY_CODES[4];
		}

		// Hourly starts from 7:30 through 16:30.
		if (halfHoursPerMeeting == 2) {
			iHours = new int[10];
			iMinutes = new int[10];
			for (int i = 0; i < 10; i++) {
				iHours[i] = i + 7;
				iMinutes[i] = 30;
			}
		}
		// Two-hour spacing: 7:30, 9:30, 11:30, 13:30, 15:30. Five meetings get no start times
		// here, so that pattern is refused below.
		if (nrMeetings <= 4 && halfHoursPerMeeting == 4) {
			iHours = new int[5];
			iMinutes = new int[5];
			for (int i = 0; i < 5; i++) {
				iHours[i] = 2 * i + 7;
				iMinutes[i] = 30;
			}
		}
		if (nrMeetings == 1 && halfHoursPerMeeting == 6) {
			iHours = new int[7];
			iMinutes = new int[7];
			for (int i = 0; i < 7; i++) {
				iHours[i] = i == 0 ? 7 : i == 1 ? 8 : i == 2 ? 10 : i == 3 ? 11 : i == 4 ? 13 : i == 5 ? 14 : 15;
				iMinutes[i] = i == 6 ? 0 : 30;
			}
		}
		if (nrMeetings == 1 && halfHoursPerMeeting == 8) {
			iHours = new int[4];
			iMinutes = new int[4];
			for (int i = 0; i < 4; i++) {
				iHours[i] = i == 0 ? 7 : i == 1 ? 8 : i == 2 ? 12 : 13;
				iMinutes[i] = 30;
			}
		}
		// Has to follow the two-meeting block, whose three rows it replaces with one row of days 1
		// and 3.
		if (nrMeetings == 2 && halfHoursPerMeeting == 3) {
			iDays = new String[1];
			iDayCodes = new int[1];
			iDays[0] = Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[3];
			iDayCodes[0] = Constants.DAY_CODES[1] + Constants.DAY_CODES[3];
		}
		// Starts at 7:30, 9:00, 10:30, 12:00, 13:30, 15:00 and 16:30, for any meeting count.
		if (halfHoursPerMeeting == 3) {
			iHours = new int[7];
			iMinutes = new int[7];
			for (int i = 0; i < 7; i++) {
				iHours[i] = i == 0 ? 7 : i == 1 ? 9 : i == 2 ? 10 : i == 3 ? 12 : i == 4 ? 13 : i == 5 ? 15 : 16;
				iMinutes[i] = i == 1 || i == 3 || i == 5 ? 0 : 30;
			}
		}

		// Any count or length without a table leaves an array null, for example 1 meeting of 5
		// half-hours. Such a pattern throws instead of being half built.
		if (iDays != null && iHours != null) {
			iPreferences = new Preferences.Preference[iDays.length][iHours.length];
			for (int i = 0; i < iDays.length; i++)
				for (int j = 0; j < iHours.length; j++)
					iPreferences[i][j] = sNoPreference;
		} else
			throw new TTException(this, "Unsupported time pattern"); //$NON-NLS-1$
	}

	public int getDayCode(int day) {
		return iDayCodes[day];
	}

	public String getDayHeader(int day) {
		return iDays[day];
	}

	public int getHour(int time) {
		return iHours[time];
	}

	public int getMinute(int time) {
		return iMinutes[time];
	}

	/**
	 * Milliseconds for that time of day on the cleared calendar's base date in the default time
	 * zone. These values are only compared with each other in setDefaults and the requirement
	 * methods.
	 */
	public static long getTime(int hour, int minute, int sec) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, sec);
		return cal.getTimeInMillis();
	}

	public long getTime(int time) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.HOUR_OF_DAY, iHours[time]);
		cal.set(Calendar.MINUTE, iMinutes[time]);
		return cal.getTimeInMillis();
	}

	public int getNrDays() {
		return iDays.length;
	}

	public int getNrTimes() {
		return iHours.length;
	}

	public Preferences.Preference getPreference(int day, int time) {
		return iPreferences[day][time];
	}

	/**
	 * Start and end in 12-hour form with no am/pm, and the result is HTML. The end is the start
	 * plus 30 minutes per half-hour. For example, 13:30 with 3 half-hours gives 810+90=900
	 * minutes, shown as 1:30 over a gray 3:00.
	 */
	public String getTimeHeader(int time) {
		int endTime = 60 * iHours[time] + iMinutes[time] + 30 * iHalfHoursPerMeeting;
		int endHour = endTime / 60;
		int endMinute = endTime % 60;
		return "" + (iHours[time] > 12 ? iHours[time] - 12 : iHours[time]) + ":" + (iMinutes[time] < 10 ? "0" : "") + iMinutes[time] //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "<br><font color='gray'>" + (endHour > 12 ? endHour - 12 : endHour) + ":" + (endMinute < 10 ? "0" : "") + endMinute + "</font>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * Same times as getTimeHeader on one line, joined by a dash.
	 */
	public String getTimeHeaderShort(int time) {
		int endTime = 60 * iHours[time] + iMinutes[time] + 30 * iHalfHoursPerMeeting;
		int endHour = endTime / 60;
		int endMinute = endTime % 60;
		return "" + (iHours[time] > 12 ? iHours[time] - 12 : iHours[time]) + ":" + (iMinutes[time] < 10 ? "0" : "") + iMinutes[time] //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " - " + (endHour > 12 ? endHour - 12 : endHour) + ":" + (endMinute < 10 ? "0" : "") + endMinute; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Only users whose current role is not the department role get defaults. For them every cell
	 * is overwritten: starts at or before 7:30 get "2", starts at or after the cutoff get "1", and
	 * the rest get the empty marker. The cutoff is 16:30 for up to 3 half-hours, 15:30 for 4 and
	 * 15:00 above that.
	 */
	public void setDefaults(User user) throws TTException, SQLException {
		if (!user.getCurrentRole().equals(Constants.DEPARTMENT_ROLE)) {
			Preferences.Preference bad = Preferences.getPreference("2"); //$NON-NLS-1$
			Preferences.Preference lessBad = Preferences.getPreference("1"); //$NON-NLS-1$
			if (bad == null)
				return;

			// Meetings of 8 or more half-hours keep their current preferences.
			if (iHalfHoursPerMeeting >= 8)
				return;
			
			long startTime = getTime(7, 30, 0);
			long endTime = getTime(iHalfHoursPerMeeting <= 3 ? 16 : 15, iHalfHoursPerMeeting <= 4 ? 30 : 0, 0);

			for (int i = 0; i < iDays.length; i++)
				for (int j = 0; j < iHours.length; j++)
					iPreferences[i][j] = getTime(j) <= startTime ? bad : getTime(j) >= endTime ? lessBad : sNoPreference;
		}
	}

	/**
	 * An out-of-range index is logged with the grid size and then rethrown to the caller.
	 */
	public void setPreference(int day, int time, Preferences.Preference pref) {
		try {
			iPreferences[day][time] = pref;
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.err.println("Unable to set preference for day=" + day + "/" + iDayCodes.length + ", time=" + time + "/" + iHours.length + " -- " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			throw ex;
		}
	}

	public void clear() {
		for (int i = 0; i < iDays.length; i++)
			for (int j = 0; j < iHours.length; j++)
				iPreferences[i][j] = sNoPreference;
	}

	/**
	 * A start time maps to a half-hour slot counted from 7:30, so 7:30 is 0 and 9:00 is 3; any
	 * nonzero minute counts as the half hour. Each day in the row's code adds its day offset, then
	 * one slot per half-hour of the meeting. For example, 3 half-hours at 9:00 on day index 1
	 * yield SLOTS_PER_DAY+3 through SLOTS_PER_DAY+5.
	 */
	public Collection getSlots(int day, int time) {
		Vector slots = new Vector();
		int dayCode = iDayCodes[day];
		int slot = 2 * iHours[time] + (iMinutes[time] == 0 ? 0 : 1) - 15;
		for (int i = 0; i < Constants.DAY_CODES.length; i++) {
			if ((dayCode & Constants.DAY_CODES[i]) == Constants.DAY_CODES[i]) {
				int s = slot + i * Constants.SLOTS_PER_DAY;
				for (int j = 0; j < iHalfHoursPerMeeting; j++)
					slots.addElement(new Integer(s + j));
			}
		}
		return slots;
	}

	/**
	 * Same slot arithmetic as getSlots, but only the first slot of each meeting day, in day-index
	 * order.
	 */
	public Collection getStartSlots(int day, int time) {
		Vector slots = new Vector();
		int dayCode = iDayCodes[day];
		int slot = 2 * iHours[time] + (iMinutes[time] == 0 ? 0 : 1) - 15;
		for (int i = 0; i < Constants.DAY_CODES.length; i++) {
			if ((dayCode & Constants.DAY_CODES[i]) == Constants.DAY_CODES[i]) {
				int s = slot + i * Constants.SLOTS_PER_DAY;
				slots.addElement(new Integer(s));
			}
		}
		return slots;
	}

	public String getText(int day, int time) {
		return getDayHeader(day) + " " + getTimeHeaderShort(time); //$NON-NLS-1$
	}

	/**
	 * The days string of each TimeRequirement is read as a binary day code. A row is set only when
	 * all its days are in that code, so a single-day requirement never touches a two-day row. With
	 * no end time, only the column starting exactly at the start time is set; otherwise every
	 * column starting within the inclusive range is set. Overlapping requirements apply in
	 * Hashtable key order, which is unspecified, and the last one wins.
	 */
	public void loadTimeRequirements(Hashtable requirements) {
		// clean preferences
		for (int i = 0; i < iDays.length; i++)
			for (int j = 0; j < iHours.length; j++)
				iPreferences[i][j] = sNoPreference;

		// load requirements
		for (Enumeration e = requirements.keys(); e.hasMoreElements();) {
			TimeRequirement trq = (TimeRequirement) e.nextElement();
			Preferences.Preference pref = (Preferences.Preference) requirements.get(trq);

			int days = Integer.parseInt(trq.getDaysStr(), 2);
			Time startTime = trq.getStartTime();
			Time endTime = trq.getEndTime();

			for (int i = 0; i < iDays.length; i++) {
				if ((days & iDayCodes[i]) == iDayCodes[i]) {
					for (int j = 0; j < iHours.length; j++) {

						if (endTime == null && startTime.getTime() == getTime(j) ||
								endTime != null &&
								startTime.getTime() <= getTime(j) && endTime.getTime() >= getTime(j)) {
							iPreferences[i][j] = pref;
						}
					}
				}
			}
		}
	}

	/**
	 * Reverses loadTimeRequirements: done marks cells already covered, and each time column is
	 * first tried as a whole.
	 */
	public void storeTimeRequirements(Hashtable requirements) {
		boolean[][] done = new boolean[iDays.length][iHours.length];
		for (int i = 0; i < iDays.length; i++)
			for (int j = 0; j < iHours.length; j++)
				done[i][j] = false;

		// columns -> days
		for (int j = 0; j < iHours.length; j++) {
			// A whole column becomes one requirement only when every row has the same preference,
			// no row is done, and no two rows share a day. Only then can the union of their codes
			// stand for each row exactly.
			Preferences.Preference pref = iPreferences[0][j];
			boolean col = !done[0][j];
			int allCode = iDayCodes[0];
			for (int i = 1; col && i < iDays.length; i++) {
				if (done[i][j] || !iPreferences[i][j].equals(pref) || (allCode & iDayCodes[i]) != 0)
					col = false;
				allCode |= iDayCodes[i];
			}
			// The run is extended rightward while whole columns keep the same preference. In the
			// five single-day grid, if every day has one value at 7:30 and 8:30 but not at 9:30,
			// one requirement covers all days from 7:30 to 8:30.
			if (col) {
				String days = Integer.toBinaryString(allCode);
				Time startTime = new Time(getTime(j));
				int k = j + 1;
				boolean nexCol = true;
				while (nexCol && k < iHours.length) {
					for (int l = 0; nexCol && l < iDays.length; l++)
						if (done[l][k] || !iPreferences[l][k].equals(pref))
							nexCol = false;
					if (nexCol)
						k++;
				}
				Time endTime = new Time(getTime(k - 1));
				for (int i1 = j; i1 <= k - 1; i1++)
					for (int j1 = 0; j1 < iDays.length; j1++)
						done[j1][i1] = true;
				// The binary code is padded with leading zeros to at least seven characters. A
				// one-column run gets a null end time, and runs of the empty marker are not
				// stored.
				while (days.length() < 7)
					days = "0" + days; //$NON-NLS-1$
				if (!pref.equals(sNoPreference))
					requirements.put(new TimeRequirement(-1L, days, startTime, endTime.equals(startTime) ? null : endTime), pref);
			} else {
				// Otherwise each undone row takes the longest run of its own preference to the
				// right. Later rows join it when they hold that value over exactly that run and
				// share no day with it. In the three-row two-meeting grid, rows 0 and 2 share a
				// day, so they are never merged.
				for (int i = 0; i < iDays.length; i++)
					if (!done[i][j]) {
						pref = iPreferences[i][j];
						int k = j;
						while (k + 1 < iHours.length && iPreferences[i][k + 1].equals(pref))
							k++;
						Time startTime = new Time(getTime(j));
						Time endTime = new Time(getTime(k));
						int code = iDayCodes[i];
						for (int j1 = j; j1 <= k; j1++)
							done[i][j1] = true;
						for (int l = i + 1; l < iDays.length; l++) {
							boolean same = true;
							for (int j1 = j; same && j1 <= k; j1++)
								if (done[l][j1] || !iPreferences[l][j1].equals(pref) || (code & iDayCodes[l]) != 0)
									same = false;
							if (same) {
								// The codes are disjoint here, so adding them equals a bitwise or.
								code += iDayCodes[l];
								for (int j2 = j; j2 <= k; j2++)
									done[l][j2] = true;
							}
						}
						String days = Integer.toBinaryString(code);
						while (days.length() < 7)
							days = "0" + days; //$NON-NLS-1$
						if (!pref.equals(sNoPreference))
							requirements.put(new TimeRequirement(-1L, days, startTime, endTime.equals(startTime) ? null : endTime), pref);
					}
			}
		}
	}

	public int getNrHalfHoursPerMeeting() {
		return iHalfHoursPerMeeting;
	}

	public int getNrMeetings() {
		return iNrMeetings;
	}

	/**
	 * R and P cells count as zero, both here and in the sum. Other cells parse their prolog as an
	 * integer and are scaled by the transform value over the sum of absolute values across the
	 * grid; a zero sum returns 0. For 2 meetings of 3 half-hours (transform 15), six cells at -2
	 * and one at 0 give a sum of 12. A -2 cell then yields 15*(-2/12) = -2.5, rounded to -3.
	 */
	public double getNormalizedPreference(int day, int time) {

		if(iPreferences[day][time].getProlog().equalsIgnoreCase("R") || iPreferences[day][time].getProlog().equalsIgnoreCase("P")) return 0; //$NON-NLS-1$ //$NON-NLS-2$

		int pref = Integer.parseInt(iPreferences[day][time].getProlog());
		int sumOfPreferences = 0;
		for(int i = 0; i < iDays.length; i++)
			for(int j = 0; j < iHours.length; j++)
				sumOfPreferences += iPreferences[i][j].getProlog().equalsIgnoreCase("R") || iPreferences[i][j].getProlog().equalsIgnoreCase("P") ? 0 : Math.abs(Integer.parseInt(iPreferences[i][j].getProlog())); //$NON-NLS-1$ //$NON-NLS-2$

		if(sumOfPreferences == 0) return 0;

		double normPref  = getTransformPreference() * ((double) pref / (double) sumOfPreferences);
		return -Math.round(-normPref); // round to nearest, halves down
	}

	/**
	 * Fixed values by meeting count, then length. Unlisted combinations, such as 1 meeting of 8
	 * half-hours, return 0.
	 */
	public double getTresholdPreference() {
		switch(getNrMeetings()) {
		case 1:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 30;
			case 3:
				return 29;
			case 4:
				return 26;
			case 6:
				return 22;
			}
			break;
		case 2:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 30;
			case 3:
				return 29;
			case 4:
				return 26;
			}
			break;
		case 3:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 30;
			case 4:
				return 26;
			}
			break;
		case 4:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 30;
			case 4:
				return 26;
			}
			break;
		case 5:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 30;
			case 4:
				return 26;
			}
			break;
		}
		return 0;
	}

	/**
	 * The scale factor for getNormalizedPreference, looked up the same way. An unlisted
	 * combination gives 0, which makes every normalized value zero.
	 */
	public double getTransformPreference() {
		switch(getNrMeetings()) {
		case 1:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 30;
			case 3:
				return 20;
			case 4:
				return 25;
			case 6:
				return 27;
			}
			break;
		case 2:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 26;
			case 3:
				return 15;
			case 4:
				return 22;
			}
			break;
		case 3:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 20;
			case 4:
				return 14;
			}
			break;
		case 4:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 20;
			case 4:
				return 16;
			}
			break;
		case 5:
			switch(getNrHalfHoursPerMeeting()) {
			case 2:
				return 10;
			case 4:
				return 10;
			}
			break;
		}
		return 0;
	}

	/**
	 * Counts the grid cells whose preference equals pref.
	 */
	public int countPreferences(Preferences.Preference pref) {
		int ret = 0;
		for(int i = 0; i < iDays.length; i++)
			for(int j = 0; j < iHours.length; j++)
				if(iPreferences[i][j].equals(pref))
					ret++;
		return ret;
	}


	/**
	 * Matches when the vector has one entry per meeting and each entry has this meeting length.
	 * Their start slots, in vector order, must also equal some cell's start slots in ascending day
	 * order, as getStartSlots computes them. The right meetings listed in another day order do not
	 * match.
	 */
	public boolean contains(Vector timetables) {
		if (timetables == null || timetables.size() != getNrMeetings())
			return false;

		int[] startSlots = new int[timetables.size()];
		int idx = 0;

		for (Enumeration e = timetables.elements(); e.hasMoreElements();) {
			Timetable t = (Timetable) e.nextElement();

			if (t.getHalfHoursPerMtg() != getNrHalfHoursPerMeeting())
				return false;

			startSlots[idx++] = t.getSlot();
		}

		for (int day = 0; day < iDays.length; day++)
			for (int time = 0; time < iHours.length; time++) {
				int slot = 2 * iHours[time] + (iMinutes[time] == 0 ? 0 : 1) - 15;
				int j = 0;
				boolean equal = true;
				for (int i = 0; equal && i < Constants.DAY_CODES.length; i++) {
					if ((iDayCodes[day] & Constants.DAY_CODES[i]) == Constants.DAY_CODES[i]) {
						int s = slot + i * Constants.SLOTS_PER_DAY;
						if (startSlots[j] != s) {
							equal = false;
							break;
						}
						j++;
					}
				}
				if (equal)
					return true;
			}

		return false;
	}

	/**
	 * The meeting count followed by 25 times the half-hour count, e.g. "2x75" for 2 meetings of 3
	 * half-hours.
	 */
	public String toString() {
		return getNrMeetings() + "x" + 25 * getNrHalfHoursPerMeeting(); //$NON-NLS-1$
	}

	/**
	 * Builds a grid of 2 meetings of 3 half-hours, sets the first six columns of its single row,
	 * and prints every cell's normalized preference.
	 */
	public static void main(String[] args) {
		try {
			StandardTimePattern stt = new StandardTimePattern(2, 3);
			stt.setPreference(0, 0, Preferences.getPreference("-2")); //$NON-NLS-1$
			stt.setPreference(0, 1, Preferences.getPreference("-2")); //$NON-NLS-1$
			stt.setPreference(0, 2, Preferences.getPreference("-2")); //$NON-NLS-1$
			stt.setPreference(0, 3, Preferences.getPreference("-2")); //$NON-NLS-1$
			stt.setPreference(0, 4, Preferences.getPreference("-2")); //$NON-NLS-1$
			stt.setPreference(0, 5, Preferences.getPreference("-2")); //$NON-NLS-1$
			for(int i = 0; i < stt.getNrDays(); i++)
				for(int j = 0; j < stt.getNrTimes(); j++)
					System.out.println("Pref[" + i + "," + j + "]=" + stt.getNormalizedPreference(i,j)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
