package timetable.gui;

import javax.swing.JTable;

import timetable.data.Activity;
import timetable.data.ActivityResources;
import timetable.data.Problem;
import timetable.solver.Solver;
import timetable.util.TimetableException;

/**
 * Drag-and-drop of activities in timetable tables: a reschedulable activity dropped on a slot
 * of a resource is scheduled there (with that resource) through the solver, which removes the
 * activities in conflict. A drop the solver refuses changes nothing.
 */
public class DNDActivityEngine extends DefaultDNDTableEngine {
  protected Problem problem;
  protected Solver solver;
  /** Slots between the start of the dragged activity and the dragged cell */
  protected int dOffset;

  public DNDActivityEngine(Problem problem, Solver solver) {
    this.problem = problem;
    this.solver = solver;
  }

  public boolean canDrag(int row, int column, JTable source) {
    Object value = source.getValueAt(row, column);
    return column > 0 && value instanceof Activity && ((Activity) value).canReschedule;
  }

  public void drag(int row, int column, JTable source) {
    dOffset = column - 1 - ((Activity) source.getValueAt(row, column)).start;
    super.drag(row, column, source);
  }

  public boolean canDrop(int row, int column, JTable target) {
    return column > 0 && target instanceof TimeTableTable && super.canDrop(row, column, target);
  }

  public void drop(int row, int column, JTable target) {
    Activity activity = (Activity) dValue;
    dValue = null;
    // The activity leaves its place first; a refused move puts it back there.
    int start = activity.start;
    ActivityResources resources = (ActivityResources) activity.selectedResources.clone();
    activity.remove(null);
    try {
      if (!solver.schedule(activity, column - 1 - dOffset, ((TimeTableTable) target).dataModel.getResource(row)))
        activity.schedule(start, resources);
    } catch (TimetableException e) {
      System.err.println("Error: " + e);
      activity.schedule(start, resources);
    }
    ((TimeTableTable) target).dataModel.fireTableDataChanged();
    if (dSource != target) ((TimeTableTable) dSource).dataModel.fireTableDataChanged();
    fireDNDListenerDrop(target, row, column);
  }
}
