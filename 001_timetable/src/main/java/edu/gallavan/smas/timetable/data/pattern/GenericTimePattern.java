package edu.gallavan.smas.timetable.data.pattern;

import edu.gallavan.smas.timetable.data.Preferences;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.util.Hashtable;

/**
 * <!-- GenericTimePattern --> <br>
 * time pattern for generic classes (combination of normal and evening) 
 */

public class GenericTimePattern extends StandardTimePattern {
    /**
     * When true, each row of iDays is a combination of weekdays the class meets on. When false,
     * each row is a single day.
     */
    private boolean iGenericRepr;

    public GenericTimePattern(int nrMeetings, int halfHoursPerMeeting, boolean genericRepr) throws TTException {
        super(nrMeetings, halfHoursPerMeeting);
        iGenericRepr = genericRepr;
        // init() replaces the day rows and preference grid built by the base constructor. iHours
        // is kept, so the time columns come from StandardTimePattern.
        init();
    }

    protected void init() throws TTException {
        if (iGenericRepr) {
            // With four meetings, each row leaves out one weekday, giving five rows.
            if (getNrMeetings() == 4) {
                iDayCodes = new int[5];
                iDays = new String[5];
                iDayCodes[0] = Constants.DAY_CODES[1] + Constants.DAY_CODES[2] + Constants.DAY_CODES[3] + Constants.DAY_CODES[4]; // Tue + Wed + Thu + Fri
                iDayCodes[1] = Constants.DAY_CODES[0] + Constants.DAY_CODES[2] + Constants.DAY_CODES[3] + Constants.DAY_CODES[4]; // Mon + Wed + Thu + Fri
                iDayCodes[2] = Constants.DAY_CODES[0] + Constants.DAY_CODES[1] + Constants.DAY_CODES[3] + Constants.DAY_CODES[4]; // Mon + Tue + Thu + Fri
                iDayCodes[3] = Constants.DAY_CODES[0] + Constants.DAY_CODES[1] + Constants.DAY_CODES[2] + Constants.DAY_CODES[4]; // Mon + Tue + Wed + Fri
                iDayCodes[4] = Constants.DAY_CODES[0] + Constants.DAY_CODES[1] + Constants.DAY_CODES[2] + Constants.DAY_CODES[3]; // Mon + Tue + Wed + Thu
                iDays[0] = Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[3] + Constants.DAY_NAMES_SHORT[4]; // Tue + Wed + Thu + Fri
                iDays[1] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[3] + Constants.DAY_NAMES_SHORT[4]; // Mon + Wed + Thu + Fri
                iDays[2] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[3] + Constants.DAY_NAMES_SHORT[4]; // Mon + Tue + Thu + Fri
                iDays[3] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[4]; // Mon + Tue + Wed + Fri
                iDays[4] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[3]; // Mon + Tue + Wed + Thu
            } else if (getNrMeetings() == 2 && getNrHalfHoursPerMeeting() == 3) {
                iDayCodes = new int[3];
                iDays = new String[3];
                iDayCodes[0] = Constants.DAY_CODES[0] + Constants.DAY_CODES[2]; // Mon + Wed
                iDayCodes[1] = Constants.DAY_CODES[2] + Constants.DAY_CODES[4]; // Wed + Fri
                iDayCodes[2] = Constants.DAY_CODES[0] + Constants.DAY_CODES[4]; // Mon + Fri
                iDays[0] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[2]; // Mon + Wed
                iDays[1] = Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[4]; // Wed + Fri
                iDays[2] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[4]; // Mon + Fri
            } else if (getNrMeetings() == 2 && getNrHalfHoursPerMeeting() == 2) {
                // Two half hours twice a week allows every pair of weekdays, giving ten rows.
                iDayCodes = new int[10];
                iDays = new String[10];
                iDayCodes[0] = Constants.DAY_CODES[0] + Constants.DAY_CODES[1]; // Mon + Tue
                iDayCodes[1] = Constants.DAY_CODES[0] + Constants.DAY_CODES[2]; // Mon + Wed
                iDayCodes[2] = Constants.DAY_CODES[0] + Constants.DAY_CODES[3]; // Mon + Thu
                iDayCodes[3] = Constants.DAY_CODES[0] + Constants.DAY_CODES[4]; // Mon + Fri
                iDayCodes[4] = Constants.DAY_CODES[1] + Constants.DAY_CODES[2]; // Tue + Wed
                iDayCodes[5] = Constants.DAY_CODES[1] + Constants.DAY_CODES[3]; // Tue + Thu
                iDayCodes[6] = Constants.DAY_CODES[1] + Constants.DAY_CODES[4]; // Tue + Fri
                iDayCodes[7] = Constants.DAY_CODES[2] + Constants.DAY_CODES[3]; // Wed + Thu
                iDayCodes[8] = Constants.DAY_CODES[2] + Constants.DAY_CODES[4]; // Wed + Fri
                iDayCodes[9] = Constants.DAY_CODES[3] + Constants.DAY_CODES[4]; // Thu + Fri
                iDays[0] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[1]; // Mon + Tue
                iDays[1] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[2]; // Mon + Wed
                iDays[2] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[3]; // Mon + Thu
                iDays[3] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[4]; // Mon + Fri
                iDays[4] = Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[2]; // Tue + Wed
                iDays[5] = Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[3]; // Tue + Thu
                iDays[6] = Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[4]; // Tue + Fri
                iDays[7] = Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[3]; // Wed + Thu
                iDays[8] = Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[4]; // Wed + Fri
                iDays[9] = Constants.DAY_NAMES_SHORT[3] + Constants.DAY_NAMES_SHORT[4]; // Thu + Fri
            } else if (getNrMeetings() == 2) {
                // Other two-meeting lengths get the three Mon/Wed/Fri pairs plus Tue + Thu.
                iDayCodes = new int[4];
                iDays = new String[4];
                iDayCodes[0] = Constants.DAY_CODES[0] + Constants.DAY_CODES[2]; // Mon + Wed
                iDayCodes[1] = Constants.DAY_CODES[2] + Constants.DAY_CODES[4]; // Wed + Fri
                iDayCodes[2] = Constants.DAY_CODES[0] + Constants.DAY_CODES[4]; // Mon + Fri
                iDayCodes[3] = Constants.DAY_CODES[1] + Constants.DAY_CODES[3]; // Tue + Thu
                iDays[0] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[2]; // Mon + Wed
                iDays[1] = Constants.DAY_NAMES_SHORT[2] + Constants.DAY_NAMES_SHORT[4]; // Wed + Fri
                iDays[2] = Constants.DAY_NAMES_SHORT[0] + Constants.DAY_NAMES_SHORT[4]; // Mon + Fri
                iDays[3] = Constants.DAY_NAMES_SHORT[1] + Constants.DAY_NAMES_SHORT[3]; // Tue + Thu
            } else {
                // Generic mode supports only 4 or 2 meetings, while the single-day branch below
                // accepts any pattern.
                throw new TTException(this, "Unknown generic pattern " + getNrMeetings() + " x " + (25 * getNrHalfHoursPerMeeting()) + ".");
            }
        } else {
            // The single-day view for 2x3 shows only Mon, Wed and Fri, the days its pairs use.
            if (getNrMeetings() == 2 && getNrHalfHoursPerMeeting() == 3) {
                iDayCodes = new int[3];
                iDays = new String[3];
                iDayCodes[0] = Constants.DAY_CODES[0]; // Mon
                iDayCodes[1] = Constants.DAY_CODES[2]; // Wed
                iDayCodes[2] = Constants.DAY_CODES[4]; // Fri
                iDays[0] = Constants.DAY_NAMES_SHORT[0]; // Mon
                iDays[1] = Constants.DAY_NAMES_SHORT[2]; // Wed
                iDays[2] = Constants.DAY_NAMES_SHORT[4]; // Fri
            } else {
                iDays = new String[5];
                iDayCodes = new int[5];
                for (int i = 0; i < 5; i++) {
                    iDays[i] = Constants.DAY_NAMES_SHORT[i];
                    iDayCodes[i] = Constants.DAY_CODES[i];
                }
            }
        }
        // Rebuilding the grid drops all preferences. setGenericRepresentaion keeps the old grid
        // first so it can map it across.
        iPreferences = new Preferences.Preference[iDays.length][iHours.length];
        clear();
    }

