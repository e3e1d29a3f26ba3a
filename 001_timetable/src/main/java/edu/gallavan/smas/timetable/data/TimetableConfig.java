/*
 * Keeps an in-memory copy of the CONFIG table's KEY/VALUE rows, filled when the class loads and
 * refreshed by reload. The getters read only this copy, while set writes to the table and then to
 * the copy. Typed getters parse the stored string, falling back to 0 or a given default when the
 * key is absent. Year and semester settings derive a schema name for the preceding term.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class TimetableConfig {

    private static Properties sProperties = new Properties();

    public static String CFG_YEAR = "YEAR";
    public static String CFG_SEMESTER = "SEMESTER";

    static {
        // A failed first load is only logged, leaving the map empty so every getter returns its
        // default until reload succeeds.
        try {
            reload();
        } catch (Exception e) {
            Debug.error(e);
        }
    }

    /**
     * Clears the copy before refilling it, so keys removed from the table disappear; if the query
     * itself fails, the old values stay, because clear runs only after execute returns.
     */
    public static void reload() throws SQLException, TTException {
        Statement s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA") + ".CONFIG");
        sProperties.clear();
        while (s.getResultSet().next()) {
            sProperties.setProperty(s.getResultSet().getString("KEY"), s
                    .getResultSet().getString("VALUE"));
        }
        s.close();
    }

    public static boolean containsKey(String key) {
        if (sProperties == null) {
            return false;
        } else {
            return sProperties.containsKey(key);
        }
    }

    public static String get(String key) {
        if (sProperties == null) {
            return null;
        } else {
            return sProperties.getProperty(key);
        }
    }

    /**
     * A missing key gives 0; a stored value that is not a whole number throws
     * NumberFormatException.
     */
    public static int getInt(String key) {
        if (sProperties == null) {
            return 0;
        } else {
            return Integer.parseInt(sProperties.getProperty(key, "0"));
        }
    }

    public static long getLong(String key) {
        if (sProperties == null) {
            return 0;
        } else {
            return Long.parseLong(sProperties.getProperty(key, "0"));
        }
    }

    public static double getDouble(String key) {
        if (sProperties == null) {
            return 0;
        } else {
            return Double.parseDouble(sProperties.getProperty(key, "0"));
        }
    }

    public static String get(String key, String defaultVal) {
        if (sProperties == null) {
            return defaultVal;
        } else {
            return sProperties.getProperty(key, defaultVal);
        }
    }

    /**
     * The default is turned into a string and parsed back, so it applies only when the key is
     * absent, not when the stored text is malformed.
     */
    public static int getInt(String key, int defaultVal) {
        if (sProperties == null) {
            return defaultVal;
        } else {
            return Integer.parseInt(sProperties.getProperty(key, String
                    .valueOf(defaultVal)));
        }
    }

    public static long getLong(String key, long defaultVal) {
        if (sProperties == null) {
            return defaultVal;
        } else {
            return Long.parseLong(sProperties.getProperty(key, String
                    .valueOf(defaultVal)));
        }
    }

    public static double getDouble(String key, double defaultVal) {
        if (sProperties == null) {
            return defaultVal;
        } else {
            return Double.parseDouble(sProperties.getProperty(key, String
                    .valueOf(defaultVal)));
        }
    }

    /**
     * Chooses update or insert by checking the in-memory copy, not the table, and updates the copy
     * with value.toString only after the database call; a failing call leaves the copy unchanged.
     * Synchronized so two set calls cannot interleave.
     */
    public static synchronized void set(String key, Object value)
            throws TTException {
        if (containsKey(key)) {
            Database.executeNoOutput("update " + Config.get("SQL_SCHEMA")
                    + ".CONFIG set " + "VALUE=" + Database.prepParam(value)
                    + " where KEY=" + Database.prepParam(key));
        } else {
            Database.executeNoOutput("insert into " + Config.get("SQL_SCHEMA")
                    + ".CONFIG (key, value) values (" + Database.prepParam(key)
                    + ", " + Database.prepParam(value) + ")");
        }
        sProperties.setProperty(key, value.toString());
    }

    /**
     * With nothing configured, year 2003 and semester FALL are used.
     */
    public static int getYear() {
        return getInt(CFG_YEAR, 2003);
    }

    public static String getSemester() {
        return get(CFG_SEMESTER, "FALL");
    }

    /**
     * Names the schema of the term before the current one: FALL 2003 gives tmtbl2003spr, and any
     * other semester in 2004 gives tmtbl2003fal. The semester check ignores case.
     */
    public static String previousSchema() {
        return "tmtbl"
                + (getSemester().equalsIgnoreCase("FALL") ? getYear()
                        : (getYear() - 1))
                + (getSemester().equalsIgnoreCase("FALL") ? "spr" : "fal");
    }    
}
