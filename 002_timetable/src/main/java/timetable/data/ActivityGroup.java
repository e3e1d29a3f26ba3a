/*
 * Keeps an ordered list of activities backed by a Vector, with a changed flag that add and remove
 * set and write clears. write saves each activity with this group as the reference list, so
 * parallel activities are stored as positions in it. read loads all activities first and then, in
 * a second pass, turns those positions into references, since a position may point to an activity
 * read later.
 */
package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * Class representing activities groups
 */
public class ActivityGroup implements Serializable {
  protected Vector activities = new Vector();
  /**
   * Constructors do not set it, so a group built from an array starts unchanged.
   */
  public boolean changed = false;

  public ActivityGroup() {
  }

  public ActivityGroup(Activity act) {
    activities.add(act);
  }

  public ActivityGroup(Activity act[]) {
    for (int i = 0; i < act.length; i++)
      activities.add(act[i]);
  }

  public void add(Activity act) {
    activities.add(act);
    changed = true;
  }

  public boolean isChanged() {
    return changed;
  }

  /**
   * Membership uses Vector.indexOf, which for Activity is identity because Activity does not
   * override equals, so the same object is not added twice.
   */
  public void addIfIsNot(Activity act) {
    if (indexOf(act) < 0) {
      add(act);
    }
  }

  public void addIfIsNot(ActivityGroup acts) {
    for (int i = 0; i < acts.size(); i++)
      addIfIsNot(acts.get(i));
  }

  public void remove(Activity act) {
    activities.remove(act);
    changed = true;
  }

  public void removeAll() {
    activities.clear();
  }

  public int size() {
    return activities.size();
  }

  public Activity get(int index) {
    // An index outside the list yields null instead of an exception.
    try {
      return (Activity) activities.get(index);
    } catch (ArrayIndexOutOfBoundsException exp) {
      return null;
    }
  }

  public int indexOf(Activity a) {
    return activities.indexOf(a);
  }

  /**
   * Shallow copy: the new group holds the same Activity objects, and its changed flag is true
   * because add sets it.
   */
  public Object clone() {
    ActivityGroup act = new ActivityGroup();
    for (int i = 0; i < size(); i++)
      act.add(get(i));
    return act;
  }

  /**
   * return index of first activity that requires given resource or -1
   */
  public int containsResource(Resource r) {
    for (int i = 0; i < size(); i++) {
      if (get(i).resources.contains(r) >= 0) return i;
    }
    return -1;
  }

  public int containsResources(ResourceGroup r) {
    for (int i = 0; i < size(); i++) {
      if (get(i).resources.indexOf(r) >= 0) return i;
    }
    return -1;
  }

  public String toString() {
    StringBuffer s = new StringBuffer();
    s.append("{");
    for (int i = 0; i < size(); i++) {
      if (i > 0) s.append(",");
      s.append(get(i).shortCut);
    }
    s.append("}");
    return s.toString();
  }

  /**
   * Serialization writes only the list; changed is not stored, so a deserialized group reports
   * false.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.writeObject(activities);
  }

  private void readObject(ObjectInputStream stream) throws IOException, java.lang.ClassNotFoundException {
    activities = (Vector) stream.readObject();
  }

  public void write(ObjectOutputStream stream, ResourceGroup allResources) throws IOException {
    stream.writeInt(size());
    for (int i = 0; i < size(); i++)
      get(i).write(stream, allResources, this);
    changed = false;
  }

  public static ActivityGroup read(ObjectInputStream stream, Config config, ResourceGroup allResources) throws IOException, java.lang.ClassNotFoundException, TimetableException {
    ActivityGroup actGroup = new ActivityGroup();
    int size = stream.readInt();
    for (int i = 0; i < size; i++)
      actGroup.add(Activity.read(stream, config, allResources));

    //reconstruct activity-embede list of same actrivities
    for (int i = 0; i < actGroup.size(); i++) {
      // Second pass: all activities exist now, so forward indexes resolve. Negative ones, from
      // parallel activities absent at write time, are reported and skipped.
      if (actGroup.get(i).paralelActivitiesInitIndexes != null) {
        actGroup.get(i).paralelActivities = new ActivityGroup();
        for (int j = 0; j < actGroup.get(i).paralelActivitiesInitIndexes.length; j++) {
          if (actGroup.get(i).paralelActivitiesInitIndexes[j] >= 0)
            actGroup.get(i).paralelActivities.add(actGroup.get(actGroup.get(i).paralelActivitiesInitIndexes[j]));
          else
            System.err.println("Error: index of paralel activity < 0");
        }
      }
    }
    return actGroup;
  }

  /**
   * Enumerates the backing Vector directly rather than a copy.
   */
  public Enumeration elements() {
    return activities.elements();
  }
}
