/*
 * Keeps one shared list of room feature definitions read from ROOM_FEATURE_DEF for a version. The
 * static initializer loads version 1 when the class is first used; any error is only passed to
 * Debug.error and leaves the list as it was. Each later call to load clears and refills the same
 * list, so every caller, Room included, sees the new definitions through getRoomFeature and the
 * other static accessors.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Room features.
 *
 */
public class RoomFeatures {

	private static Vector sRoomFeatures = new Vector();
	static {
		try {
			load(1L);
		} catch (Exception e) {
			Debug.error(e);
		}
	}
	public static void load(long version) throws TTException, SQLException {
		Statement s = Database.execute("select * from "+Config.get("SQL_SCHEMA")+".ROOM_FEATURE_DEF where VERSION="+Database.prepParam(version));
		// The list is cleared only after the query has run, so a failing query leaves the previous
		// definitions in place.
		sRoomFeatures.clear();
		while (s.getResultSet().next()) {
			sRoomFeatures.addElement(new RoomFeature(
					s.getResultSet().getString("FEATURE_ID"),
					s.getResultSet().getString("NAME"),
					s.getResultSet().getLong("VERSION"),
					s.getResultSet().getString("ABBV")));
		}
		s.close();
	}
	
	public static Enumeration elements(){return sRoomFeatures.elements();}
	public static int size(){return sRoomFeatures.size();}
	public static RoomFeature elementAt(int i){return (RoomFeature)sRoomFeatures.elementAt(i);}
	public int indexOf(RoomFeature feature) {return sRoomFeatures.indexOf(feature);}
	
	/**
	 * Linear scan by id; returns null when no definition matches, which Room then stores as a null
	 * feature.
	 */
	public static RoomFeature getRoomFeature(String id) {
		for (Enumeration e=elements();e.hasMoreElements();) {
			RoomFeature r = (RoomFeature)e.nextElement();
			if (r.getId().equals(id)) return r;
		}
		return null;		
	}
	
	public static class RoomFeature {
		private String iId, iName, iABBV;
		private long iVersion;
		private RoomFeature(String id, String name, long version, String abbv) {
			iId = id; iName = name; iVersion = version; iABBV = abbv;
		}
		public String getId() { return iId;}
		public long getVersion() { return iVersion;}
		public String getName() { return iName;}
		public String getABBV() { return iABBV;}
		/** Implements Object.equals method. Two features are equal iff they have the same getId() method result.*/
		public boolean equals(Object o) {
			// Features are equal by id alone, so name, version and abbreviation are not compared.
			if (o!=null && o instanceof RoomFeature) return getId().equals(((RoomFeature)o).getId());
			return false;
		}
	    public int hashCode() {return (iId==null?"null":iId).hashCode();}
	    public String toString() { return "Feature{id="+getId()+", name="+getName()+"}";}
	}
	
	
}
