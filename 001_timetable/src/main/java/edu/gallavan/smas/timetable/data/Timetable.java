/*
 * Maps one meeting of a class in a given version to a row of the TIMETABLE table. Each row holds
 * the meeting's room, its length in half hours, and its start as a day name plus a half-hour
 * index, with optional Info kept in TIMETABLE_INFO. Objects built by the public constructors are
 * marked new, so save inserts them; objects from the load methods are saved with an update. Info
 * marked for all meetings is stored once, under MTG_NBR -1, by meeting 0 and, on load, spread to
 * every meeting of the class. Static helpers also keep per-version key/value tables, delete or
 * count rows, and index loaded meetings by room and start slot.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Timetable {

    /**
     * Class id, version and meeting number together form the row key that every update, delete and
     * single-meeting load below matches on.
     */
    private long iClassId;
    private long iVersion;
    private int iMtgNumber;

    private String iRoomId = null;

    /**
     * Meeting length in half hours, stored in the HALF_HOURS_PER_MTG column.
     */
    private int iHalfHoursPerMtg;

    /**
     * The start is kept as a short day name plus a half-hour index within that day, matching the
     * DAY and HALF_HOUR columns; setSlot and getSlot convert to and from one week-wide slot
     * number.
     */
    private String iDay = null;
    private int iHalfHour;

    /**
     * True until the first save, and decides whether save inserts or updates.
     */
    private boolean iNew = false;

    private Info iInfo = null;

    /**
     * Used only by load(ResultSet), which fills the fields directly and leaves iNew false, so a
     * loaded object is saved with an update.
     */
    private Timetable() {
    };

    /**
     * Creates a meeting not yet in the database; its first save inserts a TIMETABLE row.
     */
    public Timetable(long classId, long version, int mtgNumber) {
        iClassId = classId;
        iVersion = version;
        iMtgNumber = mtgNumber;
        iNew = true;
    }

    /**
     * Same as the id-based constructor, taking id and version from the given class object.
     */
    public Timetable(Class c, int mtgNumber) {
        iClassId = c.getId();
        iVersion = c.getVersion();
        iMtgNumber = mtgNumber;
        iNew = true;
    }

    public long getClassId() {
        return iClassId;
    }

    public long getVersion() {
        return iVersion;
    }

    public int getMtgNumber() {
        return iMtgNumber;
    }

    public void setRoom(String roomId) {
        iRoomId = roomId;
    }

    /**
     * Keeps only the room's id, as the String overload does.
     */
    public void setRoom(Room room) {
        iRoomId = room.getId();
    }

    public String getRoomId() {
        return iRoomId;
    }

    public void setHalfHoursPerMtg(int halfHoursPerMtg) {
        iHalfHoursPerMtg = halfHoursPerMtg;
    }

    public int getHalfHoursPerMtg() {
        return iHalfHoursPerMtg;
    }

    /**
     * Splits a week-wide slot: the quotient by SLOTS_PER_DAY picks the day name and the remainder
     * is the half hour, so slot = dayIndex * SLOTS_PER_DAY + halfHour. A slot at or beyond
     * SLOTS_PER_DAY times the number of day names throws ArrayIndexOutOfBoundsException.
     */
    public void setSlot(int slot) {
        iHalfHour = slot % Constants.SLOTS_PER_DAY;
        iDay = Constants.DAY_NAMES_SHORT[slot / Constants.SLOTS_PER_DAY];
    }

    /**
     * Inverse of setSlot: finds iDay in DAY_NAMES_SHORT by linear search and rebuilds dayIndex *
     * SLOTS_PER_DAY + halfHour. iDay must be one of those names; a null or unknown day runs the
     * search past the array and throws ArrayIndexOutOfBoundsException.
     */
    public int getSlot() {
        int dayIdx = 0;
        while (!Constants.DAY_NAMES_SHORT[dayIdx].equals(iDay)) {
            dayIdx++;
        }
        return dayIdx * Constants.SLOTS_PER_DAY + iHalfHour;
    }

    /**
     * Sets the day name as given; getSlot later needs it to be one of DAY_NAMES_SHORT.
     */
    public void setDay(String day) {
        iDay = day;
    }

    public void setHalfHour(int halfHour) {
        iHalfHour = halfHour;
    }

    public int getHalfHour() {
        return iHalfHour;
    }

    public String getDay() {
        return iDay;
    }

    public void setInfo(Info info) {
        iInfo = info;
    }

    public Info getInfo() {
        return iInfo;
    }

    /**
     * Reads all KEY/VALUE rows of TIMETABLE_GLOBAL_INFO for the version into a new Hashtable; no
     * rows gives an empty map, and a repeated key keeps the last row read.
     */
    public static Hashtable loadGlobalInfo(long version) throws SQLException,
            TTException {
        Hashtable ret = new Hashtable();
        Statement s = Database
                .execute("select * from "
                        + Config.get("SQL_SCHEMA")
                        + ".TIMETABLE_GLOBAL_INFO where VERSION="
                        + Database.prepParam(version));
        ResultSet rs = s.getResultSet();
        while (rs.next()) {
            ret.put(rs.getString("KEY"), rs.getString("VALUE"));
        }
        s.close();
        return ret;
    }

    /**
     * Replaces the stored set for the version: every existing row is deleted first, then one row
     * is inserted per key, with the value written as its toString.
     */
    public static void saveGlobalInfo(Dictionary info, long version)
            throws SQLException, TTException {
        Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")
                + ".TIMETABLE_GLOBAL_INFO where VERSION="
                + Database.prepParam(version));
        Enumeration e = info.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = info.get(key).toString();
            Database
                    .executeNoOutput("insert into "
                            + Config.get("SQL_SCHEMA")
                            + ".TIMETABLE_GLOBAL_INFO (version, key, value) values ("
                            + Database.prepParam(version) + ", "
                            + Database.prepParam(key) + ", "
                            + Database.prepParam(value) + ")");
        }
    }

    /**
     * Same read pattern as loadGlobalInfo, against TIMETABLE_SOLVER_PARAMS.
     */
    public static Hashtable loadSolverParams(long version) throws SQLException,
            TTException {
        Hashtable ret = new Hashtable();
        Statement s = Database
                .execute("select * from "
                        + Config.get("SQL_SCHEMA")
                        + ".TIMETABLE_SOLVER_PARAMS where VERSION="
                        + Database.prepParam(version));
        ResultSet rs = s.getResultSet();
        while (rs.next()) {
            ret.put(rs.getString("KEY"), rs.getString("VALUE"));
        }
        s.close();
        return ret;
    }

    /**
     * Same delete-then-insert replacement as saveGlobalInfo, against TIMETABLE_SOLVER_PARAMS; an
     * empty dictionary leaves the version with no parameters.
     */
    public static void saveSolverParams(Dictionary params, long version)
            throws SQLException, TTException {
        Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")
                + ".TIMETABLE_SOLVER_PARAMS where VERSION="
                + Database.prepParam(version));
        Enumeration e = params.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = params.get(key).toString();
            Database
                    .executeNoOutput("insert into "
                            + Config.get("SQL_SCHEMA")
                            + ".TIMETABLE_SOLVER_PARAMS (version, key, value) values ("
                            + Database.prepParam(version) + ", "
                            + Database.prepParam(key) + ", "
                            + Database.prepParam(value) + ")");
        }
    }

    /**
     * Writes the meeting row first and its Info second.
     */
    public void save() throws SQLException, TTException {
        // A new object is inserted with its full key; a loaded or already saved one updates the
        // four changeable columns, matched on class, version and meeting number.
        if (iNew) {
            Database.executeNoOutput("insert into " + Config.get("SQL_SCHEMA")
                    + ".TIMETABLE (class_id, version, mtg_nbr, room_id, "
                    + "half_hours_per_mtg, day, half_hour) values ("
                    + Database.prepParam(getClassId()) + ", "
                    + Database.prepParam(getVersion()) + ", "
                    + Database.prepParam(getMtgNumber()) + ", "
                    + Database.prepParam(getRoomId()) + ", "
                    + Database.prepParam(getHalfHoursPerMtg()) + ", "
                    + Database.prepParam(getDay()) + ", "
                    + Database.prepParam(getHalfHour()) + ")");
        } else {
            Database.executeNoOutput("update " + Config.get("SQL_SCHEMA")
                    + ".TIMETABLE set " + "ROOM_ID="
                    + Database.prepParam(getRoomId()) + ", "
                    + "HALF_HOURS_PER_MTG="
                    + Database.prepParam(getHalfHoursPerMtg()) + ", " + "DAY="
                    + Database.prepParam(getDay()) + ", " + "HALF_HOUR="
                    + Database.prepParam(getHalfHour()) + " where CLASS_ID="
                    + Database.prepParam(getClassId()) + " AND VERSION="
                    + Database.prepParam(getVersion()) + " AND MTG_NBR="
                    + Database.prepParam(getMtgNumber()));

            // Old Info rows are cleared before any new one is written. For meeting 0 the condition
            // MTG_NBR<=0 also removes the shared row stored under -1, so meeting 0 owns the
            // class-wide Info; for meeting 2 only the row with MTG_NBR=2 is removed.
            Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")
                    + ".TIMETABLE_INFO where CLASS_ID="
                    + Database.prepParam(getClassId()) + " AND VERSION="
                    + Database.prepParam(getVersion())
                    + (getMtgNumber() == 0 ? " AND MTG_NBR<=0" : " AND MTG_NBR="
                            + Database.prepParam(getMtgNumber())));
        }

        // Info is written when it belongs to this meeting alone, or when it is shared and this is
        // meeting 0. Shared Info on other meetings writes nothing, so the class keeps a single -1
        // row. An existing meeting saved with no Info is left without any after the delete above.
        if (getInfo() != null
                && (!getInfo().isForAllMtgs() || getMtgNumber() == 0)) {
            Database.executeNoOutput("insert into "
                    + Config.get("SQL_SCHEMA")
                    + ".TIMETABLE_INFO (CLASS_ID, VERSION, MTG_NBR, VAR_ORD_NUM, "
                    + "ASSIGN_NUM, MIN_TIME, FAC_PREF, STUD_CONF, MIN_ROOM, ROOM_PREF) values ("
                    + Database.prepParam(getClassId())+ ", "
                    + Database.prepParam(getVersion()) + ", "
                    + Database.prepParam(getInfo().isForAllMtgs() ? -1L : getMtgNumber())+ ", "
                    + Database.prepParam(getInfo().getVarOrdNum())+ ", "
                    + Database.prepParam(getInfo().getAssignNum())+ ", "
                    + Database.prepParam(getInfo().getMinTime())+ ", "
                    + Database.prepParam(getInfo().getFacPref())+ ", "
                    + Database.prepParam(getInfo().getStudConf())+ ", "
                    + Database.prepParam(getInfo().getMinRoom())+ ", "
                    + Database.prepParam(getInfo().getRoomPref())+ ")");
        }

        // From here on, a repeated save takes the update branch instead of inserting a second row.
        iNew = false;
    }

    /**
     * Deletes the Info rows before the meeting row; as in save, meeting 0 also takes the shared -1
     * row with it.
     */
    public static void delete(long classId, long version, int mtgNumber)
            throws SQLException, TTException {
        Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")
                + ".TIMETABLE_INFO where CLASS_ID="
                + Database.prepParam(classId) + " AND VERSION="
                + Database.prepParam(version)
                + (mtgNumber == 0 ? " AND MTG_NBR<=0" : " AND MTG_NBR="
                        + Database.prepParam(mtgNumber)));

        Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")
                + ".TIMETABLE where CLASS_ID=" + Database.prepParam(classId)
                + " AND VERSION=" + Database.prepParam(version)
                + " AND MTG_NBR=" + Database.prepParam(mtgNumber));
    }

    /**
     * Removes every Info and meeting row of the version, Info first.
     */
    public static void deleteAll(long version) throws SQLException,
            TTException {
        Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")
                + ".TIMETABLE_INFO where VERSION=" + Database.prepParam(version));

        Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")
                + ".TIMETABLE where VERSION=" + Database.prepParam(version));
    }

    /**
     * True when at least one TIMETABLE row exists for the version.
     */
    public static boolean hasTimetable(long version) throws SQLException,
            TTException {
        return (Database.executeLong("select count(*) from "
                + Config.get("SQL_SCHEMA") + ".TIMETABLE where VERSION="
                + Database.prepParam(version)) > 0);
    }

    /**
     * Builds a meeting from the current row of a TIMETABLE result set without moving the cursor;
     * Info is not read here.
     */
    protected static Timetable load(ResultSet rs) throws SQLException,
            TTException {
        Timetable t = new Timetable();

        t.iClassId = rs.getLong("CLASS_ID");
        t.iVersion = rs.getLong("VERSION");
        t.iMtgNumber = rs.getInt("MTG_NBR");

        t.setRoom(rs.getString("ROOM_ID"));
        t.setDay(rs.getString("DAY"));
        t.setHalfHour(rs.getInt("HALF_HOUR"));
        t.setHalfHoursPerMtg(rs.getInt("HALF_HOURS_PER_MTG"));

        return t;
    }

    /**
     * A negative MTG_NBR marks the Info as shared by all meetings; every other column is copied as
     * read.
     */
    protected static Info loadInfo(ResultSet rs) throws SQLException,
            TTException {
        return new Info(rs.getInt("MTG_NBR") < 0, rs.getLong("VAR_ORD_NUM"), rs.getLong("ASSIGN_NUM"),
                rs.getLong("MIN_TIME"), rs.getLong("FAC_PREF"), rs.getLong("STUD_CONF"),
                rs.getLong("MIN_ROOM"), rs.getLong("ROOM_PREF"));
    }

    /**
     * Returns null when no TIMETABLE row matches. The Info query accepts the meeting's own row or
     * a shared negative one, and only the first row returned is used; with no ORDER BY, which of
     * the two wins when both exist is up to the database.
     */
    public static Timetable load(long classId, long version, int mtgNumber)
            throws SQLException, TTException {
        Statement s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA") + ".TIMETABLE where CLASS_ID="
                + Database.prepParam(classId) + " AND VERSION="
                + Database.prepParam(version) + " AND MTG_NBR="
                + Database.prepParam(mtgNumber));
        Timetable t = null;
        if (s.getResultSet().next())
            t = load(s.getResultSet());
        s.close();

        s = Database.execute("select * from " + Config.get("SQL_SCHEMA")
                + ".TIMETABLE_INFO where CLASS_ID="
                + Database.prepParam(classId) + " AND VERSION="
                + Database.prepParam(version) + " AND (MTG_NBR="
                + Database.prepParam(mtgNumber) + " OR MTG_NBR<0)");
        if (t != null && s.getResultSet().next())
            t.setInfo(loadInfo(s.getResultSet()));
        s.close();

        return t;
    }

    /**
     * Loads all meetings of one class in meeting order, then attaches Info. A negative MTG_NBR row
     * sets one shared Info object on every meeting; any other row sets a fresh Info on the meeting
     * with that number. Rows are applied in the order returned, so a later row overwrites an
     * earlier one for the same meeting. A class with no meetings gives an empty Vector.
     */
    public static Vector load(long classId, long version)
            throws SQLException, TTException {
        Statement s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA") + ".TIMETABLE where CLASS_ID="
                + Database.prepParam(classId) + " AND VERSION="
                + Database.prepParam(version) + " ORDER BY MTG_NBR");
        Vector ret = new Vector();
        while (s.getResultSet().next())
            ret.addElement(load(s.getResultSet()));
        s.close();

        s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA") + ".TIMETABLE_INFO where CLASS_ID="
                + Database.prepParam(classId) + " AND VERSION="
                + Database.prepParam(version));
        while (s.getResultSet().next()) {
            int mtgNum = s.getResultSet().getInt("MTG_NBR");
            if (mtgNum < 0) {
                Info info = loadInfo(s.getResultSet());
                Enumeration e = ret.elements();
                while (e.hasMoreElements()) {
                    Timetable t = (Timetable) e.nextElement();
                    t.setInfo(info);
                }
            } else {
                Enumeration e = ret.elements();
                while (e.hasMoreElements()) {
                    Timetable t = (Timetable) e.nextElement();
                    if (mtgNum == t.getMtgNumber())
                        t.setInfo(loadInfo(s.getResultSet()));
                }
            }
        }
        s.close();

        return ret;
    }

    /**
     * Loads the version's meetings without any Info attached.
     */
    public static Vector loadAll(long version) throws SQLException,
            TTException {
        return loadAll(version, false);
    }    

    /**
     * Loads every meeting of the version ordered by room id, then meeting number. With loadInfo
     * true, Info rows are also matched by class id: a shared row goes to every meeting of that
     * class, and a specific row goes to the matching meeting. Each Info row scans the whole list.
     */
    public static Vector loadAll(long version, boolean loadInfo)
            throws SQLException, TTException {
        Statement s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA") + ".TIMETABLE where VERSION="
                + Database.prepParam(version) + " ORDER BY ROOM_ID, MTG_NBR");
        Vector ret = new Vector();
        while (s.getResultSet().next())
            ret.addElement(load(s.getResultSet()));
        s.close();

        if(loadInfo) {
            s = Database.execute("select * from "
                    + Config.get("SQL_SCHEMA") + ".TIMETABLE_INFO where VERSION="
                    + Database.prepParam(version));
            while (s.getResultSet().next()) {
                int mtgNum = s.getResultSet().getInt("MTG_NBR");
                long classId = s.getResultSet().getLong("CLASS_ID");
                if (mtgNum < 0) {
                    Info info = loadInfo(s.getResultSet());
                    Enumeration e = ret.elements();
                    while (e.hasMoreElements()) {
                        Timetable t = (Timetable) e.nextElement();
                        if(t.getClassId()==classId)
                            t.setInfo(info);
                    }
                } else {
                    Enumeration e = ret.elements();
                    while (e.hasMoreElements()) {
                        Timetable t = (Timetable) e.nextElement();
                        if (t.getClassId()==classId && mtgNum == t.getMtgNumber())
                            t.setInfo(loadInfo(s.getResultSet()));
                    }
                }
            }
            s.close();
        }
        

        return ret;
    }

    /**
     * Groups the version's meetings into a Hashtable keyed by class id as a Long, each value a
     * Vector in meeting order because the query sorts by class and meeting number. Info rows are
     * then applied per class as in load(classId, version); rows for a class with no meetings are
     * skipped.
     */
    public static Hashtable loadAllHash(long version) throws SQLException,
            TTException {
        Statement s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA") + ".TIMETABLE where VERSION="
                + Database.prepParam(version) + " ORDER BY CLASS_ID, MTG_NBR");
        Hashtable ret = new Hashtable();
        while (s.getResultSet().next()) {
            Timetable t = load(s.getResultSet());
            Object key = new Long(t.getClassId());
            Vector v = (ret.containsKey(key) ? (Vector) ret.get(key) : null);
            if (v == null) {
                v = new Vector();
                ret.put(key, v);
            }
            v.addElement(load(s.getResultSet()));
        }
        s.close();

        s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA") + ".TIMETABLE_INFO where VERSION="
                + Database.prepParam(version));
        while (s.getResultSet().next()) {
            int mtgNum = s.getResultSet().getInt("MTG_NBR");
            long classId = s.getResultSet().getLong("CLASS_ID");
            Object key = new Long(classId);
            Vector v = (ret.containsKey(key) ? (Vector) ret.get(key) : null);
            if (v == null)
                continue;
            if (mtgNum < 0) {
                Info info = loadInfo(s.getResultSet());
                Enumeration e = v.elements();
                while (e.hasMoreElements()) {
                    Timetable t = (Timetable) e.nextElement();
                    t.setInfo(info);
                }
            } else {
                Enumeration e = v.elements();
                while (e.hasMoreElements()) {
                    Timetable t = (Timetable) e.nextElement();
                    if (mtgNum == t.getMtgNumber())
                        t.setInfo(loadInfo(s.getResultSet()));
                }
            }
        }
        s.close();

        return ret;
    }

    /**
     * Indexes meetings by room id: each room gets an array of SLOTS_PER_DAY times DAY_CODES.length
     * entries, and each meeting is stored at its getSlot index. Only the start slot is recorded,
     * not the half hours that follow. Throws TTException when two meetings share a room and start
     * slot. A null room id cannot be a Hashtable key and raises NullPointerException.
     */
    public static Hashtable getRoomSlotArry(Vector allTimetables) throws TTException {
        Hashtable ret = new Hashtable();
        Enumeration e = allTimetables.elements();
        while (e.hasMoreElements()) {
            Timetable t = (Timetable) e.nextElement();
            Timetable[] table = (ret.containsKey(t.getRoomId()) ? (Timetable[]) ret
                    .get(t.getRoomId())
                    : null);
            if (table == null) {
                table = new Timetable[Constants.SLOTS_PER_DAY
                        * Constants.DAY_CODES.length];
                for (int i = 0; i < table.length; i++)
                    table[i] = null;
                ret.put(t.getRoomId(), table);
            }
            if (table[t.getSlot()] != null)
                throw new TTException(Timetable.class,
                        "Slot " + t.getSlot() + " used more than once.");
            table[t.getSlot()] = t;
        }
        return ret;
    }           
    
    /**
     * Solver figures attached to a meeting, mirroring one TIMETABLE_INFO row; when isForAllMtgs is
     * true, the Info is saved under MTG_NBR -1 and applies to every meeting of the class.
     */
    public static class Info {
        private boolean iAllMtgs;
        private long iVarOrdNum, iAssignNum, iMinTime, iFacPref, 
            iStudConf, iMinRoom, iRoomPref;
        
        public Info(boolean allMtgs, long varOrdNum, long assignNum, long minTime,
                long facPref, long studConf, long minRoom, long roomPref) {
            iAllMtgs = allMtgs;
            iVarOrdNum = varOrdNum;
            iAssignNum = assignNum;
            iMinTime = minTime;
            iFacPref = facPref;
            iStudConf = studConf;
            iMinRoom = minRoom;
            iRoomPref = roomPref;
        }
        
        public boolean isForAllMtgs() {
            return iAllMtgs;
        }
        
        public long getVarOrdNum() {
            return iVarOrdNum;
        }
        
        public long getAssignNum() {
            return iAssignNum;
        }
        
        public long getMinTime() {
            return iMinTime;
        }
        
        public long getFacPref() {
            return iFacPref;
        }
        
        public long getStudConf() {
            return iStudConf;
        }
        
        public long getMinRoom() {
            return iMinRoom;
        }
        
        public long getRoomPref() {
            return iRoomPref;
        }

    }

}
