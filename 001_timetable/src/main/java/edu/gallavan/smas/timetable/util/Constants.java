package edu.gallavan.smas.timetable.util;

/** Application constants.
 */
public class Constants {
	/** Version string: %ver% %phase% %bldnum% %reldate% are replaced */
	public static final String VERSION_STRING_FORMAT = "%ver% %phase% (build %bldnum%, %reldate%)";
	public static final String VERSION = "2.0";
	public static final String PHASE = "beta";
	public static final String REL_DATE = "September 2004";
	public static final int BLD_NUMBER = 1;

	/** Date format (UI) */
	public static final String DATE_FORMAT = "MM/dd/yyyy";
	/** Start up date format */
	public static final String STARTUP_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	/** Day codes (index 0 is Monday), as bits of a 7-character days string */
	public static final int[] DAY_CODES = new int[] {64, 32, 16, 8, 4, 2, 1};
	/** Short day names (index 0 is Monday) */
	public static final String[] DAY_NAMES_SHORT = new String[] {"M", "T", "W", "R", "F", "S", "U"};
	/** Day names (index 0 is Monday) */
	public static final String[] DAY_NAME = new String[] {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

	/** Half-hours per day, slot 0 starts at 7:30, the last slot ends at 22:30 */
	public static final int SLOTS_PER_DAY = 30;
	/** Half-hours per day without the evening slots (7:30 to 18:00) */
	public static final int SLOTS_PER_DAY_NO_EVENINGS = 21;

	/** Time pattern kinds (TIME_PATTERN_DEF.GENERIC) */
	public static final int TIME_PATTERN_STANDARD = 0;
	public static final int TIME_PATTERN_GENERIC = 1;
	public static final int TIME_PATTERN_EVENING = 2;
	public static final int TIME_PATTERN_SATURDAY = 3;

	/** Roles (ROLES.REFERENCE) */
	public static final String ADMINISTRATOR_ROLE = "Administrator";
	public static final String DEPARTMENT_ROLE = "Dept Sched Mgr";
	public static final String LLR_MANAGER_ROLE = "LLR Manager";
}
