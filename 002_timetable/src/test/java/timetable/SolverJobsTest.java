/*
 * Runs the program's larger jobs end to end: the problem generator, saving and reloading a problem
 * file, one full solver run, and the two-parameter experiment that writes a CSV table. Most tests
 * build their input through smallConfig, which keeps the defaults Config sets and lowers only the
 * generator's counts, so generation and solving stay quick. Every test reads and writes its files
 * in the working directory (generated.shd, saved.shd, GenRozT.txt, GenRozU.txt, test2d.cfg,
 * test2d.csv). Two tests delete an output before running, so a copy left by an earlier run cannot
 * pass an assertion.
 */
package timetable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import timetable.data.Activity;
import timetable.data.Problem;
import timetable.data.Resource;
import timetable.data.TimeActivityDependence;
import timetable.solver.Solver;
import timetable.solver.strategy.Tabu;
import timetable.solver.strategy.price.SingleActivityEvaluation;
import timetable.solver.strategy.value.MinValueSelection;
import timetable.solver.strategy.variable.WorstFirstVariableSelection;
import timetable.test.SmartGenerator;
import timetable.test.Test2D;
import timetable.util.Config;

/** The generator, saving and loading, the solver and the two-parameter experiment. */
public class SolverJobsTest {

  /** A small generated problem (the default sizes, fewer resources and dependences) */
  public static Config smallConfig() {
    // Starts from the defaults, so NR_SLOTS is 40 over 5 days and NR_TRIES is 1000; only the
    // generator keys set below differ.
    Config c = new Config();
    c.set("GEN_UCEBEN", 6);
    c.set("GEN_VYUCUJICICH", 6);
    c.set("GEN_TRID", 6);
    c.set("GEN_SKUPIN_UCEBEN", 6);
    // Thirty time dependences instead of the default 1000, the largest cut in the size of the
    // generated problem.
    c.set("GEN_POCET_CASOVYCH_ZAVISLOSTI", 30);
    return c;
  }

  @Test
  void generatorMainWritesProblemAndGrids() throws Exception {
    // Deleted first so that the line checks below read a grid written by this run, not one left by
    // an earlier run.
    new File("GenRozT.txt").delete();
    SmartGenerator.main(new String[] {"generated.shd"});
    Problem p = Problem.load("generated.shd");
    assertTrue(p.activities.size() > 0);
    // The expected 1000 dependences equal the default GEN_POCET_CASOVYCH_ZAVISLOSTI, so this run
    // is checked against the default generator settings rather than smallConfig.
    assertEquals(1000, p.dependences.size());
    assertEquals(4, p.resources.length);
    assertEquals("Tridy", p.resources[0].name);
    // GenRozT.txt is the classes' grid (T1, T2, ...), GenRozU.txt the rooms' (U1, ...)
    assertTrue(Files.readAllLines(new File("GenRozT.txt").toPath()).get(2).startsWith("T1 "));
    // The third line of each grid must begin with the first resource's name followed by a space.
    assertTrue(Files.readAllLines(new File("GenRozU.txt").toPath()).get(2).startsWith("U1 "));
    // At least one generated dependence must be of type AFTER, so the generator is shown to
    // produce more than one type.
    int after = 0;
    for (int i = 0; i < p.dependences.size(); i++)
      if (((TimeActivityDependence) p.dependences.get(i)).getType() == TimeActivityDependence.AFTER) after++;
    assertTrue(after > 0);
  }

