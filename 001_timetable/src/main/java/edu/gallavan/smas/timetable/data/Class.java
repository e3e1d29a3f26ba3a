/*
 * Models one scheduled class of a timetable version (subject, course number, itype, section,
 * capacity, instructor, dates, time pattern) and maps it to the CLASS table and its child tables.
 * The static load methods fill an object from a CLASS row. The requirement collections (same
 * classes, prohibited time patterns, room features, buildings, rooms, time requirements) are
 * fetched by their getters on first use and then cached, while loadAllComplete fills them in bulk
 * with one query per child table. save either inserts a new row or updates an existing one, and it
 * rewrites only the collections that were loaded; delete removes the child rows before the class
 * row. The nested SameClass, ClassComparator and TimeRequirement types hold same-class references,
 * an ordering of class ids, and weekly time windows.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.data.pattern.EveningTimePattern;
import edu.gallavan.smas.timetable.data.pattern.GenericTimePattern;
import edu.gallavan.smas.timetable.data.pattern.SaturdayTimePattern;
import edu.gallavan.smas.timetable.data.pattern.StandardTimePattern;
import edu.gallavan.smas.timetable.data.pattern.TimePatternModel;
import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;
import edu.gallavan.smas.timetable.util.ToolBox;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Two instances count as equal when their ids match, so any two unsaved objects (id -1) are equal
 * to each other; isEqualTo is the field-by-field comparison.
 */
public class Class {
	/**
	 * Database key taken from the class sequence when the object is first saved. It is -1 until
	 * then, and both save and canDelete test its sign to tell new classes from stored ones.
	 */
	private long iId;
	private String iSubject;
	private String iCourseNbr;
	private String iIType;
	private int iSection;
	private int iTimePattern;
	private int iExpectedCapacity;
	/**
	 * Cached enrolment count, where -1 means not counted yet. countStudents runs its query only
	 * while the value is negative. loadAllComplete sets it to 0 or to the grouped count.
	 */
	private long iNrEnrolments = -1;
	private String iInstrId;
	private Date iStartDate;
	private Date iEndDate;
	/**
	 * Timetable version that the row belongs to. Every query, update and delete in this class
	 * filters on it together with the id.
	 */
	private long iVersion;

	/**
	 * Lazy caches. A null field means the rows were never read: the getter will query them, and
	 * save leaves that child table untouched. A non-null field, even an empty one, is written back
	 * by save in full.
	 */
	private Vector iProhibitedTimePatterns = null;
	private Hashtable iRequiredRoomFeatures = null;//Feature,Pref
	private Hashtable iRequiredBuildings = null;//Building,Pref
	private Hashtable iRequiredRooms = null;//Room,Pref
	private Hashtable iTimeRequirements = null; // TimeRequirement, Pref
	private String iNonStandardRequirements = null;
	private Vector iSameClasses = null;
	
	/**
	 * Role that owns the class. mayEdit requires it to equal the user's current role unless the
	 * user is an admin.
	 */
	private String iOwnerRole = null;

	/**
	 * New objects start with id -1, so their first save takes the insert path.
	 */
	public Class() {
		iId = -1;
	}
	
	public long getId() {
		return iId;
	}
	
	protected void setId(long id) {
		iId = id;
	}
	
	public String getSubject() {
		return iSubject;
	}
	
	public void setSubject(String subject) {
		iSubject = subject;
	}
	
	public String getCourseNumber() {
		return iCourseNbr;
	}
	
	public void setCourseNumber(String courseNumber) {
		iCourseNbr = courseNumber;
	}
	
	public String getIType() {
		return iIType;
	}
	
	/**
	 * Looks up the description from the stored itype code through ITypes; toString uses the same
	 * lookup.
	 */
	public String getITypeDescription() {
		return ITypes.getDescription(iIType);
	}
	
	public void setIType(String itype) {
		iIType = itype;
	}
	
	public int getSection() {
		return iSection;
	}
	
	public void setSection(int section) {
		iSection = section;
	}
	
	public int getTimePatternId() {
		return iTimePattern;
	}
	
	/**
	 * Resolved again on every call from the stored id through TimePatterns.
	 * isProhibitedTimePattern checks the same lookup for null before using it.
	 */
	public TimePatterns.TimePattern getTimePattern() {
		return TimePatterns.getTimePattern(iTimePattern);
	}
	
	public void setTimePattern(int timePattern) {
		iTimePattern = timePattern;
	}
	
	/**
	 * Only the pattern's id is kept; the pattern object is looked up again on each getTimePattern
	 * call.
	 */
	public void setTimePattern(TimePatterns.TimePattern timePattern) {
		iTimePattern = timePattern.getId();
	}
	
	public int getExpectedCapacity() {
		return iExpectedCapacity;
	}
	
	public void setExpectedCapacity(int expectedCapacity) {
		iExpectedCapacity = expectedCapacity;
	}
	
	public String getInstructorId() {
		return iInstrId;
	}
	
	public void setInstructorId(String instructorId) {
		iInstrId = instructorId;
	}
	
	public String getOwnerRole() {
		return iOwnerRole;
	}
	
	public void setOwnerRole(String ownerRole) {
		iOwnerRole = ownerRole;
	}
	
	public Date getStartDate() {
		return iStartDate;
	}
	
	public void setStartDate(Date startDate) {
		iStartDate = startDate;
	}
	
	/**
	 * Converts through the millisecond value into a java.sql.Date, so the argument must not be
	 * null.
	 */
	public void setStartDate(java.util.Date startDate) {
		iStartDate = new Date(startDate.getTime());
	}
	
	public Date getEndDate() {
		return iEndDate;
	}
	
	public void setEndDate(Date endDate) {
		iEndDate = endDate;
	}
	
	/**
	 * Same conversion as setStartDate, so a null argument is not accepted here either.
	 */
	public void setEndDate(java.util.Date endDate) {
		iEndDate = new Date(endDate.getTime());
	}
	
	public long getVersion() {
		return iVersion;
	}
	
	public void setVersion(long version) {
		iVersion = version;
	}
	
	public String getNonStandardRequirements() {
		return iNonStandardRequirements;
	}
	
	public void setNonStandardRequirements(String nonStandardRequirements) {
		iNonStandardRequirements = nonStandardRequirements;
	}
	
	/**
	 * The first call reads the PROHIBITED_TIME_PATTERN rows for this id and version, in PATTERN_ID
	 * order, and caches the Vector. Later calls return that same Vector, so changes made to it are
	 * what save writes back.
	 */
	public Vector getProhibitedTimePaterns() throws SQLException, TTException {
		if (iProhibitedTimePatterns != null)
			return iProhibitedTimePatterns;
		iProhibitedTimePatterns = new Vector();
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".PROHIBITED_TIME_PATTERN where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).append(" ORDER BY PATTERN_ID").toString());
		while (s.getResultSet().next()) {
			ResultSet rs = s.getResultSet();
			int id = rs.getInt("PATTERN_ID");
			TimePatterns.TimePattern tp = TimePatterns.getTimePattern(id);
			// Pattern ids that TimePatterns cannot resolve are dropped instead of being stored as
			// null, so every element is a usable pattern.
			if (tp != null) {
				iProhibitedTimePatterns.addElement(tp);
			}
		}
		s.close();
		return iProhibitedTimePatterns;
	}
	
	/**
	 * An id that TimePatterns does not resolve gives false before any query is run. Otherwise the
	 * cached list is used (loading it on first use), and Vector.indexOf finds the pattern through
	 * the pattern objects' equals.
	 */
	public boolean isProhibitedTimePattern(int patternid) throws SQLException, TTException {
		TimePatterns.TimePattern tp = TimePatterns.getTimePattern(patternid);
		if (tp == null)
			return false;
		return (getProhibitedTimePaterns().indexOf(tp) >= 0);
	}
	
	/**
	 * Reads the SAME_CLASS rows listed for this class and version and caches them in row order.
	 * Each entry starts with an enrolment count of -1 until countStudents(SameClass) or
	 * loadAllComplete fills it in.
	 */
	public Vector getSameClasses() throws SQLException, TTException {
		if (iSameClasses != null)
			return iSameClasses;
		iSameClasses = new Vector();
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
		while (s.getResultSet().next()) {
			ResultSet rs = s.getResultSet();
			iSameClasses.addElement(new SameClass(rs.getString("SUBJECT"), rs.getString("COURSE_NBR"), rs.getString("ITYPE"), rs.getInt("SECTION")));
		}
		s.close();
		return iSameClasses;
	}	

