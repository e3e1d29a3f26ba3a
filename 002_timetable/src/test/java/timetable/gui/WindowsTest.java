/*
 * Drives the Swing parts through their models and engines: the editor table over a generated
 * problem with a drag-and-drop engine that schedules through a solver, the viewer panel's cell
 * texts, the generic table drag-and-drop engine, two dialogs and a rights panel edited by clicking
 * their widgets, and the rectangle-based table layout. Widgets inside a dialog are reached by type
 * and depth-first position through find, so reordering a dialog's widgets changes which one a test
 * clicks. Generated problems come from SolverJobsTest.smallConfig with time dependences switched
 * off.
 */
package timetable.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import timetable.data.Activity;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.data.Problem;
import timetable.data.Resource;
import timetable.data.ResourceGroup;
import timetable.data.TimeActivityDependence;
import timetable.school.EditDependenceDlg;
import timetable.school.data.SchoolProblem;
import timetable.school.gui.SchoolRightsPanel;
import timetable.solver.strategy.value.HumanValueSelectionDlg;
import timetable.solver.Solver;
import timetable.solver.strategy.Tabu;
import timetable.solver.strategy.price.SingleActivityEvaluation;
import timetable.solver.strategy.value.MinValueSelection;
import timetable.solver.strategy.variable.WorstFirstVariableSelection;
import timetable.test.SmartGenerator;
import timetable.util.Config;

/** The viewer's and the editor's models, the drag-and-drop engines and the table layout. */
public class WindowsTest {

  static Problem generated() throws Exception {
    Config c = timetable.SolverJobsTest.smallConfig();
    // No time dependences, so the dependences cannot block the moves the editor tests make.
    c.set("GEN_POCET_CASOVYCH_ZAVISLOSTI", 0);
    return new SmartGenerator(c, false).generujCele();
  }

  /** The editor's table of one resource group, as TimeTable2Dlg joins it */
  static TimeTableTable editor(Problem p, ResourceGroup rows) throws Exception {
    // The solver gets the same strategies as the solver job test; the DNDActivityEngine receives
    // both the problem and this solver.
    Solver s = new Solver(p.config, p);
    s.setValueSelection(new MinValueSelection(p.config, new Tabu(p.config), new SingleActivityEvaluation(p.config)));
    s.setVariableSelection(new WorstFirstVariableSelection(p.config));
    return new TimeTableTable(new TimeTableModel(p.config, rows), new JScrollPane(), new DNDActivityEngine(p, s));
  }

  @Test
  void editorRefusesADropOntoAFixedActivity() throws Exception {
    // Two rooms in one group; a4 may use either room and sits in U2 at slot 3, while fix2 may use
    // only U2, is fixed and sits there at slot 4.
    Config c = new Config();
    Problem p = new Problem(c);
    Resource u1 = new Resource(c, "U1"), u2 = new Resource(c, "U2");
    p.resources = new ResourceGroup[] {new ResourceGroup(new Resource[] {u1, u2})};
    Activity a4 = new Activity(c, "a4", 1), fix2 = new Activity(c, "fix2", 1);
    a4.resources.add(p.resources[0]);
    fix2.resources.add(new ResourceGroup(u2));
    fix2.canReschedule = false;
    ActivityResources inU2 = new ActivityResources();
    inU2.add(u2);
    // a4 is given a clone, so the two activities do not schedule with the same ActivityResources
    // object.
    a4.schedule(3, (ActivityResources) inU2.clone());
    fix2.schedule(4, inU2);
    p.activities = new ActivityGroup(new Activity[] {a4, fix2});
    TimeTableTable table = editor(p, p.resources[0]);
    // Row 1 is U2 and column 4 its slot 3, since column 0 holds names; the drop targets column 5,
    // slot 4, held by fix2.
    table.engine.drag(1, 4, table);
    table.engine.drop(1, 5, table);
    // The drop is refused: a4 stays at 3, fix2 at 4, and U2 still holds fix2.
    assertEquals(3, a4.start);
    assertEquals(4, fix2.start);
    assertSame(fix2, u2.getActivityAt(4));
  }

