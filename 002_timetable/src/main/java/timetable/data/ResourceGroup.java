/*
 * Holds an ordered list of Resource objects together with a name, shortcut, note and a conjunctive
 * flag, and answers questions about the group as a whole. The free-slot checks (isOneFreeAt,
 * isAllFreeAt, canOneBeFreeAt, canAllBeFreeAt, countFreeAt, getFreeAt) each loop over the members
 * and combine each member's own isFreeAt or canBeFreeAt answer. The changed flag is raised by
 * setName, add, remove and a successful addIfNot, and cleared by the write that stores the group's
 * metadata. There are two stream formats, each a write/read pair that must use the same field
 * order. After reading with the ActivityGroup-based format, init must be called so that each
 * member can link itself to the activities.
 */
package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import timetable.util.Config;
import timetable.util.TimetableException;

public class ResourceGroup {

    /**
     * Members in insertion order; duplicates are allowed by add but skipped by addIfNot.
     */
    protected Vector resources = new Vector();
    public String shortCut = null;
    public String note = null;
    public String name = null;
    /**
     * Dirty marker for unsaved edits; it is cleared only by write(ObjectOutputStream,
     * ResourceGroup).
     */
    public boolean changed = false;
    /**
     * Saved, cloned and compared with the group; toString marks it with a leading "c".
     */
    public boolean conjunctive = false;

    public ResourceGroup() {
    }

    public ResourceGroup(String name) {
        this.name = name;
    }

    /**
     * Starts the group with one member and leaves changed false, as the array constructor also
     * does.
     */
    public ResourceGroup(Resource r) {
        resources.add(r);
    }

    public ResourceGroup(Resource[] resource) {
        for (int i = 0; i < resource.length; i++) {
            resources.add(resource[i]);
        }
    }

    /** sets name */
    public void setName(String name) {
        this.name = name;
        changed = true;
    }

    /**
     * returns the name
     */
    public String getName() {
        return name;
    }

    public void add(Resource r) {
        resources.add(r);
        changed = true;
    }

    /**
     * Uses identity (==) through isInGroup, so a different but equal Resource object is still
     * added.
     */
    public void addIfNot(Resource r) {
        if (!isInGroup(r)) {
            resources.add(r);
            changed = true;
        }
    }

