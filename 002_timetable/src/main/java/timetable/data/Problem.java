/*
 * Holds a timetabling problem: the configuration, the slot count, the activities, their
 * dependences, the resource groups and groups of parallel activities. The scheduling state itself
 * lives in the activities, so reset, saveState/restoreLastState and saveBestState/restoreBestState
 * work by clearing, snapshotting and replaying each activity's start and selected resources. print
 * renders a text grid per resource, one four-character column per slot. Serialization first writes
 * a flat list of every resource so that activities, groups and dependences can refer to resources
 * by index, and readObject must read the parts back in exactly the same order.
 */
package timetable.data;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

import timetable.util.Config;
import timetable.util.TimetableException;

public class Problem implements Serializable {

	public Config config = null;
	protected int nrSlots = 0;
	public ActivityGroup activities = new ActivityGroup();
	public ActivityDependenceGroup dependences = new ActivityDependenceGroup();

	public ResourceGroup[] resources = null;
	/** Groups of paralel activities. */
	public ActivityGroup groupOfParalelActivities = new ActivityGroup();

	/**
	 * Shares rather than copies the given problem's config, slot count, activities, dependences
	 * and resources, so both objects then see the same activity and resource objects.
	 */
	public void setProblem(Problem problem) {
		config = problem.config;
		nrSlots = problem.nrSlots;
		activities = problem.activities;
		dependences = problem.dependences;
		resources = problem.resources;
	}

	public Problem(Config config) throws TimetableException {
		this.config = config;
		nrSlots = config.getInt(Config.NR_SLOTS);
	}

	/**
	 * The slot count is re-read from the config by the delegated constructor, while the
	 * collections are shared references.
	 */
	public Problem(Problem problem) throws TimetableException {
		this(problem.config);
		activities = problem.activities;
		dependences = problem.dependences;
		resources = problem.resources;
	}

	public void checkConsistency() throws TimetableException {
		System.err.println("Checking consistency ...");
		for (int i = 0; i < activities.size(); i++) {
			Activity activity = activities.get(i);
			// An activity that fails the dependence check is taken off the timetable through
			// remove(null); the loop does not stop at the first failure.
			if (!activity.isConsistent(dependences)) activity.remove(null);
		}
	}

	public boolean isChanged() {
		boolean changed = false;
		// The loop ends at the first changed resource group; activities are checked afterwards
		// whatever the groups report.
		for (int i = 0; i < resources.length && !changed; i++)
			changed = changed || resources[i].isChanged();
		return activities.isChanged() || changed;
	}

	public ActivityGroup unscheduledActivities() {
		ActivityGroup result = new ActivityGroup();
		for (int i = 0; i < activities.size(); i++)
			if (!activities.get(i).isScheduled()) result.add(activities.get(i));
		return result;
	}

	public void reset() {
		for (int i = 0; i < activities.size(); i++)
			activities.get(i).remove(null);
	}
	
	public void clearCounts() {
		for (int i = 0; i < activities.size(); i++)
			activities.get(i).nrRemoves = 0;	
	}

	public void saveState() {
		for (int i = 0; i < activities.size(); i++) {
			if (null == activities.get(i).selectedResources) {
				activities.get(i).lastSelectedResources = null;
			} else {
				// Snapshots a new ActivityResources list holding the same elements, so later edits
				// to the selected list do not change the saved one.
				activities.get(i).lastSelectedResources = (ActivityResources)activities.get(i).selectedResources.clone();
			}
			activities.get(i).lastStart = activities.get(i).start;
		}
	}

	public void restoreLastState() {
		// All activities are unscheduled first, so a restored activity does not find its slots
		// still held by the current placements of others.
		reset();
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).start = activities.get(i).lastStart;
			activities.get(i).schedule(activities.get(i).start,
				activities.get(i).lastSelectedResources == null? null: (ActivityResources)activities.get(i).lastSelectedResources.clone());
		}
	}

	public void saveBestState() {
		for (int i = 0; i < activities.size(); i++) {
			if (null == activities.get(i).selectedResources) {
				activities.get(i).bestSelectedResources = null;
			} else {
				activities.get(i).bestSelectedResources = (ActivityResources)activities.get(i).selectedResources.clone();
			}
			activities.get(i).bestStart = activities.get(i).start;
		}
	}

	public void restoreBestState() {
		// Same reset-then-reschedule order as restoreLastState, using the best snapshot instead.
		reset();
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).start = activities.get(i).bestStart;
			activities.get(i).schedule(activities.get(i).start,
				activities.get(i).bestSelectedResources == null? null: (ActivityResources)activities.get(i).bestSelectedResources.clone());
		}
	}

	/**
	 * Pads with spaces or truncates to exactly length characters, e.g. "7" becomes "7   " and
	 * "ABCDEF" becomes "ABCD" for length 4.
	 */
	private static String subStr(String s, int length) {
		for (; s.length() < length; s = new String(s + " "));
		if (s.length() > length) s = s.substring(0,length);
		return s;
	}

	/**
	 * Writes nrSlots + 1 cells, one for the label column; for nrSlots 3 that is
	 * "----+----+----+----+".
	 */
	private void writeLine(OutputStreamWriter osw) throws IOException {
		osw.write("----+");
		for (int i = 0; i < nrSlots; i++) osw.write("----+");
		osw.write("\n");
	}

	protected void writeHead(OutputStreamWriter osw) throws IOException {
		osw.write("    |");
		for (int i = 0; i < nrSlots; i++) {
			// Slot headers are numbered from 1, although slot indexes start at 0.
			osw.write(subStr(""+(1 + i), 4) + "|");
		}
		osw.write("\n");
		writeLine(osw);
	}

	public void print(String file, ResourceGroup allResources, int order, int size) throws TimetableException {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			// The writer is flushed and both streams closed even when printing fails; an
			// IOException is rethrown as TimetableException carrying only its message.
			try { print(osw, allResources, order, size); } finally { osw.flush(); osw.close(); fos.close(); }
		} catch (IOException e) {
			throw new TimetableException(e.getMessage());
		}
	}

