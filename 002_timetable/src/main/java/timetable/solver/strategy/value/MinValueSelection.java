/*
 * Picks a slot and resources for one activity from the candidates fed to addValue after reset,
 * keeping a tabu list of recent moves. Candidates that are not tabu are scored and kept in a
 * bounded top list sized by VYBER_HODNOTY_POCET_TOP. Tabu candidates keep only the single lowest
 * score in min and minSlot. select decides between the two and records the chosen move as tabu.
 * The selected* getters then report the choice, or -1 and null when no candidate was kept.
 */
package timetable.solver.strategy.value;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.solver.strategy.Tabu;
import timetable.solver.strategy.Top10Value;
import timetable.solver.strategy.price.SingleActivityEvaluationInterface;
import timetable.util.Config;
import timetable.util.TimetableException;

public class MinValueSelection extends AbstractValueSelection {

  // velikost top seznamu, nacita se z konfigurace
  protected int TOP10MAX = 5;

  // Top 10 adeptu
  protected Top10Value top10 = null;
  // Tabu seznam
  protected Tabu tabu = null;

  /**
   * DELKA_TABU from the configuration; zero or less disables every tabu check and addition.
   */
  protected int tabuSize = -1;

  /**
   * Counts only the scored candidates that were not tabu; it is used in logging.
   */
  protected int nrAdepts = 0;

  /**
   * Lowest score among tabu candidates, valid only while minSlot is not -1.
   */
  protected int min = -1;
  protected ActivityResources solution = null;
  protected ActivityGroup conflictActivities = null;
  /**
   * -1 means no tabu candidate has been kept yet; after select it holds the chosen slot, whichever
   * source it came from.
   */
  protected int minSlot = -1;

  /**
   * @throws TimetableException
   */
  public MinValueSelection(Config config, Tabu tabu, SingleActivityEvaluationInterface evaluation) throws TimetableException {
    super(config, evaluation);
  	this.tabu = tabu;
    TOP10MAX = config.getInt("VYBER_HODNOTY_POCET_TOP");
    top10 = new Top10Value(TOP10MAX);
    tabuSize = config.getInt("DELKA_TABU");
  }

  /* (non-JavaDoc)
   * @see timetable.solver.strategy.value.AbstractValueSelection#reset(timetable.data.Activity)
   */
	public void reset(Activity activity) {
    // Must be called before each activity's candidates, or old adepts and the tabu minimum would
    // carry over.
    top10.reset();
    this.nrAdepts = 0;
    this.min = -1;
    this.minSlot = -1;
    super.reset(activity);
	}

  /* (non-JavaDoc)
   * @see timetable.solver.strategy.value.ValueSelectionInterface#addValue(int, timetable.data.ActivityResources, timetable.data.ActivityDependenceGroup, timetable.data.ActivityGroup)
   */
  public void addValue(int slot, ActivityResources selectedResources,
  		ActivityDependenceGroup dependences, ActivityGroup conflictActivities) throws TimetableException {
    if ((tabuSize > 0) && tabu.isTabuMove(activity, slot, selectedResources)) {
      // Moves already repeatedly tabu are dropped without scoring.
      if (tabu.isTabuMoveTwiceMore(activity, slot, selectedResources))
        return;
      int adept = evaluation.value(activity, slot, selectedResources, dependences, conflictActivities);
      // Lower scores are better; the first tabu candidate is always kept, whatever its score.
      if (adept < this.min || minSlot == -1) {
        minSlot = slot;
        // Stores a clone so the caller can keep reusing its resources object.
        solution = (ActivityResources) selectedResources.clone();
        this.conflictActivities = conflictActivities;
        min = adept;
      }
    } else {
      int adept = evaluation.value(activity, slot, selectedResources, dependences, conflictActivities);
      config.log("      VALUE=" + adept);
      if (top10.willBeAdded(adept)) {
        top10.add(adept, slot, (ActivityResources)selectedResources.clone(), conflictActivities);
        config.log("        ADDED");
      }
      nrAdepts++;
    }
  }

  /* (non-JavaDoc)
   * @see timetable.solver.strategy.value.ValueSelectionInterface#select()
   */
  public void select() throws TimetableException {
    config.log("    IN TOP10 ARE " + top10.size()
              + " (INTERESTING " + top10.countInteresting()
              + ") ADEPTS FROM " + nrAdepts);

    // With no candidate of either kind, the previous choice is left untouched and the getters
    // report nothing.
    if (top10.size() == 0 && minSlot < 0)
      return;

    // z lepsiho z top10 nebo tabu
    if (top10.size() > 0 && ((minSlot < 0) || min >= top10.top(0))) {
      // The index comes from timetable.util.Math.random(countInteresting()), so the choice is
      // among the interesting leading entries rather than always the first.
      int selected = timetable.util.Math.random(top10.countInteresting());
      solution = top10.resources(selected);
      conflictActivities = top10.activities(selected);
      minSlot = top10.slot(selected);
      config.log("    SELECTED VALUE " + top10.top(selected)
                + " (" + (selected + 1) + ". best adept)");
    } else
      config.log("    SELECTED VALUE " + this.min + " (TABU)");
    

    // pridame do tabu listu
    if (tabuSize > 0)
      tabu.add(activity, minSlot, solution);

    config.log("  REMOVED ACTIVITIES : " + conflictActivities.toString());
  }

  /* (non-JavaDoc)
   * @see timetable.solver.strategy.value.ValueSelectionInterface#selectedSlot()
   */
  public int selectedSlot() {
    if (top10.size() == 0 && minSlot < 0)
      return -1;
    return minSlot;
  }

  /* (non-JavaDoc)
   * @see timetable.solver.strategy.value.ValueSelectionInterface#selectedResources()
   */
  public ActivityResources selectedResources() {
    if (top10.size() == 0 && minSlot < 0)
      return null;
    return solution;
  }

  /* (non-JavaDoc)
   * @see timetable.solver.strategy.value.ValueSelectionInterface#selectedConflictActivities()
   */
  public ActivityGroup selectedConflictActivities() {
    if (top10.size() == 0 && minSlot < 0)
      return null;
    return conflictActivities;
  }

}