  @Test
  void editorDragSchedulesThroughTheSolver() throws Exception {
    Problem p = generated();
    TimeTableTable table = editor(p, p.resources[1]);
    TimeTableModel model = table.dataModel;
    DNDTableEngine engine = table.engine;
    int nrSlots = p.config.getInt(Config.NR_SLOTS);
    // One column per slot plus the name column, 41 for 40 slots, and one row per resource of the
    // group.
    assertEquals(nrSlots + 1, model.getColumnCount());
    assertEquals(p.resources[1].size(), model.getRowCount());
    assertEquals("V1", model.getValueAt(0, 0));

    // a move to a slot where all its resources are free
    Activity a = null;
    int row = -1, target = -1;
    // Finds the first activity with another slot it can take without collision; the inner loop
    // stops at the first such slot and the outer once an activity is found.
    for (int i = 0; a == null && i < p.activities.size(); i++) {
      Activity x = p.activities.get(i);
      for (int slot = 0; target < 0 && slot < nrSlots; slot++)
        if (slot != x.start && x.canScheduleWithoutCollisionAt(slot, p.dependences)) {
          a = x;
          target = slot;
        }
    }
    // The second selected resource is looked up among group 1, whose resources are this table's
    // rows.
    Resource teacher = a.selectedResources.getResource(1);
    row = p.resources[1].indexOf(teacher);
    assertSame(a, model.getValueAt(row, a.start + 1));
    // Column 0 holds names, so it cannot be dragged.
    assertFalse(engine.canDrag(row, 0, table));
    assertTrue(engine.canDrag(row, a.start + 1, table));
    engine.drag(row, a.start + 1, table);
    assertTrue(engine.canDrop(row, target + 1, table));
    engine.drop(row, target + 1, table);
    engine.done();
    assertEquals(target, a.start);
    // After the move the teacher holds a only from target to target + length - 1; with target 12
    // and length 2, only slots 12 and 13.
    for (int slot = 0; slot < nrSlots; slot++)
      assertEquals(slot >= target && slot < target + a.length, teacher.getActivityAt(slot) == a, "slot " + slot);
    assertSame(a, model.getValueAt(row, target + 1));
    assertTrue(a.isConsistent(p.dependences));

    // a drop on a slot the teacher cannot take is refused and changes nothing
    int hard = -1;
    // hard ends as the last slot the teacher marks HARD.
    for (int slot = 0; slot < nrSlots; slot++)
      if (teacher.getPreference().isHARD(slot)) hard = slot;
    engine.drag(row, a.start + 1, table);
    engine.drop(row, hard + 1, table);
    assertEquals(target, a.start);
    assertSame(a, model.getValueAt(row, target + 1));
    // The refused drop leaves a where it was and the hard slot's cell empty.
    assertNull(model.getValueAt(row, hard + 1));
  }

  @Test
  void viewerPanelShowsTheResourcesActivities() throws Exception {
    Problem p = generated();
    Activity a = p.activities.get(0);
    TimeTablePanel panel = new TimeTablePanel(p.config, p.resources[0]);
    panel.setResource(a.selectedResources.getResource(0));
    assertEquals(a.shortCut, panel.cellText(a.start));
    panel.setResource(null);
    assertEquals("", panel.cellText(a.start));
    panel.setResources(p.resources[2]);
    assertTrue(panel.cellText(a.start).contains(a.shortCut));
  }

  @Test
  void dragAndDropBetweenTablesAndOntoTheSameCell() {
    // Two plain tables share one engine, so a drag started in t1 can end in t2.
    DNDTable t1 = new DNDTable(new DefaultTableModel(3, 3)), t2 = new DNDTable(new DefaultTableModel(2, 2));
    DNDTableEngine e = new DefaultDNDTableEngine();
    t1.setDNDTableEngine(e);
    t2.setDNDTableEngine(e);
    t1.setValueAt("x", 1, 1);
    // An empty cell cannot be dragged.
    assertFalse(e.canDrag(0, 0, t1));
    e.drag(1, 1, t1);
    // Dropping onto the cell the drag came from leaves the value in place.
    e.drop(1, 1, t1);
    assertEquals("x", t1.getValueAt(1, 1));
    e.drag(1, 1, t1);
    assertTrue(e.canDrop(0, 1, t2));
    e.drop(0, 1, t2);
    // Moving the value to another table clears the source cell.
    assertNull(t1.getValueAt(1, 1));
    assertEquals("x", t2.getValueAt(0, 1));
    assertFalse(e.canDrop(0, 0, t2));
  }

  /** The n-th component (depth first) of the type under c */
  static Component find(Container c, Class type, int n) {
    // Collects every match in depth-first order and returns the n-th; an index past the matches
    // throws from Vector.get.
    java.util.Vector found = new java.util.Vector();
    collect(c, type, found);
    return (Component) found.get(n);
  }

