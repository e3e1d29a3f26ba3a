/*
 * Represents one timetable user and moves it between memory and the USERS, USER_DEPARTMENT and
 * USER_ROLES tables, with SQL text built from the schema read by Config.get("SQL_SCHEMA"). Every
 * static loader hands each row to the private load(ResultSet). That method fills the fields, then
 * calls loadDepartments, which asks getCurrentRole and so may run a lazy getRoles query keyed on
 * the ID just read. That role decides whether the department and subject lists come from the
 * mapping tables or hold everything. save inserts or updates depending on whether the ID is still
 * negative.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Sha;
import edu.gallavan.smas.timetable.util.TTException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class User {
	/**
	 * -1 marks a user not yet stored: save then draws an ID from the sequence, canDelete returns
	 * false and loadDepartments does nothing.
	 */
	private long iUserID = -1;
	private String iLogin = null;
	private String iName = null;
	private String iPasswdHashed = null;
	private boolean iIsAdmin = false;
	private String iCurrentRole = null;
	private Vector iSubjects = new Vector(); //valid when normal
	private Vector iDepartments = new Vector(); //valid for both admin and normal
	/**
	 * Null means the roles have not been fetched; getRoles fills it once and keeps it afterwards,
	 * even when the result is empty.
	 */
	private Vector iRoles = null;
	private boolean iTimeVertical = false;

	public void setUserID(long userID) { iUserID = userID; }
	public long getUserID() { return iUserID; }

	public void setName(String name) { iName = name; }
	public String getName() { return iName; }

	/**
	 * Only the Sha.getCode hash is kept, so checkPasswd and logIn compare hashes and never see the
	 * plain text.
	 */
	public void setPasswd(String passwd) throws TTException { iPasswdHashed = Sha.getCode(passwd); }
	private void setPasswdHashed(String passwdHashed) { iPasswdHashed = passwdHashed; }
	public String getPasswdHashed() { return iPasswdHashed; }

	/**
	 * Logins are stored lowercased, matching the lowercasing done by load(String) and logIn before
	 * they query.
	 */
	public void setLogin(String login) { iLogin = login.toLowerCase(); }
	public String getLogin() { return iLogin; }

	public boolean isAdmin() { return iIsAdmin; };
	public void setAdmin(boolean isAdmin) { iIsAdmin = isAdmin; }

	public Vector getDepartments() { return iDepartments; }
	/**
	 * Only the counts are compared, so a list as long as the full department list prints "All".
	 * Otherwise each code is turned into its abbreviation and joined with "<br>", e.g. two codes
	 * give "A<br>B" after the last four characters are cut.
	 */
	public String getDepartmentsAsString() {
		StringBuffer sb = new StringBuffer();
		if (iDepartments.size() == Departments.getAllDepartments().size()) {
			sb.append("All");
		} else {
			for (Enumeration e = iDepartments.elements(); e.hasMoreElements();) {
				sb.append(Departments.getABBV(e.nextElement().toString())).append("<br>");
			}
			if (sb.length()>0) sb.delete(sb.length()-4, sb.length()); // delete last <br>
		}

		return sb.toString();
	}

	// admins get all subjects
	public Vector getSubjects() { return (isAdmin()?Subjects.allSubjects():iSubjects); }
	/**
	 * Reads iSubjects directly rather than getSubjects. Entries are joined with ", " and the last
	 * two characters are removed, so ["MA","CS"] gives "MA, CS", and an empty list gives "".
	 */
	public String getSubjectsAsString() {
		StringBuffer sb = new StringBuffer();
		if (iSubjects.size() == Subjects.allSubjects().size()) {
			sb.append("All");
		} else {
			for (Enumeration e = iSubjects.elements(); e.hasMoreElements();) {
				sb.append(e.nextElement().toString()).append(", ");
			}
			if (sb.length()>0) sb.delete(sb.length()-2, sb.length()); // delete last comma and space
		}

		return sb.toString();
	}

	public boolean hasDepartment(String department) { return iDepartments.indexOf(department)>=0; }
	/**
	 * True as soon as any listed department is held; an empty vector gives false.
	 */
	public boolean hasDepartment(Vector departments) {
		for (Enumeration e = departments.elements(); e.hasMoreElements();) {
			if (hasDepartment((String)e.nextElement())) return true;
		}
		return false;
	}
	public boolean hasSubject(String subject) { return iSubjects.indexOf(subject)>=0; }

	/**
	 * USERROLE counts as admin case-insensitively, while TIME_VERTICAL must be exactly "T".
	 * loadDepartments runs last because it reads the user ID set above.
	 */
	private static User load(ResultSet rs) throws SQLException, TTException {
		User u = new User();
		u.setUserID(rs.getLong("USERID"));
		u.setLogin(rs.getString("LOGIN"));
		u.setName(rs.getString("NAME"));
		u.setPasswdHashed(rs.getString("PASSWD"));
		u.setAdmin(rs.getString("USERROLE").equalsIgnoreCase("admin"));
		u.setTimeVertical(rs.getString("TIME_VERTICAL").equals("T"));
		u.loadDepartments();
		return u;
	}

	/**
	 * Entries are appended without clearing first, and a negative ID skips loading entirely.
	 */
	private void loadDepartments() throws SQLException, TTException {
		if (getUserID()<0) return;
			Statement s ;

			// getCurrentRole may itself query USER_ROLES. Only the department role reads the
			// stored mappings; every other role gets all departments and subjects copied below.
			if (getCurrentRole().equals(Constants.DEPARTMENT_ROLE)) {
		s = Database.execute(new StringBuffer().
								append("select DEPT_CODE from ").
								append(Config.get("SQL_SCHEMA")).
								append(".USER_DEPARTMENT where USERID=").
								append(Database.prepParam(getUserID())).
								append(" order by DEPT_CODE").toString());
		while (s.getResultSet().next()) iDepartments.addElement(s.getResultSet().getString("DEPT_CODE"));
		s.close();
		// Subjects are found through the departments they belong to, by joining USER_DEPARTMENT
		// with SUBJECT on DEPT_CODE, sorted by abbreviation.
		s = Database.execute(new StringBuffer().
								append("select SUBJ_ABBV from ").
								append(Config.get("SQL_SCHEMA")).
								append(".USER_DEPARTMENT ud, ").
								append(Config.get("SQL_SCHEMA")).
								append(".SUBJECT s where ud.DEPT_CODE=s.DEPT_CODE and ud.USERID=").
								append(Database.prepParam(getUserID())).
								append(" order by SUBJ_ABBV").toString());
		while (s.getResultSet().next()) iSubjects.addElement(s.getResultSet().getString("SUBJ_ABBV"));
		s.close();
			} else {
				for (Enumeration e = Departments.elements(); e.hasMoreElements();) {
		iDepartments.addElement(e.nextElement());
				}
				for (Enumeration e = Subjects.elements(); e.hasMoreElements();) {
		iSubjects.addElement(e.nextElement());
				}
			}
	}

	/**
	 * Returns null when no row has this ID.
	 */
	public static User load(long id) throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().
									append("select * from ").
									append(Config.get("SQL_SCHEMA")).
									append(".USERS where USERID=").
									append(Database.prepParam(id)).toString());
		User u = null;
		if (s.getResultSet().next()) u = load(s.getResultSet());
		s.close();
		return u;
	}

	/**
	 * The login is lowercased to match how setLogin stores it; returns null when no row matches.
	 */
	public static User load(String login) throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().
		   									append("select * from ").
		   									append(Config.get("SQL_SCHEMA")).
		   									append(".USERS where LOGIN=").
		   									append(Database.prepParam(login.toLowerCase())).toString());
		User u = null;
		if (s.getResultSet().next()) u = load(s.getResultSet());
		s.close();
		return u;
	}

	/**
	 * Each row also runs the role and department queries inside load, so this costs several
	 * queries per user.
	 */
	public static Vector loadAll() throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().
		   									append("select * from ").
		   									append(Config.get("SQL_SCHEMA")).
		   									append(".USERS").toString());
		Vector ret = new Vector();
		while (s.getResultSet().next()) {
			ret.addElement(load(s.getResultSet()));
		}
		s.close();
		return ret;
	}

	/**
	 * Keys are Long user IDs, the form load(Hashtable, long) looks up.
	 */
	public static Hashtable loadHash() throws SQLException, TTException {
		Statement s = Database.execute(new StringBuffer().
		   									append("select * from ").
		   									append(Config.get("SQL_SCHEMA")).
		   									append(".USERS").toString());
		Hashtable ret = new Hashtable();
		while (s.getResultSet().next()) {
			User u = load(s.getResultSet());
			ret.put(new Long(u.getUserID()), u);
		}
		s.close();
		return ret;
	}

	/**
	 * Returns null for an ID missing from the cache; no database access happens here.
	 */
	public static User load(Hashtable cache, long id) {
		return (cache.containsKey(new Long(id))?(User) cache.get(new Long(id)):null);
	}

	/**
	 * Both the lowercased login and the hashed password must match one row; a wrong login or a
	 * wrong password both give null.
	 */
	public static User logIn(String login, String passwd) throws SQLException, TTException {
		String uname = login.toLowerCase();
		String upasswd = Sha.getCode(passwd);

		Statement s = Database.execute(new StringBuffer().
		   									append("select * from ").
		   									append(Config.get("SQL_SCHEMA")).
		   									append(".USERS where LOGIN=").
		   									append(Database.prepParam(uname)).
		   									append(" and passwd=").
		   									append(Database.prepParam(upasswd)).toString());
		User u = null;
		if (s.getResultSet().next()) u = load(s.getResultSet());
		s.close();
		return u;
	}

	/**
	 * A negative ID means the user is new. On insert every department in the list is written. On
	 * update the USERS row is rewritten and the department mappings are replaced only under the
	 * department role.
	 */
	public void save() throws SQLException, TTException {
		if (getUserID()<0) {
			// new user, generate a new USERID
			setUserID(Database.executeLong(new StringBuffer().
															append("select ").
															append(Config.get("SQL_SCHEMA")).
															append(".SEQ_USERS.nextval from DUAL").toString()));
			// The ID was just taken from SEQ_USERS, so the row and its mappings below share it.
			Database.executeNoOutput(new StringBuffer().
															append("insert into ").
															append(Config.get("SQL_SCHEMA")).
															append(".USERS (userid,login,name,passwd,userrole, time_vertical) values (").
															append(Database.prepParam(getUserID())).
															append(", ").append(Database.prepParam(getLogin())).
															append(", ").append(Database.prepParam(getName())).
															append(", ").append(Database.prepParam(getPasswdHashed())).
															append(", ").append(Database.prepParam(isAdmin()?"admin":"normal")).
															append(", ").append(Database.prepParam(isTimeVertical()?"T":"F")).append(")").toString());
			// write department maps
			for (Enumeration e = getDepartments().elements(); e.hasMoreElements();) {
				Database.executeNoOutput(new StringBuffer().
																append("insert into ").
																append(Config.get("SQL_SCHEMA")).
																append(".USER_DEPARTMENT (userid,dept_code) values (").
																append(Database.prepParam(getUserID())).
																append(", ").append(Database.prepParam(e.nextElement())).append(")").toString());
			}
		} else {
			// existing user, update the record
			Database.executeNoOutput(new StringBuffer().
															append("update ").
															append(Config.get("SQL_SCHEMA")).
															append(".USERS set ").
															append("LOGIN=").append(Database.prepParam(getLogin())).append(", ").
															append("NAME=").append(Database.prepParam(getName())).append(", ").
															append("PASSWD=").append(Database.prepParam(getPasswdHashed())).append(", ").
															append("USERROLE=").append(Database.prepParam(isAdmin()?"admin":"normal")).append(", ").
															append("TIME_VERTICAL=").append(Database.prepParam(isTimeVertical()?"T":"F")).
															append(" where USERID=").append(Database.prepParam(getUserID())).toString());
			// other roles hold every department since load, not the stored mappings, which stay
			if (!getCurrentRole().equals(Constants.DEPARTMENT_ROLE)) return;
			// clear existing department maps
			Database.executeNoOutput(new StringBuffer().
															append("delete from ").
															append(Config.get("SQL_SCHEMA")).
															append(".USER_DEPARTMENT where USERID=").
															append(Database.prepParam(getUserID())).toString());
			// write department maps
			for (Enumeration e = getDepartments().elements(); e.hasMoreElements();) {
				Database.executeNoOutput(new StringBuffer().
																append("insert into ").
																append(Config.get("SQL_SCHEMA")).
																append(".USER_DEPARTMENT (userid,dept_code) values (").
																append(Database.prepParam(getUserID())).
																append(", ").append(Database.prepParam(e.nextElement())).append(")").toString());
			}
		}
	}

	/**
	 * Runs a single delete on USERS for the given ID and does not need a loaded object.
	 */
	public static void delete(long userID) throws SQLException, TTException {
		Database.executeNoOutput(new StringBuffer().
	 														append("delete from ").
	 														append(Config.get("SQL_SCHEMA")).
	 														append(".USERS where USERID=").
	 														append(Database.prepParam(userID)).toString());
	}

	public boolean canDelete() {
		return getUserID()>=0;
	}

	public boolean checkPasswd(String passwd) throws TTException {
		// A missing stored hash or a null argument gives false; otherwise the argument is hashed
		// and compared.
		return (iPasswdHashed==null || passwd==null?false:iPasswdHashed.equals(Sha.getCode(passwd)));
	}

	public String toString() {
		return new StringBuffer().append("User{login=").append(getLogin()).append(",name=").append(getName()).append("}").toString();
	}

	public static long count() throws SQLException, TTException {
		return Database.executeLong(new StringBuffer().append("select count(*) from ").append(Config.get("SQL_SCHEMA")).append(".USERS").toString());
	}


	/**
	 * Equality rests on the user ID alone, so two unsaved users, both -1, compare equal.
	 */
	public boolean equals(Object o) {
		if (o==null || !(o instanceof User)) return false; else return getUserID()==((User)o).getUserID();
	}

	/**
	 * On first call the role becomes the first one fetched from USER_ROLES, or DEPARTMENT_ROLE
	 * when none exist, and is then kept. setCurrentRole can replace it.
	 */
	public String getCurrentRole() throws TTException, SQLException {
		if (iCurrentRole==null) {
			if (getRoles().isEmpty()) setCurrentRole(Constants.DEPARTMENT_ROLE);
			else setCurrentRole((String)getRoles().firstElement());
		}
		return iCurrentRole;
	}

	public void setCurrentRole(String currentRole) {
		iCurrentRole = currentRole;
	}

	/**
	 * Queries USER_ROLES by puid using the current iUserID, so calling this before the ID is set
	 * caches roles for -1.
	 */
	public Vector getRoles() throws TTException, SQLException {
		if (iRoles==null) {
			iRoles = new Vector();
			Statement s = Database.execute(new StringBuffer().append("select ROLE from ").append(Config.get("SQL_SCHEMA")).append(".USER_ROLES where puid=").append(Database.prepParam(iUserID)).toString());
			while (s.getResultSet().next()) {
				iRoles.add(s.getResultSet().getString("ROLE"));
			}
			s.close();
		}
		return iRoles;
	}

	/**
	 * Stored as "T" or "F" in TIME_VERTICAL by save and read back by load.
	 */
	public boolean isTimeVertical() {
		return iTimeVertical;
	}

	public void setTimeVertical(boolean timeVertical) {
		iTimeVertical = timeVertical;
	}
}
