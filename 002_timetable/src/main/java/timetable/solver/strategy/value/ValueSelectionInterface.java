package timetable.solver.strategy.value;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.util.TimetableException;

/**
 * Rozhrani pro vyber a ohodnoceni jednotlivych adeptu na reseni. Vse, co musi umet
 * heuristiku (krome hlavniho algoritmu).
 */
public interface ValueSelectionInterface {

  /**
   * Reset pred vybranim rozvrhovane aktivity.
   * @param activity Aktivita, pro kterou se budou vybirat adepti. 
   */
  public void reset(Activity activity);

  /** Pridani adepta na reseni. */
  public void addValue(int slot, ActivityResources values, 
      ActivityDependenceGroup dependences, ActivityGroup conflictActivities)  throws TimetableException;

  /** Vybere adepta. */
  public void select() throws TimetableException;
  
  /** Vraci vybrany slot, kam rozvrhneme. */
  public int selectedSlot();
  
  /** Vraci vybrane zdroje rozvrhovane aktivite. */
  public ActivityResources selectedResources();

  /** Vraci aktivity, ktere budou odebrany ze slotu, do nehoz rozvrhujeme. */
  public ActivityGroup selectedConflictActivities();

}
