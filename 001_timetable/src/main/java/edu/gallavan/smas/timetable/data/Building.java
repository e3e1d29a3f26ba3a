/*
 * Reads buildings of one timetable version from the BUILDING table in the configured schema into
 * objects that cannot be changed after loading. Each public loader builds a query, walks the
 * result set, hands each row to the private row loader and closes the statement. Objects count as
 * equal by building id alone but sort by abbreviation, so equality and ordering can disagree.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class Building implements Comparable {
  /**
   * Stays null only when the BLDG_ID column is null; equals and hashCode treat a null id as an
   * ordinary value.
   */
  private String iId = null;
  private String iABBV;
  private String iName;
  private long iVersion;
  /**
   * Instances come only from the row loader, so the fields are set once from a database row.
   */
  private Building() {
  }
  public String getId() { return iId; }
  public String getABBV() { return iABBV; }
  public String getName() { return iName; }
  public long getVersion() { return iVersion; }
  /**
   * Reads the row the cursor is already on, so the caller must have called next() and seen true.
   */
  private static Building load(ResultSet rs) throws SQLException, TTException {
    Building b = new Building();
    b.iId = rs.getString("BLDG_ID");
    b.iABBV = rs.getString("ABBV");
    b.iName = rs.getString("NAME");
    b.iVersion = rs.getLong("VERSION");
    return b;
  }
  /**
   * Gives null when no row has this id and version; if several rows match, only the first is read.
   */
  public static Building load(String id,long version) throws SQLException, TTException {
    Statement s = Database.execute(
      "select * from "+ Config.get("SQL_SCHEMA") + ".BUILDING"
      + " where BLDG_ID=" + Database.prepParam(id)
      + " and VERSION=" + Database.prepParam(version));
    Building b = null;
    if (s.getResultSet().next()) {
      b = load(s.getResultSet());
    }
    s.close();
    return b;
  }
  /**
   * Gives an empty Vector when the version has no buildings, otherwise buildings in BLDG_ID order.
   */
  public static Vector loadAll(long version) throws SQLException, TTException {
    Statement s = Database.execute(
      "select * from " + Config.get("SQL_SCHEMA") + ".BUILDING"
      + " where VERSION=" + Database.prepParam(version) + " order by BLDG_ID");
    Vector ret = new Vector();
    while (s.getResultSet().next()) {
      ret.addElement(load(s.getResultSet()));
    }
    s.close();
    return ret;
  }
  /**
   * Keys are building ids; the order by has no effect on a Hashtable, and a repeated id keeps the
   * later row.
   */
  public static Hashtable loadAllHash(long version) throws SQLException, TTException {
    Statement s = Database.execute(
      "select * from " + Config.get("SQL_SCHEMA") + ".BUILDING"
      + " where VERSION=" + Database.prepParam(version) + " order by BLDG_ID");
    Hashtable ret = new Hashtable();
    while (s.getResultSet().next()) {
      Building b = load(s.getResultSet());
      ret.put(b.getId(), b);
    }
    s.close();
    return ret;
  }
  public static long count(long version) throws SQLException, TTException {
    return Database.executeLong(
      "select count(*) from "+ Config.get("SQL_SCHEMA") + ".BUILDING"
      + " where VERSION=" + Database.prepParam(version));
  }
  /**
   * A null id hashes as the string "null", so two buildings with null ids, which equals treats as
   * equal, also hash alike.
   */
  public int hashCode() {
    return (getId() == null?"null":getId()).hashCode();
  }
  /**
   * Only the id is compared, so the same building loaded under two versions is equal even if its
   * name or abbreviation differs.
   */
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Building)) return false;
    String id = ((Building)o).getId();
    if (getId() == null) return id == null;
    return id != null && getId().equals(id);
  }
  /**
   * Gives 0 for a non-Building argument or a null abbreviation on either side, so those compare as
   * equal to anything.
   */
  public int compareTo(Object o) {
    if (o == null || !(o instanceof Building)) return 0;
    if ((getABBV()==null) || (((Building)o).getABBV() == null)) return 0;
    return getABBV().compareTo(((Building)o).getABBV());
  }
}
