/*
 * Checks rules that the data classes enforce, against a test database. A class's consistency check
 * fails once a "P" time requirement is added. Time requirements compare and hash alike whatever
 * their first constructor argument. Class groups order by course before itype. Deleting the
 * current version, switching to version 99 and merging into another version all throw TTException.
 */
package edu.gallavan.smas.timetable.data;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Time;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import edu.gallavan.smas.timetable.TestDatabase;
import edu.gallavan.smas.timetable.util.TTException;

/** Rules the data layer's jobs rest on. */
public class DataRulesTest {

	/**
	 * Runs once for the whole class, so every test here shares one reset database and sees what
	 * earlier tests left in it.
	 */
	@BeforeAll
	static void resetDatabase() throws Exception {
		TestDatabase.reset();
	}

	@Test
	void consistencyCheckReportsAClassWithNoAllowedTime() throws Exception {
		Class c = Class.load(1, 1);
		assertNull(c.checkConsistency());
		// Key with id -1 and the "P" preference; once it is in the map, the check returns this
		// message instead of null.
		c.getTimeRequirements().put(new Class.TimeRequirement(-1, "1010100", Time.valueOf("07:30:00"), Time.valueOf("16:30:00")), Preferences.getPreference("P"));
		assertEquals("There is no not-prohibited time preference.", c.checkConsistency());
	}

	@Test
	void equalTimeRequirementsHashAlike() {
		Class.TimeRequirement a = new Class.TimeRequirement(1, "1010100", Time.valueOf("07:30:00"), Time.valueOf("08:20:00"));
		// Differs from a only in the first argument, which both equals and hashCode ignore, so a
		// HashSet finds one through the other.
		Class.TimeRequirement b = new Class.TimeRequirement(2, "1010100", Time.valueOf("07:30:00"), Time.valueOf("08:20:00"));
		assertEquals(a, b);
		HashSet set = new HashSet();
		set.add(a);
		assertTrue(set.contains(b));
	}

	@Test
	void classGroupsOrderByITypeAfterCourse() throws Exception {
		GroupConstraint g = GroupConstraint.load(1, 1);
		GroupConstraint.ClassGroup lec = g.createClassGroup("MA", "161", "LEC", 1), rec = g.createClassGroup("MA", "161", "REC", 1);
		assertTrue(lec.compareTo(rec) < 0);
		assertTrue(rec.compareTo(lec) > 0);
		// CS 180 REC sorts before MA 161 LEC although REC sorts after LEC, so subject and number
		// are compared before itype.
		assertTrue(g.createClassGroup("CS", "180", "REC", 1).compareTo(lec) < 0);
	}

	@Test
	void deletedOrCurrentVersionsAreRefused() throws Exception {
		TTException e = assertThrows(TTException.class, () -> TimetableVersion.deleteVersion(TimetableVersion.getCurrentVersion()));
		assertTrue(e.getMessage().startsWith("Unable to delete current version"));
		assertThrows(TTException.class, () -> TimetableVersion.setCurrentVersion(99));
		Instructor other = Instructor.load("SMAS000001", 1);
		other.setVersion(2);
		assertThrows(TTException.class, () -> Instructor.load("SMAS000002", 1).mergeTo(other));
	}
}