    public String getText(int day, int time) {
        // " Ext" marks every generic pattern except the 4-meeting one.
        return super.getText(day, time) + (iNrMeetings != 4 ? " Ext" : "");
    }

    public String toString() {
        return super.toString() + " gen.";
    }
    
    /**
     * The base class reads requirements per single day, so the pattern switches to single-day rows
     * for the load. Switching back merges the loaded days into the combination rows.
     */
    public void loadTimeRequirements(Hashtable requirements) {
        try {
            boolean oldGenericRepr = iGenericRepr;
            setGenericRepresentaion(false);
            super.loadTimeRequirements(requirements);
            setGenericRepresentaion(oldGenericRepr);
        } catch (TTException e) {
            Debug.error(e);
        }
    }

    /**
     * Stored per single day for the same reason; each switch converts the preferences through
     * dayConvert, so the grid as it was is put back afterwards and a save leaves it unchanged.
     */
    public void storeTimeRequirements(Hashtable requirements) {
        try {
            boolean oldGenericRepr = iGenericRepr;
            Preferences.Preference[][] oldPreferences = iPreferences;
            setGenericRepresentaion(false);
            super.storeTimeRequirements(requirements);
            setGenericRepresentaion(oldGenericRepr);
            iPreferences = oldPreferences;
        } catch (TTException e) {
            Debug.error(e);
        }
    }

