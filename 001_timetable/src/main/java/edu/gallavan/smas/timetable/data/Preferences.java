/*
 * Keeps a single static list of preference levels, shared across the process and filled lazily on
 * first access from the PREFERENCE table. If that read fails, a built-in list of seven levels is
 * used. Levels can be fetched by position, by numeric id or by their prolog code, and
 * Preference.combine merges two levels into one.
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

public class Preferences {

	private static Vector sPreferences = new Vector();
	/**
	 * Set only after a complete list has been built, either from the database or from the built-in
	 * levels.
	 */
	private static boolean sInitialized = false;

	/**
	 * load already falls back to loadStatic on errors, so only a failure from loadStatic itself is
	 * logged here and leaves the class uninitialized.
	 */
	public static void init(){
		try {
			load();
		} catch (Exception e){
			Debug.error(e);
		}
	}
	/**
	 * Built-in levels with ids 1 to 7; numeric codes run from -2 to 2, where lower means more
	 * preferred, between "R" and "P".
	 */
	public static void loadStatic() throws TTException{
		sPreferences.clear();
		sPreferences.addElement(new Preference(1, "R", "Required"));
		sPreferences.addElement(new Preference(2, "-2", "Strongly Preferred"));
		sPreferences.addElement(new Preference(3, "-1", "Preferred"));
		sPreferences.addElement(new Preference(4, "0", "Neutral"));
		sPreferences.addElement(new Preference(5, "1", "Discouraged"));
		sPreferences.addElement(new Preference(6, "2", "Strongly Discouraged"));
		sPreferences.addElement(new Preference(7, "P", "Prohibited"));
		sInitialized = true;
	}
	public static void load() throws TTException, SQLException {
		try {

			Statement s = Database.execute("select * from " + Config.get("SQL_SCHEMA")	+ ".PREFERENCE");
			// Cleared first, so a failure during reading discards the partial list before
			// loadStatic refills it.
			sPreferences.clear();
			while (s.getResultSet().next()) {
				sPreferences.addElement(new Preference(s.getResultSet().getInt("PREF_ID"), s.getResultSet().getString("PREF_PROLOG"), s.getResultSet().getString("PREF_NAME")));
			}
			s.close();
			sInitialized = true;
		} catch (Exception e){
			Debug.error(e);
			Debug.log("Loading static content.");
			loadStatic();
		}
	}
	public static Enumeration elements() {
		if (!sInitialized) {
			init();
		}
		return sPreferences.elements();
	}
	public static int size() {
		if (!sInitialized) {
			init();
		}
		return sPreferences.size();
	}
	public static Preference elementAt(int i) {
		if (!sInitialized) {
			init();
		}
		return (Preference) sPreferences.elementAt(i);
	}
	public static Preference getPreference(int id) {
		if (!sInitialized) {
			init();
		}
		Enumeration e = sPreferences.elements();
		while (e.hasMoreElements()) {
			Preference p = (Preference) e.nextElement();
			if (p.getId() == id) {
				return p;
			}
		}
		return null;
	}
	/**
	 * Case-insensitive and returns the first match, or null when no level has that code.
	 */
	public static Preference getPreference(String prologId) {
		if (!sInitialized) {
			init();
		}
		Enumeration e = sPreferences.elements();
		while (e.hasMoreElements()) {
			Preference p = (Preference) e.nextElement();
			if (p.getProlog().equalsIgnoreCase(prologId)) {
				return p;
			}
		}
		return null;
	}

	public static class Preference {
		private int iId;
		private String iProlog;
		private String iName;

		private Preference(int id, String prolog, String name) {
			iId = id;
			iProlog = prolog;
			iName = name;
		}
		public int getId() {
			return iId;
		}
		public String getProlog() {
			return iProlog;
		}
		public String getName() {
			return iName;
		}
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof Preference)) {
				return false;
			}
			// Equality by id only, matching hashCode, which returns the id.
			return getId() == ((Preference) o).getId();
		}
		@Override
		public int hashCode() {
			return iId;
		}
		public String toString() {
			return "Preference{id=" + iId + ",prolog=" + iProlog + ",name=" + iName + "}";
		}
		/**
		 * Rules in order: equal codes keep this; "P" wins over anything; "R" yields the other
		 * level; otherwise the larger number wins, so "-1" with "2" gives "2". The result comes
		 * from the shared list, so it is null if that code is not loaded; a code that is not "R",
		 * "P" or an integer makes Integer.parseInt throw NumberFormatException.
		 */
		public Preference combine(Preference another) {
			//If they are the same then the result is the same
			if (this.getProlog().equals(another.getProlog())) {
				return this;
			}

			//If one of them is P then the result is P
			if (this.getProlog().equals("P") || another.getProlog().equals("P")) {
				return Preferences.getPreference("P");
			}

			//If one of them is required, return the other one
			if (this.getProlog().equals("R")) {
				return another;
			} else if (another.getProlog().equals("R")) {
				return this;
			}

			//Both preferences are numeric now, take the less preferred (larger) one
			return Preferences.getPreference(String.valueOf(Math.max(Integer.parseInt(this.getProlog()), Integer.parseInt(another.getProlog()))));

		}
	}
}
