package timetable.solver.strategy.variable;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.util.TimetableException;

/** Interface for strategies for selection of activities in search step.
 * <p>Strategy implementing this interface is able to make decision which one of
 * the not-yet-scheduled activities to schedule first.
 */
public interface VariableSelectionInterface {
   /**
    * Picks which activity in act to schedule next; dep holds the dependences a strategy may
    * consult.
    */
   public Activity select(ActivityGroup act,ActivityDependenceGroup dep)
      throws TimetableException;
}
