package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;
import edu.gallavan.smas.timetable.util.ToolBox;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * This class represent a class distribution requirement.
 * 
 */
public class GroupConstraint {
    /**
     * A negative id marks a constraint that is not stored yet. save() takes a new id from the
     * sequence while it is negative, and canDelete() returns false until then.
     */
    private long iGroupId = -1;
    private GroupConstraintTypes.GroupConstraintType iConstraint = null;
    private String iOwnerRole;
    private Preferences.Preference iPreference = null;
    private long iVersion;
    /**
     * Holds ClassGroup objects, not Class objects. getClasses() expands each group into the
     * classes it matches.
     */
    private Vector iClasses = new Vector();

    /**
     * Get id of the requirement.
     */
    public long getGroupId() {
        return (iGroupId);
    }

    /**
     * Set id of the requirement.
     */
    public void setGroupId(long groupId) {
        iGroupId = groupId;
    }

    /**
     * Return constraint type.
     * 
     * @see edu.gallavan.smas.timetable.data.GroupConstraintTypes
     */
    public GroupConstraintTypes.GroupConstraintType getConstraintType() {
        return (iConstraint);
    }

    /**
     * Set constraint type.
     * 
     * @see edu.gallavan.smas.timetable.data.GroupConstraintTypes
     */
    public void setConstraintType(GroupConstraintTypes.GroupConstraintType type) {
        iConstraint = type;
    }

    /**
     * Set constraint type.
     * 
     * @param id
     *            type id
     */
    public void setConstraintType(int id) {
        iConstraint = GroupConstraintTypes.getGroupConstraintType(id);
    }

    /**
     * Set constraint type.
     * 
     * @param type
     *            type string representation
     */
    public void setConstraintType(String type) {
        iConstraint = GroupConstraintTypes.getGroupConstraintType(type);
    }

    /**
     * Return owner role.
     * 
     * @see edu.gallavan.smas.timetable.util.Constants
     */
    public String getOwnerRole() {
        return (iOwnerRole);
    }

    /**
     * Set owner role.
     * 
     * @param ownerRole
     *            owner role id
     * @see edu.gallavan.smas.timetable.util.Constants
     */
    public void setOwnerRole(String ownerRole) {
        iOwnerRole = ownerRole;
    }

    /**
     * Set owner role.
     * 
     * @param owner
     *            preference owner
     * @see edu.gallavan.smas.timetable.util.Constants
     */
    public void setOwnerRole(User owner) throws TTException, SQLException {
        iOwnerRole = owner.getCurrentRole();
    }

    /**
     * Set preference of the requirement
     */
    public void setPreference(Preferences.Preference preference) {
        iPreference = preference;
    }

    /**
     * Get preference of the requirement
     */
    public Preferences.Preference getPreference() {
        return (iPreference);
    }

    /**
     * Get timetable version id.
     */
    public long getVersion() {
        return (iVersion);
    }

    /**
     * Set timetable version id.
     */
    public void setVersion(long version) {
        iVersion = version;
    }

    /**
     * Get a list of classes grouped by the requirement.
     * 
     * @see edu.gallavan.smas.timetable.data.Class
     * @throws TTException, SQLException
     */
    public Vector getClasses() throws SQLException, TTException {
        // Each non-null group runs its own CLASS query. A class matched by several groups is added
        // once, as tested by indexOf. Order follows the group order and then the query order.
        Vector ret = new Vector();
        for (Enumeration e1 = iClasses.elements(); e1.hasMoreElements();) {
            ClassGroup gr = (ClassGroup) e1.nextElement();
            if (gr != null) {
                for (Enumeration e2 = gr.getClasses().elements(); e2
                        .hasMoreElements();) {
                    Class c = (Class) e2.nextElement();
                    if (ret.indexOf(c) < 0) {
                        ret.addElement(c);
                    }
                }
            }
        }
        return (ret);
    }

    /**
     * Get groups of classes as a list of ClassGroup objects.
     * 
     * @see #ClassGroup
     */
    public Vector getClassGroups() {
        // Returns the live vector. Groups a caller adds or removes here are what save() writes and
        // what mayEdit() checks.
        return (iClasses);
    }

    /**
     * Group of classes represented as a string.
     */
    public String getClassGroupsAsString(String delim) {
        StringBuffer ret = new StringBuffer();
        // The delimiter goes only between groups, so an empty vector yields "" and a single group
        // gets no delimiter.
        for (Enumeration e = ToolBox.sortEnumeration(iClasses.elements()); e
                .hasMoreElements();) {
            ret.append(e.nextElement());
            if (e.hasMoreElements()) {
                ret.append(delim);
            }
        }
        return (ret.toString());
    }