    public void remove(Resource r) {
        resources.remove(r);
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Compares by reference, unlike indexOf and remove, which go through Vector and so use equals.
     */
    public boolean isInGroup(Resource r) {
        for (int i = 0; i < size(); i++) {
            if (get(i) == r) {
                return true;
            }
        }
        return false;
    }

    public void removeAll() {
        resources.clear();
    }

    public int size() {
        return resources.size();
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1, so such
     * an index yields null here instead of an exception.
     */
    public Resource get(int i) {
        try {
            return (Resource)resources.get(i);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    public void set(int i, Resource r) {
        resources.set(i, r);
    }

    public int indexOf(Resource r) {
        return resources.indexOf(r);
    }

    /** checks whether any of resources in this group are free
     * at the specified slot
     * @param slot point in time
     * @param length number of slots
     */
    public boolean isOneFreeAt(int slot, int length) {
        // Returns at the first member that is free; an empty group gives false.
        for (int i = 0; i < size(); i++) {
            if (get(i).isFreeAt(slot, length)) {
                return true;
            }
        }
        return false;
    }

    /** checks whether all of resources in this group are free
     * at the specified slot
     * @param slot point in time
     * @param length number of slots
     */
    public boolean isAllFreeAt(int slot, int length) {
        // Stops at the first busy member; an empty group gives true, because no member can fail.
        for (int i = 0; i < size(); i++) {
            if (get(i).isFreeAt(slot, length) == false) {
                return false;
            }
        }
        return true;
    }

    /** checks whether any of resources in this group can be free
     * at the specified slot
     */
    public boolean canOneBeFreeAt(int slot, int length) {
        // Same any-member rule as isOneFreeAt, but it asks canBeFreeAt for each member instead of
        // isFreeAt.
        for (int i = 0; i < size(); i++) {
            if (get(i).canBeFreeAt(slot, length)) {
                return true;
            }
        }
        return false;
    }

    /** checks whether all of resources in this group can be free
     * at the specified slot
     */
    public boolean canAllBeFreeAt(int slot, int length) {
        // An empty group gives true here as well.
        for (int i = 0; i < size(); i++) {
            if (get(i).canBeFreeAt(slot, length) == false) {
                return false;
            }
        }
        return true;
    }

    /* counts the resources that are free
     * at the specified slot
     */
    public int countFreeAt(int slot, int length) {
        int sum = 0;
        for (int i = 0; i < size(); i++) {
            if (get(i).isFreeAt(slot, length)) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * returns a new group of resources that are free at the specified slot
     */
    public ResourceGroup getFreeAt(int slot, int length) {
        // The new group holds the same Resource objects, not copies, and has no name, shortcut or
        // note.
        ResourceGroup g = new ResourceGroup();
        for (int i = 0; i < size(); i++) {
            if (get(i).isFreeAt(slot, length)) {
                g.add(get(i));
            }
        }
        return g;
    }


    /** returns a copy */
    public Object clone() {
        // setName also marks the copy as changed, and each add does too. Members are shared by
        // reference with this group.
        ResourceGroup g = new ResourceGroup();
        g.setName(getName());
        g.note = note;
        g.shortCut = shortCut;
        g.conjunctive=conjunctive;
        for (int i = 0; i < size(); i++) {
            g.add(get(i));
        }
        return g;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof ResourceGroup) {
            ResourceGroup g = (ResourceGroup)o;

            // A null shortcut only matches a null shortcut; the next check handles the non-null
            // case with String.equals.
            if (shortCut == null && shortCut != g.shortCut) {
                return false;
            }
            if (shortCut != null && shortCut.equals(g.shortCut) == false) {
                return false;
            }

            if (name == null && name != g.name) {
                return false;
            }
            if (name != null && name.equals(g.name) == false) {
                return false;
            }

            if (conjunctive != g.conjunctive) {
                return false;
            }

            // Groups are equal only if they hold the same Resource objects in the same order; note
            // and changed are not compared.
            if (size() != g.size()) {
                return false;
            }
            for (int i = 0; i < size(); i++) {
                if (g.get(i) != get(i)) {
                    return false;
                }
            }
            return true;

        }
        return false;
    }

    /** checks if they contain same resources
     * (if they are "equal" = map to the same resources)
     *  @see equals
     */
    public boolean haveSameContent(ResourceGroup r) {
        if (r == null) {
            return false;
        }

        if (r.size() != size()) {
            return false;
        }

        for (int i = 0; i < size(); i++) {
            if (r.indexOf(get(i)) < 0) {
                return false;
            }
        }
        return true;
    }



// FILE I/O

    public void write(ObjectOutputStream out, ActivityGroup allActivities) throws IOException {
        // Writes only the member count and then each member in full. Name, shortcut, note and the
        // conjunctive flag are not stored in this format.
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            get(i).write(out, allActivities);
        }
    }

    /**
     * Counterpart of write(ObjectOutputStream, ActivityGroup): it reads the count, then that many
     * Resources built with config. The returned group has changed set to true because of the add
     * calls, and init still has to run.
     */
    public static ResourceGroup read(ObjectInputStream in, Config config) throws IOException, ClassNotFoundException, TimetableException {
        int nrResources = in.readInt();
        ResourceGroup g = new ResourceGroup();
        for (int k = 0; k < nrResources; k++) {
            g.add(Resource.read(in, config));
        }
        return g;
    }

    /**
     * inits the resources - must be called
     */
    public void init(ActivityGroup allActivities) {
        // Passes the shared activity list to every member in turn.
        for (int i = 0; i < size(); i++) {
            get(i).init(allActivities);
        }
    }


    /**
     * external serialization
     */
    public void write(ObjectOutputStream out, ResourceGroup allResources) throws IOException {

        // The order here is name, shortcut, note, conjunctive, count, then members, and the read
        // below must follow exactly this order.
        out.writeObject(name);
        out.writeObject(shortCut);
        out.writeObject(note);
        out.writeBoolean(conjunctive);
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            get(i).write(out, allResources);
        }
        // The group now counts as saved.
        changed = false;
    }

    /**
     * external serialization
     */
    public static ResourceGroup read(ObjectInputStream in, ResourceGroup allResources) throws IOException, ClassNotFoundException {
        // Reads the fields in the same order that write(ObjectOutputStream, ResourceGroup) used.
        // The metadata is assigned directly, but each add still sets changed.
        String name = (String)in.readObject();
        String shortCut = (String)in.readObject();
        String note = (String)in.readObject();
        boolean conjunctive=in.readBoolean();

        int nrResources = in.readInt();
        ResourceGroup g = new ResourceGroup();
        g.name = name;
        g.shortCut = shortCut;
        g.note = note;
        g.conjunctive=conjunctive;
        for (int k = 0; k < nrResources; k++) {
            g.add(Resource.read(in, allResources));
        }
        return g;
    }

    public String toString() {
        // Builds the form c{A, B} for a conjunctive group of members with shortcuts A and B, or
        // {A, B} otherwise. An empty group gives {}.
        StringBuffer b = new StringBuffer();
        if (conjunctive)
        {
            b.append("c");
        }
        b.append("{");
        for (int i=0;i<size();++i)
        {
            if (i!=0)
            {
                b.append(", ");
            }
            b.append(get(i).shortCut);
        }
        b.append("}");
        return b.toString();
    }
}
