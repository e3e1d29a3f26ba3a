/*
 * Describes a timing rule between two activities, held as a type code from 0 to 6, and checks
 * proposed start slots against it. isOK compares start slots and lengths in slot units, and for
 * the different-day rule it derives the day from the configured slot and day counts. The type code
 * also indexes the TYPES label array, which toString uses. write and read store the pair as two
 * indexes into an activity list with the type between them.
 */
package timetable.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timetable.util.Config;
import timetable.util.Loc;
import timetable.util.TimetableException;

public class TimeActivityDependence extends AbstractActivityDependence {
    public static int NO_DEPENDENCE = 0;
// číslo1 je před číslem2 (odstup číslo2-(číslo1+délka1)>=0)
    public static int BEFORE = 1;
// číslo1 je TĚSNĚ před číslem2 (odstup číslo2-(číslo1+délka1)=0)
    public static int CLOSELY_BEFORE = 2;
// číslo1 je po čísle2 (odstup číslo1-(číslo2+délka2)>=0)
    public static int AFTER = 3;
// číslo1 je TĚSNĚ po (odstup číslo1-(číslo2+délka2)=0)
    public static int CLOSELY_AFTER = 4;
// 1 * 2. sedí (spolu v jeden čas)
    public static int CONCURRENCY = 5;
// 1 * 2. sedí (v různý den)
    public static int DIFFERENT_DAY = 6;

    /**
     * Labels come from Loc, and their positions line up with the type codes, so TYPES[type] is the
     * label for type.
     */
    public static String DEPENDENCE_NAME = Loc.get("timetable.dependence.timedep");
    protected static String[] TYPES = {Loc.get("timetable.dependence.timedep.no"),
                                       Loc.get("timetable.dependence.timedep.before"),
                                       Loc.get("timetable.dependence.timedep.closelybefore"),
                                       Loc.get("timetable.dependence.timedep.after"),
                                       Loc.get("timetable.dependence.timedep.closelyafter"),
                                       Loc.get("timetable.dependence.timedep.concurrently"),
                                       Loc.get("timetable.dependence.timedep.diffday")};

    public TimeActivityDependence(Config config) {
        super(config);
    }

    public String getDependenceName()
    {
        return DEPENDENCE_NAME;
    }

    public String[] getTypes()
    {
        return TYPES;
    }

    public TimeActivityDependence(Activity first, int type, Activity second, Config config) {
        super(first, second, config);
        this.type = type;
    }

    /**
     * A start of -1 means that activity has no slot yet, so the rule cannot be broken. For
     * example, BEFORE with start1=2, first.length=3 and start2=5 passes (2+3<=5), while
     * CLOSELY_BEFORE also needs start2 to be exactly 5.
     */
    public boolean isOK(int activityStart1, int activityStart2) {
        if (type == NO_DEPENDENCE || activityStart1 == -1 || activityStart2 == -1) {
            return true;
        }

        if (type == BEFORE) {
            return activityStart1 + first.length <= activityStart2;
        }

        if (type == CLOSELY_BEFORE) {
            return activityStart1 + first.length == activityStart2;
        }

        if (type == AFTER) {
            return activityStart2 + second.length <= activityStart1;
        }

        if (type == CLOSELY_AFTER) {
            return activityStart2 + second.length == activityStart1;
        }

        // Passes when one activity's slot span lies wholly inside the other's. For example,
        // start1=4 with length 3 (slots 4 to 6) and start2=5 with length 1 pass, while start2=6
        // with length 2 fails.
        if (type == CONCURRENCY) {
            return (activityStart1 <= activityStart2 &&
                    activityStart2 + second.length <= activityStart1 + first.length) ||
                    (activityStart2 <= activityStart1 &&
                    activityStart1 + first.length <= activityStart2 + second.length);

        }

        if (type == DIFFERENT_DAY)
        {
          try
          {
            int days = config.getInt(Config.NR_DAYS);
            int slots = config.getInt(Config.NR_SLOTS);

            // With 40 slots and 5 days this gives 8 slots per day, so start slots 7 and 8 fall on
            // days 0 and 1 and pass, while 8 and 15 are both on day 1 and fail.
            int slotsPerDay = slots / days;

            return (activityStart1 / slotsPerDay) != (activityStart2 / slotsPerDay);
          }
          catch (TimetableException e) {}

          // When the config values cannot be read, the rule is treated as satisfied.
          return true;
        }

        // Reached only for a type code outside 0 to 6, and the check then fails.
        System.err.println(" o ou");
        return false;
    }

    public String toString() {
        return "DEP " + first.shortCut + " " + TYPES[type] + " " + second.shortCut;
    }

    public void write(ObjectOutputStream out, ActivityGroup allActivites) throws IOException {
        // Stores positions in allActivites rather than the activities themselves, so the same list
        // order must be present when reading.
        out.writeInt((allActivites.indexOf(first)));
        out.writeInt(type);
        out.writeInt(allActivites.indexOf(second));
    }

    public ActivityDependenceInterface read(ObjectInputStream in, ActivityGroup allActivities, Config config) throws IOException, ClassNotFoundException {
        // Java evaluates arguments from left to right, so the three readInt calls consume first
        // index, type and second index in the order write produced them.
        TimeActivityDependence tad = new TimeActivityDependence(allActivities.get(in.readInt()), in.readInt(), allActivities.get(in.readInt()), config);
        return tad;
    }


}
