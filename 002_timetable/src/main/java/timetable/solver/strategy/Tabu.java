package timetable.solver.strategy;

import java.util.Vector;

import timetable.data.Activity;
import timetable.data.ActivityResources;
import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * Tabu list of the last DELKA_TABU moves (activity, slot, resources).
 */
public class Tabu {
  protected int length = 0;
  protected Vector moves = new Vector();

  public Tabu(Config config) throws TimetableException {
    length = config.getInt("DELKA_TABU");
  }

  private int count(Activity activity, int slot, ActivityResources resources) {
    int count = 0;
    for (int i = 0; i < moves.size(); i++) {
      Object[] move = (Object[]) moves.get(i);
      if (move[0] == activity && ((Integer) move[1]).intValue() == slot && sameResources((ActivityResources) move[2], resources))
        count++;
    }
    return count;
  }

  private static boolean sameResources(ActivityResources r1, ActivityResources r2) {
    if (r1 == null || r2 == null) return r1 == r2;
    if (r1.size() != r2.size()) return false;
    for (int i = 0; i < r1.size(); i++)
      if ((r1.isGroup(i) ? (Object) r1.getResources(i) : r1.getResource(i)) != (r2.isGroup(i) ? (Object) r2.getResources(i) : r2.getResource(i)))
        return false;
    return true;
  }

  /** true if the move is in the tabu list */
  public boolean isTabuMove(Activity activity, int slot, ActivityResources resources) {
    return count(activity, slot, resources) > 0;
  }

  /** true if the move is in the tabu list twice or more */
  public boolean isTabuMoveTwiceMore(Activity activity, int slot, ActivityResources resources) {
    return count(activity, slot, resources) >= 2;
  }

  /** Adds the move; the oldest move leaves a full list. */
  public void add(Activity activity, int slot, ActivityResources resources) {
    if (length <= 0) return;
    moves.add(new Object[] {activity, new Integer(slot), resources == null ? null : (ActivityResources) resources.clone()});
    while (moves.size() > length) moves.removeElementAt(0);
  }
}
