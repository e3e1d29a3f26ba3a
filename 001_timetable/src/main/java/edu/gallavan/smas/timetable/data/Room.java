/*
 * Builds rooms of one version from the ROOM table, with each room's feature list from ROOM_FEATURE
 * and its department codes and shares from ROOM_DEPT. Loading a single room queries both child
 * tables for that room. loadAll and loadAllHash first read every feature and department row of the
 * version into hashtables keyed by room id, then the private row loader copies the ROOM columns
 * and takes each room's lists from those tables instead of querying again. Feature ids are turned
 * into objects through RoomFeatures, so its definitions must already be loaded. Two comparators
 * order rooms using a caller-supplied hashtable of Building objects keyed by building id.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.TTException;
import edu.gallavan.smas.timetable.util.ToolBox;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Preset room.
 * @see Building
 *
 */
public class Room {
	private String iId = null;
	private String iBldgId;
	private String iRoomNo;
	private long iCapacity;
	private long iRoomOrd;
	private long iXCoordinate;
	private long iYCoordinate;

	private long iVersion;
	/**
	 * When a room is loaded from the caches this field is replaced by the Vector held in the cache
	 * hashtable, so the room and the cache share one object.
	 */
	private Vector iFeatures = new Vector();
	/**
	 * Parallel to iDeptShares: the share at index i belongs to the code at index i.
	 */
	private Vector iDeptCodes = new Vector();
	private Vector iDeptShares = new Vector();
	
	private Room() {
	}
	
    /** Accessor for ID */
    public String getId(){return iId;} 
    /** Accessor for building ID */
    public String getBldgId(){return iBldgId;} 
    /** Accessor for room number */
    public String getRoomNo(){return iRoomNo;} 
    /** Accessor for capacity */
    public long getCapacity(){return iCapacity;} 
    /** Accessor for ordering */
    public long getRoomOrd(){return iRoomOrd;} 
    /** Accessor for version */
    public long getVersion(){return iVersion;} 
    
    /** Accessor for vector of features (of type {@link RoomFeatures.RoomFeature}).*/
    public Vector getFeatures(){return iFeatures;} 

    /** Accessor for vector of department codes (of type {@link String}).*/
    public Vector getDeptCodes(){return iDeptCodes;} 

    /** Accessor for vector of department shares (of type {@link Double}).*/
    public Vector getDeptShares(){return iDeptShares;} 
    
    /** Accessor for features as string (feature names separated with comma).*/
    public String getFeaturesAsString() {
    		// Each name is followed by ", ", and the last separator is cut afterwards; features A
    		// and B give "A, B, " and then "A, B". An empty list gives "". A null entry, from a
    		// FEATURE_ID with no matching definition, is written as "null".
    		StringBuffer sb = new StringBuffer();
    		for (Enumeration e=iFeatures.elements();e.hasMoreElements();) {
    			RoomFeatures.RoomFeature rf = (RoomFeatures.RoomFeature)e.nextElement();
    			sb.append(rf!=null && rf.getName()!=null?rf.getName():"null").append(", ");
    		}
    		if (sb.length()>0) sb.delete(sb.length()-2, sb.length());
    		return sb.toString();
    }
    