    /**
     * Group of classes represented as a string.
     */
    public String getClassGroupsAsString() {
        // The default delimiter is an HTML line break, matching the &nbsp; separators in
        // ClassGroup.toString().
        return (getClassGroupsAsString("<br>"));
    }

    /**
     * Convert Class object to ClassGroup.
     * 
     * @see edu.gallavan.smas.timetable.data.Class
     */
    public ClassGroup class2group(Class c) {
        // The section is kept, so the resulting group matches just that one section of the class.
        return (new ClassGroup(c.getSubject(), c.getCourseNumber(), c
                .getIType(), c.getSection()));
    }

    /**
     * Creates a group constraint from the current row of the result set.
     */
    private static GroupConstraint load(ResultSet rs) throws SQLException,
            TTException {
        // Reads the row the cursor is already on and does not advance it. The owner role is read
        // by position 5, so it depends on the column order of CLASS_DISTRIBUTION_REQ under "select
        // *".
        GroupConstraint gc = new GroupConstraint();
        gc.setGroupId(rs.getLong("GROUP_ID"));
        gc.setPreference(Preferences.getPreference(rs.getInt("PREF_ID")));
        gc.setConstraintType(rs.getInt("REQ_ID"));
        gc.setOwnerRole(rs.getString(5));
        gc.setVersion(rs.getLong("VERSION"));
        // Must come after setGroupId and setVersion, because the group query filters on both
        // values.
        gc.loadGroupClasses();
        return (gc);
    }

    /**
     * Loads all ClassGroups of the group constraint.
     * 
     * @throws SQLException, TTException
     */
    private void loadGroupClasses() throws SQLException, TTException {
        // Cleared first so that loading again replaces the groups instead of appending duplicates.
        iClasses.clear();
        Statement s = Database
                .execute("select * from "
                        + Config.get("SQL_SCHEMA")
                        + ".CLASS_DISTRIBUTION_GROUP where GROUP_ID="
                        + Database.prepParam(getGroupId()) + " and VERSION="
                        + Database.prepParam(getVersion()));
        while (s.getResultSet().next()) {
            ResultSet rs = s.getResultSet();
            String subject = rs.getString("SUBJECT");
            String courseNbr = rs.getString("COURSE_NBR");
            String itype = rs.getString("ITYPE");
            int section = rs.getInt("SECTION");
            iClasses.addElement(new ClassGroup(subject, courseNbr, itype,
                    section));
        }
        s.close();
    }

    /**
     * Group constraint loader.
     * 
     * @throws SQLException, TTException
     */
    public static GroupConstraint load(long id, long version)
            throws SQLException, TTException {
        // Returns null when no row matches the id and version. If several rows match, the first
        // one is used.
        Statement s = Database
                .execute("select * from "
                        + Config.get("SQL_SCHEMA")
                        + ".CLASS_DISTRIBUTION_REQ where GROUP_ID="
                        + Database.prepParam(id) + " and VERSION="
                        + Database.prepParam(version));
        GroupConstraint gc = null;
        if (s.getResultSet().next()) {
            gc = load(s.getResultSet());
        }
        s.close();
        return (gc);
    }

    /**
     * Load all group constraints for given version.
     * 
     * @exception SQLException, TTException
     */
    public static Vector loadAll(long version) throws SQLException, TTException {
        // Every constraint row triggers a further query for its class groups, so the cost grows
        // with the number of constraints.
        Statement s = Database.execute("select * from "
                + Config.get("SQL_SCHEMA")
                + ".CLASS_DISTRIBUTION_REQ where VERSION="
                + Database.prepParam(version));
        Vector ret = new Vector();
        while (s.getResultSet().next()) {
            ret.addElement(load(s.getResultSet()));
        }
        s.close();
        return (ret);
    }

