/*
 * Models one schedulable resource: a table holding, for each slot, the activity occupying it, and
 * a time preference whose hard slots count as never free. The isFreeAt and canBeFreeAt variants
 * test single slots or runs of length slots, treating a slot as free when it is not hard and is
 * empty, or when its activity is ignored or reschedulable. Serialization has two forms: a full
 * write that stores the table as activity indexes (restored lazily via tableIndexes and init) and
 * a reference form that stores only the resource's index in a shared list.
 */
package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timetable.util.Config;
import timetable.util.TimetableException;

public class Resource {

	protected Config config = null;
	public static int SHORT_CUT_MAX_LENGTH = 7;

	public String shortCut = null;
	public String name = null;
	public String note = null;
	protected TimePreference preference = null;
	protected Activity[] table = null;
	/**
	 * Holds activity indexes only between the full read and init; otherwise null.
	 */
	protected int[] tableIndexes = null;

	public Resource(Config config) throws TimetableException {
		this.config = config;
		preference = new TimePreference(config);
		table = new Activity[config.getInt(Config.NR_SLOTS)];
		for (int i = 0; i < table.length; i++) table[i] = null;
	}

	public Resource(
		Config config, String shortCut,  String name, String note
	) throws TimetableException {
		this(config);
		this.name = name;
		// Short cuts longer than the limit are cut, e.g. "ABCDEFGHI" becomes "ABCDEFG"; null is
		// kept.
		this.shortCut = (shortCut == null || shortCut.length() <= SHORT_CUT_MAX_LENGTH)? 
			shortCut: shortCut.substring(0, SHORT_CUT_MAX_LENGTH);
		this.note = note;
	}
	
	public Resource(Config config, String name) throws TimetableException {
		// The name doubles as the short cut, so it is truncated there but kept whole as the name.
		this(config, name, name, null);
	}

	public TimePreference getPreference() { return preference; }
	public void setPreference(TimePreference preference) { this.preference = preference; }
	public Activity getActivityAt(int slot) { return table[slot]; }
	public void setActivityAt(int slot, Activity activity) { table[slot] = activity; }
	public boolean isFreeAt(int slot) { return !preference.isHARD(slot) && getActivityAt(slot) == null; }
	public boolean isFreeAt(int slot, ActivityGroup doNotConsider) {
		// An occupied slot still counts as free when its activity is in doNotConsider, though hard
		// slots never do.
		return !preference.isHARD(slot) && 
		       (getActivityAt(slot) == null || doNotConsider.indexOf(getActivityAt(slot)) >= 0); 
	}

	/**
	* Returns true for slot if is not hard and activity on slot does not exist or can be rescheduled.
	*/
	public boolean canBeFreeAt(int slot) { return !preference.isHARD(slot) && (getActivityAt(slot) == null || getActivityAt(slot).canReschedule); }
	/**
	 * Checks slots slot to slot + length - 1; a length of 0 returns true.
	 */
	public boolean canBeFreeAt(int slot, int length) { // length is number of slot in interval [slot, slot+length]
		for (int j = 0; j < length; j++) if (!canBeFreeAt(slot + j)) return false;
		return true;
	}

	public boolean isFreeAt(int slot, int length) {
		for (int j = 0; j < length; j++)
			if (!isFreeAt(slot + j)) return false;
		return true;
	}
	public boolean isFreeAt(int slot, int length, ActivityGroup doNotConsider) {
		for (int j = 0; j < length; j++)
			if (!isFreeAt(slot + j, doNotConsider)) return false;
		return true;
	}
	public boolean isConsistentFor(Activity activity) {
		for (int i = activity.start; i < activity.start + activity.length; i++) {
			// Every slot the activity spans must hold exactly this activity and must not be hard;
			// the first mismatch is printed to standard error and ends the check.
			if (preference.isHARD(i) || table[i] != activity) {
				System.err.println(
					"  Activity="+activity.shortCut+
					", resource="+shortCut+
					", slot="+i+
					", table[slot]="+(table[i] != null? table[i].shortCut: "null")+
					", hard="+preference.isHARD(i));
				return false;
			}
		}
		return true;
	}

	/**
	* Returns number of occupied slots in the day containing the given slot.
	* Activities contained in conflictActivities are not counted.
	*/
	public int countHoursInDay(int slot, ActivityGroup conflictActivities) {
		int res = 0;
		try {
			int slots = config.getInt(Config.NR_SLOTS);
			int days = config.getInt(Config.NR_DAYS);
			// Days are equal blocks of slots: with 40 slots and 5 days there are 8 per day, so
			// slot 19 lies in day 2 and slots 16 to 23 are counted.
			int slotsPerDay = slots / days; // number of slots in day
			int day = slot / slotsPerDay;
			for (int s = day * slotsPerDay; s < (day + 1) * slotsPerDay; s++) {
				Activity activity = table[s];
				if (activity != null && conflictActivities.indexOf(activity) < 0) res++;
			}
		} catch (Exception e) {
		}
		return res;
	}

	public ActivityGroup getActivitiesAt(int slot, int length) {
		ActivityGroup ag = new ActivityGroup();
		for (int j = 0; j < length; j++) {
			if (getActivityAt(slot + j) != null) {
				// addIfIsNot keeps an activity spanning several slots in the result only once.
				ag.addIfIsNot(getActivityAt(slot + j));
			}
		}
		return ag;
	}

	protected void write(ObjectOutputStream out, ActivityGroup allActivities) throws IOException {
		out.writeObject(shortCut);
		out.writeObject(name);
		out.writeObject(note);
		out.writeObject(preference);
		out.writeInt(table.length);
		for (int i = 0; i < table.length; i++) {
			if (getActivityAt(i) != null) {
				out.writeInt(allActivities.indexOf(getActivityAt(i)));
			} else {
				// -1 marks an empty slot; init maps it back to null.
				out.writeInt(-1);
			}
		}
	}

	protected static Resource read(ObjectInputStream in, Config config) throws IOException, ClassNotFoundException, TimetableException {
		Resource resource = new Resource(config);
		resource.shortCut = (String) in.readObject();
		resource.name = (String) in.readObject();
		resource.note = (String) in.readObject();
		resource.preference = (TimePreference)in.readObject();
		// Attaches the current config to the deserialized preference.
		resource.preference.config = config;
		// The table stays null until init turns tableIndexes into activities, so the resource must
		// not be queried before then.
		resource.table = null;
		resource.tableIndexes = new int[in.readInt()];
		for (int i = 0; i < resource.tableIndexes.length; i++)
			resource.tableIndexes[i] = in.readInt();
		return resource;
	}

	protected void write(ObjectOutputStream out, ResourceGroup allResources) throws IOException {
		// Only the index is stored, so the same list in the same order must be present when
		// reading.
		out.writeInt(allResources.indexOf(this));
	}
	
	protected static Resource read(ObjectInputStream in, ResourceGroup allResources) throws IOException {
		return allResources.get(in.readInt());
	}

	protected void init(ActivityGroup allActivities) {
		// Does nothing when no indexes are pending; clearing them afterwards makes repeated calls
		// harmless.
		if (tableIndexes == null) return;
		table = new Activity[tableIndexes.length];
		for (int i = 0; i < table.length; i++) {
			if (tableIndexes[i] == -1) table[i] = null;
			else table[i] = allActivities.get(tableIndexes[i]);
		}
		tableIndexes = null;
	}

	public String toString() { return shortCut; }

}
