package timetable.solver.strategy.price;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.util.TimetableException;

/**
 * Rozhrani pro ohodnoceni kazde aktivity.
 */
public interface SingleActivityEvaluationInterface  {

  /** Ohodnoceni aktivity. */
  public int value(Activity activity, int slot, ActivityResources resources, 
        ActivityDependenceGroup dependences, ActivityGroup conflictActivities) throws TimetableException;

}
