/*
 * Caches the instructional types from the ITYPE_DESC table in static lookups keyed by itype. These
 * map each itype to its abbreviation and to its long description, and a list records which itypes
 * are basic. The class fills them once when it is first used, and they can be rebuilt by calling
 * load again. GroupConstraint's class groups print the abbreviation through getDescription.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * Instructional types from ITYPE_DESC table.
 * 
 */
public class ITypes {
    private static Hashtable sITypes = null;
    private static Hashtable sITypesDesc = null;
    private static Vector sBasicITypes = null;

    static {
        try {
            load();
        } catch (Exception e) {
            Debug.error(e);
        }
    }

    /**
     * Load available itypes.
     * 
     * @exception TTException, SQLException
     */
    public static void load() throws TTException, SQLException {
        Statement s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA") + ".ITYPE_DESC");
        // New tables replace the old ones on every call, so a reload drops any itype no longer
        // present in the table.
        sITypes = new Hashtable();
        sITypesDesc = new Hashtable();
        sBasicITypes = new Vector();
        sITypes.clear();
        sITypesDesc.clear();
        sBasicITypes.clear();
        while (s.getResultSet().next()) {
            sITypes.put(s.getResultSet().getString("ITYPE"), s.getResultSet()
                    .getString("ABBV"));
            sITypesDesc.put(s.getResultSet().getString("ITYPE"), s
                    .getResultSet().getString("DESCRIPTION"));
            // Any nonzero BASIC value marks the itype as basic.
            if (s.getResultSet().getInt("BASIC") != 0) {
                sBasicITypes.addElement(s.getResultSet().getString("ITYPE"));
            }
        }
        s.close();
    }

    /**
     * Get available itypes.
     */
    public static Enumeration getITypes() {
        // A Hashtable gives its keys in no specified order.
        return (sITypes.keys());
    }

    /**
     * Get basics itypes.
     */
    public static Enumeration getBasicITypes() {
        return (sBasicITypes.elements());
    }

    /**
     * Get long description of the itype.
     */
    public static String getLongDescription(String itype) {
        // Returns the DESCRIPTION column, or null for a null or unknown itype.
        return (itype == null ? null : sITypesDesc.containsKey(itype) ? (String) sITypesDesc
                .get(itype)
                : null);
    }

    /**
     * Get itype's abbreviation.
     */
    public static String getDescription(String itype) {
        // Returns the ABBV abbreviation, not the DESCRIPTION text, and returns null for a null or
        // unknown itype.
        return (itype == null ? null : sITypes.containsKey(itype) ? (String) sITypes
                .get(itype)
                : null);
    }

    /**
     * See if the itype is basic.
     */
    public static boolean isBasic(String itype) {
        return (sBasicITypes.indexOf(itype) >= 0);
    }

    /**
     * Get number of available itypes.
     */
    public static int size() {
        return (sITypes.size());
    }
}
