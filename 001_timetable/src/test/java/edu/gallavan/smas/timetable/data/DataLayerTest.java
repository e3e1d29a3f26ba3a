/*
 * Runs the data classes against a fresh load of the seeded schema, reset before each test together
 * with TimetableConfig, so each test may change rows freely. Each test drives one area through
 * load, save and delete and checks counts and values against the seed. The areas are timetable
 * versions, classes, constraints with instructors and building preferences, stored timetables with
 * their info maps, users, manual transactions, the CONFIG table, and Database's command-line entry
 * point.
 */
package edu.gallavan.smas.timetable.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import edu.gallavan.smas.timetable.TestDatabase;
import edu.gallavan.smas.timetable.data.config.DbConfig;
import edu.gallavan.smas.timetable.data.config.DbConfigObj;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.TTException;

/** The data layer's jobs against the stand-in database with the shipped schema and seed. */
public class DataLayerTest {

	@BeforeEach
	void resetDatabase() throws Exception {
		// reset reruns the schema script. TimetableConfig.reload then reads the CONFIG table
		// again, so it matches the new rows.
		TestDatabase.reset();
		TimetableConfig.reload();
	}

	@Test
	void timetableVersions() throws Exception {
		assertEquals(1, TimetableVersion.getCurrentVersionNumber());
		// Copying version 1 with the flag set also copies its three classes and three rooms, and
		// the copy is numbered 1000.
		TimetableVersion v = TimetableVersion.createNewVersion(TimetableVersion.getCurrentVersion(), "copy", true);
		assertEquals(1000, v.getVersion());
		assertEquals(3, Class.loadAll(v.getVersion()).size());
		assertEquals(3, Room.loadAll(v.getVersion()).size());
		assertEquals(2, TimetableVersion.loadAll().size());
		TimetableVersion.setCurrentVersion(v.getVersion());
		assertEquals(1000, TimetableVersion.getCurrentVersionNumber());
		// The current version cannot be deleted. After switching back to 1 the delete succeeds and
		// takes the copied classes with it.
		assertThrows(Exception.class, () -> TimetableVersion.deleteVersion(TimetableVersion.load(1000)));
		TimetableVersion.setCurrentVersion(1);
		TimetableVersion.deleteVersion(TimetableVersion.load(1000));
		assertEquals(0, Class.loadAll(1000).size());
		assertEquals(1, TimetableVersion.loadAll().size());
	}

	@Test
	void classes() throws Exception {
		Class c = Class.load(1, 1);
		assertEquals("MATH", c.getSubject());
		assertEquals(1, c.getTimeRequirements().size());
		assertEquals(1, c.getRequiredBuildings().size());
		// Class 1 prohibits time pattern 2, has two students and shares one student with class 2.
		// checkConsistency gives null for this seeded class.
		assertTrue(c.isProhibitedTimePattern(2));
		assertEquals(2, c.countStudents());
		assertEquals(1, Class.countJointEnrollments(c, Class.load(2, 1)));
		assertNull(c.checkConsistency());

		Class n = Class.load(2, 1);
		n.setSection(2);
		n.setExpectedCapacity(12);
		// A new class gets id 1000 on save. Saving the loaded class 2 updates that row in place
		// instead of adding one.
		Class added = new Class();
		added.setSubject("COMP");
		added.setCourseNumber("1800");
		added.setIType("REC");
		added.setSection(1);
		added.setTimePattern(1);
		added.setExpectedCapacity(20);
		added.setVersion(1);
		added.setOwnerRole("Dept Sched Mgr");
		added.save();
		assertEquals(1000, added.getId());
		n.save();
		assertEquals(12, Class.load(2, 1).getExpectedCapacity());
		assertEquals(4, Class.loadAll(1).size());
		// delete takes the id and the version, and the class count returns to the seeded three.
		Class.delete(added.getId(), 1);
		assertEquals(3, Class.loadAll(1).size());
	}