/**
* Prints timetable to output stream in form of table.<br>
* Parameter size is for set of resource groups (for example Teachers, Classes, Rooms).
* Parameter order is order in this set for printed resources.<br>
* shortCut is identification of resource, resources of the other
* orders are printed bellow the printed resource.
*	@param osw output stream writer
*	@param allResources resources whose timetables are printed
*	@param order order of resource which is let to print
*	@param size number of this type of resource
*/
	public void print(OutputStreamWriter osw, ResourceGroup allResources, int order, int size) throws IOException {
		int nrScheduled = 0;
		int writtenSlots = 0;

		writeHead(osw);

		for (int i = 0; i < allResources.size(); i++) {
			osw.write(subStr(allResources.get(i).shortCut, 4) + "|");
			Activity[] slotActivities = new Activity[nrSlots];
			for (int j = 0; j < activities.size(); j++) {
				// An activity is drawn in this resource's row only if it is scheduled and the
				// entry at position order of its selected resources is this single resource, not a
				// group.
				if (activities.get(j).isScheduled() && 
					!activities.get(j).selectedResources.isGroup(order) &&
					activities.get(j).selectedResources.getResource(order) == allResources.get(i)) {
					nrScheduled++;
					for (int k = 0; k < activities.get(j).length; k++) {
						// A slot already filled by another activity keeps the first one, and the
						// clash is only reported on standard error.
						if (slotActivities[activities.get(j).start + k] != null) System.err.println("PRUSER");
						else slotActivities[activities.get(j).start + k] = activities.get(j);
					}
				}
			}
			for (int j = 0; j < nrSlots; j++) {
				if (slotActivities[j] != null) {
					osw.write(subStr(slotActivities[j].shortCut, 4) + "|");
					writtenSlots++;
				} else {					
					// Empty slots that the resource's preference marks hard are shown as XXXX,
					// other empty slots as blanks.
					if (allResources.get(i).preference.isHARD(j)) {
						osw.write("XXXX|");
					} else {
						osw.write("    |");
					}
				}
			}
			osw.write("\n");
			// Below the resource row comes one row per other position r, showing for each occupied
			// slot the resource or group that the activity selected at r; with size 3 and order 0
			// these are positions 1 and 2.
			for (int r = 0; r < size; r++) {
				if (r != order) {
					osw.write("    |");
					for (int j = 0; j < nrSlots; j++) {
						if (slotActivities[j] != null) {
							osw.write(subStr(slotActivities[j].selectedResources.isGroup(r) ? slotActivities[j].selectedResources.getResources(r).toString() : slotActivities[j].selectedResources.getResource(r).shortCut, 4) + "|");
						} else {					
							osw.write("    |");
						}
					}
					osw.write("\n");
				}
			}
			writeLine(osw);
		}
	}

	/** All resources of the groups, in the order the saved file indexes them. */
	protected ResourceGroup allResources() {
		// Concatenates the groups in array order; a resource's index in this list is the number
		// written and read for references to it.
		ResourceGroup allResources = new ResourceGroup();
		for (int i = 0; i < resources.length; i++)
			for (int j = 0; j < resources[i].size(); j++)
				allResources.add(resources[i].get(j));
		return allResources;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// order is important
		ResourceGroup allResources = allResources();

		// The flat resource list goes before the activities, whose resource references are indexes
		// into it, and dependences go after the activities they point to.
		out.writeObject(config);
		allResources.write(out, activities);
		activities.write(out, allResources);
		out.writeInt(resources.length);
		for (int i = 0; i < resources.length; i++)
			resources[i].write(out, allResources);
		dependences.write(out, activities);
		groupOfParalelActivities.write(out, allResources);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, TimetableException, Exception {
		// order is important
		config = (Config)in.readObject();
		nrSlots = config.getInt(Config.NR_SLOTS);
		// Resources read here keep their slot tables as activity indexes, because the activities
		// do not exist yet; init then resolves those indexes once the activities have been read.
		ResourceGroup allResources = ResourceGroup.read(in, config);
		activities = ActivityGroup.read(in, config, allResources);
		allResources.init(activities);
		// The groups are read after init, so they hold the very Resource objects already linked to
		// activities.
		resources = new ResourceGroup[in.readInt()];
		for (int i = 0; i < resources.length; i++)
			resources[i] = ResourceGroup.read(in, allResources);
		dependences = ActivityDependenceGroup.read(in, activities, config);
		groupOfParalelActivities = ActivityGroup.read(in, config, allResources);
	}

	public void save(String file) throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		try {
			// The whole problem goes through writeObject above; the stream is flushed and closed
			// in finally.
			oos.writeObject(this);
		} finally {
			oos.flush();
			oos.close();
		}
	}

	public static Problem load(String file) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
		Problem p = null;
		try {
			p = (Problem)ois.readObject();
		} finally {
			ois.close();
		}
		return p;
	}

}
