/*
 * Loads the roles table once into a static map from role reference to trimmed abbreviation, and
 * nonAdminRoles returns a copy of that map without the administrator role.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

public class Role {

    /**
     * Null means not loaded yet or the last load failed, so the next allRoles call tries again.
     */
    private static Hashtable sRoles = null;

    public static Hashtable allRoles() throws TTException, SQLException {
        if (sRoles == null) {
            load();
        }
        return sRoles;
    }
    public static Hashtable nonAdminRoles() throws TTException, SQLException {
        // Works on a copy so that removing the administrator entry leaves the shared map intact.
        Hashtable ht = new Hashtable(allRoles());
        //remove admin role from returned roles table.
        Enumeration e = ht.keys();
        while (e.hasMoreElements()) {
            String s = (String) e.nextElement();
            if (s.equals(Constants.ADMINISTRATOR_ROLE)) {
                ht.remove(s);
                // Keys are unique, so there is at most one match; stopping here also ends the
                // enumeration right after the table was modified.
                break;
            }
        }
        return ht;
    }

    private static void load() throws TTException, SQLException {
        try {
            sRoles = new Hashtable();
            Statement s = Database.execute("select reference, abbv from " + Config.get("SQL_SCHEMA") + ".roles order by reference");
            while (s.getResultSet().next()) {
                sRoles.put(s.getResultSet().getString("reference"), s.getResultSet().getString("abbv").trim());
            }
            s.close();
        } catch (Exception e) {
            Debug.error(e);
            // Reset so that a partly filled map is never returned.
            sRoles = null;
            throw new TTException(e);
        }
    }
}