	@Test
	void constraintsInstructorsAndBuildingPreferences() throws Exception {
		GroupConstraint g = GroupConstraint.load(1, 1);
		assertEquals(2, g.getClassGroups().size());
		assertEquals(1, GroupConstraint.loadAll(1).size());
		// Saving a changed preference keeps both class groups of the constraint.
		g.setPreference(Preferences.getPreference("R"));
		g.save();
		assertEquals("R", GroupConstraint.load(1, 1).getPreference().getProlog());
		assertEquals(2, GroupConstraint.load(1, 1).getClassGroups().size());
		GroupConstraint.delete(1, 1);
		assertEquals(0, GroupConstraint.count(1));

		Instructor i = Instructor.load("SMAS000002", 1);
		assertEquals("Turing", i.getLastName());
		// A new instructor's id is generated as SMAS followed by six digits, here 001000.
		Instructor added = new Instructor();
		added.setLastName("Hopper");
		added.setVersion(1);
		added.save();
		assertEquals("SMAS001000", added.getId());
		// Merging instructor 2 into instructor 1 moves class 3 to instructor 1. The count drops
		// from three to two, so the merged instructor is gone.
		i.mergeTo(Instructor.load("SMAS000001", 1));
		assertEquals("SMAS000001", Class.load(3, 1).getInstructorId());
		assertEquals(2, Instructor.count(1));

		Vector prefs = DeptBldgPref.loadAll(1);
		assertEquals(1, prefs.size());
		DeptBldgPref pref = new DeptBldgPref("1128", 2, "B2", 1);
		pref.save();
		assertEquals(2, DeptBldgPref.loadAll(1).size());
		pref.delete();
		assertEquals(1, DeptBldgPref.loadAll(1).size());

		// a building without an abbreviation compares as equal from either side
		Database.executeNoOutput("insert into TIMETABLE.BUILDING values ('B9', null, 'Annex', 1)");
		assertEquals(0, Building.load("B1", 1).compareTo(Building.load("B9", 1)));
	}

	@Test
	void storedTimetables() throws Exception {
		// loadAll with true returns the four stored assignments of version 1.
		Vector all = Timetable.loadAll(1, true);
		assertEquals(4, all.size());
		assertTrue(Timetable.hasTimetable(1));
		Timetable t = Timetable.load(3, 1, 1);
		assertEquals("R3", t.getRoomId());
		assertEquals(2, t.getInfo().getVarOrdNum());
		Timetable.delete(3, 1, 1);
		assertNull(Timetable.load(3, 1, 1));
		// The Timetable built from class 2 with 0 is read back by load(2, 1, 0), so the third key
		// of load matches that constructor argument.
		Timetable added = new Timetable(Class.load(2, 1), 0);
		added.setRoom("R2");
		added.setHalfHoursPerMtg(3);
		added.setSlot(33);
		added.setInfo(new Timetable.Info(true, 7, 1, 0, 0, 0, 0, 0));
		added.save();
		Timetable loaded = Timetable.load(2, 1, 0);
		assertEquals("R2", loaded.getRoomId());
		assertEquals(33, loaded.getSlot());
		assertEquals(7, loaded.getInfo().getVarOrdNum());
		// Global info and solver parameters are string maps stored per version, and saving a map
		// replaces the stored values.
		Hashtable info = Timetable.loadGlobalInfo(1);
		assertEquals("2 of 3", info.get("Assigned variables"));
		info.put("Assigned variables", "3 of 3");
		Timetable.saveGlobalInfo(info, 1);
		assertEquals("3 of 3", Timetable.loadGlobalInfo(1).get("Assigned variables"));
		Hashtable params = Timetable.loadSolverParams(1);
		assertEquals("1000", params.get("MaxIters"));
		params.put("MaxIters", "5");
		Timetable.saveSolverParams(params, 1);
		assertEquals("5", Timetable.loadSolverParams(1).get("MaxIters"));
		// deleteAll removes the version's assignments, so hasTimetable turns false.
		Timetable.deleteAll(1);
		assertFalse(Timetable.hasTimetable(1));
	}

	@Test
	void users() throws Exception {
		User u = User.logIn("jdoe", "secret");
		assertNotNull(u);
		assertNull(User.logIn("jdoe", "wrong"));
		assertFalse(u.isAdmin());
		assertTrue(u.hasDepartment("1095"));
		assertTrue(u.hasSubject("MATH"));
		assertEquals("Dept Sched Mgr", u.getCurrentRole());
		assertTrue(User.logIn("admin", "admin").isAdmin());
		User n = new User();
		n.setLogin("New");
		n.setName("New User");
		n.setPasswd("pw");
		n.save();
		// The user saved as New logs in as new, so login matching ignores case.
		assertNotNull(User.logIn("new", "pw"));
		assertEquals(3, User.count());
		User.delete(n.getUserID());
		assertEquals(2, User.count());
		// an administrator holds every department once loaded; saving keeps the stored mappings
		User.load("admin").save();
		// Counting USER_DEPARTMENT rows for user 1 directly shows that saving the admin wrote no
		// mappings.
		assertEquals(0, Database.executeInt("select count(*) from TIMETABLE.USER_DEPARTMENT where USERID=1"));
	}