    /**
     * Save current constraint in the database. If the constraint id is
     * negative, generate new one.
     */
    public void save() throws SQLException, TTException {
        // Marks the timetable version as changed before any statement below runs.
        TimetableVersion.dirty(getVersion());
        // The new id is stored on the object before the inserts, so the requirement row and every
        // group row carry the same GROUP_ID.
        if (getGroupId() < 0) {
            setGroupId(Database.executeLong("select " + Config.get("SQL_SCHEMA")
                    + ".SEQ_CLASS_DISTRIBUTION_REQ.nextval from DUAL"));
            // The constraint type and the preference must be set. A null for either throws
            // NullPointerException when its id is read.
            Database
                    .executeNoOutput("insert into "
                            + Config.get("SQL_SCHEMA")
                            + ".CLASS_DISTRIBUTION_REQ (group_id,req_id,owner_role,pref_id,version) values ("
                            + Database.prepParam(getGroupId()) + ", "
                            + Database.prepParam(getConstraintType().getId())
                            + ", " + Database.prepParam(getOwnerRole()) + ", "
                            + Database.prepParam(getPreference().getId())
                            + ", " + Database.prepParam(getVersion()) + ")");
            for (Enumeration e = getClassGroups().elements(); e
                    .hasMoreElements();) {
                ClassGroup gc = (ClassGroup) e.nextElement();
                Database
                        .executeNoOutput("insert into "
                                + Config.get("SQL_SCHEMA")
                                + ".CLASS_DISTRIBUTION_GROUP (group_id,subject,course_nbr,itype,section,version) values ("
                                + Database.prepParam(getGroupId()) + ", "
                                + Database.prepParam(gc.getSubject()) + ", "
                                + Database.prepParam(gc.getCourseNumber())
                                + ", " + Database.prepParam(gc.getIType())
                                + ", " + Database.prepParam(gc.getSection())
                                + ", " + Database.prepParam(getVersion()) + ")");

            }
        } else {
            // VERSION is written back with the value it is matched on, so this update never moves
            // a constraint to another version.
            Database.executeNoOutput("update " + Config.get("SQL_SCHEMA")
                    + ".CLASS_DISTRIBUTION_REQ set " + "REQ_ID="
                    + Database.prepParam(getConstraintType().getId()) + ", "
                    + "OWNER_ROLE=" + Database.prepParam(getOwnerRole()) + ", "
                    + "PREF_ID=" + Database.prepParam(getPreference().getId())
                    + ", " + "VERSION=" + Database.prepParam(getVersion())
                    + " where GROUP_ID=" + Database.prepParam(getGroupId())
                    + " AND VERSION=" + Database.prepParam(getVersion()));
            // Group rows are replaced wholesale rather than merged. Afterwards the table mirrors
            // getClassGroups() exactly, and an empty vector leaves no group rows.
            Database.executeNoOutput("delete from " + Config.get("SQL_SCHEMA")
                    + ".CLASS_DISTRIBUTION_GROUP where GROUP_ID="
                    + Database.prepParam(getGroupId()) + " and VERSION="
                    + Database.prepParam(getVersion()));
            for (Enumeration e = getClassGroups().elements(); e
                    .hasMoreElements();) {
                ClassGroup gc = (ClassGroup) e.nextElement();
                Database
                        .executeNoOutput("insert into "
                                + Config.get("SQL_SCHEMA")
                                + ".CLASS_DISTRIBUTION_GROUP (group_id,subject,course_nbr,itype,section,version) values ("
                                + Database.prepParam(getGroupId()) + ", "
                                + Database.prepParam(gc.getSubject()) + ", "
                                + Database.prepParam(gc.getCourseNumber())
                                + ", " + Database.prepParam(gc.getIType())
                                + ", " + Database.prepParam(gc.getSection())
                                + ", " + Database.prepParam(getVersion()) + ")");

            }
        }
    }

    /**
     * Delete given constraint.
     * 
     * @param id
     *            constraint id
     */
    public static void delete(long id, long version) throws SQLException,
            TTException {
        // This method marks the version dirty and deletes the CLASS_DISTRIBUTION_REQ row. It
        // issues no statement against CLASS_DISTRIBUTION_GROUP.
        TimetableVersion.dirty(version);
        Database
                .executeNoOutput("delete from "
                        + Config.get("SQL_SCHEMA")
                        + ".CLASS_DISTRIBUTION_REQ where GROUP_ID="
                        + Database.prepParam(id) + " and VERSION="
                        + Database.prepParam(version));
    }

    /**
     * Obtain number of constraints for given version
     * 
     * @exception SQLException, TTException
     */
    public static long count(long version) throws SQLException, TTException {
        return (Database.executeLong("select count(*) from "
                + Config.get("SQL_SCHEMA")
                + ".CLASS_DISTRIBUTION_REQ where VERSION="
                + Database.prepParam(version)));
    }

    /**
     * If the constraint may be deleted.
     */
    public boolean canDelete() {
        // True once the constraint has a stored id, that is zero or greater.
        return (getGroupId() >= 0);
    }

    /**
     * Creates the group class.
     */

    public ClassGroup createClassGroup(String subject, String courseNbr,
            String itype, int section) {
        return new ClassGroup(subject, courseNbr, itype, section);
    }

