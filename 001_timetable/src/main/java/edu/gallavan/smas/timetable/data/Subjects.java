package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Course subject information. Contains mapping SUBJ_ABBV -&gt; {SUBJ_NAME, DEPT_CODE} get by course subject.
 * @see Departments
 */
public class Subjects {
	/**
	 * All three collections are keyed by or hold SUBJ_ABBV, and load refills them in place.
	 */
	private static Hashtable sSubjectNames = new Hashtable();
	private static Hashtable sSubjectDepartment = new Hashtable();
	private static Vector sAllSubjects = new Vector();
	
	static {
		// Runs once at class load. load already logs its own errors, so this catch only adds a
		// second safety net.
		try {
			load();
		} catch (Exception e) {
			Debug.error(e);
		}
	}

	/** Load all subjects from database */
	public static void load() throws TTException, SQLException {
		// Errors are logged, not thrown. If one happens after the clears, the collections keep
		// only the rows read so far.
		try {
			Statement s = Database.execute("select SUBJ_ABBV, SUBJ_NAME, DEPT_CODE from "+Config.get("SQL_SCHEMA")+".SUBJECT order by SUBJ_ABBV");
			sSubjectNames.clear();
			sSubjectDepartment.clear();
			sAllSubjects.clear();
			while (s.getResultSet().next()) {
				// sAllSubjects stays in SUBJ_ABBV order and keeps a duplicate abbreviation twice,
				// while the two maps keep it once.
				sAllSubjects.addElement(s.getResultSet().getString("SUBJ_ABBV"));
				// Names are trimmed, but department codes are stored exactly as read.
				sSubjectNames.put(s.getResultSet().getString("SUBJ_ABBV"), s.getResultSet().getString("SUBJ_NAME").trim());
				sSubjectDepartment.put(s.getResultSet().getString("SUBJ_ABBV"), s.getResultSet().getString("DEPT_CODE"));
			}
			s.close();
		} catch (Exception e) {
			Debug.error(e);
		}
	}
	
	/** Get elements - abbreviations of all subjects (unordered, unlike allSubjects() method) */
	public static Enumeration elements(){return sSubjectNames.keys();}

	/** All subjects */
	public static Vector allSubjects(){return sAllSubjects;}

	/** Number of subjects*/
	public static int size(){return sSubjectNames.size();}
	
	/** Get subject full name.
	 * @param subjectAbbv Abbreviation of the subject.
	 * @return Full name of the subject.
	 */
	public static String getName(String subjectAbbv) {
		return (String)sSubjectNames.get(subjectAbbv);
	}
	
	/** Get subject department ID.
	 * @param subjectAbbv Abbreviation of the subject.
	 * @return Department ID of the department this subject belongs to.
	 */
	public static String getDeptCode(String subjectAbbv) {
		// Returns null for an unknown subject abbreviation.
		return (String)sSubjectDepartment.get(subjectAbbv);
	}

	/** Get department short abbreviation.
	 * @param subjectAbbv abbreviation of the subject
	 * @return Department ABBV of the department this subject belongs to.
	 */
	public static String getDeptABBV(String subjectAbbv) {
		return Departments.getABBV(getDeptCode(subjectAbbv));
	}
	
	/** Checks whether a subject exists.
	 * @param subjectAbbv Abbreviation of the subject.
	 * @return True iff the subject exists.
	 */
	public boolean hasSubject(String subjectAbbv) {
		return sSubjectNames.containsKey(subjectAbbv);
	}

	/** Checks whether a department exists.
	 * @param deptCode Department ID.
	 * @return True iff exist a subject in this department.
	 */
	public boolean hasDept(String deptCode) {
		// Scans every subject. The result is true only if at least one subject maps to this
		// department code.
		return sSubjectDepartment.containsValue(deptCode);
	}

}
