/*
 * Models one schedulable activity: its length in slots, required resources, time preferences, and
 * the slot and resources it currently occupies. schedule marks each selected resource as holding
 * this activity over length consecutive slots, and remove clears them again, so start must stay
 * set until the clearing is done. Both also handle a shared resource group when parallel
 * activities exist. The canScheduleAt and count methods test a slot against bounds, day
 * boundaries, hard preferences, dependences and resource availability without changing anything,
 * and isConsistent repeats such checks on the current placement. write and read persist the
 * activity, storing parallel activities as indexes that the enclosing group resolves afterwards.
 */
package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timetable.util.Config;
import timetable.util.TimetableException;

/**
 * Class representing conveyable activities
 */
public class Activity {
  /**
   * Short codes longer than this are cut in the first constructor; read assigns the stored code
   * without cutting it.
   */
  public static int SHORT_CUT_MAX_LENGTH = 7;
  protected Config config = null;
  public String shortCut = null;
  public String name = null;
  /**
   * Number of consecutive slots occupied, beginning at start.
   */
  public int length = 1;
  public String note = null;
  protected TimePreference preference = null;
  public ActivityResources resources = new ActivityResources();
  /**
   * First occupied slot; a negative value means unscheduled, since isScheduled tests start >= 0.
   */
  public int start = -1;
  public ActivityResources selectedResources = null;
  /**
   * Resource group used for parallel placement when the first required group is conjunctive; see
   * schedule.
   */
  public ResourceGroup corespondingResources = null;

  public int lastStart = -1;
  public ActivityResources lastSelectedResources = null;

  public int bestStart = -1;
  public ActivityResources bestSelectedResources = null;

  /**
   * Set by remove to the activity passed as the cause, and cleared by reset and read.
   */
  public Activity lastRemovedBy = null;

  //property in specific timetable - if it can be scheduled to other position
  public boolean canReschedule = true;

  //***** run-time structures ***************************************************
  public int nrRemoves = 0;
  /**
   * Other activities treated as parallel with this one; while it is non-empty, schedule and remove
   * also touch the shared resource group.
   */
  public ActivityGroup paralelActivities = null;
  /**
   * Indexes into the saved activity list, filled by read and turned into paralelActivities by
   * ActivityGroup.read once all activities exist.
   */
  public int[] paralelActivitiesInitIndexes = null;

  public Activity(Config config, String shortCut, String name, String note, int length) throws TimetableException {
    this.config = config;
    this.name = name;
    // Null stays null and longer codes are cut, so with the limit of 7 "ABCDEFGHIJ" becomes
    // "ABCDEFG".
    this.shortCut = (shortCut == null) ? shortCut : ((shortCut.length() > Activity.SHORT_CUT_MAX_LENGTH) ? shortCut.substring(0, Activity.SHORT_CUT_MAX_LENGTH) : shortCut);
    this.note = note;
    this.length = length;
    // Each activity gets its own preference object built from the configuration.
    preference = new TimePreference(config);
  }

  public Activity(Config config, String name, int length) throws TimetableException {
    this(config, name, name, null, length);
  }

  public Activity(Config config) throws TimetableException {
    this(config, null, null, null, 1);
  }

  public void reset() {
    nrRemoves = 0;
    lastRemovedBy = null;
  }

  public boolean isScheduled() {
    return (start >= 0);
  }

  public TimePreference getPreference() {
    return preference;
  }

  public void setPreference(TimePreference pref) {
    preference = pref;
  }

  /**
   * remove this acticity from timetable
   */
  public void remove(Activity by) {
    // Nothing to clear when unscheduled, and selectedResources can be null in that state, as read
    // leaves it.
    if (start == -1) return;
    for (int i = 0; i < selectedResources.size(); i++) {
      // A group entry occupies all its member resources and a single entry only itself, each over
      // slots start to start+length-1.
      if (selectedResources.isGroup(i)) {
        for (int k = 0; k < selectedResources.getResources(i).size(); k++)
          for (int j = 0; j < length; j++) {
            selectedResources.getResources(i).get(k).setActivityAt(j + start, null);
          }
      } else
        for (int j = 0; j < length; j++) {
          selectedResources.getResource(i).setActivityAt(j + start, null);
        }
    }

    //remove from paralel rooms in same day as this activity
    if (paralelActivities != null && paralelActivities.size() > 0) {

      // Picks the shared group: the first required group when it is not conjunctive, otherwise the
      // corresponding resources if any exist. With neither, nothing more is cleared.
      ResourceGroup cRes = null;
      if (resources.getResources(0).conjunctive == false) {
        cRes = resources.getResources(0);
      } else if (corespondingResources != null && corespondingResources.size() > 0) {
        cRes = corespondingResources;
      }

      if (cRes != null) {
        for (int i = 0; i < cRes.size(); i++)
          if (cRes.get(i).getActivityAt(start) == this) {
            for (int j = 0; j < length; j++)
              cRes.get(i).setActivityAt(j + start, null);
          }
      }
    }

    // Done after all clearing because the loops above need start and the selection; afterwards the
    // activity counts one more removal.
    selectedResources.removeAll();
    start = -1;
    nrRemoves++;
    lastRemovedBy = by;
  }

