/*
 * Records for each time slot whether it is FREE, HARD or SOFT, in an int array sized from the
 * configured slot count. Callers set and query single slots or inclusive ranges, count the marked
 * slots, and count the SOFT slots that a placement covers. toString(type) turns runs of one mark
 * into day-and-slot text using the config's day count and dayOfWeek. Custom serialization writes
 * only the slot array, so config is not part of the stream.
 */
package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import timetable.util.Config;
import timetable.util.TimetableException;

public class TimePreference implements Serializable {

    /**
     * Indexed by absolute slot, from 0 to NR_SLOTS-1 across all days.
     */
    protected int[] slots = null;

    Config config = null;

    public static int FREE = 0;
    public static int HARD = 1;
    public static int SOFT = 2;

    /**
     * slots 0..nrSlots-1, each holding FREE, HARD or SOFT;
     * all slots start as FREE
     */
    public TimePreference(Config config) throws TimetableException {
        this.config = config;
        slots = new int[config.getInt(Config.NR_SLOTS)];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = FREE;
        }
    }

    /**
     * No range check is done, so an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public void set(int slot, int type) {
        slots[slot] = type;
    }

    public int get(int slot) {
        return slots[slot];
    }

    public void setFREE(int slot) {
        set(slot, TimePreference.FREE);
    }

    public void setSOFT(int slot) {
        set(slot, TimePreference.SOFT);
    }

    public void setHARD(int slot) {
        set(slot, TimePreference.HARD);
    }

    /**
     * set the slots in interval
     * @param startSlot
     * @param endSlot - last slot that is set
     * @param type the value to set
     */
    public void set(int startSlot, int endSlot, int type) {
        // Both ends are included, so set(2, 4, HARD) marks slots 2, 3 and 4.
        for (int i = startSlot; i <= endSlot; i++) {
            set(i, type);
        }
    }

    public boolean isHARD(int slot) {
        return get(slot) == HARD;
    }

    public boolean isFREE(int slot) {
        return get(slot) == FREE;
    }

    public boolean isSOFT(int slot) {
        return get(slot) == SOFT;
    }

    /**
     * returns the list of time prefs according to the <code>type</code> parameter,
     * using the config parameters
     * @param type TimePreference.FREE, TimePreference.HARD, or TimePreference.SOFT
     */
    public String toString(int type) throws TimetableException {
        // Walks the slots and collects each run of the requested mark, cutting a run where the day
        // changes.
        int slot = 0;

        int nrDays = config.getInt(Config.NR_DAYS);
        int nrSlots = config.getInt(Config.NR_SLOTS);
        int nrSlotsPerDay = nrSlots / nrDays;

        StringBuffer r = new StringBuffer();

        do {

            if (get(slot) == type) {
                int j = slot;
                int day = slot / nrSlotsPerDay;
                // The day test stops a run at a day boundary. With 8 slots per day, HARD on slots
                // 6 to 9 gives two entries, slots 7-8 of day 0 and slots 1-2 of day 1.
                while (j < nrSlots && get(j) == type && (j) / nrSlotsPerDay == day) {
                    j++;
                }
                // A run of one slot is printed as day and slot (for example "day 3"), and a longer
                // run as day and a range; slot numbers shown are counted from 1 within the day.
                if (slot == j - 1) {
                    r.append("" + config.dayOfWeek(j - 1) + " " + ((j - 1) % nrSlotsPerDay + 1) + ",");
                } else {
                    r.append("" + config.dayOfWeek(slot) + " " + (slot % nrSlotsPerDay + 1) + "-" + ((j - 1) % nrSlotsPerDay + 1) + ",");
                }

                slot = j;
            } else {
                slot++;
            }
        } while (slot < nrSlots);

        // Removes the trailing comma left after the last entry. If no slot matches, the result is
        // an empty string.
        if (r.toString().length() > 0) {
            r.deleteCharAt(r.toString().length() - 1);
        }

        return r.toString();
    }

    /**
     * returns a copy of the object with its own slot array
     */
    public Object clone() {
        try {

            // The constructor sizes the new array from config, and the loop then copies this
            // object's marks over it. The result is null if config cannot supply the slot count.
            TimePreference p = new TimePreference(config);

            for (int i = 0; i < p.slots.length; i++) {
                p.slots[i] = this.slots[i];
            }
            return p;
        } catch (TimetableException e) {
        }
        return null;
    }

    /**
     * Only the slot array goes into the stream; config is neither written nor read.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(slots);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        slots = (int[])in.readObject();
    }

    public int countSOFT()
    {
        int ret=0;
        for (int i=0;i<slots.length;++i)
        {
            if (isSOFT(i))
            {
                ++ret;
            }
        }
        return ret;
    }

    public int countHARD()
    {
        int ret=0;
        for (int i=0;i<slots.length;++i)
        {
            if (isHARD(i))
            {
                ++ret;
            }
        }
        return ret;
    }

    /**
     * Counts the SOFT slots in the half-open range from start to start+length. For example,
     * start=3 and length=2 checks slots 3 and 4. A negative start counts as no placement and gives
     * 0.
     */
    public int countViolatedSOFT(int start, int length)
    {
        if (start<0)
        {
          return 0;
        }

        int ret=0;
        for (int i=start;i<start+length;++i)
        {
            if (isSOFT(i))
            {
                ++ret;
            }
        }
        return ret;
    }
}