    /** Gets departments as HTML string (separated with &lt;br&gt;), each as department abbreviation followed by its share in percent */
    public String getDeptsAsString() {
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<iDeptCodes.size();i++){
			// When Departments has no abbreviation for the code, the raw code is shown instead.
			String deptABBV = Departments.getABBV((String)iDeptCodes.elementAt(i));
			double deptShare = ((Double)iDeptShares.elementAt(i)).doubleValue();
			// Spaces in the name become &nbsp; and the share is cast to int, which truncates:
			// codes CS and MA with shares 50.0 and 33.7 give "CS&nbsp;(50%)<br>MA&nbsp;(33%)".
			// Needs iDeptShares to be at least as long as iDeptCodes.
			sb.append(i==0?"":"<br>").append(
			ToolBox.replace(deptABBV==null?(String)iDeptCodes.elementAt(i):deptABBV," ","&nbsp;"))
			.append("&nbsp;(").append((int)deptShare).append("%)");
		}
		return sb.toString();
    }
    
    /**
     * The result set must sit on a ROOM row. Id and version are copied first because both child
     * loaders use them. Null caches make the child loaders run their own queries for this one
     * room.
     */
    private static Room load(ResultSet rs, Hashtable featureCache, Hashtable deptCodeCache, Hashtable deptShareCache) throws SQLException, TTException {
    	Room r = new Room();
    	r.iId = rs.getString("ROOM_ID");
    	r.iBldgId = rs.getString("BLDG_ID");
    	r.iRoomNo = rs.getString("ROOM_NO");
    	r.iCapacity = rs.getLong("CAPACITY");
    	r.iRoomOrd = rs.getLong("ROOM_ORD");
    	r.iXCoordinate = rs.getLong("X_COORDINATE");
    	r.iYCoordinate = rs.getLong("Y_COORDINATE");
    	r.iVersion = rs.getLong("VERSION");
    	r.loadFeatures(featureCache);
    	r.loadDepartments(deptCodeCache, deptShareCache);
    	return r;
    }
    
    private void loadFeatures(Hashtable cache) throws SQLException, TTException {
    	// With no cache, the room's features are read by id and version, ordered by FEATURE_ID.
    	if (cache==null) {
			Statement s = Database.execute("select FEATURE_ID from "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE where ROOM_ID="+Database.prepParam(getId())+" and VERSION="+Database.prepParam(getVersion())+" order by FEATURE_ID");
			while (s.getResultSet().next()) {
				iFeatures.addElement(RoomFeatures.getRoomFeature(s.getResultSet().getString("FEATURE_ID")));
			}
			s.close();
    	} else {
	    	// A room with no feature rows for the version gets a new empty Vector.
	    	iFeatures = cache.containsKey(getId())?(Vector)cache.get(getId()):new Vector();
    	}
    }
    
    private void loadDepartments(Hashtable deptCodeCache, Hashtable deptShareCache) throws SQLException, TTException {
    	// If either hashtable is null, both codes and shares are queried, so the two Vectors are
    	// always filled together.
    	if (deptCodeCache==null || deptShareCache==null) {
			Statement s = Database.execute("select DEPT_CODE, PERCENT_SHARE from "+Config.get("SQL_SCHEMA")+".ROOM_DEPT where ROOM_ID="+Database.prepParam(getId())+" and VERSION="+Database.prepParam(getVersion()));
			while (s.getResultSet().next()) {
				iDeptCodes.addElement(s.getResultSet().getString("DEPT_CODE"));
				iDeptShares.addElement(new Double(s.getResultSet().getDouble("PERCENT_SHARE")));
			}
			s.close();
    	} else {
	    	iDeptCodes = deptCodeCache.containsKey(getId())?(Vector)deptCodeCache.get(getId()):new Vector();
	    	iDeptShares = deptShareCache.containsKey(getId())?(Vector)deptShareCache.get(getId()):new Vector();
    	}
    }

    /**
     * Groups every feature row of the version by ROOM_ID; ordering by FEATURE_ID keeps each room's
     * Vector in the same order the single-room query gives.
     */
    private static Hashtable loadFeaturesHash(long version) throws SQLException, TTException {
		Statement s = Database.execute("select ROOM_ID, FEATURE_ID from "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE where VERSION="+Database.prepParam(version)+" order by ROOM_ID, FEATURE_ID");
		Hashtable ret = new Hashtable();
		while (s.getResultSet().next()) {
			String id = s.getResultSet().getString("ROOM_ID");
			if (!ret.containsKey(id)) {
				ret.put(id, new Vector());
			}
			Vector features = (Vector)ret.get(id);
			features.addElement(RoomFeatures.getRoomFeature(s.getResultSet().getString("FEATURE_ID")));
		}
		s.close();
		return ret;
    }
    
    /**
     * Returns two hashtables, index 0 holding code Vectors and index 1 share Vectors, both keyed
     * by ROOM_ID. Each row appends to both, so the indices in a room's two Vectors stay matched.
     */
    private static Hashtable[] loadDepartmentsHash(long version) throws SQLException, TTException {
		Statement s = Database.execute("select ROOM_ID, DEPT_CODE, PERCENT_SHARE from "+Config.get("SQL_SCHEMA")+".ROOM_DEPT WHERE VERSION="+Database.prepParam(version)+" order by ROOM_ID");
		Hashtable deptCodeCache = new Hashtable();
		Hashtable deptShareCache = new Hashtable();
		Hashtable[] ret = new Hashtable[] {deptCodeCache, deptShareCache};
		while (s.getResultSet().next()) {
			String id = s.getResultSet().getString("ROOM_ID");
			if (!deptCodeCache.containsKey(id)) {
				deptCodeCache.put(id, new Vector());
			}
			if (!deptShareCache.containsKey(id)) {
				deptShareCache.put(id, new Vector());
			}
			Vector deptCodes = (Vector)deptCodeCache.get(id);
			Vector deptShares = (Vector)deptShareCache.get(id);
			deptCodes.addElement(s.getResultSet().getString("DEPT_CODE"));
			deptShares.addElement(new Double(s.getResultSet().getDouble("PERCENT_SHARE")));
		}
		s.close();
		return ret;
    }

    /** Loads room of the given id and the given version */
    public static Room load(String id, long version) throws SQLException, TTException {
		// Only the first matching row is used; with no row the method returns null.
		Statement s = Database.execute("select * from "+Config.get("SQL_SCHEMA")+".ROOM where ROOM_ID="+Database.prepParam(id)+" and VERSION="+Database.prepParam(version)+" order by ROOM_ID");
		Room b = null;
		if (s.getResultSet().next()) {
			// Null caches make this room query its feature and department rows directly.
			b = load(s.getResultSet(), null, null, null);
		}
		s.close();
		return b;
    }
    
    /** Loads all rooms of the given version */
    public static Vector loadAll(long version) throws SQLException, TTException {
		// All feature and department rows are read before the ROOM query, so the whole version
		// takes three queries instead of two extra per room.
		Hashtable cache = loadFeaturesHash(version);
		Hashtable[] deptCache = loadDepartmentsHash(version);
		// Rooms are returned smallest capacity first.
		Statement s = Database.execute("select * from "+Config.get("SQL_SCHEMA")+".ROOM where VERSION="+Database.prepParam(version)+" order by CAPACITY");
		Vector ret = new Vector();
		while (s.getResultSet().next()) {
			ret.addElement(load(s.getResultSet(), cache, deptCache[0], deptCache[1]));
		}
		s.close();
		return ret;
    }

    /** Loads all rooms of the given version and store them to a hashTable (with id as key) */
    public static Hashtable loadAllHash(long version) throws SQLException, TTException {
		Hashtable cache = loadFeaturesHash(version);
		Hashtable[] deptCache = loadDepartmentsHash(version);
		// No ordering is needed because rooms are keyed by id; a repeated id keeps the last row
		// read.
		Statement s = Database.execute("select * from "+Config.get("SQL_SCHEMA")+".ROOM where VERSION="+Database.prepParam(version));
		Hashtable ret = new Hashtable();
		while (s.getResultSet().next()) {
			Room r = load(s.getResultSet(), cache, deptCache[0], deptCache[1]);
			ret.put(r.getId(), r);
		}
		s.close();
		return ret;
    }
    
    /** Count all rooms of the given version */
    public static long count(long version) throws SQLException, TTException {
    		return Database.executeLong("select count(*) from "+Config.get("SQL_SCHEMA")+".ROOM where VERSION="+Database.prepParam(version));
    }

    /** Hash code of the room id.
    *@see Object#hashCode()
    */
    public int hashCode() {
		// A null id hashes like the string "null", which agrees with equals treating two rooms
		// with null ids as equal.
		return (getId()==null?"null":getId()).hashCode();
    }
    
	/** Implements Object.equals method. Two rooms are equal iff they have same getId() method result.
	*@see Object#equals(java.lang.Object)
	*/
	public boolean equals(Object o){
		if (o!=null && o instanceof Room) {
			String id = ((Room)o).getId();
			if (getId()==null) return id==null;
			return id!=null && getId().equals(id);
		}
		return false;
	}

    public static class RoomComparator implements Comparator {
    		private Hashtable iAllBuildings = null;
    		public RoomComparator(Hashtable allBuilidngs) {
    			iAllBuildings = allBuilidngs;
    		}
    		/** Compares two rooms by their building abbreviation, then by room number.*/
    		public int compare(Object o1, Object o2) {
    			// Returns 0, treating the pair as equal, for non-rooms, null room numbers,
    			// buildings missing from the table, or null building abbreviations.
    			if (o1==null || o2==null || !(o1 instanceof Room) || !(o2 instanceof Room)) return 0;
    			Room r1 = (Room)o1;
    			Room r2 = (Room)o2;
    			if (r1.getRoomNo()==null || r2.getRoomNo()==null) return 0;
    			Building b1 = (Building)iAllBuildings.get(r1.getBldgId());
    			Building b2 = (Building)iAllBuildings.get(r2.getBldgId());
    			if (b1==null || b2==null) return 0;
    			if (b1.getABBV()==null || b2.getABBV()==null) return 0;
    			// Building abbreviation decides first: building "EE" sorts before "MATH" whatever
    			// the room numbers. Within one building room numbers compare as strings, so "101"
    			// sorts before "99".
    			int ret = b1.getABBV().compareTo(b2.getABBV());
    			if (ret!=0) return ret;
    			return r1.getRoomNo().compareTo(r2.getRoomNo());
    		}
    }

    public static class RoomOrdComparator implements Comparator {
		private Hashtable iAllBuildings = null;
		public RoomOrdComparator(Hashtable allBuilidngs) {
			iAllBuildings = allBuilidngs;
		}
		/** Compares two rooms by their capacity, then by building abbreviation, then by room number.*/
		public int compare(Object o1, Object o2) {
			if (o1==null || o2==null || !(o1 instanceof Room) || !(o2 instanceof Room)) return 0;
			Room r1 = (Room)o1;
			Room r2 = (Room)o2;
			if (r1.getRoomNo()==null || r2.getRoomNo()==null) return 0;
			// The sign of the long difference is mapped to -1, 0 or 1 instead of being cast to
			// int. Capacities 30 and 120 give -90, then -1, so the smaller room comes first.
			long dif = r1.getCapacity()-r2.getCapacity();
			int ret = dif<0?-1:dif>0?1:0;
			if (ret!=0) return ret;
			Building b1 = (Building)iAllBuildings.get(r1.getBldgId());
			Building b2 = (Building)iAllBuildings.get(r2.getBldgId());
			if (b1==null || b2==null) return 0;
			if (b1.getABBV()==null || b2.getABBV()==null) return 0;
			ret = b1.getABBV().compareTo(b2.getABBV());
			if (ret!=0) return ret;
			return r1.getRoomNo().compareTo(r2.getRoomNo());
		}
    }

	/**
	 * @return Returns the iXCoordinate.
	 */
	public long getXCoordinate() {
		return iXCoordinate;
	}
	/**
	 * @return Returns the iYCoordinate.
	 */
	public long getYCoordinate() {
		return iYCoordinate;
	}
}