  @Test
  void generatorEndsWithFewerTeachersThanRooms() {
    Config c = smallConfig();
    c.set("GEN_VYUCUJICICH", 2);
    // assertTimeoutPreemptively runs the generation in another thread and fails after 30 seconds,
    // so a generator that never finishes with only two teachers fails the test instead of hanging
    // the build.
    Problem p = assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), () -> new SmartGenerator(c, false).generujCele());
    assertTrue(p.activities.size() > 0);
  }

  @Test
  void saveAndLoadKeepTheProblem() throws Exception {
    // Round trip through a file; the loops compare values, strings and list positions rather than
    // object identity between p and q.
    Problem p = new SmartGenerator(smallConfig(), false).generujCele();
    p.save("saved.shd");
    Problem q = Problem.load("saved.shd");
    assertEquals(p.activities.size(), q.activities.size());
    for (int i = 0; i < p.activities.size(); i++) {
      Activity a = p.activities.get(i), b = q.activities.get(i);
      assertEquals(a.name, b.name);
      assertEquals(a.start, b.start);
      assertEquals(a.length, b.length);
      assertEquals(a.selectedResources.toString(), b.selectedResources.toString());
      // Checks the reloaded links from the resource side too: the first selected resource must
      // hold b itself at b.start, not merely an equal activity.
      assertSame(b, b.selectedResources.getResource(0).getActivityAt(b.start));
    }
    assertEquals(p.resources.length, q.resources.length);
    for (int i = 0; i < p.resources.length; i++)
      assertEquals(p.resources[i].toString(), q.resources[i].toString());
    assertEquals(p.dependences.size(), q.dependences.size());
    for (int i = 0; i < p.dependences.size(); i++) {
      TimeActivityDependence d = (TimeActivityDependence) p.dependences.get(i), e = (TimeActivityDependence) q.dependences.get(i);
      assertEquals(d.getType(), e.getType());
      // Dependences are matched by the positions of their activities, so each reloaded dependence
      // must point into q's own activity list.
      assertEquals(p.activities.indexOf(d.getFirstActivity()), q.activities.indexOf(e.getFirstActivity()));
      assertEquals(p.activities.indexOf(d.getSecondActivity()), q.activities.indexOf(e.getSecondActivity()));
      // Every reloaded dependence must still hold for the starts that were stored with its
      // activities.
      assertTrue(e.isOK());
    }
    assertEquals(p.config.getInt(Config.NR_SLOTS), q.config.getInt(Config.NR_SLOTS));
  }

  @Test
  void solverSchedulesWithoutBreakingHardConstraints() throws Exception {
    Config c = smallConfig();
    Problem p = new SmartGenerator(c).generujCele();
    // A freshly generated problem has every activity unscheduled, so all scheduling below comes
    // from the solver.
    assertEquals(p.activities.size(), p.unscheduledActivities().size());
    Solver solver = new Solver(p.config, p);
    solver.setValueSelection(new MinValueSelection(p.config, new Tabu(p.config), new SingleActivityEvaluation(p.config)));
    solver.setVariableSelection(new WorstFirstVariableSelection(p.config));
    solver.solve();
    int scheduled = p.activities.size() - p.unscheduledActivities().size();
    // Integer division makes the bound strict: with 21 activities, 21 / 2 = 10, so at least 11
    // must be scheduled.
    assertTrue(scheduled > p.activities.size() / 2, "scheduled " + scheduled);
    // The run takes at least one iteration and never more than NR_TRIES, which is 1000 here.
    assertTrue(solver.nrIters > 0 && solver.nrIters <= c.getInt(Config.NR_TRIES));
    // maxScheduledActivities is the best count of the run, so it lies between the final count and
    // the total.
    assertTrue(solver.maxScheduledActivities >= scheduled && solver.maxScheduledActivities <= p.activities.size());
    // When the final state schedules everything, the best count must be that total as well.
    if (scheduled == p.activities.size()) assertEquals(p.activities.size(), solver.maxScheduledActivities);
    for (int i = 0; i < p.activities.size(); i++)
      assertTrue(p.activities.get(i).isConsistent(p.dependences), p.activities.get(i).shortCut);
    // no resource holds an activity that does not hold it
    for (int g = 0; g < p.resources.length; g++)
      for (int r = 0; r < p.resources[g].size(); r++) {
        Resource res = p.resources[g].get(r);
        for (int s = 0; s < c.getInt(Config.NR_SLOTS); s++)
          if (res.getActivityAt(s) != null) {
            Activity a = res.getActivityAt(s);
            // Each occupied slot must fall inside its activity's span and the activity must list
            // the resource; an activity at start 3 of length 2 may appear only in slots 3 and 4.
            assertTrue(a.isScheduled() && a.start <= s && s < a.start + a.length && a.selectedResources.isInGroup(res));
          }
      }
    // the best state holds the best try, the last one included
    p.restoreBestState();
    // Restoring the best state must bring back exactly as many scheduled activities as the best
    // count the solver recorded.
    assertEquals(solver.maxScheduledActivities, p.activities.size() - p.unscheduledActivities().size());
  }

  @Test
  void test2DWritesItsCsv() throws Exception {
    // Copies the experiment configuration out of the test resources, since Test2D.main takes a
    // file path.
    File cfg = new File("test2d.cfg");
    Files.copy(getClass().getResourceAsStream("/test2d.cfg"), cfg.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    new File("test2d.csv").delete();
    Test2D.main(new String[] {cfg.getPath()});
    List<String> lines = Files.readAllLines(new File("test2d.csv").toPath());
    assertTrue(lines.get(0).startsWith("ZDROJE,DELKA_TABU,MinIter"));
    // A header and four data rows; with rows starting at 6,0 and 8,10 and DELKA_TABU taking 0 and
    // 10, ZDROJE takes two values.
    assertEquals(5, lines.size());
    assertTrue(lines.get(1).startsWith("6,0,"), lines.get(1));
    assertTrue(lines.get(4).startsWith("8,10,"), lines.get(4));

    // too few iterations for a complete run: the two full-run columns stay, empty
    Files.writeString(cfg.toPath(), "T2_FIRST_VAL_TO=6\nT2_SECOND_VAL_TO=0\nPOCET_ITERACI=1\n", java.nio.file.StandardOpenOption.APPEND);
    // Properties.load keeps the last value of a repeated key, so the appended lines override the
    // file: the upper bounds drop to 6 and 0 and the solver gets one iteration.
    Test2D.main(new String[] {cfg.getPath()});
    String[] fields = Files.readAllLines(new File("test2d.csv").toPath()).get(1).split(",", -1);
    // Splitting with limit -1 keeps trailing empty strings, so a row whose last columns are empty
    // still yields all 16 fields.
    assertEquals(16, fields.length);
    // Columns 12 and 13 must be empty after the one-iteration run, while column 15 must still hold
    // a value.
    assertEquals("", fields[12] + fields[13]);
    assertNotEquals("", fields[15]);
  }
}
