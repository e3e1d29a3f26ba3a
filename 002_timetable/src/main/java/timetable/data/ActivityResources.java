package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class ActivityResources implements Serializable {

	private Vector resources = new Vector();

	public void add(Resource resource) { resources.add(resource); }
	public void add(ResourceGroup resources) { this.resources.add(resources); }
	
	public boolean isInGroup(Resource resource) {
		for (int i = 0; i < size(); i++) {
			if (isGroup(i)) {
				ResourceGroup group = getResources(i);
				for (int j = 0; j < group.size(); j++) {
					if (group.get(j) == resource) return true;
				}
			} else if (getResource(i) == resource) return true;
			
		}
		return false;
	}

	public void setAt(int pos, Object o) { resources.setElementAt(o, pos); }
	public void remove(int i) { resources.remove(i); }
	public void remove(Object o) { resources.remove(o); }
	public void removeAll() { resources.removeAllElements(); }
	public int size() { return resources.size(); }
	public boolean isGroup(int i) { return resources.get(i) instanceof ResourceGroup; }
	public int indexOf(Object o) { return resources.indexOf(o); }
	public int contains(Resource resource) {
		for (int i = 0; i < size(); i++) {
			if (isGroup(i)) {
				if (getResources(i).indexOf(resource) >= 0) return i;
			} else if (getResource(i) == resource) return i;
		}
		return -1;
	}

	public Resource getResource(int i) {
		try { return (Resource)resources.get(i); }
		catch (Exception e) { return null; }
	}

	public ResourceGroup getResources(int i) {
		try { return (ResourceGroup)resources.get(i); }
		catch (Exception e) { return null; }
	}

	/**
	* Returns true if all resources can be free for each slot in time interval
	* [slot, slot+length]. Activities which can be rescheduled are treated as free.
	* @see Activity#canReschedule
	*/
	public boolean canAllBeFreeAt(int slot, int length) {
		for (int i = 0; i < size(); i++) {
			if (isGroup(i)) {
				if (getResources(i).conjunctive) {
					if (!getResources(i).canAllBeFreeAt(slot, length)) return false;
				} else {
					if (!getResources(i).canOneBeFreeAt(slot, length)) return false;
				}
			} else {
				if (!getResource(i).canBeFreeAt(slot, length)) return false;
			}
		}
		return true;
	}

	public boolean isAllFreeAt(int slot, int length) {
		for (int i = 0; i < size(); i++) {
			if (isGroup(i)) {
				if (getResources(i).conjunctive) {
					if (!getResources(i).isAllFreeAt(slot, length)) return false;
				} else {
					if (!getResources(i).isOneFreeAt(slot, length)) return false;
				}
			} else {
				if (!getResource(i).isFreeAt(slot, length)) return false;
			}
		}
		return true;
	}

	/**
	* Returns number of different allocations which are free in time interval
	* [slot, slot+length], 0 is returned if concrete allocation not exist.
	* Parameter slot is slot number, parameter length is number of slot in
	* the interval [slot, slot+length].
	*/
	public int countAllFreeAt(int slot, int length) {
		int sum = 1;
		for (int i = 0; i < size(); i++) {
			if (isGroup(i)) {
				if (getResources(i).conjunctive) {
					if (!getResources(i).isAllFreeAt(slot, length)) return 0;
				} else {
					sum *= getResources(i).countFreeAt(slot, length);
					if (sum == 0) return 0;
				}
			} else {
				if (!getResource(i).isFreeAt(slot, length)) return 0;			
			}
		}
		return sum;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// attention, object written by defaultWriteObject() is incompatible with write()
		out.writeObject(resources);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { 
		// attention, object read by defaultReadObject() is incompatible with read()
		resources = (Vector)in.readObject();
	}

	// TODO - ResourceGroup resources should be tested for all elements and groups
	// TODO - test for the same resources in one cycle
	public void write(ObjectOutputStream out, ResourceGroup allResources) throws IOException {
		out.writeInt(size());
		for (int i = 0; i < size(); i++) {
			out.writeBoolean(isGroup(i));
			if (isGroup(i))
				getResources(i).write(out, allResources);
			else
				getResource(i).write(out, allResources);
		}
	}

	public static ActivityResources read(ObjectInputStream in, ResourceGroup allResources) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		ActivityResources ar = new ActivityResources();
		for (int i = 0; i < size; i++) {
			if (in.readBoolean())
				ar.add(ResourceGroup.read(in, allResources));
			else
				ar.add(Resource.read(in, allResources));
		}
		return ar;
	}

	public Object clone() {
		ActivityResources copy = new ActivityResources();
		for (int i = 0; i < size(); i++) {
			if (isGroup(i)) copy.add(getResources(i));
			else copy.add(getResource(i));
		}
		return copy;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			if (i != 0) sb.append(", ");
			if (isGroup(i)) sb.append(getResources(i).toString());
			else sb.append(getResource(i).toString());
		}
		return sb.toString();
	}

}
