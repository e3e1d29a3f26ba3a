/*
 * Points Config at a named in-memory H2 database in Oracle mode and runs /db/timetable.sql into
 * it. DB_CLOSE_DELAY=-1 keeps the data alive after this connection closes, so the code under test
 * sees what the script made.
 */
package edu.gallavan.smas.timetable;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;

import edu.gallavan.smas.timetable.util.Config;

/** Loads the configuration for an in-memory stand-in database and fills it with the shipped schema and seed. */
public class TestDatabase {
	/**
	 * NON_KEYWORDS lets the schema use KEY, VALUE and DAY as plain column names.
	 */
	public static final String URL = "jdbc:h2:mem:timetable;MODE=Oracle;NON_KEYWORDS=KEY,VALUE,DAY;DB_CLOSE_DELAY=-1";

	public static void reset() throws Exception {
		Config.init(new ByteArrayInputStream(("SQL_DRIVER_CLASS=org.h2.Driver\nSQL_DRIVER_CONN=" + URL
				+ "\nSQL_USER=sa\nSQL_PASSWD=\nSQL_SCHEMA=TIMETABLE\nLS_SOLVER_CLASS=ttsolver.TimetableServer\nTEMP_DIR=target/tmp\n").getBytes()));
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			RunScript.execute(c, new InputStreamReader(TestDatabase.class.getResourceAsStream("/db/timetable.sql")));
		}
	}
}
