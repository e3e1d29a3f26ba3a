/*
 * Checks the small rules the solver relies on, one unit at a time: the time-dependence types, the
 * localized texts, conflicts in a dependence group, the tabu list, cloning an activity, the Top10
 * order, the placement evaluation and the worst-first variable choice. JUnit builds a new instance
 * for each test method by default, so each test starts from a fresh default Config with 40 slots
 * over 5 days, and a key one test sets does not leak into another. Activities are placed by
 * setting their start directly through the activity helper unless a test schedules them on
 * resources.
 */
package timetable;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.data.Resource;
import timetable.data.TimeActivityDependence;
import timetable.solver.strategy.Tabu;
import timetable.solver.strategy.Top10;
import timetable.solver.strategy.price.SingleActivityEvaluation;
import timetable.solver.strategy.variable.WorstFirstVariableSelection;
import timetable.util.Config;
import timetable.util.Loc;
import timetable.util.Pokus;

/** The rules the solver rests on. */
public class SolverRulesTest {
  Config config = new Config();

  /**
   * Sets start directly without scheduling on any resource; tests pass -1 for an activity they
   * schedule later or leave unplaced.
   */
  Activity activity(String name, int length, int start) throws Exception {
    Activity a = new Activity(config, name, length);
    a.start = start;
    return a;
  }

  @Test
  void timeDependenceTypes() throws Exception {
    // a takes slots 3 and 4 (start 3, length 2) and b takes slot 5, so a ends right where b
    // starts.
    Activity a = activity("a", 2, 3), b = activity("b", 1, 5);
    assertTrue(new TimeActivityDependence(a, TimeActivityDependence.BEFORE, b, config).isOK());
    assertTrue(new TimeActivityDependence(a, TimeActivityDependence.CLOSELY_BEFORE, b, config).isOK());
    // isOK(6, 5) checks the given starts instead of the stored ones: a at 6 covers 6 and 7, after
    // b at 5.
    assertFalse(new TimeActivityDependence(a, TimeActivityDependence.CLOSELY_BEFORE, b, config).isOK(6, 5));
    assertFalse(new TimeActivityDependence(a, TimeActivityDependence.AFTER, b, config).isOK());
    assertTrue(new TimeActivityDependence(b, TimeActivityDependence.CLOSELY_AFTER, a, config).isOK());
    // a at 3 covers 3 and 4, so b at 4 overlaps it while b at 5 does not.
    assertTrue(new TimeActivityDependence(a, TimeActivityDependence.CONCURRENCY, b, config).isOK(3, 4));
    assertFalse(new TimeActivityDependence(a, TimeActivityDependence.CONCURRENCY, b, config).isOK(3, 5));
    // 40 slots over 5 days: slots 7 and 8 lie on different days, 8 and 15 on the same one
    assertTrue(new TimeActivityDependence(a, TimeActivityDependence.DIFFERENT_DAY, b, config).isOK(7, 8));
    // Slots per day are 40 / 5 = 8, so 7 / 8 = 0 and 8 / 8 = 1 differ, while 15 / 8 = 1 matches 8.
    assertFalse(new TimeActivityDependence(a, TimeActivityDependence.DIFFERENT_DAY, b, config).isOK(8, 15));
    // A first start of -1 makes the check pass even for AFTER, which fails for the stored starts
    // above.
    assertTrue(new TimeActivityDependence(a, TimeActivityDependence.AFTER, b, config).isOK(-1, 5));
  }

  @Test
  void textsComeFromTheLocalization() throws Exception {
    // The expected string joins DEP, both names and the Czech label of CLOSELY_BEFORE.
    assertEquals("DEP a Těsně před b", new TimeActivityDependence(new Activity(config, "a", 1), TimeActivityDependence.CLOSELY_BEFORE, new Activity(config, "b", 1), config).toString());
    // Pokus.main runs with a properties path before Loc.get; the expected text shows the two
    // arguments filled into the cz.baf message.
    Pokus.main(new String[] {"classes/pokus.properties"});
    assertEquals("Baf! 1 a 2", Loc.get("cz.baf", new String[] {"1", "2"}));
  }

  @Test
  void dependenceGroupConflictsAndFixedActivities() throws Exception {
    // a covers 3 and 4, b sits at 5 and c at 10; a must end before b and c must come after a.
    Activity a = activity("a", 2, 3), b = activity("b", 1, 5), c = activity("c", 1, 10);
    ActivityDependenceGroup group = new ActivityDependenceGroup();
    group.add(new TimeActivityDependence(a, TimeActivityDependence.BEFORE, b, config));
    group.add(new TimeActivityDependence(c, TimeActivityDependence.AFTER, a, config));
    assertTrue(group.isOK(a, 3));
    // At 4, a covers 4 and 5 and no longer ends before b.
    assertFalse(group.isOK(a, 4));
    assertEquals("{b}", group.getConflictActivities(a, 4).toString());
    // At 9, a covers 9 and 10, breaking both rules, so both b and c are reported.
    assertEquals("{b,c}", group.getConflictActivities(a, 9).toString());
    // only activities that cannot be rescheduled count for isFixedOK
    assertTrue(group.isFixedOK(a, 9));
    b.canReschedule = false;
    // Once b cannot be rescheduled its conflict at 9 counts; at 2, a covers 2 and 3 and still ends
    // before b.
    assertFalse(group.isFixedOK(a, 9));
    assertTrue(group.isFixedOK(a, 2));
  }