    /**
     * Part of class distribution requirements. This represent a group of
     * classes.
     */
    public class ClassGroup implements Comparable {
        /**
         * This is an inner, non-static class, and getClasses() reads the enclosing constraint's
         * iVersion. Groups therefore belong to one constraint and are built through an instance,
         * for example createClassGroup or class2group.
         */
        private String iSubject;
        private String iCourseNbr;
        private String iIType;
        private int iSection;

        /**
         * Constructor. Requires subject and course number.
         */
        public ClassGroup(String subject, String courseNbr) {
            // A null itype and section -1 mean "any". getClasses() and toString() leave those
            // parts out, so ("CS", "180") matches every CS 180 class in the version.
            iSubject = subject;
            iCourseNbr = courseNbr;
            iIType = null;
            iSection = -1;
        }

        /**
         * Constructor. Requires subject, course number and instructional type.
         * 
         * @see edu.gallavan.smas.timetable.data.ITypes
         */
        public ClassGroup(String subject, String courseNbr, String itype) {
            iSubject = subject;
            iCourseNbr = courseNbr;
            iIType = itype;
            iSection = -1;
        }

        /**
         * Constructor. Requires subject, course number, instructional type and
         * section.
         * 
         * @see edu.gallavan.smas.timetable.data.ITypes
         */
        public ClassGroup(String subject, String courseNbr, String itype,
                int section) {
            iSubject = subject;
            iCourseNbr = courseNbr;
            iIType = itype;
            iSection = section;
        }

        /**
         * Constructor. Requires subject, course number, and section.
         */
        public ClassGroup(String subject, String courseNbr, int section) {
            // iIType stays null, so this group matches the given section under any instructional
            // type.
            iSubject = subject;
            iCourseNbr = courseNbr;
            iSection = section;
        }

        /**
         * Get subject of the ClassGroup.
         */
        public String getSubject() {
            return (iSubject);
        }

        /**
         * Set subject of the ClassGroup.
         */
        public void setSubject(String subject) {
            iSubject = subject;
        }

        /**
         * Get instructional type of the ClassGroup.
         * 
         * @see edu.gallavan.smas.timetable.data.ITypes
         */
        public String getIType() {
            return (iIType);
        }

        /**
         * Set instructional type of the ClassGroup.
         * 
         * @see edu.gallavan.smas.timetable.data.ITypes
         */
        public void setIType(String itype) {
            iIType = itype;
        }

        /**
         * Get course number of the ClassGroup.
         */
        public String getCourseNumber() {
            return (iCourseNbr);
        }

        /**
         * Set course number of the ClassGroup.
         */
        public void setCourseNumber(String number) {
            iCourseNbr = number;
        }

        /**
         * Get section of the ClassGroup.
         */
        public int getSection() {
            return (iSection);
        }

        /**
         * Set section of the ClassGroup.
         */
        public void setSection(int section) {
            iSection = section;
        }

        /**
         * Get all classes inside of the ClassGroup.
         * 
         * @see edu.gallavan.smas.timetable.data.Class
         * @exception SQLException, TTException
         */
        public Vector getClasses() throws SQLException, TTException {
            // The ITYPE and SECTION filters are appended only when itype is non-null and section
            // is 0 or more. Otherwise the query narrows by subject and course number alone.
            Statement s = Database.execute("select * from "
                    + Config.get("SQL_SCHEMA") + ".CLASS where VERSION="
                    + Database.prepParam(GroupConstraint.this.iVersion)
                    + " and SUBJECT=" + Database.prepParam(iSubject)
                    + " and COURSE_NBR=" + Database.prepParam(iCourseNbr)
                    + (iIType == null ? "" : " and ITYPE="
                            + Database.prepParam(iIType))
                    + (iSection < 0 ? "" : " and SECTION="
                            + Database.prepParam(iSection)));
            Vector ret = new Vector();
            while (s.getResultSet().next()) {
                ret.addElement(Class.load(s.getResultSet()));
            }
            s.close();
            return (ret);
        }

        /**
         * String representation of the ClassGroup.
         */
        public String toString() {
            // The itype is shown by its abbreviation from ITypes. With abbreviation "LEC" and
            // section 2 the result is "CS&nbsp;180&nbsp;LEC&nbsp;2". An itype missing from ITypes
            // prints as "null".
            return ((getSubject()) + "&nbsp;" + getCourseNumber()
                    + (getIType() == null ? "" : "&nbsp;"
                            + ITypes.getDescription(getIType()))
                    + (getSection() < 0 ? "" : "&nbsp;" + getSection()));
        }

