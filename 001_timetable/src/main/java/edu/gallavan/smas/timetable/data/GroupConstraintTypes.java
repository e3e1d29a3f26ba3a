/*
 * Keeps one shared list of class distribution requirement types, each an id, a short type code and
 * a description. GroupConstraint resolves its type through the lookups by id and by code. The list
 * is filled lazily: the first call to any accessor runs init, which reads the
 * CLASS_DISTRIBUTION_REQ_DEF table through load. If that read fails for any reason, a built-in
 * list of nineteen types is used instead. After either path the initialized flag is set, and later
 * calls reuse the list until load is called again.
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
 * 
 * Available types of group constraints. Reflects table
 * CLASS_DISTRIBUTION_REQ_DEF
 * 
 */
public class GroupConstraintTypes {
    /**
     * Shared by all callers and filled only by load or loadStatic; each of them clears it first,
     * so a reload replaces the list rather than appending to it.
     */
    private static Vector sGroupConstraintTypes = new Vector();
    /**
     * Set only once a fill completes and never reset, so once it is true the accessors stop
     * calling init, and refreshing the list needs an explicit load call.
     */
    private static boolean sInitialized = false;

    /**
     * Initialize static data.
     */
    public static void init() {
        // Exceptions are logged rather than thrown, so the accessors that call this always go on
        // to read the list.
        try {
            load();
        } catch (Exception e) {
            Debug.error(e);
        }
    }

    /**
     * Load static data.
     * 
     * @exception TTException
     */
    public static void loadStatic() throws TTException {
        // Clearing first drops any rows that a failed database load had added before it broke off.
        sGroupConstraintTypes.clear();
        // Each entry is an id, the code matched by getGroupConstraintType(String), and a
        // description; GroupConstraint resolves its REQ_ID column through these ids.
        sGroupConstraintTypes.addElement(new GroupConstraintType(1, "BTB",
                "back-to-back"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(2, "BTB_TIME",
                "back-to-back time"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(3, "SAME_TIME",
                "same time"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(4, "SAME_DAYS",
                "same days"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(5, "NHB(1)",
                "1 hr between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(6, "NHB(2)",
                "2 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(7, "NHB(3)",
                "3 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(8, "NHB(4)",
                "4 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(9, "NHB(5)",
                "5 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(10, "NHB(6)",
                "6 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(11, "NHB(7)",
                "7 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(12, "NHB(8)",
                "8 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(13,
                "DIFF_TIME", "different time"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(14,
                "NHB(1.5)", "1.5 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(15,
                "NHB(4.5)", "4.5 hrs between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(16,
                "SAME_START", "same start time"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(17,
                "SAME_ROOM", "same room"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(18,
                "NHB_GTE(1)", "greater than or equal to 1 hour between"));
        sGroupConstraintTypes.addElement(new GroupConstraintType(19,
                "NHB_LT(6)", "less than 6 hours between"));
        sInitialized = true;
    }

    /**
     * Load all available group constraints from CLASS_DISTRIBUTION_REQ_DEF
     * table.
     * 
     * @exception SQLException, TTException
     */
    public static void load() throws TTException, SQLException {
        // Any failure, whether in the query or while reading a row, is caught here and replaced by
        // the built-in list, so the list ends up filled either from the table or from loadStatic.
        try {
            Statement s = Database.execute("select * from "
                    + Config.get("SQL_SCHEMA") + ".CLASS_DISTRIBUTION_REQ_DEF");
            sGroupConstraintTypes.clear();
            // Rows are appended in result set order, which is the order that elements and
            // elementAt expose; the query sets no ordering.
            while (s.getResultSet().next()) {
                sGroupConstraintTypes.addElement(new GroupConstraintType(s
                        .getResultSet().getInt("REQ_ID"), s.getResultSet()
                        .getString("TYPE"), s.getResultSet().getString(
                        "DESCRIPTION")));
            }
            s.close();
            // Set only after every row was read; if a read breaks off, loadStatic sets the flag
            // instead.
            sInitialized = true;
        } catch (Exception e) {
            Debug.error(e);
            Debug.log("Loading static content.");
            loadStatic();
        }
    }

    /**
     * Get enumeration of all available types.
     */
    public static Enumeration elements() {
        // The first read through any accessor triggers the load, so callers need no separate init
        // call before use.
        if (!sInitialized) {
            init();
        }
        return (sGroupConstraintTypes.elements());
    }

    /**
     * Get number of available types.
     */
    public static int size() {
        if (!sInitialized) {
            init();
        }
        return (sGroupConstraintTypes.size());
    }

    /**
     * Get group constraint type at given position.
     * 
     * @param i
     *            position of the group constraint type
     */
    public static GroupConstraintType elementAt(int i) {
        if (!sInitialized) {
            init();
        }
        // Positions follow the load order, not the ids; an index outside 0 to size()-1 makes
        // Vector throw ArrayIndexOutOfBoundsException.
        return ((GroupConstraintType) sGroupConstraintTypes.elementAt(i));
    }

    /**
     * Get group constraint type for given id.
     * 
     * @param id
     *            group constraint type id
     */
    public static GroupConstraintType getGroupConstraintType(int id) {
        if (!sInitialized) {
            init();
        }
        // A linear scan returns the first entry with this id, or null when none matches, for
        // example id 20 against the built-in list.
        for (Enumeration e = sGroupConstraintTypes.elements(); e
                .hasMoreElements();) {
            GroupConstraintType gc = (GroupConstraintType) e.nextElement();
            if (gc.getId() == id) {
                return (gc);
            }
        }
        return (null);
    }

    /**
     * Get group constraint type for given string representation.
     * 
     * @param type
     *            group constraint type
     */
    public static GroupConstraintType getGroupConstraintType(String type) {
        if (!sInitialized) {
            init();
        }
        for (Enumeration e = sGroupConstraintTypes.elements(); e
                .hasMoreElements();) {
            GroupConstraintType gc = (GroupConstraintType) e.nextElement();
            // The match ignores case, so "same_time" finds id 3 in the built-in list; a null
            // argument matches nothing and the method returns null.
            if (gc.getType().equalsIgnoreCase(type)) {
                return (gc);
            }
        }
        return (null);
    }

    /**
     * Class constraint implementation.
     * 
     * @see GroupConstraintTypes
     */
    public static class GroupConstraintType implements Comparable {
        int iId;
        String iType;
        String iDescription;

        /**
         * Basic constructor. initializes all data
         */
        private GroupConstraintType(int id, String type, String desc) {
            iId = id;
            iType = type;
            iDescription = desc;
        }

        /**
         * Get constraint type id.
         */
        public int getId() {
            return (iId);
        }

        /**
         * Get constraint type.
         */
        public String getType() {
            return (iType);
        }

        /**
         * Get description.
         */
        public String getDescription() {
            return (iDescription);
        }

        /**
         * Overridden "equals" method
         */
        public boolean equals(Object o) {
            if (o == null || !(o instanceof GroupConstraintType)) {
                return (false);
            }
            // Identity is the id alone, so two entries with the same id but a different code or
            // description are equal.
            return ((getId() == ((GroupConstraintType) o).getId()));
        }

        /**
         * Overridden "compareTo" method
         */
        public int compareTo(Object o) {
            if (o == null || !(o instanceof GroupConstraintType)) {
                return (0);
            }
            GroupConstraintType g = (GroupConstraintType) o;
            // Orders by ascending id; for example, 3 against 16 gives -13. A null or non-type
            // argument counts as equal.
            return (getId() - g.getId());
        }
    }

}
