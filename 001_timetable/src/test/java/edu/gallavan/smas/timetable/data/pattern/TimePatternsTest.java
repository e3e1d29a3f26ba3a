/*
 * Drives the time pattern models that TimePatterns hands out for each pattern id: a
 * StandardTimePattern and a GenericTimePattern. Requirements are loaded into a model's grid of
 * preferences and stored back out, and the test checks that a second model rebuilds the same grid
 * from the stored table. It also checks the text of cells and day headers, and per-user defaults
 * set by setDefaults.
 */
package edu.gallavan.smas.timetable.data.pattern;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import edu.gallavan.smas.timetable.TestDatabase;
import edu.gallavan.smas.timetable.data.Class;
import edu.gallavan.smas.timetable.data.Preferences;
import edu.gallavan.smas.timetable.data.TimePatterns;
import edu.gallavan.smas.timetable.data.User;

/** The class time pattern models of each kind. */
public class TimePatternsTest {

	/**
	 * The reset database comes first, because TimePatterns.load reads the pattern definitions from
	 * it.
	 */
	@BeforeAll
	static void resetDatabase() throws Exception {
		TestDatabase.reset();
		TimePatterns.load();
	}

	@Test
	void modelsLoadStoreAndRenderRequirements() throws Exception {
		Class c = Class.load(1, 1);
		// The model's kind follows the pattern; class 1's pattern yields the standard kind.
		TimePatternModel standard = TimePatterns.getTimePatternModel(c.getTimePattern());
		assertTrue(standard instanceof StandardTimePattern);
		standard.loadTimeRequirements(c.getTimeRequirements());
		assertEquals("P", standard.getPreference(0, 0).getProlog());
		assertEquals("0", standard.getPreference(0, 1).getProlog());
		assertEquals("MWF 7:30 - 8:30", standard.getText(0, 0));
		// After storing, class 1's grid collapses to a single requirement entry.
		Hashtable stored = new Hashtable();
		standard.storeTimeRequirements(stored);
		assertEquals(1, stored.size());
		// Round trip: a fresh model for the same pattern, loaded from the stored table, must match
		// the first model at every time of row 0.
		TimePatternModel again = TimePatterns.getTimePatternModel(c.getTimePattern());
		again.loadTimeRequirements(stored);
		for (int t = 0; t < standard.getNrTimes(); t++)
			assertEquals(standard.getPreference(0, t), again.getPreference(0, t));

		// Pattern 4 yields the generic kind. Patterns 5 and 6 are only checked by their rendered
		// text.
		TimePatternModel generic = TimePatterns.getTimePatternModel(TimePatterns.getTimePattern(4));
		assertTrue(generic instanceof GenericTimePattern);
		// storing goes through single days and leaves the grid as it was
		generic.setPreference(0, 0, Preferences.getPreference("-1"));
		generic.storeTimeRequirements(new Hashtable());
		assertEquals("-1", generic.getPreference(0, 0).getProlog());
		assertEquals("0", generic.getPreference(1, 0).getProlog());
		TimePatternModel evening = TimePatterns.getTimePatternModel(TimePatterns.getTimePattern(5));
		// Cell text for pattern 5 spells out the day and uses a trailing "p" for afternoon times.
		assertEquals("Monday 3:30p - 6:30p", evening.getText(0, 0));
		TimePatternModel saturday = TimePatterns.getTimePatternModel(TimePatterns.getTimePattern(6));
		assertEquals("Saturday", saturday.getDayHeader(0));
	}

	@Test
	void defaultsForAUser() throws Exception {
		User admin = User.logIn("admin", "admin");
		TimePatternModel standard = TimePatterns.getTimePatternModel(TimePatterns.getTimePattern(1));
		// For this user the defaults put "2" in the first time and "1" in the last time of row 0.
		standard.setDefaults(admin);
		assertEquals("2", standard.getPreference(0, 0).getProlog());
		assertEquals("1", standard.getPreference(0, standard.getNrTimes() - 1).getProlog());
		// Clearing first keeps the admin's defaults from staying in the grid, so the count
		// reflects only the second user's defaults.
		standard.clear();
		standard.setDefaults(User.logIn("jdoe", "secret"));
		assertEquals(0, standard.countPreferences(Preferences.getPreference("2")));
		// evening and Saturday patterns start empty for every user
		for (int id = 5; id <= 6; id++) {
			TimePatternModel model = TimePatterns.getTimePatternModel(TimePatterns.getTimePattern(id));
			// Sets a cell beforehand, so the assertions below prove that setDefaults overwrites an
			// existing preference with "0" rather than leaving it.
			model.setPreference(0, 0, Preferences.getPreference("-1"));
			model.setDefaults(admin);
			for (int t = 0; t < model.getNrTimes(); t++)
				assertEquals("0", model.getPreference(0, t).getProlog(), model + " " + t);
		}
	}
}
