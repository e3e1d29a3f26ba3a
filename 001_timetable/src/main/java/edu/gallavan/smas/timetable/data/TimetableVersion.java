/*
 * Manages the rows of TIMETABLE_VERSION, a tree of timetable versions in which each row points to
 * a parent version and a root row points to itself. Instances are built only from a query row or
 * by createNewVersion, edited in memory, and written back by save(). createNewVersion takes a new
 * number from a database sequence, inserts the row, makes the parent read-only and copies every
 * version-keyed row of the data tables to the new number. deleteVersion marks a version DELETED,
 * moves its children up the tree with their DIRTY_PARENT flag set, and removes that version's data
 * rows. The current version number lives in TimetableConfig under the key "VERSION", and
 * getCurrentVersion and deleteVersion read it from there.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * One instance mirrors one TIMETABLE_VERSION row, and equality is decided by the version number
 * alone.
 */
public class TimetableVersion {
    /**
     * -1 means the instance was made with the public constructor and matches no row, so save()
     * throws for it.
     */
    private long iVersion = -1;
    /**
     * Equal to iVersion for a root version; for example, a row with VERSION 7 and PARENT_VERSION 7
     * is a root.
     */
    private long iParentVersion;
    private Date iCreated;
    private boolean iEditable;
    private String iNote;
    private String iStatus;
    /**
     * Mirrors the DIRTY_PARENT column, which the dirty methods and deleteVersion set to 1 on
     * children when their parent changes or is removed.
     */
    private boolean iParentIsDirty;
    
    /**
     * Held only in memory; it makes dirty() issue its update at most once per instance, and
     * createNewVersion clears it on the parent.
     */
    private boolean iDirtyCalled = false;
    
    /**
     * The SQL in loadAll and deleteDeletedLeaves uses the literal 'DELETED' rather than this
     * field, so a change here does not reach those queries.
     */
    public static String STATUS_INPUT    = "INPUT";
    public static String STATUS_DELETED  = "DELETED";
    public static String STATUS_TIMETABLE = "TIMETABLE";
    
    /**
     * Leaves iVersion at -1, so an instance built this way cannot be saved.
     */
    public TimetableVersion() {
    }
    
    /**
     * isRoot and haveParent are exact opposites, both based only on whether the two numbers match.
     */
    public boolean isRoot() {
        return iVersion == iParentVersion;
    }
    
    public boolean haveParent() {
        return iVersion != iParentVersion;
    }
    
    public long getVersion() {
        return iVersion;
    }
    
    public long getParentVersion() {
        return iParentVersion;
    }
    
    public Date getCreated() {
        return iCreated;
    }
    
    public boolean isEditable() {
        return iEditable;
    }
    
    public String getNote() {
        return iNote;
    }
    
    public String getStatus() {
        return iStatus;
    }
    
    /**
     * This setter and the two below change only the in-memory copy; the row changes only when
     * save() runs.
     */
    public void setStatus(String status) {
        iStatus = status;
    }
    
    public void setNote(String note) {
        iNote = note;
    }
    
    public void setEditable(boolean editable) {
        iEditable = editable;
    }
    
    public boolean isParentDirty() {
        return iParentIsDirty;
    }
    
    private void setParentDirty(boolean dirty) {
        iParentIsDirty = dirty;
    }
    
    /**
     * Reads the row the caller has already moved the cursor to; a numeric flag becomes true for
     * any nonzero value, so EDITABLE 2 also counts as editable.
     */
    private static TimetableVersion load(ResultSet rs) throws SQLException, TTException {
        TimetableVersion v = new TimetableVersion();
        v.iVersion = rs.getLong("VERSION");
        v.iParentVersion = rs.getLong("PARENT_VERSION");
        v.iCreated = rs.getDate("CREATED");
        v.iEditable = (rs.getInt("EDITABLE") != 0);
        v.iNote = rs.getString("NOTE");
        v.iStatus = rs.getString("STATUS");
        v.iParentIsDirty = (rs.getInt("DIRTY_PARENT") != 0);
        return v;
    }
        
