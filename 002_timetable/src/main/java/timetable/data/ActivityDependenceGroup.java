package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import timetable.util.Config;

/**
 * Group of dependences between activities
 */
public class ActivityDependenceGroup {
  protected Vector dependences = new Vector();

  public ActivityDependenceGroup() {
  }

  public void add(ActivityDependenceInterface dependence) {
    dependences.add(dependence);
  }

  public int size() {
    return dependences.size();
  }

  public ActivityDependenceInterface get(int index) {
    return (ActivityDependenceInterface) dependences.get(index);
  }

  /**
   * true if every dependence of the activity holds with the activity placed at the slot
   */
  public boolean isOK(Activity a, int slot) {
    for (int i = 0; i < size(); i++)
      if (get(i).participate(a) && !get(i).isOK(a, slot)) return false;
    return true;
  }

  /**
   * like isOK, but only dependences whose other activity cannot be rescheduled count
   */
  public boolean isFixedOK(Activity a, int slot) {
    for (int i = 0; i < size(); i++)
      if (get(i).participate(a) && !get(i).getAnotherActivity(a).canReschedule && !get(i).isOK(a, slot)) return false;
    return true;
  }

  /**
   * activities that must be removed when the activity is placed at the slot, because a
   * dependence with them would not hold
   */
  public ActivityGroup getConflictActivities(Activity a, int slot) {
    ActivityGroup conflicts = new ActivityGroup();
    for (int i = 0; i < size(); i++)
      if (get(i).participate(a) && !get(i).isOK(a, slot))
        conflicts.addIfIsNot(get(i).getAnotherActivity(a));
    return conflicts;
  }

  /**
   * writes each dependence with the name of its class (activities as indices into activities)
   */
  public void write(ObjectOutputStream out, ActivityGroup activities) throws IOException {
    out.writeInt(size());
    for (int i = 0; i < size(); i++) {
      out.writeObject(get(i).getClass().getName());
      get(i).write(out, activities);
    }
  }

  public static ActivityDependenceGroup read(ObjectInputStream in, ActivityGroup activities, Config config) throws IOException, ClassNotFoundException {
    ActivityDependenceGroup group = new ActivityDependenceGroup();
    int size = in.readInt();
    for (int i = 0; i < size; i++) {
      String className = (String) in.readObject();
      ActivityDependenceInterface dependence;
      try {
        dependence = (ActivityDependenceInterface) Class.forName(className).getConstructor(new Class[] {Config.class}).newInstance(new Object[] {config});
      } catch (ClassNotFoundException e) {
        throw e;
      } catch (Exception e) {
        throw new IOException("Unable to create dependence " + className + ": " + e);
      }
      group.add(dependence.read(in, activities, config));
    }
    return group;
  }
}
