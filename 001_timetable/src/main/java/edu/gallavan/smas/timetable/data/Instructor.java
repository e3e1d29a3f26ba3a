/*
 * Represents one instructor within a timetable version: id, name parts, and two parallel lists of
 * department codes and fractional shares, read from INSTRUCTOR and INSTRUCTOR_DEPT. Loading one
 * instructor by id runs a separate department query for that instructor. loadAll and loadAllHash
 * instead read every department row of the version once into two hashtables keyed by instructor
 * id, then hand them to the private row loader, which takes the lists from there. save, delete and
 * mergeTo each first mark the version dirty through TimetableVersion.dirty, then write with plain
 * SQL statements built against the configured schema.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.TTException;
import edu.gallavan.smas.timetable.util.ToolBox;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Instructor {

    /**
     * Null means the instructor has not been stored yet; save then inserts a new row with a fresh
     * id instead of updating.
     */
    private String iId = null;
    private String iFirstName;
    private String iMiddleName;
    private String iLastName;
    private long iVersion;
    /**
     * Entry i of iDeptCodes and entry i of iDeptShares describe the same department;
     * getDeptsAsString indexes both with one counter, so the two lists must stay the same length.
     */
    private Vector iDeptCodes = new Vector();
    private Vector iDeptShares = new Vector(); //Share for each dept. code (as a fraction)
    
    public String getId() {
        return iId;
    }
    /**
     * Private because ids come only from a database row, from the sequence in save, or from
     * mergeTo.
     */
    private void setId(String id) {
        iId = id;
    }
    public String getFirstName() {
        return iFirstName;
    }
    public void setFirstName(String firstName) {
        iFirstName = firstName;
    }
    public String getMiddleName() {
        return iMiddleName;
    }
    public void setMiddleName(String middleName) {
        iMiddleName = middleName;
    }
    public String getLastName() {
        return iLastName;
    }
    public void setLastName(String lastName) {
        iLastName = lastName;
    }
    public void setVersion(long version) {
        iVersion = version;
    }
    /**
     * True for an unsaved instructor and for ids carrying the "SMAS" prefix that save gives new
     * records; any other id counts as not editable.
     */
    public boolean isEditable() {
        return getId() == null || getId().startsWith("SMAS");
    }
    /**
     * Builds "Last, First Middle", skipping separators for empty parts: last "Lee", first "Ann",
     * middle null gives "Lee, Ann " with a trailing space; only first "Ann" gives "Ann "; all null
     * gives "".
     */
    public String getName() {
        String fn = (getFirstName() == null ? "" : getFirstName());
        String mn = (getMiddleName() == null ? "" : getMiddleName());
        String ln = (getLastName() == null ? "" : getLastName());
        return ln + (ln.length() > 0 ? ", " : "") + fn + (fn.length() > 0 ? " " : "") + mn;
    }
    public long getVersion() {
        return iVersion;
    }
    public Vector getDeptCodes() {
        return iDeptCodes;
    }
    public Vector getDeptShares() {
        return iDeptShares;
    }
    public String getDeptsAsString(){
	// Default form for HTML pages: one department per line, with spaces inside an entry kept
	// together.
	return getDeptsAsString("<br>","&nbsp;");
    }
    public String getDeptsAsString(String separator, String blankSpace) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < iDeptCodes.size(); i++) {
            String deptABBV = Departments.getABBV((String) iDeptCodes.elementAt(i));
            double deptShare = ((Double) iDeptShares.elementAt(i)).doubleValue();
            // Shares are shown as truncated percentages: 0.5 gives "(50%)" and 0.333 gives
            // "(33%)". A share of zero or less shows no percentage. When Departments has no
            // abbreviation, the raw code is shown. Spaces become blankSpace so that "&nbsp;" keeps
            // one entry on a single HTML line.
            sb.append((i == 0 ? "" : separator) + ToolBox.replace((deptABBV == null ? (String) iDeptCodes.elementAt(i) : deptABBV), " ", blankSpace) + (deptShare > 0 ? blankSpace + "(" + (int) (deptShare * 100) + "%)" : ""));
        }

        return sb.toString();
    }
    public String getNameAsProlog() {
        // Lowercases getName, turns spaces into underscores, then drops everything but a-z and
        // underscore: "Lee, Ann " becomes "lee,_ann_" and then "lee_ann_".
        return getName().toLowerCase().replace(' ', '_').replaceAll("[^a-z_]", "");
    }

    /**
     * Reads only the row the cursor is already on, so the caller must have called next(); null
     * caches make loadDepartments query the database for this instructor.
     */
    private static Instructor load(ResultSet rs, Hashtable deptCodeCache, Hashtable deptShareCache) throws SQLException, TTException {
        Instructor i = new Instructor();
        i.iId = rs.getString("INSTR_UID");
        i.iFirstName = rs.getString("FIRST_NAME");
        i.iMiddleName = rs.getString("MIDDLE_NAME");
        i.iLastName = rs.getString("LAST_NAME");
        i.iVersion = rs.getLong("VERSION");
        i.loadDepartments(deptCodeCache, deptShareCache, i.iVersion);
        return i;
    }

    /**
     * With both caches given, the instructor holds the very Vector objects stored in the caches,
     * so changes through getDeptCodes or getDeptShares also show in the cache; an id with no
     * department rows gets fresh empty lists. If either cache is null, rows for this id and
     * version are appended to the current lists.
     */
    private void loadDepartments(Hashtable deptCodeCache, Hashtable deptShareCache, long version) throws SQLException, TTException {
        if (deptCodeCache == null || deptShareCache == null) {
            Statement s = Database.execute("select DEPT_CODE, FTE from " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR_DEPT where INSTR_UID="
                    + Database.prepParam(getId()) + " and VERSION=" + Database.prepParam(version));
            while (s.getResultSet().next()) {
                iDeptCodes.addElement(s.getResultSet().getString("DEPT_CODE"));
                iDeptShares.addElement(new Double(s.getResultSet().getDouble("FTE")));
            }
            s.close();
        } else {
            iDeptCodes = (deptCodeCache.containsKey(getId()) ? (Vector) deptCodeCache.get(getId()) : new Vector());
            iDeptShares = (deptShareCache.containsKey(getId()) ? (Vector) deptShareCache.get(getId()) : new Vector());
        }
    }

    /**
     * One query for the whole version. Element 0 of the result maps ids to code lists and element
     * 1 to share lists; loadAll and loadAllHash depend on that order. Grouping is done by the
     * hashtables, so a row's position in the result set only fixes its order within its own
     * instructor's lists.
     */
    private static Hashtable[] loadDepartmentsHash(long version) throws SQLException, TTException {
        Statement s = Database.execute("select INSTR_UID, DEPT_CODE, FTE from " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR_DEPT where VERSION="
                + Database.prepParam(version) + " order by INSTR_UID");
        Hashtable deptCodeCache = new Hashtable();
        Hashtable deptShareCache = new Hashtable();
        Hashtable[] ret = new Hashtable[]{deptCodeCache, deptShareCache};
        while (s.getResultSet().next()) {
            String id = s.getResultSet().getString("INSTR_UID");
            if (!deptCodeCache.containsKey(id)) {
                deptCodeCache.put(id, new Vector());
            }
            if (!deptShareCache.containsKey(id)) {
                deptShareCache.put(id, new Vector());
            }
            Vector deptCodes = (Vector) deptCodeCache.get(id);
            Vector deptShares = (Vector) deptShareCache.get(id);

            deptCodes.addElement(s.getResultSet().getString("DEPT_CODE"));
            deptShares.addElement(new Double(s.getResultSet().getDouble("FTE")));
        }
        s.close();
        return ret;
    }
    /**
     * Returns null when no row matches; only the first matching row is used.
     */
    public static Instructor load(String id, long version) throws SQLException, TTException {
        Statement s = Database.execute("select * from " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR where INSTR_UID="
                + Database.prepParam(id) + " and VERSION=" + Database.prepParam(version));
        Instructor i = null;
        if (s.getResultSet().next()) {
            i = Instructor.load(s.getResultSet(), null, null);
        }
        s.close();
        return i;
    }
    /**
     * Marks the version dirty before any write. Only the INSTRUCTOR row is written here. A null id
     * takes the next SEQ_INSTRUCTORS value, formatted through ToolBox.expand and prefixed with
     * "SMAS", and inserts a row; otherwise the row with the same id and version is updated.
     */
    public void save() throws SQLException, TTException {
        TimetableVersion.dirty(getVersion());

        if (getId() == null) {
            //Obtain new id
            setId("SMAS" + ToolBox.expand(String.valueOf(Database.executeLong("select " + Config.get("SQL_SCHEMA") + ".SEQ_INSTRUCTORS.nextval from DUAL")), 6, '0', true));

            //Create a new record
            Database.executeNoOutput("insert into " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR (instr_uid,first_name,middle_name,last_name,version) values ("
                    + Database.prepParam(getId()) + ", "
                    + Database.prepParam(getFirstName()) + ", "
                    + Database.prepParam(getMiddleName()) + ", "
                    + Database.prepParam(getLastName()) + ", "
                    + Database.prepParam(getVersion()) + ")");
        } else {
            //Update the record
            Database.executeNoOutput("update " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR set "
                    + "FIRST_NAME=" + Database.prepParam(getFirstName()) + ", "
                    + "MIDDLE_NAME=" + Database.prepParam(getMiddleName()) + ", "
                    + "LAST_NAME=" + Database.prepParam(getLastName()) + ", "
                    + "VERSION=" + Database.prepParam(getVersion())
                    + " where INSTR_UID=" + Database.prepParam(getId())
                    + " AND VERSION=" + Database.prepParam(getVersion()));
        }

    }
    /**
     * Clears the instructor from this version's classes first, so that no CLASS row still names
     * the id once the INSTRUCTOR row is deleted.
     */
    public static void delete(String id, long version) throws SQLException, TTException {
        TimetableVersion.dirty(version);

        //Remove the instructor from all classes
        Database.executeNoOutput("update " + Config.get("SQL_SCHEMA") + ".CLASS set INSTR_UID=null where INSTR_UID="
                + Database.prepParam(id) + " and VERSION=" + Database.prepParam(version));

        //Delete Instructor
        Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR where INSTR_UID="
                + Database.prepParam(id) + " and VERSION=" + Database.prepParam(version));
    }

    /**
     * Merge this instructor into the given instructor. All classes of this
     * instructor are reassigned to the given instructor in the db., this
     * instructor is deleted from the db. and this object takes over the id
     * and names of the given instructor.
     *
     * @param instructor to which the calling instructor is being reassigned to
     * @throws java.sql.SQLException
     * @throws edu.gallavan.smas.timetable.util.TTException
     */
    public void mergeTo(Instructor instructor) throws SQLException, TTException {
        // Checked before any write, so a rejected merge leaves the database unchanged.
        if (instructor == null || instructor.getId() == null) {
            throw new TTException(this, "Unable to merge instructor -- given instructor is null or has no id.");
        }

        // Both instructors must share a version, because every statement below filters on this
        // instructor's version only.
        if (instructor.getVersion() != getVersion()) {
            throw new TTException(this, "Unable to merge instructor -- given instructor has different version.");
        }

        TimetableVersion.dirty(getVersion());

        //Reassign classes of this instructor to the given instructor
        Database.executeNoOutput("update " + Config.get("SQL_SCHEMA") + ".CLASS set INSTR_UID=" + Database.prepParam(instructor.getId()) + " where INSTR_UID="
                + Database.prepParam(getId()) + " and VERSION=" + Database.prepParam(getVersion()));

        //Delete Instructor
        Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR where INSTR_UID="
                + Database.prepParam(getId()) + " and VERSION=" + Database.prepParam(getVersion()));

        // Department lists and version are left as they were; only the id and the three name parts
        // are taken over.
        setId(instructor.getId());
        setFirstName(instructor.getFirstName());
        setMiddleName(instructor.getMiddleName());
        setLastName(instructor.getLastName());

    }

    /**
     * Department rows are cached before the instructor query runs; the result is sorted by last
     * name, then first name.
     */
    public static Vector loadAll(long version) throws SQLException, TTException {
        Hashtable[] deptCache = loadDepartmentsHash(version);
        Statement s = Database.execute("select * from " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR where VERSION=" + Database.prepParam(version) + " ORDER BY LAST_NAME, FIRST_NAME");
        Vector ret = new Vector();
        while (s.getResultSet().next()) {
            ret.addElement(Instructor.load(s.getResultSet(), deptCache[0], deptCache[1]));
        }
        s.close();
        return ret;
    }

    /**
     * Keyed by instructor id with no ordering; if two rows carried the same id, the later one
     * would replace the earlier.
     */
    public static Hashtable loadAllHash(long version) throws SQLException, TTException {
        Hashtable[] deptCache = loadDepartmentsHash(version);
        Statement s = Database.execute("select * from " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR where VERSION=" + Database.prepParam(version));
        Hashtable ret = new Hashtable();
        while (s.getResultSet().next()) {
            Instructor i = Instructor.load(s.getResultSet(), deptCache[0], deptCache[1]);
            ret.put(i.getId(), i);
        }
        s.close();
        return ret;
    }

    public static long count(long version) throws SQLException, TTException {
        return Database.executeLong("select count(*) from " + Config.get("SQL_SCHEMA") + ".INSTRUCTOR where VERSION=" + Database.prepParam(version));
    }
    /**
     * Compares by id alone, so two unsaved instructors (both ids null) count as equal.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Instructor)) {
            return false;
        }
        //since ids are unique for instructors this method makes sense.
        String id = ((Instructor) o).getId();
        if (getId() == null) {
            return (id == null);
        } else {
            return (id != null && getId().equals(id));
        }
    }
    /**
     * Exact, case-sensitive match through Vector.indexOf, which uses String.equals.
     */
    public boolean hasDepartment(String department) {
        return (iDeptCodes.indexOf(department) >= 0);
    }
    /**
     * True as soon as one listed department matches; an empty vector gives false.
     */
    public boolean hasDepartment(Vector departments) {
        Enumeration e = departments.elements();
        while (e.hasMoreElements()) {
            if (hasDepartment((String) e.nextElement())) {
                return true;
            }
        }
        return false;
    }
}
