package timetable.solver.strategy.price;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * Basic evaluation of one placement (lower is better): each activity it removes costs the
 * activity's length plus the times it was already removed, weighted above any soft
 * preference; each violated soft slot of the activity costs OHODNOCENI_VAHA_SOFT_AKTIVITY and
 * each violated soft slot of a selected resource OHODNOCENI_VAHA_SOFT_ZDROJE.
 */
public class SingleActivityEvaluation implements SingleActivityEvaluationInterface {
  /** Weight of one removed slot of a conflicting activity. */
  public static int CONFLICT_WEIGHT = 100;
  protected Config config = null;

  public SingleActivityEvaluation(Config config) throws TimetableException {
    this.config = config;
  }

  public int value(Activity activity, int slot, ActivityResources resources,
        ActivityDependenceGroup dependences, ActivityGroup conflictActivities) throws TimetableException {
    int sum = 0;
    for (int i = 0; i < conflictActivities.size(); i++)
      sum += CONFLICT_WEIGHT * (conflictActivities.get(i).length + conflictActivities.get(i).nrRemoves);
    sum += config.getInt("OHODNOCENI_VAHA_SOFT_AKTIVITY") * activity.getPreference().countViolatedSOFT(slot, activity.length);
    int softResources = 0;
    for (int i = 0; i < resources.size(); i++) {
      if (resources.isGroup(i)) {
        for (int k = 0; k < resources.getResources(i).size(); k++)
          softResources += resources.getResources(i).get(k).getPreference().countViolatedSOFT(slot, activity.length);
      } else
        softResources += resources.getResource(i).getPreference().countViolatedSOFT(slot, activity.length);
    }
    return sum + config.getInt("OHODNOCENI_VAHA_SOFT_ZDROJE") * softResources;
  }
}