	@Test
	void manualCommitAndClose() throws Exception {
		// a failing statement inside a transaction leaves the earlier work to commit
		Database.setAutoCommit(false);
		Database.executeNoOutput("insert into TIMETABLE.ROLES values ('Guest', 'G')");
		assertThrows(TTException.class, () -> Database.executeNoOutput("insert into TIMETABLE.NO_TABLE values (1)"));
		Database.commit();
		// Auto-commit is restored before the check, so the following commands are committed again.
		Database.setAutoCommit(true);
		assertEquals(1, Database.executeInt("select count(*) from TIMETABLE.ROLES where ABBV='G'"));
		// after close the next command connects again
		Database.close();
		// The count of four includes the Guest row committed above.
		assertEquals(4, Database.executeInt("select count(*) from TIMETABLE.ROLES"));
	}

	@Test
	void configurationTable() throws Exception {
		assertEquals(2004, TimetableConfig.getYear());
		assertEquals("tmtbl2004spr", TimetableConfig.previousSchema());
		// set writes the CONFIG table, and the value is seen after reload.
		TimetableConfig.set("NOTE", "x");
		TimetableConfig.reload();
		assertEquals("x", TimetableConfig.get("NOTE"));

		DbConfig db = new DbConfig();
		assertTrue(db.configTableExists());
		// insert and update take the key, index, value and description. getValue with a key and
		// index returns a list of DbConfigObj.
		db.insert("COLOR", 1, "blue", "a colour");
		db.update("COLOR", 1, "red", "a colour");
		assertEquals("red", ((DbConfigObj) db.getValue("COLOR", 1).get(0)).getValue());
		DbConfigObj loaded = (DbConfigObj) db.getValue("COLOR").get(0);
		// renameTo changes only the object's key and index; rename writes the change to the row,
		// which is then found only under the new pair.
		loaded.renameTo("COLOUR", 2);
		db.rename(loaded);
		assertEquals(0, db.getValue("COLOR").size());
		assertEquals("red", ((DbConfigObj) db.getValue("COLOUR", 2).get(0)).getValue());
		// only the key, then only the index: the unchanged part picks the row
		loaded = (DbConfigObj) db.getValue("COLOUR").get(0);
		loaded.renameTo("HUE", 2);
		db.rename(loaded);
		loaded = (DbConfigObj) db.getValue("HUE").get(0);
		loaded.renameTo("HUE", 3);
		db.rename(loaded);
		assertEquals("red", ((DbConfigObj) db.getValue("HUE", 3).get(0)).getValue());
		db.delete("HUE", 3);
		// getAll returns the rows left in the table: four after HUE is deleted.
		assertEquals(4, db.getAll().size());
	}

	@Test
	void sqlCommandLine() throws Exception {
		// Database.main against the database the build made, configured as the web app is
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dtt.config=" + System.getProperty("tt.webapp") + "/tt.cfg.jsp", Database.class.getName(),
				"select SUBJ_ABBV, DEPT_CODE from TIMETABLE.SUBJECT order by SUBJ_ABBV",
				"update TIMETABLE.CONFIG set VALUE='FALL' where KEY='SEMESTER'").redirectErrorStream(false).start();
		String out = new String(p.getInputStream().readAllBytes());
		// Exit code 0 is expected. Q: echoes each statement, H: lists the column names, and Rn:
		// prints one row with comma-separated values; an update prints only its Q: line.
		assertEquals(0, p.waitFor());
		assertTrue(out.contains("Q:select SUBJ_ABBV, DEPT_CODE from TIMETABLE.SUBJECT order by SUBJ_ABBV\nH:SUBJ_ABBV,DEPT_CODE\nR0:COMP,1128\nR1:MATH,1095\n"), out);
		assertTrue(out.endsWith("Q:update TIMETABLE.CONFIG set VALUE='FALL' where KEY='SEMESTER'\n"), out);
	}
}
