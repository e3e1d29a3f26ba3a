/*
 * Tests the faculty import, the console connection check, the SQL console window and the timetable
 * evaluation against an H2 database filled from a bundled SQL script. The once-run setup builds
 * that database, publishes its URL and login as system properties and copies two configuration
 * files into the working directory, because every tool here is started with no arguments. The
 * import test writes and reloads mff.shd, then adds rows to the same database and imports again.
 * The other tests only read tables that this insert leaves alone.
 */
package timetable.mff;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import timetable.data.Problem;
import timetable.data.TimeActivityDependence;
import timetable.school.data.SchoolProblem;
import timetable.util.Config;

/** Import from the faculty database (its stand-in, with the shipped schema and seed), the SQL console and the evaluation. */
public class FacultyImportTest {

  @BeforeAll
  static void facultyDatabase() throws Exception {
    // The absolute path fixes the database to one file, so later connections made from the
    // property see the same data; Oracle mode lets H2 accept the Oracle dialect of the queries.
    String url = "jdbc:h2:" + new File("faculty").getAbsolutePath() + ";MODE=Oracle";
    try (Connection c = DriverManager.getConnection(url, "sa", "")) {
      // The connection is closed after the script runs; the file-backed database keeps the tables
      // for later connections.
      RunScript.execute(c, new InputStreamReader(FacultyImportTest.class.getResourceAsStream("/mff/faculty.sql"), "UTF-8"));
    }
    System.setProperty("DataRetriever.url", url);
    System.setProperty("DataRetriever.user", "sa");
    System.setProperty("DataRetriever.password", "");
    // Each copy replaces any file left by an earlier run.
    for (String name : new String[] {"konfig.cfg", "departments.txt"})
      Files.copy(FacultyImportTest.class.getResourceAsStream("/mff/" + name), new File(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Runs the job with System.out redirected into a buffer and returns what it printed.
   */
  static String stdout(Runnable job) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      job.run();
    } finally {
      // Restored in finally, so a failing job cannot leave later output captured.
      System.setOut(old);
    }
    return out.toString();
  }

  @Test
  void importThenEvaluate() throws Exception {
    // Deleting first makes the load below read this run's output, not a stale file; a missing file
    // is ignored.
    new File("mff.shd").delete();
    DataMiner.main(new String[0]);
    SchoolProblem p = (SchoolProblem) Problem.load("mff.shd");
    assertEquals(75, p.config.getInt(Config.NR_SLOTS));
    assertEquals(7, p.activities.size());
    assertEquals("{I1, M1A, M1B}", p.resources[0].toString());
    assertEquals(5, p.resources[1].size());
    assertEquals(5, p.resources[2].size());
    assertEquals(4, p.groupedClasses.size());
    assertEquals(1, p.groupOfParalelActivities.size());
    assertEquals(1, p.dependences.size());
    assertEquals(TimeActivityDependence.DIFFERENT_DAY, p.dependences.get(0).getType());
    // MAT001p1 is fixed on Monday, hours 3 and 4 (slots 2, 3); INF001p1 lasts 3 slots in room S1
    assertTrue(p.activities.get(3).getPreference().isFREE(3) && p.activities.get(3).getPreference().isHARD(4));
    assertEquals(3, p.activities.get(0).length);
    assertEquals("{S1}", p.activities.get(0).resources.getResources(2).toString());

    // The evaluator is expected to write rozvrh.html as well as print its statistics.
    String stats = stdout(() -> MffTimetableEvaluator.main(new String[0]));
    assertTrue(stats.contains("Total lectures: 7"), stats);
    String html = new String(Files.readAllBytes(new File("rozvrh.html").toPath()), "UTF-8");
    // The closing tags show the page was written to the end.
    assertTrue(html.endsWith("</body></html>"), html.substring(html.length() - 200));
    assertTrue(html.contains("<a name=\"statistika\">Statistika</a>"));

    // a lecture without RVZOR, one of an unknown class group, and the FOE001x1b..d left out
    try (Connection c = DriverManager.getConnection(System.getProperty("DataRetriever.url"), "sa", "")) {
      // Four rows are added to ROZVRH, yet the reimport below expects only one more activity, 7 to
      // 8.
      c.createStatement().execute("insert into ROZVRH values ('MAT004p1', 'MAT004', 'Statistika', NULL, 30, NULL, NULL, NULL, NULL, 2001, 1, 'P', 1, 'P', 1)");
      c.createStatement().execute("insert into ROZOKRUH values ('Z9', 'MAT004p1', 2001, 1)");
      for (String x : new String[] {"b", "c", "d"})
        c.createStatement().execute("insert into ROZVRH values ('FOE001x1" + x + "', 'FOE001', 'Teorie', '2', 20, NULL, NULL, NULL, NULL, 2001, 1, 'C', 1, 'X', 1)");
    }
    new File("mff.shd").delete();
    DataMiner.main(new String[0]);
    p = (SchoolProblem) Problem.load("mff.shd");
    assertEquals(8, p.activities.size());
    // Activity 6 is the newly imported one and lasts a single slot.
    assertEquals(1, p.activities.get(6).length);
  }

  @Test
  void connectionCheckPrintsRows() {
    String out = stdout(() -> DataRetriever.main(new String[0]));
    // The column names print as a list before the data rows.
    assertTrue(out.contains("[RUDALOST, RPOVINN, RKOMENT"), out);
    assertTrue(out.contains("[MAT001p1, MAT001, Analýza I, 2, 120, 1, 3, null, null, 2001, 1, P, 1, P, 1]"), out);
  }

  /** The first component of the type (a button: with the text) under c */
  static Component find(Container c, Class type, String text) {
    // Depth first, in component order, so the first match wins; a non-null text casts the match to
    // JButton.
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) return child;
      Component found = (child instanceof Container ? find((Container) child, type, text) : null);
      if (found != null) return found;
    }
    return null;
  }

  @Test
  void sqlConsoleRunsATypedQuery() throws Exception {
    // The query given to the constructor fills the table right away.
    SQL sql = new SQL(new DataRetriever(), "select KOD from RUCEBNA");
    assertEquals(5, sql.table.getRowCount());
    ((JTextArea) find(sql.getContentPane(), JTextArea.class, null)).setText("select KOD, NAZEV from UCIT where USTAV='11'");
    ((JButton) find(sql.getContentPane(), JButton.class, "Query")).doClick();
    // doClick runs the listeners on this thread, so the table is already refreshed here.
    assertEquals(1, sql.table.getRowCount());
    assertEquals("Novák Jan", sql.table.getValueAt(0, 1));
    sql.dispose();
  }
}
