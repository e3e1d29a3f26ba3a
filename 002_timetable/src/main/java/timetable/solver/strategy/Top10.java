package timetable.solver.strategy;

import java.util.Vector;

/**
 * List of the best adepts (lower value is better), kept in order of their values.
 */
public class Top10 {
  protected int maximum = 10;
  protected Vector values = new Vector();
  protected Vector objects = new Vector();

  public Top10() {
  }

  /**
   * @param maximum Size of the list.
   */
  public Top10(int maximum) {
    this.maximum = maximum;
  }

  public void reset() {
    values.clear();
    objects.clear();
  }

  /** true if an adept of the given value would enter the list */
  public boolean willBeAdded(int value) {
    return size() < maximum || value < top(size() - 1);
  }

  /** Adds the adept if it is in the top (after those of the same value). */
  public void add(int value, Object object) {
    if (!willBeAdded(value)) return;
    int pos = size();
    while (pos > 0 && top(pos - 1) > value) pos--;
    values.insertElementAt(new Integer(value), pos);
    objects.insertElementAt(object, pos);
    if (size() > maximum) {
      values.removeElementAt(maximum);
      objects.removeElementAt(maximum);
    }
  }

  public Object get(int index) {
    return objects.get(index);
  }

  public int size() {
    return values.size();
  }

  /** Value of the i-th best adept. */
  public int top(int i) {
    return ((Integer) values.get(i)).intValue();
  }

  /** Number of adepts sharing the best value. */
  public int countInteresting() {
    int count = 0;
    while (count < size() && top(count) == top(0)) count++;
    return count;
  }
}
