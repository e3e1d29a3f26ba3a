package timetable.solver.strategy.variable;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * Picks the activity with the fewest slots where it can be scheduled (the hardest one first);
 * of those, the first one in the group.
 */
public class WorstFirstVariableSelection implements VariableSelectionInterface {
  protected Config config = null;

  public WorstFirstVariableSelection(Config config) {
    this.config = config;
  }

  public Activity select(ActivityGroup act, ActivityDependenceGroup dep) throws TimetableException {
    Activity worst = null;
    int worstCount = 0;
    for (int i = 0; i < act.size(); i++) {
      int count = act.get(i).countSchedule(dep);
      if (worst == null || count < worstCount) {
        worst = act.get(i);
        worstCount = count;
      }
    }
    return worst;
  }
}