    /**
     * Returns null when no row has this number, and does not filter on status, so a DELETED
     * version still loads; setCurrentVersion relies on this to report "already deleted" rather
     * than "not exists".
     */
    public static TimetableVersion load(long version) throws java.sql.SQLException, TTException {
        TimetableVersion v = null;
        java.sql.Statement s = Database.execute(
            "select * from "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION where VERSION="+Database.prepParam(version));
        if (s.getResultSet().next()) {
            v = load(s.getResultSet());
        }
        s.close();
        return v;
    }
    /**
     * Returns a Vector of TimetableVersion objects in ascending version order, leaving out every
     * row whose status is DELETED.
     */
    public static Vector loadAll() throws java.sql.SQLException, TTException {
        java.sql.Statement s = Database.execute(
            "select * from "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION where STATUS<>'DELETED' order by VERSION");
        Vector ret = new Vector();
        while (s.getResultSet().next()) {
            ret.addElement(TimetableVersion.load(s.getResultSet()));
        }
        s.close();
        return ret;
    }
    /**
     * Writes back only NOTE, STATUS, EDITABLE and DIRTY_PARENT; VERSION, PARENT_VERSION and
     * CREATED keep their stored values.
     */
    public void save() throws java.sql.SQLException, TTException {
        if (iVersion<0)
            throw new TTException(this, "Invalid timetable version");
        Database.executeNoOutput(
            "update "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION set "+
            "NOTE="+Database.prepParam(getNote())+", "+
            "STATUS="+Database.prepParam(getStatus())+", "+
            "EDITABLE="+(isEditable() ? "1" : "0")+", "+
            "DIRTY_PARENT="+(isParentDirty() ? "1" : "0")+
            " where VERSION="+iVersion
        );
    }
    /**
     * Flags only the direct children of the given version; grandchildren keep their flag.
     */
    public static void dirty(long version) throws java.sql.SQLException, TTException {
        Database.executeNoOutput(
            "update "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION set "+
            "DIRTY_PARENT=1 "+
            "where PARENT_VERSION="+version);
    }
    /**
     * Same update as the static form, but skipped after the first call on this instance, so
     * repeated edits through one object issue a single update.
     */
    public void dirty() throws java.sql.SQLException, TTException {
        if (iDirtyCalled) return;
        Database.executeNoOutput(
            "update "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION set "+
            "DIRTY_PARENT=1 "+
            "where PARENT_VERSION="+getVersion());
        iDirtyCalled = true;
    }
    /**
     * Checks that the version exists and is not deleted before storing its number in
     * TimetableConfig; neither check passes a missing or DELETED version.
     */
    public static void setCurrentVersion(long version) throws java.sql.SQLException, TTException {
        TimetableVersion v = TimetableVersion.load(version);
        if (v==null)
            throw new TTException(TimetableVersion.class,"Unable to change current version -- version "+version+" not exists.");
        if (v.getStatus().equals(TimetableVersion.STATUS_DELETED))
            throw new TTException(TimetableVersion.class,"Unable to change current version -- version "+version+" already deleted.");
        TimetableConfig.set("VERSION",String.valueOf(version));
    }
    /**
     * Can return null if the stored number has no TIMETABLE_VERSION row.
     */
    public static TimetableVersion getCurrentVersion() throws java.sql.SQLException, TTException {
        return load(TimetableConfig.getLong("VERSION"));
    }
    /**
     * Reads only the configuration, with no database lookup of the version row.
     */
    public static long getCurrentVersionNumber() throws TTException {
        return TimetableConfig.getLong("VERSION");
    }
    /**
     * Copies student enrollments by default.
     */
    public static TimetableVersion createNewVersion(TimetableVersion previous, String note) throws java.sql.SQLException, TTException {
        return createNewVersion(previous,note,true);
    }
    /**
     * Resetting the flag first matters: the new child is inserted with DIRTY_PARENT 0, so the next
     * dirty() on the parent object must run its update again to flag that child.
     */
    public static TimetableVersion createNewVersion(TimetableVersion previous, String note, boolean copyStudents) throws java.sql.SQLException, TTException {
        previous.iDirtyCalled = false;
        // Checks status through the object passed in, not the stored row, so the caller's copy
        // must be current.
        if (previous.getStatus().equals(TimetableVersion.STATUS_DELETED))
            throw new TTException(TimetableVersion.class,"Unable to create a new version from version "+previous.getVersion()+" -- version already deleted.");
        TimetableVersion version = new TimetableVersion();
        // Takes the next value of the SEQ_TIMETABLE_VERSION sequence through DUAL, so numbers rise
        // but gaps are possible.
        version.iVersion = Database.executeLong("select "+Config.get("SQL_SCHEMA")+".SEQ_TIMETABLE_VERSION.nextval from DUAL");
        Debug.log("Creating new version "+version.getVersion()+" from version "+previous.getVersion()+" ...");
        version.iParentVersion = previous.getVersion();
        // Stores the current date as a java.sql.Date, built from the system clock at creation
        // time.
        version.iCreated = new Date(new java.util.Date().getTime());
        version.setStatus(TimetableVersion.STATUS_INPUT);
        version.setNote(note);
        version.setEditable(true);
        // The new row starts editable, with status INPUT and DIRTY_PARENT 0, since its data is
        // about to be an exact copy of the parent's.
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION (version, parent_version, created, editable, note, status, dirty_parent) values ("+
            Database.prepParam(version.getVersion())+", "+
            Database.prepParam(version.getParentVersion())+", "+
            Database.prepParam(version.getCreated())+", "+
            Database.prepParam(version.isEditable()?1L:0L)+", "+
            Database.prepParam(version.getNote())+", "+
            Database.prepParam(version.getStatus())+", "+
            "0"+
            ")");
        // The parent becomes read-only and is saved, so later edits go to the new version; the
        // parent's status is left as it was.
        previous.setEditable(false);
        previous.save();
        
        // copy all version-dependent data of the parent version into the new version
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE_DEF "+
            "select FEATURE_ID, NAME, "+version.iVersion+" as VERSION, ABBV "+
            "from "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE_DEF "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".ROOM_DEPT "+
            "select ROOM_ID , DEPT_CODE, PERCENT_SHARE, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".ROOM_DEPT "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".BUILDING "+
            "select BLDG_ID, ABBV, NAME, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".BUILDING "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".ROOM "+
            "select ROOM_ID, BLDG_ID, ROOM_NO, CAPACITY, ROOM_ORD, "+version.iVersion+" as VERSION, X_COORDINATE, Y_COORDINATE "+
            "from "+Config.get("SQL_SCHEMA")+".ROOM "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE "+
            "select ROOM_ID, FEATURE_ID, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE "+
            "where VERSION="+version.iParentVersion
            );
        
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".INSTRUCTOR "+
            "select INSTR_UID, FIRST_NAME, MIDDLE_NAME, LAST_NAME, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".INSTRUCTOR "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".INSTRUCTOR_DEPT "+
            "select INSTR_UID, DEPT_CODE, FTE, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".INSTRUCTOR_DEPT "+
            "where VERSION="+version.iParentVersion
            );
        
        // CLASS rows keep their CLASS_ID, so the request tables copied next still match their
        // classes within the new version.
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".CLASS "+
            "select CLASS_ID, SUBJECT, COURSE_NBR, ITYPE, SECTION, TIME_PATTERN_ID, EXPECTED_CAPACITY, INSTR_UID, OWNER_UID, START_DATE, END_DATE, "+version.iVersion+" as VERSION, NONSTANDARD_REQ, OWNER_ROLE "+
            "from "+Config.get("SQL_SCHEMA")+".CLASS "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".CLASS_BUILDING_REQ "+
            "select CLASS_ID, BLDG_ID, PREF_ID, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".CLASS_BUILDING_REQ "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".CLASS_FEATURE_REQ "+
            "select CLASS_ID, FEATURE_ID, PREF_ID, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".CLASS_FEATURE_REQ "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".CLASS_ROOM_REQ "+
            "select CLASS_ID, ROOM_ID, PREF_ID, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".CLASS_ROOM_REQ "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".CLASS_TIME_REQ "+
            "select REQ_ID, CLASS_ID, DAYS, START_TIME, END_TIME, PREF_ID, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".CLASS_TIME_REQ "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".PROHIBITED_TIME_PATTERN "+
            "select PATTERN_ID, CLASS_ID, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".PROHIBITED_TIME_PATTERN "+
            "where VERSION="+version.iParentVersion
            );
        
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".CLASS_DISTRIBUTION_REQ "+
            "select GROUP_ID, REQ_ID, PREF_ID, "+version.iVersion+" as VERSION, OWNER_ROLE "+
            "from "+Config.get("SQL_SCHEMA")+".CLASS_DISTRIBUTION_REQ "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".CLASS_DISTRIBUTION_GROUP "+
            "select GROUP_ID, SUBJECT, COURSE_NBR, ITYPE, SECTION, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".CLASS_DISTRIBUTION_GROUP "+
            "where VERSION="+version.iParentVersion
            );
        
        // When copyStudents is false the new version starts with no STUDENT_ENROLLMENT rows at
        // all.
        if (copyStudents)
            Database.executeNoOutput(
                "insert into "+Config.get("SQL_SCHEMA")+".STUDENT_ENROLLMENT "+
                "select STUDENT_ID, SUBJECT, COURSE_NBR, ITYPE, SECTION, SEQ_NBR, "+version.iVersion+" as VERSION "+
                "from "+Config.get("SQL_SCHEMA")+".STUDENT_ENROLLMENT "+
                "where VERSION="+version.iParentVersion
                );
        
        // In these two key/value tables the VERSION column comes first, so the new number leads
        // the select.
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".TIMETABLE_SOLVER_PARAMS "+
            "select "+version.iVersion+" as VERSION, KEY, VALUE "+
            "from "+Config.get("SQL_SCHEMA")+".TIMETABLE_SOLVER_PARAMS "+
            "where VERSION="+version.iParentVersion
            );
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".TIMETABLE_GLOBAL_INFO "+
            "select "+version.iVersion+" as VERSION, KEY, VALUE "+
            "from "+Config.get("SQL_SCHEMA")+".TIMETABLE_GLOBAL_INFO "+
            "where VERSION="+version.iParentVersion
            );

        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".SAME_CLASS "+
            "select CLASS_ID, SUBJECT, COURSE_NBR, ITYPE, SECTION, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".SAME_CLASS "+
            "where VERSION="+version.iParentVersion
            );
                                    
        Database.executeNoOutput(
            "insert into "+Config.get("SQL_SCHEMA")+".DEPT_BLDG_PREF "+
            "select DEPT_CODE, BLDG_ID, PREF_ID, "+version.iVersion+" as VERSION "+
            "from "+Config.get("SQL_SCHEMA")+".DEPT_BLDG_PREF "+
            "where VERSION="+version.iParentVersion
            );
        // TIMETABLE, TIMETABLE_INFO, TIME_ADVICE and ROOM_ADVICE are not among the copied tables,
        // so a new version starts with no rows in them.
        Debug.log("Version created.");
        return version;
    }
    /**
     * Refuses to run on the current version or on a version already DELETED, and in both cases
     * nothing is changed.
     */
    public static void deleteVersion(TimetableVersion version) throws java.sql.SQLException, TTException {
        Debug.log("Deleting version "+version.getVersion()+" ...");
        if (version.getVersion() == TimetableVersion.getCurrentVersionNumber())
            throw new TTException(TimetableVersion.class,"Unable to delete current version -- change current version first.");
        if (version.getStatus().equals(TimetableVersion.STATUS_DELETED))
            throw new TTException(TimetableVersion.class,"Unable to delete version "+version.getVersion()+" -- version already deleted.");
        // The status and editable flag are saved before any data is removed, and the
        // TIMETABLE_VERSION row itself is kept as a DELETED marker.
        version.setEditable(false);
        version.setStatus(TimetableVersion.STATUS_DELETED);
        version.save();
        
        // re-attach the children of the deleted version
        if (version.isRoot()) {
            // Children of a deleted root each become roots; for example, child 8 of deleted root 5
            // gets PARENT_VERSION 8.
            Database.executeNoOutput(
                "update "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION set "+
                "PARENT_VERSION=VERSION, "+
                "dirty_parent=1 "+
                "where PARENT_VERSION="+version.getVersion()
            );
        } else {
            // Children move to the grandparent; for example, deleting 5 in the chain 3, 5, 8 gives
            // 8 the parent 3. In both branches the moved children get DIRTY_PARENT 1.
            Database.executeNoOutput(
                "update "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION set "+
                "PARENT_VERSION="+version.getParentVersion()+", "+
                "dirty_parent=1 "+
                "where PARENT_VERSION="+version.getVersion()
            );
        }
        // Removes every row of this version from the data tables, including the TIMETABLE,
        // TIMETABLE_INFO and advice tables that createNewVersion does not copy.
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".DEPT_BLDG_PREF where VERSION="+version.getVersion());
        
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".STUDENT_ENROLLMENT where VERSION="+version.getVersion());
        
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".CLASS_DISTRIBUTION_GROUP where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".CLASS_DISTRIBUTION_REQ where VERSION="+version.getVersion());
        
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".PROHIBITED_TIME_PATTERN where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".CLASS_BUILDING_REQ where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".CLASS_FEATURE_REQ where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".CLASS_ROOM_REQ where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".CLASS_TIME_REQ where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".SAME_CLASS where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".CLASS where VERSION="+version.getVersion());
        
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".INSTRUCTOR where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".INSTRUCTOR_DEPT where VERSION="+version.getVersion());
        
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".ROOM where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".ROOM_DEPT where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".BUILDING where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE_DEF where VERSION="+version.getVersion());        
        
        // These tables hold rows for this version only and are cleared like the rest.
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".TIMETABLE where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".TIMETABLE_INFO where VERSION="+version.getVersion());
        
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".TIMETABLE_GLOBAL_INFO where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".TIMETABLE_SOLVER_PARAMS where VERSION="+version.getVersion());
        
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".TIME_ADVICE where VERSION="+version.getVersion());
        Database.executeNoOutput("delete "+Config.get("SQL_SCHEMA")+".ROOM_ADVICE where VERSION="+version.getVersion());
        Debug.log("Version deleted.");
    }
    // repeatedly removes deleted versions that have no child versions
    private static void deleteDeletedLeaves() throws java.sql.SQLException, TTException {
        while (Database.executeLong(
            "select * from "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION v "+
            "where v.STATUS='DELETED' "+
            "and not exists (select * from "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION w "+
            "where w.PARENT_VERSION=v.VERSION)") > 0) {
            // The delete repeats the leaf query as a subquery, so it removes exactly the rows the
            // loop condition found.
            Database.executeNoOutput(
                "delete "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION d "+
                "where d.VERSION in ("+
                "select VERSION from "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION v "+
                "where v.STATUS='DELETED' "+
                "and not exists (select * from "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION w "+
                "where w.PARENT_VERSION=v.VERSION))");
        }
    }
    
    /**
     * Two objects are equal whenever their version numbers match, whatever their notes, status or
     * flags hold.
     */
    public boolean equals(Object o) {
        if (o==null || !(o instanceof TimetableVersion)) return false;
        return ((TimetableVersion)o).getVersion() == getVersion();
    }
    /**
     * Counts direct children whose DIRTY_PARENT is still 0, that is, children not yet flagged
     * since their parent last changed.
     */
    public static int countNotDirtyChildrens(long version) throws TTException, java.sql.SQLException {
        return Database.executeInt("select count(*) from "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION where DIRTY_PARENT=0 and PARENT_VERSION="+version);
    }
    /**
     * Counts every direct child, DELETED ones included, since the query has no status filter; a
     * root row counts itself, as its PARENT_VERSION equals its own number.
     */
    public static int countChildrens(long version) throws TTException, java.sql.SQLException {
        return Database.executeInt("select count(*) from "+Config.get("SQL_SCHEMA")+".TIMETABLE_VERSION where PARENT_VERSION="+version);
    }
}