	/**
	 * Reverse lookup: finds the class id whose SAME_CLASS list contains the given subject, course
	 * number, itype and section in this version. Only the first matching row is read, and -1 is
	 * returned when no row matches. Unlike load(subject, ...), the columns are compared without
	 * trimming.
	 */
	public static long loadSameClassId(String subject, String courseNbr, String itype, int section, long version) throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().append("select class_id from ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS where VERSION=").append(Database.prepParam(version)).append(" and SUBJECT=").append(Database.prepParam(subject)).append(" and ITYPE=").append(Database.prepParam(itype)).append(" and course_nbr=").append(Database.prepParam(courseNbr)).append(" and section=").append(Database.prepParam(section)).toString());
		long ret = -1;
		if (s.getResultSet().next()) {
			ret = s.getResultSet().getLong("CLASS_ID");
		}
		s.close();
		return ret;
	}

	/**
	 * Loads the whole version with one query, grouped by owning class id. Each Long key maps to a
	 * Vector of SameClass entries that is created when the first row for that id is seen, so
	 * classes with no rows get no key at all.
	 */
	public static Hashtable loadAllSameClasses(long version) throws SQLException, TTException {
		Hashtable ret = new Hashtable();
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS where VERSION=").append(Database.prepParam(version)).toString());
		while (s.getResultSet().next()) {
			ResultSet rs = s.getResultSet();
			Long classId = new Long(rs.getLong("CLASS_ID"));
			Vector sameClasses = (Vector) ret.get(classId);
			if (sameClasses == null) {
				sameClasses = new Vector(1);
				ret.put(classId, sameClasses);
			}
			sameClasses.addElement(new SameClass(rs.getString("SUBJECT"), rs.getString("COURSE_NBR"), rs.getString("ITYPE"), rs.getInt("SECTION")));
		}
		s.close();
		return ret;
	}

	/**
	 * Lazily reads the feature requirements. Rows whose feature id or preference id does not
	 * resolve are skipped. If a feature appears twice, the later row's preference wins, because
	 * Hashtable.put replaces the earlier value.
	 */
	public Hashtable getRequiredRoomFeatures() throws SQLException, TTException {
		if (iRequiredRoomFeatures != null) return iRequiredRoomFeatures;
		iRequiredRoomFeatures = new Hashtable();//Feature, Pref
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_FEATURE_REQ where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
		while (s.getResultSet().next()) {
			ResultSet rs = s.getResultSet();
			String featureid = rs.getString("FEATURE_ID");
			int prefid = rs.getInt("PREF_ID");
			RoomFeatures.RoomFeature feature = RoomFeatures.getRoomFeature(featureid);
			Preferences.Preference pref = Preferences.getPreference(prefid);
			if (feature != null && pref != null) {
				iRequiredRoomFeatures.put(feature, pref);
			}
		}
		s.close();
		return iRequiredRoomFeatures;
	}
	
	/**
	 * Same lazy pattern as the room features, except that each building is resolved through
	 * Building.load for this class's version, with one call per row.
	 */
	public Hashtable getRequiredBuildings() throws SQLException, TTException {
		if (iRequiredBuildings != null) return iRequiredBuildings;
		iRequiredBuildings = new Hashtable();//Building, Pref
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_BUILDING_REQ where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
		while (s.getResultSet().next()) {
			ResultSet rs = s.getResultSet();
			String buildingid = rs.getString("BLDG_ID");
			int prefid = rs.getInt("PREF_ID");
			Building building = Building.load(buildingid, getVersion());
			Preferences.Preference pref = Preferences.getPreference(prefid);
			if (building != null && pref != null) {
				iRequiredBuildings.put(building, pref);
			}
		}
		s.close();
		return iRequiredBuildings;
	}
	
	/**
	 * Same lazy pattern, with each room resolved through Room.load for this version. Rows whose
	 * room or preference does not resolve are left out of the map.
	 */
	public Hashtable getRequiredRooms() throws SQLException, TTException {
		if (iRequiredRooms != null) return iRequiredRooms;
		iRequiredRooms = new Hashtable();//Room, Pref
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_ROOM_REQ where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
		while (s.getResultSet().next()) {
			ResultSet rs = s.getResultSet();
			String roomid = rs.getString("ROOM_ID");
			int prefid = rs.getInt("PREF_ID");
			Room room = Room.load(roomid, getVersion());
			Preferences.Preference pref = Preferences.getPreference(prefid);
			if (room != null && pref != null) {
				iRequiredRooms.put(room, pref);
			}
		}
		s.close();
		return iRequiredRooms;
	}

	/**
	 * Each row becomes a TimeRequirement built from the current cursor row. TimeRequirement
	 * equality covers days and times but not REQ_ID, so two rows with the same days and times
	 * collapse into one key, and the later preference replaces the earlier one.
	 */
	public Hashtable getTimeRequirements() throws SQLException, TTException {
		if (iTimeRequirements != null) return iTimeRequirements;
		iTimeRequirements = new Hashtable();//TimeRequirement, Pref
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_TIME_REQ where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
		while (s.getResultSet().next()) {
			TimeRequirement timeReq = new TimeRequirement(s.getResultSet());
			Preferences.Preference pref = Preferences.getPreference(s.getResultSet().getInt("PREF_ID"));
			if (timeReq != null && pref != null) {
				iTimeRequirements.put(timeReq, pref);
			}
		}
		s.close();
		return iTimeRequirements;
	}
	
	/**
	 * Copies the columns of the row the cursor is already on, so the caller must have called next
	 * first. Collections and the enrolment count stay unloaded, which means their getters will
	 * query later.
	 */
	protected static Class load(ResultSet rs) throws SQLException, TTException {
		Class c = new Class();
		c.iId = rs.getLong("CLASS_ID");
		c.iSubject = rs.getString("SUBJECT");
		c.iCourseNbr = rs.getString("COURSE_NBR");
		c.iIType = rs.getString("ITYPE");
		c.iSection = rs.getInt("SECTION");
		c.iTimePattern = rs.getInt("TIME_PATTERN_ID");
		c.iExpectedCapacity = rs.getInt("EXPECTED_CAPACITY");
		c.iInstrId = rs.getString("INSTR_UID");
		c.iOwnerRole = rs.getString("OWNER_ROLE");
		c.iStartDate = rs.getDate("START_DATE");
		c.iEndDate = rs.getDate("END_DATE");
		c.iVersion = rs.getLong("VERSION");
		c.iNonStandardRequirements = rs.getString("NONSTANDARD_REQ");
		return c;
	}

	/**
	 * Returns null when no CLASS row has this id in this version.
	 */
	public static Class load(long id, long version) throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS where CLASS_ID=").append(Database.prepParam(id)).append(" and VERSION=").append(Database.prepParam(version)).toString());
		Class c = null;
		if (s.getResultSet().next()) {
			c = load(s.getResultSet());
		}
		s.close();
		return c;
	}
	
	/**
	 * SUBJECT and COURSE_NBR are trimmed in SQL before they are compared, so padded stored values
	 * still match unpadded arguments; ITYPE and SECTION must match exactly. Returns null when
	 * nothing matches, and if several rows match only the first is used.
	 */
	public static Class load(String subject, String courseNbr, String iType, int section, long version) throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS where TRIM(SUBJECT)=").append(Database.prepParam(subject)).append(" and TRIM(COURSE_NBR)=").append(Database.prepParam(courseNbr)).append(" and ITYPE=").append(Database.prepParam(iType)).append(" and SECTION=").append(Database.prepParam(section)).append(" and VERSION=").append(Database.prepParam(version)).toString());
		Class c = null;
		if (s.getResultSet().next()) {
			c = load(s.getResultSet());
		}
		s.close();
		return c;
	}

	/**
	 * Returns every class of one version in the order the database returns them, all with their
	 * collections unloaded.
	 */
	public static Vector loadAll(long version) throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS where VERSION=").append(Database.prepParam(version)).toString());
		Vector ret = new Vector();
		while (s.getResultSet().next()) {
			ret.addElement(load(s.getResultSet()));
		}
		s.close();
		return ret;
	}

	/**
	 * The condition is appended as raw SQL text after " AND "; null means no extra filter. Rows
	 * are built the same way as in loadAll(version).
	 */
	public static Vector loadAll(long version, String condition) throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS where VERSION=").append(Database.prepParam(version)).append((condition == null ? "" : " AND " + condition)).toString());
		Vector ret = new Vector();
		while (s.getResultSet().next()) {
			ret.addElement(load(s.getResultSet()));
		}
		s.close();
		return ret;
	}

	/**
	 * Bulk loader that returns a Hashtable keyed by Long class id. It first reads every class of
	 * the version, optionally filtered by condition, which can refer to the CLASS table through
	 * the alias c. It then runs one query per requested child table and hands each row to its
	 * class by CLASS_ID. This replaces the per-class queries that the lazy getters would otherwise
	 * make.
	 */
	public static Hashtable loadAllComplete(long version, User user, String condition, boolean countStudents,
					boolean readProhibitedTimePatterns, boolean readRequiredRoomFeatures,
					boolean readRequiredBuildings, boolean readRequiredRooms,
					boolean readTimeRequirements)
		throws SQLException, TTException {
		Statement s = null;
		ResultSet rs = null;
		
		s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS c where VERSION=").append(Database.prepParam(version)).append((condition == null ? "" : " AND " + condition)).toString());
		rs = s.getResultSet();
		Hashtable ret = new Hashtable();
		while (rs.next()) {
			Class c = load(rs);
			ret.put(new Long(c.getId()), c);
			// Giving each requested kind an empty collection makes the lazy getter return it
			// without a query. It also means a class with no child rows ends up with an empty
			// value, not null, which save then treats as loaded.
			if (readProhibitedTimePatterns) {
				c.iProhibitedTimePatterns = new Vector();
			}

			if (readRequiredRoomFeatures) {
					c.iRequiredRoomFeatures = new Hashtable();
			}

			if (readRequiredBuildings) {
						c.iRequiredBuildings = new Hashtable();
			}

			if (readRequiredRooms) {
					c.iRequiredRooms = new Hashtable();
			}

			if (readTimeRequirements) {
				c.iTimeRequirements = new Hashtable();
			}
			
			// Starting at 0 lets countStudents return 0 for classes that have no enrolment rows,
			// because the grouped query below returns only classes with at least one row.
			if (countStudents) {
				c.iNrEnrolments = 0;
			}

			// Same classes are always loaded, whatever the flags say, so the SAME_CLASS pass below
			// and the enrolment pass for same classes can always append to this Vector.
			c.iSameClasses = new Vector();
		}
		// An exception from closing the result set is ignored so that the statement is still
		// closed. The same pattern follows every pass below.
		try {
			rs.close();
		} catch (Exception ignore) {}
		s.close();
		
		s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS where VERSION=").append(Database.prepParam(version)).toString());
		rs = s.getResultSet();
		while (rs.next()) {
			Long cid = new Long(rs.getLong("CLASS_ID"));
			// Rows whose CLASS_ID is not among the loaded classes, for example classes excluded by
			// the condition, are skipped. Each later pass applies the same check.
			if (ret.get(cid) != null) {
				((Class) ret.get(cid)).iSameClasses.addElement(new SameClass(rs.getString("SUBJECT"), rs.getString("COURSE_NBR"), rs.getString("ITYPE"), rs.getInt("SECTION")));
			}
		}
		try {
			rs.close();
		} catch (Exception ex) {
		}
		s.close();
		
		if (readProhibitedTimePatterns) {
				s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".PROHIBITED_TIME_PATTERN where VERSION=").append(Database.prepParam(version)).append(" ORDER BY PATTERN_ID").toString());
				rs = s.getResultSet();
				while (rs.next()) {
						Long cid = new Long(rs.getLong("CLASS_ID"));
						int id = rs.getInt("PATTERN_ID");
						TimePatterns.TimePattern tp = TimePatterns.getTimePattern(id);
						// Skips both unresolvable pattern ids and classes outside the result. Rows
						// arrive ordered by PATTERN_ID, so each class's list comes out in pattern
						// order, as in the lazy getter.
						if (tp != null && ret.get(cid) != null) {
							((Class) ret.get(cid)).iProhibitedTimePatterns.addElement(tp);
						}
				}
				try {
						rs.close();
				} catch (Exception ignore) {}
				s.close();
		}
		
		if (readRequiredRoomFeatures) {
				s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_FEATURE_REQ where VERSION=").append(Database.prepParam(version)).toString());
				rs = s.getResultSet();
				while (rs.next()) {
						Long cid = new Long(rs.getLong("CLASS_ID"));
						String featureid = rs.getString("FEATURE_ID");
						int prefid = rs.getInt("PREF_ID");
						RoomFeatures.RoomFeature feature = RoomFeatures.getRoomFeature(featureid);
						Preferences.Preference pref = Preferences.getPreference(prefid);
						// A row is kept only when the feature, the preference and the owning class
						// all resolve.
						if (feature != null && pref != null && ret.get(cid) != null) {
							((Class) ret.get(cid)).iRequiredRoomFeatures.put(feature, pref);
						}
				}
				try {
						rs.close();
				} catch (Exception ignore) {}
				s.close();
		}

		if (readRequiredBuildings) {
			// All buildings of the version are fetched once into a Hashtable keyed by building id,
			// so each requirement row is resolved by lookup. Ids that are missing from that table
			// are skipped.
			Hashtable allBldgs = Building.loadAllHash(version);
				s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_BUILDING_REQ where VERSION=").append(Database.prepParam(version)).toString());
				rs = s.getResultSet();
				while (rs.next()) {
						Long cid = new Long(rs.getLong("CLASS_ID"));
						String buildingid = rs.getString("BLDG_ID");
						int prefid = rs.getInt("PREF_ID");
						Building building = (Building) allBldgs.get(buildingid);
						Preferences.Preference pref = Preferences.getPreference(prefid);
						if (building != null && pref != null && ret.get(cid) != null) {
							((Class) ret.get(cid)).iRequiredBuildings.put(building, pref);
						}
				}
				try {
						rs.close();
				} catch (Exception ignore) {}
				s.close();
		}

		if (readRequiredRooms) {
			// Rooms are handled the same way: one load of every room in the version, then a lookup
			// by room id for each requirement row.
			Hashtable allRooms = Room.loadAllHash(version);
				s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_ROOM_REQ where VERSION=").append(Database.prepParam(version)).toString());
				rs = s.getResultSet();
				while (rs.next()) {
						Long cid = new Long(rs.getLong("CLASS_ID"));
						String roomid = rs.getString("ROOM_ID");
						int prefid = rs.getInt("PREF_ID");
						Room room = (Room) allRooms.get(roomid);
						Preferences.Preference pref = Preferences.getPreference(prefid);
						if (room != null && pref != null && ret.get(cid) != null) {
							((Class) ret.get(cid)).iRequiredRooms.put(room, pref);
						}
				}
				try {
						rs.close();
				} catch (Exception ignore) {}
				s.close();
		}

		if (readTimeRequirements) {
				s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_TIME_REQ where VERSION=").append(Database.prepParam(version)).toString());
				rs = s.getResultSet();
				while (rs.next()) {
						Long cid = new Long(rs.getLong("CLASS_ID"));
						// Built from the current row, the same way as in getTimeRequirements, so
						// rows with equal days and times collapse per class here as well.
						TimeRequirement timeReq = new TimeRequirement(rs);
						Preferences.Preference pref = Preferences.getPreference(rs.getInt("PREF_ID"));
						if (timeReq != null && pref != null && ret.get(cid) != null) {
							((Class) ret.get(cid)).iTimeRequirements.put(timeReq, pref);
						}
				}
				try {
						rs.close();
				} catch (Exception ignore) {}
				s.close();
		}
		
		// Enrolment counts are filled in two passes: first for the classes themselves, then for
		// each same-class entry.
		if (countStudents) {
			// Counts enrolment rows per class by joining STUDENT_ENROLLMENT on subject, course
			// number, itype and section within the version. For example, 25 enrolment rows that
			// match class 12's four fields give NR_STUDENTS 25 for key 12, which overwrites the 0
			// set above.
			s = Database.execute(new StringBuffer().append("select c.class_id, count(*) as NR_STUDENTS from ").append(Config.get("SQL_SCHEMA")).append(".STUDENT_ENROLLMENT s, ").append(Config.get("SQL_SCHEMA")).append(".CLASS c where c.VERSION=").append(Database.prepParam(version)).append(" and s.VERSION=").append(Database.prepParam(version)).append(" and c.SUBJECT=s.SUBJECT and c.COURSE_NBR=s.COURSE_NBR and c.ITYPE=s.ITYPE and c.SECTION=s.SECTION and c.VERSION=s.VERSION group by c.CLASS_ID").toString());
			rs = s.getResultSet();
			while (rs.next()) {
				Long cid = new Long(rs.getLong("CLASS_ID"));
				if (ret.get(cid) != null) {
					((Class) ret.get(cid)).iNrEnrolments = rs.getLong("NR_STUDENTS");
				}
			}
			try {
				rs.close();
			} catch (Exception ignore) {}
			s.close();
			
			// Counts enrolments for each SAME_CLASS entry, grouped by owning class and the four
			// identifying fields, then copies each count onto the matching SameClass in that
			// class's list. Entries with no enrolment rows keep -1, so countStudents(SameClass)
			// will still query them later.
			s = Database.execute(new StringBuffer().append("select c.class_id, c.subject, c.course_nbr, c.itype, c.section, count(*) as NR_STUDENTS from ").append(Config.get("SQL_SCHEMA")).append(".STUDENT_ENROLLMENT s, ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS c where ").append("c.VERSION=").append(Database.prepParam(version)).append(" and s.VERSION=").append(Database.prepParam(version)).append(" and ").append("c.SUBJECT=s.SUBJECT and c.COURSE_NBR=s.COURSE_NBR and c.ITYPE=s.ITYPE and c.SECTION=s.SECTION ").append("group by c.class_id, c.subject, c.course_nbr, c.itype, c.section").toString());
			rs = s.getResultSet();
			while (rs.next()) {
				Long cid = new Long(rs.getLong("CLASS_ID"));
				Class cls = (Class) ret.get(cid);
				if (cls != null) {
					Enumeration e = cls.iSameClasses.elements();
					while (e.hasMoreElements()) {
						SameClass sc = (SameClass) e.nextElement();
						// The match needs all four fields to agree. String equals is exact here,
						// with no trimming.
						if (sc.getSubject().equals(rs.getString("SUBJECT")) && sc.getCourseNumber().equals(rs.getString("COURSE_NBR")) && sc.getIType().equals(rs.getString("ITYPE")) && sc.getSection() == rs.getInt("SECTION")) {
							sc.setNrEnrollments(rs.getLong("NR_STUDENTS"));
						}
				    }
				}
			}
			try {
				rs.close();
			} catch (Exception ignore) {}
			s.close();
		}
		
		return ret;
	}

	/**
	 * Like loadAll, but keyed by Long id for lookups. The collections stay unloaded.
	 */
	public static Hashtable loadAllHash(long version) throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".CLASS where VERSION=").append(Database.prepParam(version)).toString());
		ResultSet rs = s.getResultSet();
		Hashtable ret = new Hashtable();
		while (rs.next()) {
			Class c = load(rs);
			ret.put(new Long(c.getId()), c);
		}
		try {
			rs.close();
		} catch (Exception ignore) {}
		s.close();
		return ret;
	}

	/**
	 * Single count(*) over the version's CLASS rows, read through Database.executeLong.
	 */
	public static long count(long version) throws SQLException, TTException {
		return Database.executeLong(new StringBuffer().append("select count(*) from ").append(Config.get("SQL_SCHEMA")).append(".CLASS where VERSION=").append(Database.prepParam(version)).toString());
	}
	
	/**
	 * The version is marked dirty before any write, so this happens even if a later statement
	 * fails.
	 */
	public void save() throws SQLException, TTException {
		TimetableVersion.dirty(getVersion());

		// New class: the id comes from SEQ_CLASS_ID.nextval selected from DUAL, then the CLASS row
		// is inserted, then child rows are inserted for each loaded, non-empty collection. Nothing
		// has to be deleted first because the id is new.
		if (getId() < 0) {
			setId(Database.executeLong(new StringBuffer().append("select ").append(Config.get("SQL_SCHEMA")).append(".SEQ_CLASS_ID.nextval from DUAL").toString()));
			Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS ").append("(").append("class_id,").append("subject,").append("course_nbr,").append("itype,").append("section,").append("time_pattern_id,").append("expected_capacity,").append("instr_uid,").append("start_date,").append("end_date,").append("version,").append("nonstandard_req,").append("owner_role").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(getSubject())).append(", ").append(Database.prepParam(getCourseNumber())).append(", ").append(Database.prepParam(getIType())).append(", ").append(Database.prepParam(getSection())).append(", ").append(Database.prepParam(getTimePatternId())).append(", ").append(Database.prepParam(getExpectedCapacity())).append(", ").append(Database.prepParam(getInstructorId())).append(", ").append(Database.prepParam(getStartDate())).append(", ").append(Database.prepParam(getEndDate())).append(", ").append(Database.prepParam(getVersion())).append(", ").append(Database.prepParam(getNonStandardRequirements())).append(", ").append(Database.prepParam(getOwnerRole())).append(")").toString());
			if (iSameClasses != null && iSameClasses.size() > 0) {
				Enumeration e = iSameClasses.elements();
				while (e.hasMoreElements()) {
					SameClass sc = (SameClass) e.nextElement();
					Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS ").append("(").append("class_id,").append("subject,").append("course_nbr,").append("itype,").append("section,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(sc.getSubject())).append(", ").append(Database.prepParam(sc.getCourseNumber())).append(", ").append(Database.prepParam(sc.getIType())).append(", ").append(Database.prepParam(sc.getSection())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
				}
			}
			// Each prohibited pattern is stored by its id only.
			if (iProhibitedTimePatterns != null && iProhibitedTimePatterns.size() > 0) {
				Enumeration e = iProhibitedTimePatterns.elements();
				while (e.hasMoreElements()) {
					int patternid = ((TimePatterns.TimePattern) e.nextElement()).getId();							
					Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".PROHIBITED_TIME_PATTERN ").append("(").append("class_id,").append("pattern_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(patternid)).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
				}
			}
			// Each map entry becomes one row holding the key's id and the preference's id.
			if (iRequiredRoomFeatures != null && iRequiredRoomFeatures.size() > 0) {
				Enumeration e = iRequiredRoomFeatures.keys();
				while (e.hasMoreElements()) {
					RoomFeatures.RoomFeature feature = (RoomFeatures.RoomFeature) e.nextElement();
					Preferences.Preference pref = (Preferences.Preference) iRequiredRoomFeatures.get(feature);
					Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS_FEATURE_REQ ").append("(").append("class_id,").append("feature_id,").append("pref_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(feature.getId())).append(", ").append(Database.prepParam(pref.getId())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
				}
			}
			if (iRequiredBuildings != null && iRequiredBuildings.size() > 0) {
				Enumeration e = iRequiredBuildings.keys();
				while (e.hasMoreElements()) {
					Building building = (Building) e.nextElement();
					Preferences.Preference pref = (Preferences.Preference) iRequiredBuildings.get(building);
					Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS_BUILDING_REQ ").append("(").append("class_id,").append("bldg_id,").append("pref_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(building.getId())).append(", ").append(Database.prepParam(pref.getId())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
				}
			}
			if (iRequiredRooms != null && iRequiredRooms.size() > 0) {
				Enumeration e = iRequiredRooms.keys();
				while (e.hasMoreElements()) {
					Room room = (Room) e.nextElement();
					Preferences.Preference pref = (Preferences.Preference) iRequiredRooms.get(room);
					Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS_ROOM_REQ ").append("(").append("class_id,").append("room_id,").append("pref_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(room.getId())).append(", ").append(Database.prepParam(pref.getId())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
				}
			}
			if (iTimeRequirements != null && iTimeRequirements.size() > 0) {
				// req_id values are numbered from 0 in the Hashtable's enumeration order, so three
				// requirements get 0, 1 and 2 whatever ids they were read with.
				int iReqId = 0;
				Enumeration e = iTimeRequirements.keys();
				while (e.hasMoreElements()) {
					TimeRequirement timeReq = (TimeRequirement) e.nextElement();
					Preferences.Preference pref = (Preferences.Preference) iTimeRequirements.get(timeReq);
					Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS_TIME_REQ ").append("(").append("req_id,").append("class_id,").append("days,").append("start_time,").append("end_time,").append("pref_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(iReqId++)).append(", ").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(timeReq.getDaysStr())).append(", ").append(Database.prepParam(timeReq.getStartTime())).append(", ").append(Database.prepParam(timeReq.getEndTime())).append(", ").append(Database.prepParam(pref.getId())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
				}
			}
		} else {
			// Existing class: the CLASS row is matched on both id and version, and VERSION is
			// written back with that same value, so an update keeps the class in its version.
			Database.executeNoOutput(new StringBuffer().append("update ").append(Config.get("SQL_SCHEMA")).append(".CLASS set ").append("SUBJECT=").append(Database.prepParam(getSubject())).append(", ").append("COURSE_NBR=").append(Database.prepParam(getCourseNumber())).append(", ").append("ITYPE=").append(Database.prepParam(getIType())).append(", ").append("SECTION=").append(Database.prepParam(getSection())).append(", ").append("TIME_PATTERN_ID=").append(Database.prepParam(getTimePatternId())).append(", ").append("EXPECTED_CAPACITY=").append(Database.prepParam(getExpectedCapacity())).append(", ").append("INSTR_UID=").append(Database.prepParam(getInstructorId())).append(", ").append("OWNER_ROLE=").append(Database.prepParam(getOwnerRole())).append(", ").append("START_DATE=").append(Database.prepParam(getStartDate())).append(", ").append("END_DATE=").append(Database.prepParam(getEndDate())).append(", ").append("VERSION=").append(Database.prepParam(getVersion())).append(", ").append("NONSTANDARD_REQ=").append(Database.prepParam(getNonStandardRequirements())).append(" ").append("where CLASS_ID=").append(Database.prepParam(getId())).append(" AND VERSION=").append(Database.prepParam(getVersion())).toString());
				// Each loaded collection replaces its child rows wholesale: all rows for this id
				// and version are deleted and the current contents are inserted. An empty
				// collection therefore clears that table for the class, while a null, never-loaded
				// one leaves its rows as they are.
				if (iSameClasses != null) {
					Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
					Enumeration e = iSameClasses.elements();
				while (e.hasMoreElements()) {
					SameClass sc = (SameClass) e.nextElement();
						Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS ").append("(").append("class_id,").append("subject,").append("course_nbr,").append("itype,").append("section,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(sc.getSubject())).append(", ").append(Database.prepParam(sc.getCourseNumber())).append(", ").append(Database.prepParam(sc.getIType())).append(", ").append(Database.prepParam(sc.getSection())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
				}
		}
				if (iProhibitedTimePatterns != null) {
						Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".PROHIBITED_TIME_PATTERN where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
						Enumeration e = iProhibitedTimePatterns.elements();
						while (e.hasMoreElements()) {
							int patternid = ((TimePatterns.TimePattern) e.nextElement()).getId();							
							Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".PROHIBITED_TIME_PATTERN ").append("(").append("class_id,").append("pattern_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(patternid)).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
						}
				}
				if (iRequiredRoomFeatures != null) {
					Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_FEATURE_REQ where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
					Enumeration e = iRequiredRoomFeatures.keys();
					while (e.hasMoreElements()) {
						RoomFeatures.RoomFeature feature = (RoomFeatures.RoomFeature) e.nextElement();
						Preferences.Preference pref = (Preferences.Preference) iRequiredRoomFeatures.get(feature);
						Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS_FEATURE_REQ ").append("(").append("class_id,").append("feature_id,").append("pref_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(feature.getId())).append(", ").append(Database.prepParam(pref.getId())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
					}
				}
				if (iRequiredBuildings != null) {
					Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_BUILDING_REQ where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
					Enumeration e = iRequiredBuildings.keys();
					while (e.hasMoreElements()) {
						Building building = (Building) e.nextElement();
						Preferences.Preference pref = (Preferences.Preference) iRequiredBuildings.get(building);
						Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS_BUILDING_REQ ").append("(").append("class_id,").append("bldg_id,").append("pref_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(building.getId())).append(", ").append(Database.prepParam(pref.getId())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
					}
				}
				if (iRequiredRooms != null) {
					Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_ROOM_REQ where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
					Enumeration e = iRequiredRooms.keys();
					while (e.hasMoreElements()) {
						Room room = (Room) e.nextElement();
						Preferences.Preference pref = (Preferences.Preference) iRequiredRooms.get(room);
						Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS_ROOM_REQ ").append("(").append("class_id,").append("room_id,").append("pref_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(room.getId())).append(", ").append(Database.prepParam(pref.getId())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
					}
				}
				if (iTimeRequirements != null) {
					Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_TIME_REQ where CLASS_ID=").append(Database.prepParam(getId())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
					// Numbering starts again from 0 on every save, because the old rows were just
					// deleted.
					int iReqId = 0;
					Enumeration e = iTimeRequirements.keys();
					while (e.hasMoreElements()) {
						TimeRequirement timeReq = (TimeRequirement) e.nextElement();
						Preferences.Preference pref = (Preferences.Preference) iTimeRequirements.get(timeReq);
						Database.executeNoOutput(new StringBuffer().append("insert into ").append(Config.get("SQL_SCHEMA")).append(".CLASS_TIME_REQ ").append("(").append("req_id,").append("class_id,").append("days,").append("start_time,").append("end_time,").append("pref_id,").append("version").append(") ").append("values ").append("(").append(Database.prepParam(iReqId++)).append(", ").append(Database.prepParam(getId())).append(", ").append(Database.prepParam(timeReq.getDaysStr())).append(", ").append(Database.prepParam(timeReq.getStartTime())).append(", ").append(Database.prepParam(timeReq.getEndTime())).append(", ").append(Database.prepParam(pref.getId())).append(", ").append(Database.prepParam(getVersion())).append(")").toString());
					}
				}
		}
	}
	
	/**
	 * Marks the version dirty, then removes the rows of all six child tables for this id and
	 * version before removing the CLASS row itself. It works from the id and version alone, so no
	 * loaded object is needed.
	 */
	public static void delete(long id, long version) throws SQLException, TTException {
		TimetableVersion.dirty(version);
		Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_TIME_REQ where CLASS_ID=").append(Database.prepParam(id)).append(" and VERSION=").append(Database.prepParam(version)).toString());
		Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_ROOM_REQ where CLASS_ID=").append(Database.prepParam(id)).append(" and VERSION=").append(Database.prepParam(version)).toString());
		Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_BUILDING_REQ where CLASS_ID=").append(Database.prepParam(id)).append(" and VERSION=").append(Database.prepParam(version)).toString());
		Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS_FEATURE_REQ where CLASS_ID=").append(Database.prepParam(id)).append(" and VERSION=").append(Database.prepParam(version)).toString());
		Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".PROHIBITED_TIME_PATTERN where CLASS_ID=").append(Database.prepParam(id)).append(" and VERSION=").append(Database.prepParam(version)).toString());
		Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".SAME_CLASS where CLASS_ID=").append(Database.prepParam(id)).append(" and VERSION=").append(Database.prepParam(version)).toString());
		Database.executeNoOutput(new StringBuffer().append("delete from ").append(Config.get("SQL_SCHEMA")).append(".CLASS where CLASS_ID=").append(Database.prepParam(id)).append(" and VERSION=").append(Database.prepParam(version)).toString());
	}
	
	/**
	 * Only saved classes, which hold a sequence id of 0 or more, can be deleted.
	 */
	public boolean canDelete() {
		return (getId() >= 0);
	}
	
	/**
	 * Counts the enrolment rows with this class's four identifying fields in its version and
	 * caches the result. Once the count is cached, later enrolment changes are not seen through
	 * this object.
	 */
	public long countStudents() throws SQLException, TTException {
		if (iNrEnrolments >= 0) return iNrEnrolments;
		long ret = 0;
		Statement s = Database.execute(new StringBuffer().append("select count(*) as NR_STUDENTS from ").append(Config.get("SQL_SCHEMA")).append(".STUDENT_ENROLLMENT where SUBJECT=").append(Database.prepParam(getSubject())).append(" and COURSE_NBR=").append(Database.prepParam(getCourseNumber())).append(" and ITYPE=").append(Database.prepParam(getIType())).append(" and SECTION=").append(Database.prepParam(getSection())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
		if (s.getResultSet().next()) {
			ret = s.getResultSet().getLong("NR_STUDENTS");
		}
		s.close();
		iNrEnrolments = ret;
		return ret;
	}
	
	/**
	 * Classes from different versions raise TTException before any query. Otherwise JOINT_ENRL is
	 * read from the first JOINT_ENROLLMENT row with c1 in the _1 columns and c2 in the _2 columns;
	 * swapping the arguments looks up a different row. Returns 0 when no row exists.
	 */
	public static long countJointEnrollments(Class c1, Class c2) throws SQLException, TTException {
		if (c1.getVersion() != c2.getVersion()) {
			throw new TTException(Class.class, "Different versions.");
		}
		long ret = 0;
		Statement s = Database.execute(new StringBuffer().append("select * from ").append(Config.get("SQL_SCHEMA")).append(".JOINT_ENROLLMENT where").append(" SUBJECT_1=").append(Database.prepParam(c1.getSubject())).append(" and COURSE_NBR_1=").append(Database.prepParam(c1.getCourseNumber())).append(" and ITYPE_1=").append(Database.prepParam(c1.getIType())).append(" and SECTION_1=").append(Database.prepParam(c1.getSection())).append(" and SUBJECT_2=").append(Database.prepParam(c2.getSubject())).append(" and COURSE_NBR_2=").append(Database.prepParam(c2.getCourseNumber())).append(" and ITYPE_2=").append(Database.prepParam(c2.getIType())).append(" and SECTION_2=").append(Database.prepParam(c2.getSection())).append(" and VERSION=").append(Database.prepParam(c1.getVersion())).toString());
		if (s.getResultSet().next()) {
			ret = s.getResultSet().getLong("JOINT_ENRL");
		}
		s.close();
		return ret;
	}
	
	/**
	 * Subject, course number, itype description and section, separated by single spaces.
	 */
	public String toString() {
		return new StringBuffer().append(getSubject()).append(" ").append(getCourseNumber()).append(" ").append(ITypes.getDescription(getIType())).append(" ").append(getSection()).toString();
	}

	public String idDisplayString() {
		return new StringBuffer().append("").append(getId()).toString();
	}

	/**
	 * Identity is the database id alone; none of the other fields take part.
	 */
	public boolean equals(Object o) {
		if (o != null && o instanceof Class) {
			Class c = (Class) o;
			return (c.getId() == getId());
		}
		return false;
	}
	
	/**
	 * Full comparison. It starts with id equality, then compares the scalar fields, then the
	 * cached collections and strings through ToolBox.diff, and finally the same-class lists, which
	 * getSameClasses loads if needed. Start and end dates, owner role and version are not
	 * compared. A failure while loading same classes is logged through Debug.error and counts as
	 * not equal.
	 */
	public boolean isEqualTo(Class c) {
		if (!equals(c)) return false;
		
		// Subject, course number and itype are dereferenced on this object, so they must be
		// non-null here.
		if (!getSubject().equals(c.getSubject())) return false;
		if (!getCourseNumber().equals(c.getCourseNumber())) return false;
		if (!getIType().equals(c.getIType())) return false;
		if (getSection() != c.getSection()) return false;
		if (getTimePatternId() != c.getTimePatternId()) return false;
		if (getExpectedCapacity() != c.getExpectedCapacity()) return false;
		// Compares the cached counts, so an object that has counted its enrolments and one that
		// has not (-1) differ even when the stored data are the same.
		if (iNrEnrolments != c.iNrEnrolments) return false;
		
		if (ToolBox.diff(iInstrId, c.iInstrId)) return false;
		
		// Compares the cache fields directly without loading them, so the result depends on which
		// collections each object has loaded.
		if (ToolBox.diff(iProhibitedTimePatterns, c.iProhibitedTimePatterns)) return false;
		if (ToolBox.diff(iRequiredRoomFeatures, c.iRequiredRoomFeatures)) return false;
		if (ToolBox.diff(iRequiredBuildings, c.iRequiredBuildings)) return false;
		if (ToolBox.diff(iRequiredRooms, c.iRequiredRooms)) return false;
		if (ToolBox.diff(iTimeRequirements, c.iTimeRequirements)) return false;
		
		if (ToolBox.diff(iNonStandardRequirements, c.iNonStandardRequirements)) return false;
		
		try {
			if (!c.getSameClasses().equals(getSameClasses())) return false;
		} catch (Exception e) {
			Debug.error(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds a tree of subject, then course number, then itype, with a Vector of section Integers
	 * at each leaf in input order. For example, classes MA 101 Lec 1, MA 101 Lec 2 and MA 101 Lab
	 * 1 give {MA: {101: {Lec: [1, 2], Lab: [1]}}}. Duplicates are kept, and an empty input gives
	 * an empty Hashtable.
	 */
	public static Hashtable createHashSameSubjectCourseIType(Vector setOfClasses) {
		Hashtable ret = new Hashtable();
		Enumeration e = setOfClasses.elements();
		while (e.hasMoreElements()) {
			Class c = (Class) e.nextElement();
			Hashtable sameSubject = null;
			if (ret.containsKey(c.getSubject())) {
				sameSubject = (Hashtable) ret.get(c.getSubject());
			} else {
				sameSubject = new Hashtable();
				ret.put(c.getSubject(), sameSubject);
			}
			Hashtable sameCourseNbr = null;
			if (sameSubject.containsKey(c.getCourseNumber())) {
				sameCourseNbr = (Hashtable) sameSubject.get(c.getCourseNumber());
			} else {
				sameCourseNbr = new Hashtable();
				sameSubject.put(c.getCourseNumber(), sameCourseNbr);
			}
			Vector sameIType = null;
			if (sameCourseNbr.containsKey(c.getIType())) {
				sameIType = (Vector) sameCourseNbr.get(c.getIType());
			} else {
				sameIType = new Vector();
				sameCourseNbr.put(c.getIType(), sameIType);
			}
			sameIType.addElement(new Integer(c.getSection()));
		}
		return ret;
	}

	/**
	 * Same tree as createHashSameSubjectCourseIType, but the leaves hold the Class objects
	 * themselves, in input order.
	 */
	public static Hashtable createHashSameSubjectCourseITypeClass(Vector setOfClasses) {
		Hashtable ret = new Hashtable();
		Enumeration e = setOfClasses.elements();
		while (e.hasMoreElements()) {
			Class c = (Class) e.nextElement();
			Hashtable sameSubject = null;
			if (ret.containsKey(c.getSubject())) {
				sameSubject = (Hashtable) ret.get(c.getSubject());
			} else {
				sameSubject = new Hashtable();
				ret.put(c.getSubject(), sameSubject);
			}
			Hashtable sameCourseNbr = null;
			if (sameSubject.containsKey(c.getCourseNumber())) {
				sameCourseNbr = (Hashtable) sameSubject.get(c.getCourseNumber());
			} else {
				sameCourseNbr = new Hashtable();
				sameSubject.put(c.getCourseNumber(), sameCourseNbr);
			}
			Vector sameIType = null;
			if (sameCourseNbr.containsKey(c.getIType())) {
				sameIType = (Vector) sameCourseNbr.get(c.getIType());
			} else {
				sameIType = new Vector();
				sameCourseNbr.put(c.getIType(), sameIType);
			}
			sameIType.addElement(c);
		}
		return ret;
	}
	
	/**
	 * The third level is keyed by section Integer instead of itype, and the leaves hold itype
	 * strings. For example, Lec 1 and Lab 1 of one course share key 1 with the value [Lec, Lab].
	 */
	public static Hashtable createHashSameSubjectCourseSection(Vector setOfClasses) {
		Hashtable ret = new Hashtable();
		Enumeration e = setOfClasses.elements();
		while (e.hasMoreElements()) {
			Class c = (Class) e.nextElement();
			Hashtable sameSubject = null;
			if (ret.containsKey(c.getSubject())) {
				sameSubject = (Hashtable) ret.get(c.getSubject());
			} else {
				sameSubject = new Hashtable();
				ret.put(c.getSubject(), sameSubject);
			}
			Hashtable sameCourseNbr = null;
			if (sameSubject.containsKey(c.getCourseNumber())) {
				sameCourseNbr = (Hashtable) sameSubject.get(c.getCourseNumber());
			} else {
				sameCourseNbr = new Hashtable();
				sameSubject.put(c.getCourseNumber(), sameCourseNbr);
			}
			Vector sameSection = null;
			// A fresh Integer works as the key because Integer equality and hashCode depend only
			// on the value.
			if (sameCourseNbr.containsKey(new Integer(c.getSection()))) {
				sameSection = (Vector) sameCourseNbr.get(new Integer(c.getSection()));
			} else {
				sameSection = new Vector();
				sameCourseNbr.put(new Integer(c.getSection()), sameSection);
			}
			sameSection.addElement(c.getIType());
		}
		return ret;
	}
	
	/**
	 * Distinct subjects of the version, sorted by the query's ORDER BY.
	 */
	public static Vector loadSubjects(long version) throws SQLException, TTException {
		Vector ret = new Vector();
		Statement s = Database.execute(new StringBuffer().append("select distinct SUBJECT from ").append(Config.get("SQL_SCHEMA")).append(".CLASS where VERSION=").append(Database.prepParam(version)).append(" order by SUBJECT").toString());
		while (s.getResultSet().next()) {
			ret.addElement(s.getResultSet().getString("SUBJECT"));
		}
		s.close();
		return ret;
	}
	
	/**
	 * Puts this class in the _1 columns of the joint-enrolment lookup.
	 */
	public long countJointEnrollments(Class anotherClass) throws SQLException, TTException {
		return countJointEnrollments(this, anotherClass);
	}
	
	/**
	 * Uses gen = true, which matters only for generic patterns.
	 */
	public TimePatternModel getTimePatternModel() throws SQLException, TTException {
		return getTimePatternModel(true);
	}
	
	/**
	 * Builds the time-grid model from the pattern's generic type, number of meetings and half
	 * hours per meeting. gen is passed only to GenericTimePattern. An unrecognised generic type
	 * raises TTException with the type in the message.
	 */
	public TimePatternModel getTimePatternModel(boolean gen) throws SQLException, TTException {
		if (getTimePattern().getGenericType() == Constants.TIME_PATTERN_STANDARD) {
			return new StandardTimePattern(getTimePattern().getNumberOfMeetings(), getTimePattern().getHalfHoursPerMeeting());
		} else if (getTimePattern().getGenericType() == Constants.TIME_PATTERN_GENERIC) {
			return new GenericTimePattern(getTimePattern().getNumberOfMeetings(), getTimePattern().getHalfHoursPerMeeting(), gen);
		} else if (getTimePattern().getGenericType() == Constants.TIME_PATTERN_EVENING) {
			return new EveningTimePattern(getTimePattern().getNumberOfMeetings(), getTimePattern().getHalfHoursPerMeeting());
		} else if (getTimePattern().getGenericType() == Constants.TIME_PATTERN_SATURDAY) {
			return new SaturdayTimePattern(getTimePattern().getNumberOfMeetings(), getTimePattern().getHalfHoursPerMeeting());
		}
		throw new TTException(this, new StringBuffer().append("Unknown pattern type ").append(getTimePattern().getGenericType()).toString());
	}

	/**
	 * Returns a message for the first inconsistency it finds, or null if there is none. The checks
	 * run in order: each required room against the expected capacity, the required features and
	 * the prohibited features, and then whether the time pattern leaves any slot that is not
	 * prohibited.
	 */
	public String checkConsistency() throws SQLException, TTException {
		Vector requiredFeatures = new Vector();
		Vector prohibitedFeatures = new Vector();
		Enumeration e = getRequiredRoomFeatures().keys();
		while (e.hasMoreElements()) {
			RoomFeatures.RoomFeature feature = (RoomFeatures.RoomFeature) e.nextElement();
			Preferences.Preference pref = (Preferences.Preference) getRequiredRoomFeatures().get(feature);
			// Features are sorted by their preference's prolog code: "R" goes to the required list
			// and "P" to the prohibited list. Any other code takes part in none of the room
			// checks.
			if (pref.getProlog().equalsIgnoreCase("R")) {
				requiredFeatures.addElement(feature);
			}
			if (pref.getProlog().equalsIgnoreCase("P")) {
				prohibitedFeatures.addElement(feature);
			}
		}
		Enumeration roomEnum = getRequiredRooms().keys();
		while (roomEnum.hasMoreElements()) {
			Room room = (Room) roomEnum.nextElement();
			// The comparison is strictly less-than, so capacity equal to expected capacity passes.
			// For example, a room of capacity 30 for an expected capacity of 40 returns "Room
			// <building abbreviation> <room number> is smaller (30) than enrollment limit."
			if (room.getCapacity() < getExpectedCapacity()) {
				Building bldg = Building.load(room.getBldgId(), room.getVersion());
				return new StringBuffer().append("Room ").append(bldg.getABBV()).append(" ").append(room.getRoomNo()).append(" is smaller (").append(room.getCapacity()).append(") than enrollment limit.").toString();
			}
			Enumeration requiredEnum = requiredFeatures.elements();
			while (requiredEnum.hasMoreElements()) {
				RoomFeatures.RoomFeature feature = (RoomFeatures.RoomFeature) requiredEnum.nextElement();
				// Every room listed for the class must carry every required feature; the first one
				// missing ends the check with a message.
				if (!room.getFeatures().contains(feature)) {
					Building bldg = Building.load(room.getBldgId(), room.getVersion());
					return new StringBuffer().append("Room ").append(bldg.getABBV()).append(" ").append(room.getRoomNo()).append(" does not contain required feature '").append(feature.getName()).append("'.").toString();
				}
			}
			Enumeration prohibitedEnum = prohibitedFeatures.elements();
			while (prohibitedEnum.hasMoreElements()) {
				RoomFeatures.RoomFeature feature = (RoomFeatures.RoomFeature) prohibitedEnum.nextElement();
				if (room.getFeatures().contains(feature)) {
					Building bldg = Building.load(room.getBldgId(), room.getVersion());
					return new StringBuffer().append("Room ").append(bldg.getABBV()).append(" ").append(room.getRoomNo()).append(" contains prohibited feature '").append(feature.getName()).append("'.").toString();
				}
			}
		}
		// The model is loaded with the class's time requirements, then scanned day by day and time
		// by time. The scan stops at the first slot whose preference prolog is not "P".
		TimePatternModel model = getTimePatternModel();
		model.loadTimeRequirements(getTimeRequirements());
		boolean hasLocation = false;
		for (int day = 0; !hasLocation && day < model.getNrDays(); day++) {
			for (int time = 0; !hasLocation && time < model.getNrTimes(); time++) {
				if (!model.getPreference(day,time).getProlog().equalsIgnoreCase("P")) {
					hasLocation = true;
				}
			}
		}
		if (!hasLocation) {
			return "There is no not-prohibited time preference.";
		}
		return null;
	}
	
	/**
	 * Counts enrolments for a same-class entry using this class's version. The result is cached in
	 * the entry, so only an entry holding -1 triggers a query, and later calls reuse the count.
	 */
	public long countStudents(SameClass sameClass) throws SQLException, TTException {
		if (sameClass.getNrEnrollments() >= 0) return sameClass.getNrEnrollments();
		long ret = 0L;
		Statement s = Database.execute(new StringBuffer().append("select count(*) as NR_STUDENTS from ").append(Config.get("SQL_SCHEMA")).append(".STUDENT_ENROLLMENT where SUBJECT=").append(Database.prepParam(sameClass.getSubject())).append(" and COURSE_NBR=").append(Database.prepParam(sameClass.getCourseNumber())).append(" and ITYPE=").append(Database.prepParam(sameClass.getIType())).append(" and SECTION=").append(Database.prepParam(sameClass.getSection())).append(" and VERSION=").append(Database.prepParam(getVersion())).toString());
		if (s.getResultSet().next()) {
			ret = s.getResultSet().getLong("NR_STUDENTS");
		}
		s.close();
		sameClass.setNrEnrollments(ret);
		return ret;
	}

	/**
	 * A null user is refused, an admin is allowed, and anyone else needs the owner role to equal
	 * their current role. For example, a department-owned MA class can be edited by a user whose
	 * current role is the department role only if that user has subject MA.
	 */
	public boolean mayEdit(User user) throws TTException, SQLException {
		if (user == null) return false;
		if (user.isAdmin()) return true;
		if (getOwnerRole() == null || !getOwnerRole().equals(user.getCurrentRole())) return false;
		// An empty subject skips the subject check, so the role match alone allows editing.
		if (getOwnerRole().equals(Constants.DEPARTMENT_ROLE) && getSubject().length() > 0) {
			return user.hasSubject(getSubject());
		}
		return true;
	}

	/**
	 * Deleting is allowed under exactly the same rule as editing.
	 */
	public boolean mayDelete(User user) throws TTException, SQLException {
		return mayEdit(user);
	}

	/**
	 * Identifies another class by subject, course number, itype and section, with an optional
	 * cached enrolment count where -1 means unknown.
	 */
	public static class SameClass {
		private String iSubject = null;
		private String iCourseNbr = null;
		private String iIType = null;
		private int iSection = -1;
		private long iNrEnrollments = -1;
		
		public SameClass(String subject, String courseNbr, String iType, int section, long nrEnrollments) {
			iSubject = subject;
			iCourseNbr = courseNbr;
			iIType = iType;
			iSection = section;
			iNrEnrollments = nrEnrollments;
		}
		
		public SameClass(String subject, String courseNbr, String iType, int section) {
			this(subject, courseNbr, iType, section, -1);
		}
		
		public String getSubject() {
			return iSubject;
		}
		
		public String getCourseNumber() {
			return iCourseNbr;
		}
		
		public String getIType() {
			return iIType;
		}
		
		public int getSection() {
			return iSection;
		}

		/**
		 * Private, but the enclosing Class can still reach it, and only that class reads or sets
		 * the count.
		 */
		private long getNrEnrollments() {
			return iNrEnrollments;
		}
		
		private void setNrEnrollments(long nrEnrollments) {
			iNrEnrollments = nrEnrollments;
		}
		
		/**
		 * Equality ignores the enrolment count, so the Vector.equals call in isEqualTo compares
		 * same-class lists by their identifying fields and order. The fields must be non-null on
		 * the receiving side.
		 */
		public boolean equals(Object o) {
			if (o != null && o instanceof SameClass) {
				SameClass s = (SameClass) o;
				if (!getSubject().equals(s.getSubject())) return false;
				if (!getCourseNumber().equals(s.getCourseNumber())) return false;
				if (!getIType().equals(s.getIType())) return false;
				if (getSection() != s.getSection()) return false;
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Orders Long class ids by looking each one up in the given Hashtable and comparing subject,
	 * then course number, then itype, then section. Keys that are not Long, or that are missing
	 * from the table, compare as 0.
	 */
	public static class ClassComparator implements Comparator {
		Hashtable iAllClasses = null;
		public ClassComparator(Hashtable allClasses) {
			iAllClasses = allClasses;
		}
		public int compare(Object o1, Object o2) {
			if (o1 == null || o2 == null || !(o1 instanceof Long) || !(o2 instanceof Long)) return 0;
			Class c1 = (Class) iAllClasses.get(o1);
			Class c2 = (Class) iAllClasses.get(o2);
			if (c1 == null || c2 == null || !(c1 instanceof Class) || !(c2 instanceof Class))
				return 0;
			int ret = c1.getSubject().compareTo(c2.getSubject());
			if (ret != 0) return ret;
			ret = c1.getCourseNumber().compareTo(c2.getCourseNumber());
			if (ret != 0) return ret;
			ret = c1.getIType().compareTo(c2.getIType());
			if (ret != 0) return ret;
			// Sections are ordered by their difference; for example, 3 against 1 gives 2, which
			// puts section 1 first.
			return c1.getSection() - c2.getSection();
		}
	}
	
	/**
	 * A weekly time window made of seven day flags indexed 0 to 6, a start time, and an end time
	 * that may be null.
	 */
	public static class TimeRequirement {
		private long iReqId;
		private boolean[] iDays;
		private Time iStartTime;
		private Time iEndTime;
		
		public long getId() {
			return iReqId;
		}
		
		private void setId(long reqId) {
			iReqId = reqId;
		}
		
		public boolean[] getDays() {
			return iDays;
		}

		/**
		 * Writes one character per day in index order. The default days give "1111100". iDays must
		 * hold at least seven entries.
		 */
		public String getDaysStr() {
			return new StringBuffer().append(iDays[0] ? "1" : "0").append(iDays[1] ? "1" : "0").append(iDays[2] ? "1" : "0").append(iDays[3] ? "1" : "0").append(iDays[4] ? "1" : "0").append(iDays[5] ? "1" : "0").append(iDays[6] ? "1" : "0").toString();
		}
		
		/**
		 * The array is stored as given, not copied, and getDays returns that same array, so
		 * changes made through either reference affect this requirement.
		 */
		public void setDays(boolean[] days) {
			iDays = days;
		}
		
		/**
		 * day must be between 0 and 6 for a seven-entry array.
		 */
		public void setDay(int day, boolean req) {
			iDays[day] = req;
		}

		public Time getStartTime() {
			return iStartTime;
		}

		public void setStartTime(Time startTime) {
			iStartTime = startTime;
		}

		public Time getEndTime() {
			return iEndTime;
		}

		public void setEndTime(Time endTime) {
			iEndTime = endTime;
		}

		/**
		 * The default marks indexes 0 through 4, the same set toString prints without a day
		 * prefix. Both times stay null and must be set before equals, hashCode or toString is
		 * used, because all three read the start time.
		 */
		public TimeRequirement() {
			iReqId = -1;
			iDays = new boolean[7];
			for (int i = 0; i < 7; i++) iDays[i] = (i < 5);
		}

		/**
		 * Days are parsed character by character: '1' sets a flag and any other character clears
		 * it, so "1010100" marks indexes 0, 2 and 4. An empty string gives all false, while a
		 * non-empty string shorter than seven characters makes charAt throw.
		 */
		public TimeRequirement(long id, String days, Time startTime, Time endTime) {
			iReqId = id;
			iDays = new boolean[7];
			for (int i = 0; i < 7; i++) iDays[i] = (days.length() > 0 && days.charAt(i) == '1');
			iStartTime = startTime;
			iEndTime = endTime;
		}

		/**
		 * Reads the current cursor row and parses DAYS the same way as the String constructor, so
		 * the DAYS column must not be null.
		 */
		public TimeRequirement(ResultSet rs) throws SQLException, TTException {
			iReqId = rs.getLong("REQ_ID");
			iDays = new boolean[7];
			String days = rs.getString("DAYS");
			for (int i = 0; i < 7; i++) iDays[i] = (days.length() > 0 && days.charAt(i) == '1');
			iStartTime = rs.getTime("START_TIME");
			iEndTime = rs.getTime("END_TIME");
		}
		
		/**
		 * The start time must be non-null. A null end time equals only another null end time, and
		 * the day flags are compared one by one.
		 */
		public boolean equals(Object o) {
			if (o == null || !(o instanceof TimeRequirement))
				return false;
			
			TimeRequirement t = (TimeRequirement) o;
			
			if (!getStartTime().equals(t.getStartTime()))
				return false;
			if ((getEndTime() == null && t.getEndTime() != null) || (getEndTime() != null && t.getEndTime() == null))
				return false;
			if (getEndTime() != null && t.getEndTime() != null && !getEndTime().equals(t.getEndTime()))
				return false;
			for (int i = 0; i < 7; i++)
				if (getDays()[i] != t.getDays()[i])
					return false;
			return true;
		}
		
		/**
		 * Built from the same parts that equals uses: the start time in milliseconds, the end time
		 * in milliseconds or empty text, and the seven flags. Equal requirements therefore hash
		 * alike, which their use as Hashtable keys needs.
		 */
		public int hashCode() {
			return new StringBuffer().append("")
				.append(getStartTime().getTime()).append(getEndTime() == null ? "" : new StringBuffer().append("").append(getEndTime().getTime()).toString())
				.append(getDays()[0]).append(getDays()[1]).append(getDays()[2]).append(getDays()[3])
				.append(getDays()[4]).append(getDays()[5]).append(getDays()[6]).toString().hashCode();
		}
		
		/**
		 * Times are printed in 24-hour HH:mm format. For example, the default days with 09:30 and
		 * 10:20 give "09:30 - 10:20". Any other day set is prefixed with the short names of the
		 * marked days, run together, followed by a space.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			if (!getDaysStr().equals("1111100")) {
				for (int i = 0; i < 7; i++) {
					if (getDays()[i])
						sb.append(Constants.DAY_NAMES_SHORT[i]);
				}
				sb.append(" ");
			}
			SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
			sb.append(df.format(getStartTime()));
			if (getEndTime() != null)
				sb.append(" - ").append(df.format(getEndTime()));
			return sb.toString();
		}
	}
}
