/*
 * Describes a preference grid of meeting placements: rows are day combinations identified by day
 * codes, columns are start times, and each cell carries a preference. Callers size loops with
 * getNrDays and getNrTimes and pass those row and column indexes to every per-cell method.
 */
package edu.gallavan.smas.timetable.data.pattern;

import edu.gallavan.smas.timetable.data.Preferences;
import edu.gallavan.smas.timetable.data.User;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public interface TimePatternModel {
	public int getNrDays();
	public int getNrTimes();
	public int getNrMeetings();
	public int getNrHalfHoursPerMeeting();

	public String getDayHeader(int day);

	public String getTimeHeader(int time);
	public int getDayCode(int day);
	public int getHour(int time);
	public int getMinute(int time);
	public long getTime(int time);

	public void setDefaults(User user) throws TTException, SQLException;
	public void clear();
	public Preferences.Preference getPreference(int day, int time);
	public void setPreference(int day, int time, Preferences.Preference pref);
	/**
	 * getSlots gives every half-hour slot a meeting in the cell occupies; getStartSlots gives only
	 * each meeting's first slot.
	 */
	public Collection getSlots(int day, int time);
	public Collection getStartSlots(int day, int time);
	public String getText(int day, int time);
	public void loadTimeRequirements(Hashtable requirements);
	public void storeTimeRequirements(Hashtable requirements);
	public double getTresholdPreference();
	public double getNormalizedPreference(int day, int time);
	public double getTransformPreference();
	public int countPreferences(Preferences.Preference pref);
	public boolean contains(Vector timetables);

}