  /**
   * remove this acticity from paralel rooms
   */

  public void removeParalels() {

    // Same group choice as remove, but resources in the current selection are skipped, so the
    // activity keeps its own placement and loses only the parallel copies.
    if (paralelActivities != null && paralelActivities.size() > 0) {

      ResourceGroup cRes = null;
      if (resources.getResources(0).conjunctive == false) {
        cRes = resources.getResources(0);
      } else if (corespondingResources != null && corespondingResources.size() > 0) {
        cRes = corespondingResources;
      }

      if (cRes != null) {
        for (int i = 0; i < cRes.size(); i++)
          if (cRes.get(i).getActivityAt(start) == this && !selectedResources.isInGroup(cRes.get(i))) {
            for (int j = 0; j < length; j++)
              cRes.get(i).setActivityAt(j + start, null);
          }
      }
    }
  }

  /**
   * schedule this activity in given time
   */
  public void schedule(int slot, ActivityResources selectedResorces) {
    // start and the selection are stored before the check, so a negative slot records the
    // selection but occupies nothing.
    start = slot;
    selectedResources = selectedResorces;
    if (start < 0) return;
    for (int i = 0; i < selectedResources.size(); i++) {
      if (selectedResources.isGroup(i)) {
        for (int k = 0; k < selectedResources.getResources(i).size(); k++)
          for (int j = 0; j < length; j++) {
            selectedResources.getResources(i).get(k).setActivityAt(j + start, this);
          }
      } else
        for (int j = 0; j < length; j++) {
          selectedResources.getResource(i).setActivityAt(j + start, this);
        }
    }

    // try to schedule in paralel room in same day as this activity
    if (paralelActivities != null && paralelActivities.size() > 0) {

      ResourceGroup cRes = null;
      if (resources.getResources(0).conjunctive == false) {
        cRes = resources.getResources(0);
      } else if (corespondingResources != null && corespondingResources.size() > 0) {
        cRes = corespondingResources;
      }

      if (cRes != null) {
        for (int i = 0; i < cRes.size(); i++)
          if (cRes.get(i).isFreeAt(start, length)) {
            for (int j = 0; j < length; j++)
              cRes.get(i).setActivityAt(j + start, this);
          }
      }
    }
  }

