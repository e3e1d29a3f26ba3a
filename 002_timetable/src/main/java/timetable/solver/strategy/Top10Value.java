package timetable.solver.strategy;

import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;

/**
 * Obdoba {@link Top10} rozsirena o parametry slot, resources a activities.
 */
public class Top10Value extends Top10 {

  /**
   * Vytvori instanci.
   */
  public Top10Value() {
    super();
  }

  /**
   * Vytvori instanci.
   * @param maximum Velikost seznamu, tedy kolika nejlepsim adeptum znovu umoznuje pridani.
   */
  public Top10Value(int maximum) {
    super(maximum);
  }

  /**
   * Prida adepta do seznamu, v pripade, ze je v top.
   * @param adept Ohodnoceni aktualniho reseni.
   * @param slot Slot, kam by aktivita byla prirazena.
   * @param resources {@link timetable.data.ActivityResources ActivityResources}
   * obsahujici pozadovane prostredky.
   * @param activities {@link timetable.data.ActivityGroup Aktivity}, ktere by byly odstraneny.
   */
  public void add(int adept, int slot, ActivityResources resources, ActivityGroup activities) {
    // The entry layout is fixed: slot at 0, resources at 1, activities at 2. The slot, resources
    // and activities accessors cast by these positions, so changing the order here breaks them.
    Object[] entry = { new Integer(slot), resources, activities };
    super.add(adept, entry);
  }

  /**
   * Vrati hodnotu <tt>Slot</tt> v zadanem indexu.
   * @param index Pozice v seznamu.
   * @return Hodnota <tt>Slot</tt>
   */
  public int slot(int index) {
    // Valid only for entries stored by add above; any other object at this index fails the cast.
    return ((Integer) ((Object[]) get(index))[0]).intValue();
  }

  /**
   * Vrati hodnotu <tt>ActivityResources</tt> v zadanem indexu.
   * @param index Pozice v seznamu.
   * @return Hodnota <tt>ActivityResources</tt>
   */
  public ActivityResources resources(int index) {
    return (ActivityResources) ((Object[]) get(index))[1];
  }

  /**
   * Vrati hodnotu <tt>ActivityGroup</tt> v zadanem indexu.
   * @param index Pozice v seznamu.
   * @return Hodnota <tt>ActivityGroup</tt>
   */
  public ActivityGroup activities(int index) {
    return (ActivityGroup) ((Object[]) get(index))[2];
  }

}
