package timetable.school.gui;

import timetable.data.ActivityGroup;

/** 
 * Rozhrani pro pristup k pedmetum z modeli
 */
public interface ActivityModelInterface {
    /** Zjistuje rozsireny seznam predmetu.
     * @return Rozsirene predmety.
     */
    public ActivityGroup getActivities();
}
