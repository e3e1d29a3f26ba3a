/*
 * Exercises the Prolog exchange with the solver. Running the class's main in a separate JVM
 * exports a version into a zip of .pl files and a log. Importing solution and report files stores
 * timetable rows, and importSolution2 reports errors over the same files. loadData and loadDataEx
 * turn .pl files into numbered SQL scripts, which the test runs through H2 and then checks by
 * counting rows. The database and the config are reset before each test, because imports and
 * scripts write into the tables.
 */
package edu.gallavan.smas.timetable.prolog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import edu.gallavan.smas.timetable.TestDatabase;
import edu.gallavan.smas.timetable.data.Timetable;
import edu.gallavan.smas.timetable.data.TimetableConfig;
import edu.gallavan.smas.timetable.util.Database;

/** Export for the solver, import of its solution, and Prolog files turned into SQL scripts. */
public class PrologTest {
	/**
	 * A fresh directory per test; copy and the solver import and load calls read and write their
	 * files here.
	 */
	@TempDir
	Path iDir;

	@BeforeEach
	void resetDatabase() throws Exception {
		// The config is reloaded after the reset so it matches the reset data.
		TestDatabase.reset();
		TimetableConfig.reload();
	}

	/**
	 * Copies the classpath resource /prolog/<name> into the temporary directory. Files.copy throws
	 * if the target already exists, so each name can be copied only once per test.
	 */
	File copy(String name) throws Exception {
		File f = iDir.resolve(name).toFile();
		Files.copy(getClass().getResourceAsStream("/prolog/" + name), f.toPath());
		return f;
	}

	/**
	 * Reads a whole zip entry and decodes it with the platform's default charset.
	 */
	static String entry(ZipFile zip, String name) throws Exception {
		return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes());
	}

	@Test
	void mainExportsAVersion() throws Exception {
		File out = iDir.resolve("export.zip").toFile();
		// Runs main in a child JVM with this JVM's classpath, passing the config file under the
		// tt.webapp property, the output zip and version 1. inheritIO shows the child's output in
		// the test log.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				PrologFileReaderWriter.class.getName(), System.getProperty("tt.webapp") + "/tt.cfg.jsp", out.getPath(), "1").inheritIO().start();
		// Exit code 0 is the only sign of success; the entries are checked afterwards.
		assertEquals(0, p.waitFor());
		try (ZipFile zip = new ZipFile(out)) {
			for (String name : new String[] {"course.pl", "altcourse.pl", "add.pl", "room.pl", "instructor.pl", "student.pl", "jenr.pl", "export.log"})
				assertNotNull(zip.getEntry(name), name);
			String course = entry(zip, "course.pl");
			assertTrue(course.contains("%   Assigned variables: 2 of 3"), course);
			assertTrue(course.contains("%   General: Source Version: 1"), course);
			assertTrue(course.contains("csid(id(comp1800,LEC,1),base(1,6,csroom(100,[0,0,0,r],[id(lwsn,b151)],[-2],[],[]),instr(SMAS000002),dept(1128)),advice(ok,[[42]],ok,[[3]])"), course);
			assertTrue(entry(zip, "add.pl").contains(":- dynamic cbs/3.\ncbs(btb,[id(math1610,LEC,1),id(math1610,REC,1)],-1)."));
			assertTrue(entry(zip, "room.pl").contains("room(id(lwsn,b151),3,120,[1,0,0,1],_,location(30,40))."));
			assertTrue(entry(zip, "jenr.pl").contains("jenr(id(comp1800,LEC,1),id(math1610,LEC,1),2)."));
			assertTrue(entry(zip, "export.log").endsWith("Export is done.\n"));
		}
	}

	@Test
	void importSolutionStoresTimetableAndInfo() throws Exception {
		PrologFileReaderWriter.importSolution(copy("solution.pl"), copy("report.pl"), 1);
		Vector all = Timetable.loadAll(1, true);
		// Four timetable rows result: class 3 gets room R3 at slot 42 with variable order 5, and
		// class 2 gets no row.
		assertEquals(4, all.size());
		Timetable cs = Timetable.load(3, 1, 0);
		assertEquals("R3", cs.getRoomId());
		assertEquals(42, cs.getSlot());
		assertEquals(5, cs.getInfo().getVarOrdNum());
		assertEquals("R1", Timetable.load(1, 1, 2).getRoomId());
		assertNull(Timetable.load(2, 1, 0));

		// The second import reads the files already copied and returns its error text: only the
		// "(C)" kind is expected, and the row count stays at four.
		String errors = PrologFileReaderWriter.importSolution2(iDir.resolve("solution.pl").toFile(), iDir.resolve("report.pl").toFile(), "TIMETABLE", 1);
		assertTrue(errors.contains("(C)") && !errors.contains("(A)") && !errors.contains("(B)"), errors);
		assertEquals(4, Timetable.loadAll(1).size());
	}

	@Test
	void prologFilesBecomeSqlScriptsThatRun() throws Exception {
		copy("room.pl");
		copy("course.pl");
		copy("add.pl");
		// Writes numbered SQL scripts into the directory, one for each .pl file there; they are
		// run below in number order.
		PrologFileReaderWriter.loadData(iDir.toFile(), "TIMETABLE");
		// A JDBC connection of its own to the test database runs each script as one batch.
		try (Connection c = DriverManager.getConnection(TestDatabase.URL, "sa", "")) {
			for (String script : new String[] {"02_room.sql", "03_course.sql", "04_add.sql"})
				RunScript.execute(c, new FileReader(iDir.resolve(script).toFile()));
		}
		assertEquals(2, Database.executeInt("select count(*) from TIMETABLE.ROOM"));
		assertEquals(40, Database.executeInt("select Y_COORDINATE from TIMETABLE.ROOM where ROOM_ID='lwsnb151'"));
		assertEquals(3, Database.executeInt("select count(*) from TIMETABLE.CLASS where VERSION=1"));
		// the evening class keeps its own two meetings
		assertEquals(2, Database.executeInt("select p.NBR_MTGS from TIMETABLE.CLASS c, TIMETABLE.TIME_PATTERN_DEF p where c.TIME_PATTERN_ID=p.PATTERN_ID and c.SUBJECT='COMP'"));
		assertEquals(1, Database.executeInt("select count(*) from TIMETABLE.CLASS_ROOM_REQ"));
		assertEquals(2, Database.executeInt("select count(*) from TIMETABLE.CLASS_DISTRIBUTION_GROUP"));
		assertTrue(Database.executeInt("select count(*) from TIMETABLE.CLASS_TIME_REQ") > 0);

		// The ex variant takes version 1 and writes 01ex_course.sql. Running it together with
		// 04_add.sql again still leaves three classes for version 1.
		PrologFileReaderWriter.loadDataEx(iDir.toFile(), "TIMETABLE", 1);
		try (Connection c = DriverManager.getConnection(TestDatabase.URL, "sa", "")) {
			for (String script : new String[] {"01ex_course.sql", "04_add.sql"})
				RunScript.execute(c, new FileReader(iDir.resolve(script).toFile()));
		}
		assertEquals(3, Database.executeInt("select count(*) from TIMETABLE.CLASS where VERSION=1"));
	}
}
