/*
 * Represents one DEPT_BLDG_PREF row, which ties a department, a building, a preference id and a
 * version together. Besides loading and writing that row, it pushes the preference down into
 * CLASS_BUILDING_REQ for every class of the department's subjects that is owned by the LLR manager
 * role. apply replaces those class rows for the building, and applyDelete removes those that match
 * both the building and the preference. save first calls delete, which calls applyDelete, so save
 * drops the derived class rows and does not itself call apply. initializeFromSession rebuilds the
 * current version from the previous schema and then applies every row.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

public class DeptBldgPref {
  private String iDeptCode;
  private int iPrefId;
  private String iBldgId;
  private long iVersion;
  public DeptBldgPref(String deptCode, int prefId,
                      String bldgId, long version) {
    iDeptCode = deptCode;
    iPrefId = prefId;
    iBldgId = bldgId;
    iVersion = version;
  }
  
  /**
   * Replaces the current version's rows with those from the previous schema, then applies each
   * one. Deleting first keeps the copied rows from sitting beside old ones, and applying last lets
   * loadAll see the copied rows.
   */
  public static void initializeFromSession(String schema)
      throws SQLException, TTException
  {
      Database.executeNoOutput(
              "delete from " + Config.get("SQL_SCHEMA") + ".DEPT_BLDG_PREF"
              + " where version = "
              + Database.prepParam(TimetableVersion.getCurrentVersionNumber()));
      // Copies only rows whose building exists in this schema for the current version. Because the
      // insert has no column list and uses select *, the columns map by position, so both tables
      // need the same column order.
      Database.executeNoOutput(
              "insert into " + Config.get("SQL_SCHEMA")
              + ".DEPT_BLDG_PREF dbp_current (select * from " 
              + TimetableConfig.previousSchema() + ".DEPT_BLDG_PREF dbp_previous"
              + " where version = "
              + Database.prepParam(TimetableVersion.getCurrentVersionNumber())
              + " and exists (select 1 from " + Config.get("SQL_SCHEMA") + ".BUILDING"
              + " where building.bldg_id = dbp_previous.bldg_id"
              + " and version = "
              + Database.prepParam(TimetableVersion.getCurrentVersionNumber())
              + "))");
      Vector allPrefs = loadAll(TimetableVersion.getCurrentVersionNumber());
      Enumeration e = allPrefs.elements();
      while (e.hasMoreElements()) {
          ((DeptBldgPref)e.nextElement()).apply();
      }
  }
  
  /**
   * Gives the version's preferences sorted by department code and then building id, or an empty
   * Vector.
   */
  public static Vector loadAll(long version) throws SQLException, TTException {
    Statement s = Database.execute(
      "select * from " + Config.get("SQL_SCHEMA") + ".DEPT_BLDG_PREF"
      + " where VERSION=" + Database.prepParam(version) + " order by dept_code, bldg_id");

    Vector coll = new Vector();
    while (s.getResultSet().next()) {
      ResultSet rs = s.getResultSet();
      coll.addElement(new DeptBldgPref(
          rs.getString("DEPT_CODE"),
          rs.getInt("PREF_ID"),
          rs.getString("BLDG_ID"),
          rs.getLong("VERSION")));
    }    
    s.close();
    return coll;
  }
  /**
   * Runs a new query on each call and gives null if the building is missing for this version.
   */
  public Building getBuilding() throws SQLException, TTException {
    return Building.load(iBldgId, iVersion);
  }
  public Preferences.Preference getPreference() throws SQLException, TTException {
    return Preferences.getPreference(iPrefId);
  }
  /**
   * Removes the derived class rows first and then the row itself. The row is matched on
   * department, building and version only, so it is removed whatever its preference id.
   */
  public void delete() throws SQLException, TTException {
    applyDelete();
    Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")+".DEPT_BLDG_PREF where "
                                     + " dept_code = " + Database.prepParam(getDeptCode())
                                     + " "
                                     + " and bldg_id = " + Database.prepParam(getBldgId())
                                     + " "
                                     + " and version = " + Database.prepParam(getVersion())
                                     );
    
  }
  /**
   * Delete then insert makes this a replace keyed on department, building and version; the class
   * rows removed by delete are not re-created here.
   */
  public void save() throws SQLException, TTException {
    delete();
    Database.executeNoOutput(
      "insert into " + Config.get("SQL_SCHEMA")
      + ".DEPT_BLDG_PREF (dept_code,pref_id,bldg_id, version) values ("
      + Database.prepParam(getDeptCode()) + ", "
      + Database.prepParam(getPrefId()) + ", "
      + Database.prepParam(getBldgId()) + ", "
      + Database.prepParam(getVersion())
      + ")");
  }
  /**
   * Compares each subject's department code with this department. For each match, it removes the
   * requirements of this version that carry both this building and this preference id, on that
   * subject's classes owned by the manager role.
   */
  public void applyDelete() throws SQLException, TTException {
      Enumeration e = Subjects.allSubjects().elements();
      while (e.hasMoreElements()) {
        String subj = (String)e.nextElement();
        if (Subjects.getDeptCode(subj).equals(iDeptCode)) {
          Database.executeNoOutput(
                "delete from " + Config.get("SQL_SCHEMA")
                 + ".CLASS_BUILDING_REQ r"
                 + " where version = " + Database.prepParam(getVersion())
                 + " and exists (select 1 from " + Config.get("SQL_SCHEMA") 
                 + ".class where subject = " + Database.prepParam(subj)
                 + " and class.class_id = r.class_id "
                 + " and class.owner_role = "
                 + Database.prepParam(Constants.LLR_MANAGER_ROLE)
                 + " and r.bldg_id = "
                 + Database.prepParam(iBldgId)
                 + " and r.pref_id = " + Database.prepParam(iPrefId)
                 + ")");
        }
      }
  }
  /**
   * For each subject of the department, it first removes every requirement for this building
   * whatever its preference and then inserts one row per class. Running it twice therefore leaves
   * one row per class, not two. For example, a class that holds pref 2 for this building ends with
   * only this object's pref.
   */
  public void apply() throws SQLException, TTException {
    Enumeration e = Subjects.allSubjects().elements();
    while (e.hasMoreElements()) {
      String subj = (String)e.nextElement();
      if (Subjects.getDeptCode(subj).equals(iDeptCode)) {
        Database.executeNoOutput(
              "delete from " + Config.get("SQL_SCHEMA")
               + ".CLASS_BUILDING_REQ r"
               + " where version = " + Database.prepParam(getVersion())
               + " and exists (select 1 from " + Config.get("SQL_SCHEMA") 
               + ".class where subject = " + Database.prepParam(subj)
               + " and class.class_id = r.class_id "
               + " and class.owner_role = "
               + Database.prepParam(Constants.LLR_MANAGER_ROLE)
               + " and r.bldg_id = "
               + Database.prepParam(iBldgId)
               + ")");
        // Values go in by position as class_id, building, preference, version, and only classes of
        // this version are selected.
        Database.executeNoOutput(
          "insert into " + Config.get("SQL_SCHEMA")
          + ".CLASS_BUILDING_REQ (select class_id, "
          + Database.prepParam(iBldgId)
          + ", " + Database.prepParam(iPrefId)
          + ", " + Database.prepParam(getVersion())
          + " from " + Config.get("SQL_SCHEMA")
          + ".class where class.version = "
          + Database.prepParam(getVersion())
          + " and class.subject = "
          + Database.prepParam(subj)
          + " and class.owner_role = "
          + Database.prepParam(Constants.LLR_MANAGER_ROLE)
          + ")"
          );
      }
    }
  }
  
  /**
   * Department code and building id are joined with no separator, so department "MA" and building
   * "B12" give "MAB12".
   */
  public String anchorId() {
    return iDeptCode + iBldgId;
  }
  
  public String getBldgId() { return iBldgId; }
  public String getDeptCode() { return iDeptCode; }
  /**
   * The int preference id is widened to long here, while setPrefId takes an int.
   */
  public long getPrefId() { return iPrefId; }
  public long getVersion() { return iVersion; }

  /**
   * The setters change the key that delete and save use, so a change made before delete targets
   * the new key, not the one that was loaded.
   */
  public void setBldgId(String bldgId) { iBldgId = bldgId; }
  public void setDeptCode(String deptCode) { iDeptCode = deptCode; }
  public void setPrefId(int prefId) { iPrefId = prefId; }
  public void setVersion(long version) { iVersion = version; }
}
