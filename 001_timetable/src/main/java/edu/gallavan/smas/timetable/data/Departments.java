/*
 * Keeps two static maps from department code to trimmed abbreviation, covering the departments on
 * the current term's campus. The maps are filled when the class is first used and can be refilled
 * by calling load() again. sAllDepartments holds every such department, and sDepartments holds
 * only those with at least one SUBJECT row. Enumeration, size, abbreviation lookup and the
 * comparator read the full map, and hasDepartment reads the narrower one. getPreferredBuildings is
 * separate from the maps and queries building preferences directly for the current version.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class Departments {
  /**
   * Department code to abbreviation, only for departments that some SUBJECT row refers to.
   */
  private static Hashtable sDepartments = new Hashtable();
  /**
   * Department code to abbreviation for every department whose campus matches this_term.
   */
  private static Hashtable sAllDepartments = new Hashtable();
  static {
    // A failure here is only logged, so the class still loads, with both maps empty.
    try {
      load();
    } catch (Exception e) {
      Debug.error(e);
    }
  }	
  /**
   * Every exception is caught and logged rather than thrown. If the second query fails, the first
   * map is already refilled while the second keeps its earlier contents.
   */
  public static void load() throws TTException, SQLException {
    try {
      Statement s = Database.execute(
            "select d.DEPT_CODE, d.DEPT_ABBV from " 
                    + Config.get("SQL_SCHEMA") + ".DEPARTMENT d, "
                    + Config.get("SQL_SCHEMA") + ".this_term t "
                    + "where d.campus = t.campus and exists ("
                    + "select * from " + Config.get("SQL_SCHEMA") 
                    + ".SUBJECT s "
                    + "where s.DEPT_CODE=d.DEPT_CODE)");

      // Cleared only after the query has run, so a failed query leaves the previous contents in
      // place.
      sDepartments.clear();
      while (s.getResultSet().next()) {
        // The abbreviation is trimmed, which drops padding from fixed-width columns before lookups
        // and sorting.
        sDepartments.put(s.getResultSet().getString("DEPT_CODE"), 
                         s.getResultSet().getString("DEPT_ABBV").trim());
      }
      s.close();

      s = Database.execute(
              "select d.DEPT_CODE, d.DEPT_ABBV from " 
                      + Config.get("SQL_SCHEMA") + ".DEPARTMENT d, "
                      + Config.get("SQL_SCHEMA") + ".this_term t "
                      + "where d.campus = t.campus");

      sAllDepartments.clear();
      while (s.getResultSet().next()) {
        sAllDepartments.put(s.getResultSet().getString("DEPT_CODE"), 
                            s.getResultSet().getString("DEPT_ABBV").trim());
      }
      s.close();

    } catch (Exception e) {
      Debug.error(e);
    }
  }

  /**
   * Enumerates department codes, not abbreviations, in no set order.
   */
  public static Enumeration elements() {
    return sAllDepartments.keys();
  }

  public static int size() {
    return sAllDepartments.size();
  }

  /**
   * Gives null for a code that is not in the full map.
   */
  public static String getABBV(String deptCode) {
    return (String)sAllDepartments.get(deptCode);
  }
  
  /**
   * Declared per instance but reads only static state, so every instance gives the same answer.
   */
  public boolean hasDepartment(String deptCode) {
    return sDepartments.containsKey(deptCode); 
  }
  
  /**
   * Sorts department codes by their abbreviations and gives 0 for null or non-String arguments;
   * both codes must be keys of the full map.
   */
  public static class DepartmentComparator implements Comparator {
      public int compare(Object o1, Object o2) {
          if (o1 == null || o2 == null ||
          	  ! (o1 instanceof String) || ! (o2 instanceof String)) return 0;
          
          return getABBV((String)o1).compareTo(getABBV((String)o2));
      }
  }
  
  /**
   * Maps each Building to its Preference for this department in the current version. A row whose
   * building or preference cannot be found is skipped. Each row runs its own building query, and
   * since keys compare by id, a repeated building keeps the later row.
   */
  public static Hashtable getPreferredBuildings(String deptCode)
  throws SQLException, TTException 
  {
    Hashtable ht = new Hashtable();
    long version = TimetableVersion.getCurrentVersionNumber();
    Statement s = Database.execute(
            "select * from " + Config.get("SQL_SCHEMA") + ".DEPT_BLDG_PREF where DEPT_CODE="
            + Database.prepParam(deptCode) + " and VERSION="
            + Database.prepParam(version));
    while (s.getResultSet().next()) {
      ResultSet rs = s.getResultSet();
      String buildingid = rs.getString("BLDG_ID");
      int prefid = rs.getInt("PREF_ID");
      Building building = Building.load(buildingid, version);
      Preferences.Preference pref = Preferences.getPreference(prefid);
      if (building != null && pref != null) {
        ht.put(building, pref);
      }
    }
    s.close();
    return ht;
  }
  
  /**
   * Gives the live static map, not a copy, so a later load() clears and refills the map the caller
   * holds.
   */
  public static Hashtable getAllDepartments() {
      return sAllDepartments;
  }

}