  @Test
  void tabuRemembersTheLastMoves() throws Exception {
    // Room for two moves, so each move added to a full list pushes out the oldest one.
    config.set("DELKA_TABU", 2);
    Tabu tabu = new Tabu(config);
    Activity a = activity("a", 1, -1);
    ActivityResources r = new ActivityResources();
    r.add(new Resource(config, "R"));
    tabu.add(a, 1, r);
    // A clone of the resources still matches, since sameResources compares the entries one by one
    // by identity, not the ActivityResources objects.
    assertTrue(tabu.isTabuMove(a, 1, (ActivityResources) r.clone()));
    assertFalse(tabu.isTabuMove(a, 2, r));
    // An empty resource list differs in size, so the move does not match.
    assertFalse(tabu.isTabuMove(a, 1, new ActivityResources()));
    assertFalse(tabu.isTabuMoveTwiceMore(a, 1, r));
    // The same move added again is held twice, which isTabuMoveTwiceMore detects.
    tabu.add(a, 1, r);
    assertTrue(tabu.isTabuMoveTwiceMore(a, 1, r));
    tabu.add(a, 3, r);
    tabu.add(a, 3, r);
    // Two moves at slot 3 fill both places, so both moves at slot 1 have left.
    assertFalse(tabu.isTabuMove(a, 1, r));
    config.set("DELKA_TABU", 0);
    tabu = new Tabu(config);
    // With DELKA_TABU 0, add returns at once and nothing is remembered.
    tabu.add(a, 1, r);
    assertFalse(tabu.isTabuMove(a, 1, r));
  }

  @Test
  void removingACloneLeavesTheOriginalScheduled() throws Exception {
    Activity a = activity("a", 1, -1);
    ActivityResources r = new ActivityResources();
    r.add(new Resource(config, "R"));
    a.schedule(2, r);
    ((Activity) a.clone()).remove(null);
    // Scheduling gave a one selected resource; after the clone is removed, a must still hold that
    // one.
    assertEquals(1, a.selectedResources.size());
  }

  @Test
  void top10KeepsTheBestInOrder() {
    Top10 top = new Top10(3);
    // Trace with room for 3: 5; then 2 before it; then 7 at the end; then the second 2 after the
    // first, since add moves back only past strictly larger values, and 7 falls off.
    top.add(5, "five");
    top.add(2, "two");
    top.add(7, "seven");
    top.add(2, "two again");
    assertEquals(3, top.size());
    assertEquals("two", top.get(0));
    assertEquals("two again", top.get(1));
    assertEquals(5, top.top(2));
    // The first two adepts share the best value 2.
    assertEquals(2, top.countInteresting());
    // The list is full with 5 last; a 5 is not strictly smaller, but a 4 is.
    assertFalse(top.willBeAdded(5));
    assertTrue(top.willBeAdded(4));
    top.reset();
    assertEquals(0, top.size());
  }

  @Test
  void evaluationAndWorstFirstSelection() throws Exception {
    config.set("OHODNOCENI_VAHA_SOFT_AKTIVITY", 3);
    // Soft weights 3 for the activity and 5 for the resource make each part of the value visible.
    config.set("OHODNOCENI_VAHA_SOFT_ZDROJE", 5);
    Activity a = activity("a", 2, -1), b = activity("b", 3, 0);
    Resource room = new Resource(config, "R");
    a.resources.add(room);
    a.getPreference().setSOFT(1);
    room.getPreference().setSOFT(2);
    ActivityResources r = new ActivityResources();
    r.add(room);
    SingleActivityEvaluation evaluation = new SingleActivityEvaluation(config);
    // a has length 2; at 4 it covers 4 and 5, touching neither soft slot 1 of a nor soft slot 2 of
    // the room.
    assertEquals(0, evaluation.value(a, 4, r, null, new ActivityGroup()));
    // At 1, a covers 1 and 2: one violated slot of a costs 3 and one of the room costs 5.
    assertEquals(3 + 5, evaluation.value(a, 1, r, null, new ActivityGroup()));
    // b in conflict costs CONFLICT_WEIGHT times its length 3 plus its removes, at least 300, well
    // above 8.
    assertTrue(evaluation.value(a, 4, r, null, new ActivityGroup(b)) > evaluation.value(a, 1, r, null, new ActivityGroup()));
    // the activity with fewer possible slots goes first
    b.start = -1;
    b.resources.add(room);
    for (int s = 0; s < 30; s++) b.getPreference().setHARD(s);
    // b is HARD in slots 0 to 29, leaving it fewer possible slots than a, so select returns b
    // although a comes first in the group.
    assertSame(b, new WorstFirstVariableSelection(config).select(new ActivityGroup(new Activity[] {a, b}), new ActivityDependenceGroup()));
  }
}