    public void setGenericRepresentaion(boolean genericRepr) throws TTException {
        // Skipping an unchanged switch matters, because init() would otherwise clear every
        // preference.
        if (iGenericRepr == genericRepr) return;
        // The old preferences must be saved before init() replaces them.
        Preferences.Preference[][] oldPreferences = iPreferences;
        iGenericRepr = genericRepr;
        init();
        
        // dayConvert[newRow] lists the rows of the old grid that are merged with combine into that
        // new row.
        int[][] dayConvert = null;
        if (getNrMeetings() == 4) {
            // The same table works in both directions. A combination is built from its four single
            // days, and a single day from the four combinations that contain it: Mon comes from
            // rows 1-4, since row 0 leaves Mon out.
            dayConvert = new int[][] {
                    {1, 2, 3, 4},           //Tue + Wed + Thu + Fri
                    {0, 2, 3, 4},           //Mon + Wed + Thu + Fri  
                    {0, 1, 3, 4},           //Mon + Tue + Thu + Fri    
                    {0, 1, 2, 4},           //Mon + Tue + Wed + Fri
                    {0, 1, 2, 3}};          //Mon + Tue + Wed + Thu
        } else if (getNrMeetings() == 2 && getNrHalfHoursPerMeeting() == 3) {
            // Single-day rows here are Mon, Wed, Fri (0-2). Mon + Wed is built from days 0 and 1,
            // and Mon is built from pairs 0 (Mon + Wed) and 2 (Mon + Fri).
            if (iGenericRepr)
                dayConvert = new int[][] {
                    {0, 1},                 //Mon + Wed
                    {1, 2},                 //Wed + Fri
                    {0, 2}};                //Mon + Fri
            else 
                dayConvert = new int[][] {
                    {0, 2},                 //Mon
                    {0, 1},                 //Wed
                    {1, 2}};                //Fri
        } else if (getNrMeetings() == 2 && getNrHalfHoursPerMeeting() == 2) {
            // Going back to single days, each day merges every pair that contains it: Wed comes
            // from rows 1, 4, 7 and 8.
            if (iGenericRepr)
                dayConvert = new int[][] {
                    {0, 1},                 //Mon + Tue
                    {0, 2},                 //Mon + Wed
                    {0, 3},                 //Mon + Thu
                    {0, 4},                 //Mon + Fri
                    {1, 2},                 //Tue + Wed
                    {1, 3},                 //Tue + Thu
                    {1, 4},                 //Tue + Fri
                    {2, 3},                 //Wed + Thu
                    {2, 4},                 //Wed + Fri
                    {3, 4}};                //Thu + Fri
            else 
                dayConvert = new int[][] {
                    {0, 1, 2, 3},           //Mon
                    {0, 4, 5, 6},           //Tue
                    {1, 4, 7, 8},           //Wed
                    {2, 5, 7, 9},           //Thu
                    {3, 6, 8, 9}};          //Fri
        } else if (getNrMeetings() == 2) {
            // Tue and Thu each come only from Tue + Thu (row 3). Pairs built from days use the
            // full five-day indexes.
            if (iGenericRepr) 
                dayConvert = new int[][] {
                    {0, 2},                 //Mon + Wed
                    {2, 4},                 //Wed + Fri
                    {0, 4},                 //Mon + Fri
                    {1, 3}};                //Tue + Thu
            else 
                dayConvert = new int[][] {
                    {0, 2},                 //Mon
                    {3},                    //Tue
                    {0, 1},                 //Wed
                    {3},                    //Thu
                    {1, 2}};                //Fri
        }
        // Unsupported patterns are rejected here as well, since the single-day init() accepts any
        // pattern.
        if (dayConvert == null)
            throw new TTException(this, "Unknown generic pattern " + getNrMeetings() + " x " + (25 * getNrHalfHoursPerMeeting()) + ".");
        // iHours is the same in both views, so each time column maps to itself and only the rows
        // change.
        for (int day = 0; day < iDays.length; day++)
            for (int time = 0; time < iHours.length; time++) {
                iPreferences[day][time] = oldPreferences[dayConvert[day][0]][time];
                for (int i = 1; i < dayConvert[day].length; i++)
                    iPreferences[day][time] = iPreferences[day][time].combine(
                            oldPreferences[dayConvert[day][i]][time]);
            }
    }

    /**
     * Returns groups of day indexes as labelled below, or null for any pattern other than 4 or 2
     * meetings, so callers must handle null.
     */
    public int[][] getPrologDays() {
        if (getNrMeetings() == 4) {
            return new int[][] {
                    {0, 1},                 //Mon + Tue
                    {1, 2},                 //Tue + Wed
                    {2, 3},                 //Wed + Thu
                    {3, 4}                  //Thu + Fri
                };
        } else if (getNrMeetings() == 2 && getNrHalfHoursPerMeeting() == 3) {
            return new int[][] {
                    {0, 1},                 //Mon + Wed
                    {1, 2}                  //Wed + Fri
                };
        } else if (getNrMeetings() == 2 && getNrHalfHoursPerMeeting() == 2) {
            return new int[][] {
                    {0, 1, 2, 3},           //Mon + Tue + Wed + Thu
                    {1, 2, 3, 4}};          //Tue + Wed + Thu + Fri
        } else if (getNrMeetings() == 2) {
            return new int[][] {
                    {0, 1, 2},              //Mon + Tue + Wed
                    {2, 3, 4}};             //Wed + Thu + Fri  
        }
        return null;
    }
}
