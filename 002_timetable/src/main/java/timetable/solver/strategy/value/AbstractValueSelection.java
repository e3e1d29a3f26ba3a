package timetable.solver.strategy.value;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.solver.strategy.price.SingleActivityEvaluationInterface;
import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * Abstraktni trida rozhrani {@link ValueSelectionInterface} implementujici
 * zakladni funkce.
 */
public abstract class AbstractValueSelection implements ValueSelectionInterface {

	protected SingleActivityEvaluationInterface evaluation = null;
	protected Config config = null;
	/**
	 * Null until reset is called. Subclasses pass it to the evaluation, so reset must come before
	 * addValue for each activity.
	 */
	protected Activity activity = null;
	


	/**
	 * Vytvori instanci.
	 * @param config Konfigurace programu.
	 * @param evaluation Rozhrani pro ohodnoceni jedne aktivity.
	 */
	public AbstractValueSelection(Config config, SingleActivityEvaluationInterface evaluation) {
		this.config = config;
		this.evaluation = evaluation;
	}
  
  /**
   * Reset pred vybranim rozvrhovane aktivity.
   * @param activity Aktivita, pro kterou se budou vybirat adepti. 
   */
	public void reset(Activity activity) {
		// Subclasses that override this must still call it, or addValue works with the previous or
		// a null activity.
		this.activity = activity;
	}

  /** Pridani adepta na reseni. */
  abstract public void addValue(int slot, ActivityResources selectedResources,
  		ActivityDependenceGroup dependences, ActivityGroup conflictActivities) throws TimetableException;

  /** Vybere adepta. */
  abstract public void select() throws TimetableException;

  /** Vraci vybrany slot. */
  abstract public int selectedSlot();
  
  /** Vraci vybrane zdroje. */
  abstract public ActivityResources selectedResources();

  /** Vraci aktivity, ktere budou odebrany ze slotu, do nehoz rozvrhujeme. */
  abstract public ActivityGroup selectedConflictActivities();

}