  static void collect(Container c, Class type, java.util.Vector found) {
    // Swing components are Containers, so the walk descends into every child, matches included.
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(child);
      if (child instanceof Container) collect((Container) child, type, found);
    }
  }

  @Test
  void dialogsEditTheirObjects() throws Exception {
    Config config = new Config();
    SchoolProblem problem = new SchoolProblem(config);
    problem.setProblem(generated());
    TimeActivityDependence dependence = new TimeActivityDependence(problem.activities.get(0), TimeActivityDependence.BEFORE, problem.activities.get(1), config);
    // The dialog edits the given dependence of the school problem through its combo boxes.
    EditDependenceDlg edit = new EditDependenceDlg(null, "", config, dependence, problem);
    ((JComboBox) find(edit.getContentPane(), JComboBox.class, 1)).setSelectedIndex(2);
    ((JComboBox) find(edit.getContentPane(), JComboBox.class, 2)).setSelectedIndex(TimeActivityDependence.DIFFERENT_DAY);
    ((JButton) find(edit.getContentPane(), JButton.class, 0)).doClick();
    // The first button confirms; the dependence now holds the activity at index 2 and type
    // DIFFERENT_DAY.
    assertTrue(edit.getReturnStatus());
    assertSame(problem.activities.get(2), dependence.getSecondActivity());
    assertEquals(TimeActivityDependence.DIFFERENT_DAY, dependence.getType());

    HumanValueSelectionDlg select = new HumanValueSelectionDlg(new JFrame(), config);
    for (int slot = 0; slot < 3; slot++) select.addAdept(slot, "R", slot == 0 ? "" : "a1");
    ((JRadioButton) find(select.getContentPane(), JRadioButton.class, 1)).doClick();
    ((JButton) find(select.getContentPane(), JButton.class, 0)).doClick();
    // Three adepts for slots 0 to 2; clicking the second radio button and confirming selects index
    // 1.
    assertEquals(1, select.getSelected());

    SchoolRightsPanel rights = new SchoolRightsPanel();
    rights.setConfig(config);
    ((GlobalTimePreferencePanel.OnePrefPanel) find(rights, GlobalTimePreferencePanel.OnePrefPanel.class, 10)).setMax();
    // Setting the 11th OnePrefPanel to its maximum makes the global preference of slot 0 equal 3,
    // the top of the -3..3 range.
    assertEquals(3, config.getGlobalPref()[0]);
    ((JSlider) find(rights, JSlider.class, 0)).setValue(7);
    // The first slider writes VAHA_CASOVA_PREFERENCE into the config.
    assertEquals(7, config.getInt("VAHA_CASOVA_PREFERENCE"));

    Activity a = problem.activities.get(0);
    // The panel edits the activity's own preference: cells 0 to 8 are the header, day 0 has its
    // label at 9 and slots at 10 to 17, day 1 its label at 18, so slot 8 is at 19 and slot 9 at
    // 20.
    TimePreferencePanel prefs = new TimePreferencePanel(config, a.getPreference());
    // header row (9 cells), then each day's label before its 8 slots: slot 9 is the 20th cell
    ((TimePreferencePanel.OnePrefPanel) prefs.getComponent(20)).setHard();
    assertTrue(a.getPreference().isHARD(9));
    ((TimePreferencePanel.OnePrefPanel) prefs.getComponent(20)).setFree();
    // setFree turns the same slot from HARD back to FREE.
    assertTrue(a.getPreference().isFREE(9));
  }

  @Test
  void tableLayoutPlacesByRectangles() {
    JPanel panel = new JPanel();
    // Five by five cells with 2 px gaps; each component is added with a rectangle of columns and
    // rows.
    TableLayout layout = new TableLayout(5, 5, 2, 2);
    panel.setLayout(layout);
    JPanel a = new JPanel(), b = new JPanel(), hidden = new JPanel();
    panel.add(a, new Rectangle(0, 0, 3, 1));
    panel.add(b, new Rectangle(2, 2, 2, 3));
    hidden.setVisible(false);
    panel.add(hidden, new Rectangle(4, 0, 1, 1));
    // 108 px = 5 cells of 20 px + 4 gaps of 2 px; a spans 3 columns, 3 × 20 + 2 × 2 = 64 wide; b
    // starts at 2 × (20 + 2) = 44 and spans 2 by 3 cells, 42 by 64.
    panel.setSize(108, 108);
    panel.doLayout();
    // cells of 20 x 20 px with 2 px gaps
    assertEquals(new Rectangle(0, 0, 64, 20), a.getBounds());
    assertEquals(new Rectangle(44, 44, 42, 64), b.getBounds());
    // The hidden component still counts among the layout's three.
    assertEquals(3, layout.getComponentCount());
    GridPanel grid = new GridPanel(2, 2);
    grid.addComponent(new JPanel(), new Rectangle(0, 0, 1, 1));
    grid.addComponent(new JPanel(), new Rectangle(1, 1, 1, 1));
    grid.removeAllComponents();
    // removeAllComponents also empties the grid's own table layout.
    assertEquals(0, grid.tableLayout.getComponentCount());
  }
}
