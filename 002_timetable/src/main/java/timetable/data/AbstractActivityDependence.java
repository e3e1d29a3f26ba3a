/*
 * Holds the two activities linked by a constraint, plus an integer type and a configuration, and
 * reduces every check to the abstract isOK(int, int) over the two start slots. The no-argument
 * check reads both current starts. The activity-plus-slot check replaces one side's start with a
 * trial slot, so a caller can test a move before making it. Subclasses supply the rule, its name,
 * type labels and stream format.
 */
package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timetable.util.Config;

/**
 * Abstract class for dependence between activities
 */
public abstract class AbstractActivityDependence implements ActivityDependenceInterface {
  protected Activity first;
  protected Activity second;
  protected int type = 0;
  protected Config config = null;

  public AbstractActivityDependence(Config config) {
    this(null, null, config);
  }

  public AbstractActivityDependence(Activity a1, Activity a2, Config config) {
    first = a1;
    second = a2;
    this.config = config;
  }

  public abstract boolean isOK(int f, int s);

  public abstract String getDependenceName();

  public abstract String[] getTypes();

  public int getType() {
    return type;
  }

  public boolean isOK() {
    return isOK(first.start, second.start);
  }

  /**
   * For activity a tried at slot 5 while the other starts at 2: a as first gives isOK(5, 2), a as
   * second gives isOK(2, 5). An activity in neither role is unconstrained, so the result is true.
   */
  public boolean isOK(Activity a, int slot) {
    if (a == first) return isOK(slot, second.start);
    if (a == second) return isOK(first.start, slot);
    return true;
  }

  public Activity getFirstActivity() {
    return first;
  }

  public Activity getSecondActivity() {
    return second;
  }

  public Activity getAnotherActivity(Activity a) {
    if (a == first) return second;
    if (a == second) return first;
    return null;
  }

  public boolean participate(Activity a) {
    return ((a == first) || (a == second));
  }

  public abstract void write(ObjectOutputStream stream, ActivityGroup activities) throws IOException;

  public abstract ActivityDependenceInterface read(ObjectInputStream stream, ActivityGroup activities, Config config) throws IOException, java.lang.ClassNotFoundException;

  public void setFirstActivity(Activity a) {
    first = a;
  }

  public void setSecondActivity(Activity a) {
    second = a;
  }

  public void setType(int type) {
    this.type = type;
  }
}