  public boolean isConsistent(ActivityDependenceGroup dependences) throws TimetableException {
    // An unscheduled activity counts as consistent; otherwise selectedResources must be set.
    if (!isScheduled()) return true;
    int s = start;
    if (s < 0 || s + length > config.getInt(Config.NR_SLOTS)) {
      System.err.println("  " + shortCut + ": Out of schedule.");
      return false;
    }

    // Day test: with 60 slots over 5 days there are 12 per day, so start 10 with length 3 spans
    // day 10/12=0 and day 12/12=1 and fails.
    int nrSlotsPerDay = config.getInt(Config.NR_SLOTS) / config.getInt(Config.NR_DAYS);
    int firstDayAct = s / nrSlotsPerDay;
    int lastDayAct = (s + length - 1) / nrSlotsPerDay;
    if (firstDayAct != lastDayAct) {
      System.err.println("  " + shortCut + ": Scheduled during the night.");
      return false;
    }

    for (int j = 0; j < length; j++)
      if (preference.isHARD(j + s)) {
        System.err.println("  " + shortCut + ": Hard prefference on the activity.");
        return false;
      }

    // Uses dependences.isOK with the current start, whereas canScheduleAt uses isFixedOK.
    if (dependences != null && !dependences.isOK(this, s)) {
      System.err.println("  " + shortCut + ": Dependences are not satisfied.");
      return false;
    }

    for (int i = 0; i < selectedResources.size(); i++) {
      if (selectedResources.isGroup(i)) {
        for (int k = 0; k < selectedResources.getResources(i).size(); k++) {
          if (!selectedResources.getResources(i).get(k).isConsistentFor(this)) {
            System.err.println("  " + shortCut + ": Selected resource " + selectedResources.getResources(i).get(k).shortCut + " is not consistent.");
            return false;
          }
        }
      } else {
        if (!selectedResources.getResource(i).isConsistentFor(this)) {
          System.err.println("  " + shortCut + ": Selected resource " + selectedResources.getResource(i).shortCut + " is not consistent.");
          return false;
        }
        // A single selected resource must belong to the required group at the same index, or equal
        // the required resource there; group selections get only the isConsistentFor test.
        if (resources.isGroup(i)) {
          if (resources.getResources(i).indexOf(selectedResources.getResource(i)) < 0) {
            System.err.println("  " + shortCut + ": Selected resource " + selectedResources.getResource(i).shortCut + " is not in resources.");
            return false;
          }
        } else {
          if (!resources.getResource(i).equals(selectedResources.getResource(i))) {
            System.err.println("  " + shortCut + ": Selected resource " + selectedResources.getResource(i).shortCut + " is not equal to required resource.");
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * return if is possible schedule this activity in given time
   */
  public boolean canScheduleAt(int slot, ActivityDependenceGroup dependences) throws TimetableException {
    // Checks run in order and stop at the first failure: slot range, same day, hard preference on
    // every covered slot, fixed dependences, then whether all required resources can be freed.
    if (slot < 0 || slot + length > config.getInt(Config.NR_SLOTS)) return false;
    //day over
    int nrSlotsPerDay = config.getInt(Config.NR_SLOTS) / config.getInt(Config.NR_DAYS);
    int firstDayAct = slot / nrSlotsPerDay;
    int lastDayAct = (slot + length - 1) /*lastSlot*/ / nrSlotsPerDay;
    if (firstDayAct != lastDayAct) return false;

    for (int j = 0; j < length; j++)
      if (preference.isHARD(j + slot))
        return false;
    if (dependences != null && !dependences.isFixedOK(this, slot)) return false;
    return resources.canAllBeFreeAt(slot, length);
  }

  /**
   * Same shape as canScheduleAt, but dependences go through isOK and resources must all be free
   * now, per isAllFreeAt.
   */
  public boolean canScheduleWithoutCollisionAt(int slot, ActivityDependenceGroup dependences) throws TimetableException {
    if (slot < 0 || slot + length > config.getInt(Config.NR_SLOTS)) return false;
    //day over
    int nrSlotsPerDay = config.getInt(Config.NR_SLOTS) / config.getInt(Config.NR_DAYS);
    int firstDayAct = slot / nrSlotsPerDay;
    int lastDayAct = (slot + length - 1) /*lastSlot*/ / nrSlotsPerDay;
    if (firstDayAct != lastDayAct) return false;

    for (int j = 0; j < length; j++)
      if (preference.isHARD(j + slot))
        return false;
    if (dependences != null && !dependences.isOK(this, slot)) return false;
    return resources.isAllFreeAt(slot, length);
  }

  /**
   * Same tests as above, returning 0 on any failure, otherwise the count from countAllFreeAt.
   */
  public int countScheduleWithoutCollisionAt(int slot, ActivityDependenceGroup dependences) throws TimetableException {
    if (slot < 0 || slot + length > config.getInt(Config.NR_SLOTS)) return 0;
    //day over
    int nrSlotsPerDay = config.getInt(Config.NR_SLOTS) / config.getInt(Config.NR_DAYS);
    int firstDayAct = slot / nrSlotsPerDay;
    int lastDayAct = (slot + length - 1) /*lastSlot*/ / nrSlotsPerDay;
    if (firstDayAct != lastDayAct) return 0;

    for (int j = 0; j < length; j++)
      if (preference.isHARD(j + slot))
        return 0;
    if (dependences != null && !dependences.isOK(this, slot)) return 0;
    return resources.countAllFreeAt(slot, length);
  }

  /**
   * Sums the per-slot counts over every slot, so an activity fitting two slots with 3 options each
   * scores 6.
   */
  public int countScheduleWithoutCollision(ActivityDependenceGroup dependences) throws TimetableException {
    int sum = 0;
    for (int i = 0; i < config.getInt(Config.NR_SLOTS); i++)
      sum += countScheduleWithoutCollisionAt(i, dependences);
    return sum;
  }

  /**
   * Counts slots passing canScheduleAt, giving a value from 0 to NR_SLOTS.
   */
  public int countSchedule(ActivityDependenceGroup dependences) throws TimetableException {
    int sum = 0;
    for (int i = 0; i < config.getInt(Config.NR_SLOTS); i++)
      if (canScheduleAt(i, dependences))
        sum++;
    return sum;
  }

  /**
   * Field order here must match read exactly. Selected resources are stored only while scheduled.
   * Parallel activities are stored as their positions in allActivities, and one not found there is
   * written as -1.
   */
  public void write(ObjectOutputStream stream, ResourceGroup allResources, ActivityGroup allActivities) throws IOException {
    stream.writeInt(length);
    stream.writeInt(start);
    stream.writeObject(name);
    stream.writeObject(shortCut);
    stream.writeObject(note);
    stream.writeObject(preference);
    resources.write(stream, allResources);
    if (selectedResources != null && start >= 0) {
      stream.writeBoolean(true);
      selectedResources.write(stream, allResources);
    } else {
      stream.writeBoolean(false);
    }
    stream.writeBoolean(canReschedule);
    if (paralelActivities != null) {
      stream.writeBoolean(true);
      stream.writeInt(paralelActivities.size());
      for (int i = 0; i < paralelActivities.size(); i++) {
        stream.writeInt(allActivities.indexOf(paralelActivities.get(i)));
      }
    } else stream.writeBoolean(false);
    if (corespondingResources != null) {
      stream.writeBoolean(true);
      corespondingResources.write(stream, allResources);
    } else stream.writeBoolean(false);
  }

  /**
   * Builds a default activity and overwrites its fields in write's order, resetting run-time
   * history. paralelActivities stays null here; only the indexes are kept until the group resolves
   * them.
   */
  public static Activity read(ObjectInputStream stream, Config config, ResourceGroup allResources) throws IOException, java.lang.ClassNotFoundException, TimetableException {
    Activity act = new Activity(config);
    act.length = stream.readInt();
    act.start = stream.readInt();
    act.name = (String) stream.readObject();
    act.shortCut = (String) stream.readObject();
    act.note = (String) stream.readObject();
    act.preference = (TimePreference) stream.readObject();
    // The deserialized preference is given the caller's configuration.
    act.preference.config = config;

    act.resources = ActivityResources.read(stream, allResources);

    if (stream.readBoolean()) {
      act.selectedResources = ActivityResources.read(stream, allResources);
    } else {
      act.selectedResources = null;
    }

    act.lastStart = -1;
    act.lastSelectedResources = null;
    act.lastRemovedBy = null;
    act.canReschedule = stream.readBoolean();
    act.nrRemoves = 0;

    //read paralel acts
    if (stream.readBoolean()) {
      act.paralelActivitiesInitIndexes = new int[stream.readInt()];
      for (int i = 0; i < act.paralelActivitiesInitIndexes.length; i++) {
        act.paralelActivitiesInitIndexes[i] = stream.readInt();
      }
    }

    //read corespond resources
    if (stream.readBoolean()) {
      act.corespondingResources = ResourceGroup.read(stream, allResources);
    } else {
      act.corespondingResources = null;
    }

    return act;
  }

  /**
   * Copies preference, resources, selection, corresponding resources and the parallel group, and
   * shares lastRemovedBy. nrRemoves and the last and best fields keep their defaults. Any
   * exception yields null.
   */
  public Object clone() {
    try {
      Activity act = new Activity(config, shortCut, name, note, length);
      act.preference = (TimePreference) preference.clone();
      act.resources = (ActivityResources) resources.clone();
      act.corespondingResources = (corespondingResources == null) ? null : (ResourceGroup) corespondingResources.clone();
      act.start = start;
      act.lastRemovedBy = lastRemovedBy;
      act.selectedResources = (selectedResources == null) ? null : (ActivityResources) selectedResources.clone();
      act.paralelActivities = (paralelActivities == null) ? null : (ActivityGroup) paralelActivities.clone();
      act.canReschedule = canReschedule;
      return act;
    } catch (Exception exp) {
      return null;
    }
  }
}