        /**
         * Compares two ClassGroups
         */
        public int compareTo(Object o) {
            // A null or foreign object makes this group sort first. The subject and course number
            // must be non-null here, or the string comparisons throw NullPointerException.
            if (o == null || !(o instanceof ClassGroup)) {
                return (-1);
            }
            ClassGroup cg = (ClassGroup) o;
            int ret = getSubject().compareTo(cg.getSubject());
            Debug.log("1");
            if (ret != 0) {
                return (ret);
            }
            ret = getCourseNumber().compareTo(cg.getCourseNumber());
            Debug.log("2");
            if (ret != 0) {
                return (ret);
            }
            ret = (getIType() == null || cg.getIType() == null ? 0 : getIType().compareTo(cg.getIType()));
            Debug.log("3");
            if (ret != 0) {
                return (ret);
            }
            // This step only checks whether an itype is present, with null sorting first. Two
            // groups with different non-null itypes give 0 at this step.
            ret = (getIType() == null ? (cg.getIType() == null ? 0 : -1)
                    : (cg.getIType() == null ? 1 : 0));
            Debug.log("4");
            if (ret != 0) {
                return (ret);
            }
            Debug.log("5");
            // The section difference is computed by subtraction, so a section of -1 ("any") sorts
            // before every real section.
            return (getSection() - cg.getSection());
        }

        /**
         * See if two ClassGroups are equals.
         */
        public boolean equals(Object o) {
            // Equality is defined as compareTo returning 0. compareTo runs once for the log line
            // and once for the result.
            Debug.log(this + " compareTo " + o + " ... " + compareTo(o));
            return (compareTo(o) == 0);
        }
    }

    /**
     * Comparator for group constraint.
     */
    public static class GroupConstraintComparator implements Comparator {
        /**
         * May be null. In that case compare() falls back to plain ClassGroup order.
         */
        User iUser = null;

        /**
         * Main constructor. Requires user.
         */
        public GroupConstraintComparator(User user) {
            iUser = user;
        }

        /**
         * Compare two objects.
         */
        public int compare(Object o1, Object o2) {
            // Any argument that is not a ClassGroup is reported as equal to everything. Despite
            // the class name, this compares ClassGroups, not constraints.
            if (o1 == null || !(o1 instanceof ClassGroup) || o2 == null
                    || !(o2 instanceof ClassGroup)) {
                return (0);
            }
            ClassGroup cg1 = (ClassGroup) o1;
            ClassGroup cg2 = (ClassGroup) o2;
            if (iUser != null) {
                // Groups whose subject is in the user's subject list come first. Groups on the
                // same side are ordered by ClassGroup.compareTo.
                boolean has1 = iUser.getSubjects().indexOf(cg1.getSubject()) >= 0;
                boolean has2 = iUser.getSubjects().indexOf(cg2.getSubject()) >= 0;
                if (has1 && !has2) {
                    return (-1);
                }
                if (has2 && !has1) {
                    return (1);
                } else {
                    return (cg1.compareTo(cg2));
                }
            } else {
                return (cg1.compareTo(cg2));
            }
        }
    }

    /**
     * See if two constraints are equal.
     */
    public boolean equals(Object o) {
        // Equality uses the group id alone, so two unsaved constraints (both -1) count as equal.
        if (o == null || !(o instanceof GroupConstraint)) {
            return (false);
        } else {
            return (getGroupId() == ((GroupConstraint) o).getGroupId());
        }
    }

    /**
     * See if the user may edit this constraint.
     */
    public boolean mayEdit(User user) throws TTException, SQLException {
        // A null user may not edit and an admin always may. Any other user must hold the owner
        // role as the current role. Under the department role the user also needs at least one
        // group's subject, unless there are no groups at all.
        if (user == null) {
            return (false);
        }
        if (user.isAdmin()) {
            return (true);
        }
        if (getOwnerRole() == null
                || !getOwnerRole().equals(user.getCurrentRole())) {
            return (false);
        }
        if (getOwnerRole().equals(Constants.DEPARTMENT_ROLE)) {
            if (getClassGroups().isEmpty()) {
                return (true);
            }
            for (Enumeration ge = getClassGroups().elements(); ge
                    .hasMoreElements();) {
                ClassGroup cg = (ClassGroup) ge.nextElement();
                if (user.hasSubject(cg.getSubject())) {
                    return (true);
                }
            }
            return (false);
        }
        return (true);
    }

    /**
     * See if the user may delete this constraint.
     */
    public boolean mayDelete(User user) throws TTException, SQLException {
        // Deleting follows exactly the same rules as editing.
        return (mayEdit(user));
    }

}
