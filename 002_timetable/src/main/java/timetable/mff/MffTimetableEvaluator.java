/*
 * Renders a finished timetable as one HTML report and prints a quality summary to a text stream.
 * printAll drives the process: it writes a link bar, three grids (resource groups 0, 1 and 2
 * against every time slot), a table of scheduled activities and a statistics section. All of these
 * read the same Problem: its config for slot and day counts, its resource groups and its
 * activities with their chosen start slots and resources. printQuality also writes each figure to
 * the PrintStream it is given, and printAll passes System.out for that. The writer is only written
 * to; flushing and closing are left to the caller, as main does.
 */
package timetable.mff;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintStream;

import timetable.data.Activity;
import timetable.data.ActivityGroup;
import timetable.data.Problem;
import timetable.data.Resource;
import timetable.data.ResourceGroup;
import timetable.school.data.SchoolProblem;
import timetable.util.Config;

/**
 * Holds no state beyond the problem it reports on, so one instance can write several reports, and
 * each output reflects the schedule at the moment of the call.
 */
public class MffTimetableEvaluator
{
    /**
     * Shared by every print method, which read config, resources[0..2] and activities from it; it
     * is set only by the constructor.
     */
    Problem problem = null;

    public MffTimetableEvaluator(Problem problem)
    {
        this.problem = problem;
    }

    /**
     * Writes a complete HTML page in a fixed order: link bar, grids for resource groups 0, 1 and
     * 2, activity table, statistics, closing tags. The link bar targets anchor names that the
     * later sections create from the same literal strings, so a title passed to printTable must
     * match its link text exactly.
     */
    public void printAll(BufferedWriter w) throws Exception
    {
        w.write("<html><head><title>Rozvrh</title></head><body bgcolor=white>\n");
        w.write("<a href=\"#Rozvrh okruhů\" >Rozvrh okruhů</a>\n");
        w.write("&nbsp;&nbsp;<a href=\"#Rozvrh vyučujících\" >Rozvrh vyučujících</a>\n");
        w.write("&nbsp;&nbsp;<a href=\"#Rozvrh učeben\" >Rozvrh učeben</a>\n");
        w.write("&nbsp;&nbsp;<a href=\"#aktivity\" >Aktivity</a>\n");
        w.write("&nbsp;&nbsp;<a href=\"#statistika\" >Statistika</a>\n");
        w.write("<BR><BR>\n");
        printTable(w, 0, "Rozvrh okruhů", "Okruh");
        w.write("<BR><BR>\n");
        printTable(w, 1, "Rozvrh vyučujících", "Vyučující");
        w.write("<BR><BR>\n");
        printTable(w, 2, "Rozvrh učeben", "Učebna");
        w.write("<BR><BR>\n");
        printActivityTable(w);
        w.write("<BR><BR>\n");
        // The console summary always goes to System.out from here; call printQuality directly to
        // send it to another stream.
        printQuality(System.out, w);
        w.write("</body></html>");
    }

    /**
     * Lists each scheduled activity in problem order, one row each; unscheduled activities are
     * skipped. Each row's anchor is the activity shortCut, and the grid cells from printTable link
     * to it.
     */
    public void printActivityTable(BufferedWriter w) throws Exception
    {
        // Integer division, so NR_SLOTS is assumed to be a multiple of NR_DAYS; e.g. 50 slots over
        // 5 days gives 10 slots per day.
        int slotsPerDay = problem.config.getInt(Config.NR_SLOTS)/problem.config.getInt(Config.NR_DAYS);
        w.write("<h2><a name=\"aktivity\">Aktivity</a></h2>\n");
        w.write("<table border=2 width=2000>\n");
        w.write("<tr><th rowspan=2 bgcolor=b0b0ff width=100>Zkratka</th><th rowspan=2 bgcolor=b0b0ff width=500>Jméno</th><th rowspan=2 bgcolor=b0b0ff>Délka</th><th colspan=4 bgcolor=b0b0ff>Rozvrh</th></tr>");
        w.write("<tr><th bgcolor=b0b0ff width=80>Čas</th><th bgcolor=b0b0ff>Učebna</th><th bgcolor=b0b0ff>Vyučující</th><th bgcolor=b0b0ff>Okruhy</th>\n");
        ActivityGroup activities = problem.activities;
        for (int i = 0; i < activities.size(); i++)
        {
            Activity a = activities.get(i);
            if (a.isScheduled())
            {
                // The length cell shows the second character of note as a suffix when note is
                // longer than one character and that character is not ';', otherwise a space. The
                // time cell splits the start slot into day and hour: with 10 slots per day, start
                // 23 becomes DAY_OF_WEEK[2] and hour 4, because hours are shown 1-based.
                w.write("<tr><td bgcolor=d0d0ff><a name=\""+a.shortCut+"\">"+a.shortCut+"</a></td><td>"+a.name+"</td><td>"+a.length+
                        (a.note!=null && a.note.length()>1 && a.note.charAt(1)!=';' ? a.note.substring(1, 2) : " ")+"</td><td>"+
                        Config.DAY_OF_WEEK[a.start/slotsPerDay]+" "+(a.start%slotsPerDay+1)+
                        "</td>");
                // Counts down so the columns come out as group 2, 1, 0, matching the header order
                // of the second header row.
                for (int j = 2; j >= 0; j--)
                {
                    w.write("<td>");
                    // A group selection lists every member separated by "; ". Members of group 1
                    // are shown by name and the others by shortCut, while every link uses the
                    // shortCut anchor that printTable writes.
                    if (a.selectedResources.isGroup(j))
                    {
                        ResourceGroup rg = a.selectedResources.getResources(j);
                        for (int iRG = 0; iRG < rg.size(); iRG++)
                        {
                            w.write((iRG == 0 ? "" : "; ") + "<a href=\"#" + rg.get(iRG).shortCut + "\">" + (j == 1 ? rg.get(iRG).name : rg.get(iRG).shortCut) + "</a>");
                        }
                    }
                    else
                    {
                        w.write("<a href=\"#" + a.selectedResources.getResource(j).shortCut + "\">" + a.selectedResources.getResource(j).shortCut + "</a>");
                    }
                    // dalsi okruhy, ktere by mohly mit zavisle aktivity
                    if (j == 0 && a.paralelActivities != null && a.paralelActivities.size() > 0)
                    {
                        // Only in the group 0 column, and only for activities with parallel
                        // activities, extra candidates are appended. If the activity's group 0
                        // requirement is not conjunctive, its members are the candidates;
                        // otherwise corespondingResources is used when non-empty, and with neither
                        // nothing is added.
                        ResourceGroup cRes = null;
                        if (!a.resources.getResources(0).conjunctive)
                        {
                            cRes = a.resources.getResources(0);
                        }
                        else if (a.corespondingResources != null && a.corespondingResources.size() > 0)
                        {
                            cRes = a.corespondingResources;
                        }
                        if (cRes != null)
                        {
                            for (int iR = 0; iR < cRes.size(); iR++)
                            {
                                Resource r = cRes.get(iR);
                                // A candidate is appended only if it is not already among the
                                // selected resources and is either free for the activity's whole
                                // span or holds this very activity at its start slot.
                                if (a.selectedResources.contains(r) < 0 && (r.isFreeAt(a.start, a.length) || r.getActivityAt(a.start) == a))
                                    w.write("; <a href=\"#" + r.shortCut + "\">" + r.shortCut + "</a>");
                            }
                        }
                    }
                    w.write("</td>");
                }
                w.write("</tr>\n");
            }
        }
        w.write("</table>\n");
    }

    /**
     * Draws one grid per resource group resNo: one row per resource, and for each day a label cell
     * followed by one cell per slot. The title doubles as the anchor name that printAll links to.
     */
    public void printTable(BufferedWriter w, int resNo, String title, String resName) throws Exception
    {
        int slotsPerDay = problem.config.getInt(Config.NR_SLOTS)/problem.config.getInt(Config.NR_DAYS);
        w.write("<h2><a name=\""+title+"\">"+title+"</a></h2>\n");
        // Width is 100 per slot, 200 per day label and a 200 margin; e.g. 50 slots and 5 days give
        // 5000 + 1000 + 200 = 6200.
        w.write("<table border=2 width="+(problem.config.getInt(Config.NR_SLOTS)*100+problem.config.getInt(Config.NR_DAYS)*200+200)+">\n");
        ResourceGroup resources = problem.resources[resNo];
        for (int i = 0; i < resources.size(); i++)
        {
            // Repeats the header row before resources 0, 10, 20 and so on, so long grids stay
            // readable.
            if (i%10==0)
            {
                w.write("<tr>");
                for (int d=0; d<problem.config.getInt(Config.NR_DAYS); d++)
                {
                    w.write("<th bgcolor=b0b0ff width=200>"+resName+"</th>");
                    for (int h=0; h<slotsPerDay; h++)
                        w.write("<th width=100 bgcolor=b0b0ff>"+Config.DAY_OF_WEEK[d]+" "+(h+1)+"</th>");
                }
                w.write("</tr>\n");
            }
            Resource res = resources.get(i);
            w.write("<tr>");
            for (int s = 0; s < problem.config.getInt(Config.NR_SLOTS); s++)
            {
                // A label cell is inserted at the start of each day, so the label repeats once per
                // day inside the row.
                if (s%slotsPerDay==0)
                {
                    // Only the first label gets the shortCut anchor, so each resource has exactly
                    // one link target; a second anchor with the same name would duplicate it.
                    if (s==0)
                        w.write("<td bgcolor=d0d0ff><a name=\""+res.shortCut+"\">&nbsp;<br>"+
                                (resNo==1 ? res.name : res.shortCut)+"<br>&nbsp;</a></td>");
                    else
                        w.write("<td bgcolor=d0d0ff>&nbsp;<br>"+(resNo==1 ? res.name : res.shortCut)+"<br>&nbsp;</td>");
                }

                // A slot holds at most one activity per resource, as the grid reads it:
                // getActivityAt returns a single activity or null.
                Activity a = res.getActivityAt(s);
                if (a == null)
                {
                    // A free slot is tinted when the resource's own preference marks it HARD, and
                    // left white otherwise.
                    if (res.getPreference().isHARD(s))
                        w.write("<td bgcolor=ffd0d0>&nbsp;</td>");
                    else
                        w.write("<td bgcolor=ffffff>&nbsp;</td>");
                }
                else if (a.start == s)
                {
                    // The cell is opened only at the activity's first slot and spans its length;
                    // the remaining slots of that activity fall through both branches and write
                    // nothing, since the colspan already covers them. An activity that reached
                    // this point by a slot other than its start is otherwise silently skipped.
                    w.write("<td colspan="+a.length+" bgcolor=e0e0e0>");
                    w.write("<a href=\"#"+a.shortCut+"\">"+a.shortCut+"</a>");

                    // Lists the activity's resources from the two groups other than the grid's
                    // own, each on a new line, using the same name or shortCut rule as the
                    // activity table.
                    for (int j = 0; j < 3; j++)
                    {
                        if(j == resNo)
                            continue;
                        if (a.selectedResources.isGroup(j))
                        {
                            w.write("<br>");
                            ResourceGroup rg = a.selectedResources.getResources(j);
                            for (int iRG = 0; iRG < rg.size(); iRG++)
                                w.write((iRG == 0 ? "" : "; ") + "<a href=\"#" + rg.get(iRG).shortCut + "\">" + (j == 1 ? rg.get(iRG).name : rg.get(iRG).shortCut) + "</a>");
                        }
                        else
                            w.write("<br><a href=\"#" + a.selectedResources.getResource(j).shortCut + "\">" + a.selectedResources.getResource(j).shortCut + "</a>");
                    }
                    w.write("</td>");
                }
            }
            w.write("</tr>\n");
        }
        w.write("</table>\n");
    }

    /**
     * Writes the statistics section in four passes over the schedule: group 0, group 1, group 2
     * and the global slot preference, then the parallel-activity check and the group 1 building
     * match. Each figure goes to both the HTML writer and s, except building changes listed only
     * in HTML, group 1 building match shown only in HTML, and missing-preparation details written
     * to System.err.
     */
    public void printQuality(PrintStream s, BufferedWriter w) throws Exception
    {
        int slots = problem.config.getInt(Config.NR_SLOTS);
        int days = problem.config.getInt(Config.NR_DAYS);
        int slotsPerDay = slots/days;
        w.write("<h2><a name=\"statistika\">Statistika</a></h2>\n");

        // Runs before any counting, so the figures below are computed on a problem that has just
        // been checked.
        problem.checkConsistency();
        w.write("Celkem aktivit: "+problem.activities.size()+"<br>\n");
        w.write("Celkem okruhů: "+problem.resources[0].size()+"<br>\n");
        w.write("Celkem vyučujících: "+problem.resources[1].size()+"<br>\n");
        w.write("Celkem učeben: "+problem.resources[2].size()+"<br>\n");
        w.write("Nerozvržených aktivit: "+problem.unscheduledActivities().size()+"<br><br>\n");
        w.write("<b>Časové preference: </b><br>\n");
        s.println("Total lectures: "+problem.activities.size());
        s.println("Total classes: "+problem.resources[0].size());
        s.println("Total teachers: "+problem.resources[1].size());
        s.println("Total classrooms: "+problem.resources[2].size());
        s.println("Unscheduled lectures: "+problem.unscheduledActivities().size());
        s.println("Time preferences: ");

        // Sums, over scheduled activities only, how many SOFT entries of each activity's own
        // preference fall inside its occupied span.
        int softTotal = 0;
        // compute total SOFT preferences
        for(int i=0;i<problem.activities.size();i++)
        {
            Activity a = problem.activities.get(i);
            if(a.isScheduled())
                softTotal+=a.getPreference().countViolatedSOFT(a.start, a.length);
        }
        s.println("  Violated soft constraints: "+softTotal);
        w.write("&nbsp;&nbsp;Počet porušených slabých podmínek: "+softTotal+"<br><br>\n");

        // u okruhu
        ResourceGroup classes = problem.resources[0];
        // These counters are reused for the group 1 pass, so they are printed and reset between
        // the passes; the thresholds differ, more than 10 hours here and more than 8 there.
        int diffBuildings = 0; // budova se lisi
        int diffBuildingsNoBrake = 0; // rozdily bez mezery
        int manyHoursNoBrake = 0; // vice jak 6 hodin zkrat
        int manyHours = 0; // vice jak 10 hodin ve dni
        int totalBrakes = 0; // celkovy pocet mezer v rozvrhu
        // Collects the HTML details of building changes made without a free slot between,
        // separated by "; "; it is replaced after the group 0 output so group 1 starts with an
        // empty list.
        StringBuffer buffer = new StringBuffer();
        // Walks every resource in group 0 day by day, slot by slot, with per-day state reset at
        // each day so gaps and runs never span midnight.
        for(int i=0;i<classes.size();i++)
        {
            Resource cls = classes.get(i);
            for(int day=0;day<days;day++)
            {
                // '?' means no room seen yet today; the first room with a non-null group 2
                // resource sets it without counting a change.
                char building = '?';
                // Starts true so that a run beginning at the first slot is treated as following a
                // gap, which the first flag then stops from being counted.
                boolean brake = true; // zacinam s prestavkou
                int hours = 0;
                int hoursNoBrake = 0;
                boolean first = true; // u prvni aktivity se mezera nepocita
                for(int hour=0;hour<slotsPerDay;hour++)
                {
                    int slot = day*slotsPerDay+hour;
                    if(cls.getActivityAt(slot) != null)
                    {
                        // Counts gaps, not free slots: occupied slots 1, 2 and 5 give one gap,
                        // because brake only turns true again after an occupied slot. The gap
                        // before the day's first activity is never counted.
                        if(first)
                        {
                            // pokud se jedna o prvni aktivitu dne, ignoruj poc. breaku
                            first = false;
                        }
                        else
                        {
                            // pokud byla pred hodinou mezera, uloz ji celkovy soucet
                            if(brake)
                                totalBrakes++;
                        }
                        // Both counters grow once per occupied slot, so a three-slot activity adds
                        // three hours.
                        hours++;
                        hoursNoBrake++;
                        Activity a = cls.getActivityAt(slot);

                        // zjisti budovu a pripadne oznam zmenu, pokud neni mezera
                        if(a.selectedResources.getResource(2) != null && building == '?')
                            building = a.selectedResources.getResource(2).note.charAt(0); // prvni budova
                        // The building code is the first character of the room's note. A change is
                        // counted whenever it differs from the last code seen, even after a gap,
                        // and it counts as immediate only when the previous slot was occupied.
                        if(a.selectedResources.getResource(2) != null && building != a.selectedResources.getResource(2).note.charAt(0))
                        {
                            diffBuildings++;
                            if(!brake)
                            {
                                s.println("      Different building (without any brake) for class "+cls.shortCut+", lecture "+a.shortCut+", bulding "+building+"->"+a.selectedResources.getResource(2).note.charAt(0)+" .");
                                diffBuildingsNoBrake++;
                                if(buffer.toString().length()>0) buffer.append("; ");
                                buffer.append("třída "+cls.shortCut+", čas "+Config.DAY_OF_WEEK[a.start/slotsPerDay]+" "+(a.start%slotsPerDay+1)+", budova "+building+"->"+a.selectedResources.getResource(2).note.charAt(0));
                            }
                            building = a.selectedResources.getResource(2).note.charAt(0);
                        }
                        brake = false; // neni mezera pred dalsi hodinou

                    }
                    else
                    {
                        // zjisti, jestli nebylo moc hodin za sebou bez mezery
                        if(hoursNoBrake>6)
                            manyHoursNoBrake++;
                        // nejaka mezera bez hodiny, vynuluj pocitadlo
                        hoursNoBrake = 0;
                        // A run longer than 6 slots is counted when it ends at a free slot, then
                        // reset; e.g. occupied slots 0 to 6 (seven) followed by a free slot 7 adds
                        // one.
                        brake = true;
                    }
                }
                // zpracovani konce dne
                if(hoursNoBrake>6)
                    manyHoursNoBrake++;
                // A run reaching the day's last slot never meets a free slot, hence the check
                // after the loop; runs already closed leave hoursNoBrake at 0 there, so no run is
                // counted twice.
                if(hours>10)
                {
                    manyHours++;
                }

            }
        }
        s.println("  Soft time preferences: classes");
        s.println("    Building changes without free hour between: "+diffBuildingsNoBrake);
        s.println("    Total building changes: "+diffBuildings);
        s.println("    Days with more than 10 hours: "+manyHours);
        s.println("    Days with more than 6 hours without brake: "+manyHoursNoBrake);
        s.println("    Total number of brakes (free hours between scheduled lectures): "+totalBrakes);

        w.write("&nbsp;&nbsp;Slabé časové preference: <b>okruhy</b><br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet přejezdů (bez volné hodiny): "+diffBuildingsNoBrake+(diffBuildingsNoBrake>0?" ("+buffer.toString()+")":"")+"<br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet přejezdů celkem: "+diffBuildings+"<br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet dnů s více než 10 hodinami: "+manyHours+"<br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet dnů s více než 6 hodinami bez přestávky: "+manyHoursNoBrake+"<br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Celkem počet přestávek (volných hodin mezi naplánovanými aktivitami): "+totalBrakes+"<br><br>\n");
        buffer = new StringBuffer();

        // u vyucujicich
        ResourceGroup teachers = problem.resources[1];
        diffBuildings = 0; // budova se lisi
        diffBuildingsNoBrake = 0; // rozdily bez mezery
        manyHoursNoBrake = 0; // vice jak 6 hodin zkrat
        // Same walk as for group 0, on group 1, with the day-length threshold at more than 8
        // slots.
        manyHours = 0; // vice jak 8 hodin ve dni
        totalBrakes = 0; // celkovy pocet mezer v rozvrhu
        // These two survive past this pass and feed the final building match section at the end of
        // the method.
        int sameBuilding = 0;
        int diffBuilding = 0;
        for(int i=0;i<teachers.size();i++)
        {
            Resource cls = teachers.get(i);
            char teachBuilding = '?'; // budova vyucujiciho
            // The home building is the first character of the resource's own note; without a note
            // it stays '?' and the resource is left out of the match counts.
            if(cls.note!=null && cls.note.length() > 0)
                teachBuilding = cls.note.charAt(0);
            for(int day=0;day<days;day++)
            {
                char building = '?';
                boolean brake = true; // zacinam s prestavkou
                int hours = 0;
                int hoursNoBrake = 0;
                boolean first = true; // u prvni aktivity se mezera nepocita
                for(int hour=0;hour<slotsPerDay;hour++)
                {
                    int slot = day*slotsPerDay+hour;
                    if(cls.getActivityAt(slot) != null)
                    {
                        if(first)
                        {
                            // pokud se jedna o prvni aktivitu dne, ignoruj poc. breaku
                            first = false;
                        }
                        else
                        {
                            // pokud byla pred hodinou mezera, uloz ji celkovy soucet
                            if(brake)
                                totalBrakes++;
                        }
                        hours++;
                        hoursNoBrake++;
                        Activity a = cls.getActivityAt(slot);

                        // zjisti budovu a pripadne oznam zmenu, pokud neni mezera
                        if(a.selectedResources.getResource(2) != null && building == '?')
                            building = a.selectedResources.getResource(2).note.charAt(0); // prvni budova
                        // Identical change detection to the group 0 pass; the console line here
                        // omits the building pair that the HTML list includes.
                        if(a.selectedResources.getResource(2) != null && building != a.selectedResources.getResource(2).note.charAt(0))
                        {
                            diffBuildings++;
                            if(!brake)
                            {
                                s.println("      Different building (without any brake) for teacher "+cls.shortCut+", lecture "+a.shortCut+" .");
                                if(buffer.toString().length()>0) buffer.append("; ");
                                buffer.append("vyučující "+cls.shortCut+", čas "+Config.DAY_OF_WEEK[a.start/slotsPerDay]+" "+(a.start%slotsPerDay+1)+", budova "+building+"->"+a.selectedResources.getResource(2).note.charAt(0));
                                diffBuildingsNoBrake++;
                            }
                            building = a.selectedResources.getResource(2).note.charAt(0);
                        }
                        // Compared only at an activity's first slot, so each activity counts once
                        // per resource however long it is. The room building just set above is
                        // matched against the home building.
                        if(building != '?' && teachBuilding != '?' && a.start==slot && a.selectedResources.getResource(2) != null)
                        {
                            if(building == teachBuilding)
                                sameBuilding++;
                            else
                                diffBuilding++;
                        }
                        brake = false; // neni mezera pred dalsi hodinou
                    }
                    else
                    {
                        // zjisti, jestli nebylo moc hodin za sebou bez mezery
                        if(hoursNoBrake>6)
                            manyHoursNoBrake++;
                        // nejaka mezera bez hodiny, vynuluj pocitadlo
                        hoursNoBrake = 0;
                        brake = true;
                    }
                }
                // zpracovani konce dne
                if(hoursNoBrake>6)
                    manyHoursNoBrake++;
                if(hours>8)
                    manyHours++;
            }
        }
        s.println("  Soft time preferences: teachers");
        s.println("    Building changes without free hour between: "+diffBuildingsNoBrake);
        s.println("    Total building changes: "+diffBuildings);
        s.println("    Days with more than 8 hours: "+manyHours);
        s.println("    Days with more than 6 hours without brake: "+manyHoursNoBrake);
        s.println("    Total number of brakes (free hours between scheduled lectures): "+totalBrakes);
        w.write("&nbsp;&nbsp;Slabé časové preference: <b>vyučující</b><br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet přejezdů (bez volné hodiny): "+diffBuildingsNoBrake+(diffBuildingsNoBrake>0?" ("+buffer.toString()+")":"")+"<br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet přejezdů celkem: "+diffBuildings+"<br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet dnů s více než 8 hodinami: "+manyHours+"<br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet dnů s více než 6 hodinami bez přestávky: "+manyHoursNoBrake+"<br>\n");
        w.write("&nbsp;&nbsp;&nbsp;&nbsp;Celkem počet přestávek (volných hodin mezi naplánovanými aktivitami): "+totalBrakes+"<br><br>\n");

        // u ucebny
        ResourceGroup rooms = problem.resources[2];
        // Checks group 2 resources for activities whose note has 'P' as its second character, each
        // counted once at its first slot.
        int unsatisfiedPrepareActivities = 0; // celkovy soucet chybnych priprav
        int prepareActivities = 0; // celkovy soucet priprav podle MFF
        for(int i=0;i<rooms.size();i++)
        {
            Resource rm = rooms.get(i);
            for(int day=0;day<days;day++)
            {
                for(int hour=0;hour<slotsPerDay;hour++)
                {
                    int slot = day*slotsPerDay+hour;
                    if(rm.getActivityAt(slot) != null)
                    {
                        Activity a = rm.getActivityAt(slot);

                        // priprava se pocita a kontroluje jen pri prvni hodine aktivity
                        if(slot == a.start && a.note!=null && a.note.length()>=2 && a.note.charAt(1)=='P')
                        {
                            // Preparation is judged missing when the activity starts at the first
                            // slot of a day or when the same room is occupied in the preceding
                            // slot; the slot - 1 read is reached only when hour is above 0, so it
                            // stays within the same day.
                            prepareActivities++;

                            // chybi priprava, pokud je aktivita na zacatku dne nebo je predchozi hodina obsazena
                            if(hour==0 || rm.getActivityAt(slot-1) != null)
                            {
                                // Details go to System.err, while the totals below go to s;
                                // nothing from this check reaches the HTML.
                                System.err.println("No prepare time for "+a.shortCut+" at ="+Config.DAY_OF_WEEK[a.start/slotsPerDay]+" "+(a.start%slotsPerDay+1)+" (room="+rm.shortCut);
                                unsatisfiedPrepareActivities++;
                            }
                        }

                    }
                }
            }
        }
        s.println("  Lectures with extra prepare time (room duration +1)");
        s.println("    Unsatisfied lectures with extra prepare time: "+unsatisfiedPrepareActivities);
        s.println("    Total lectures with extra prepare time: "+prepareActivities);

        // Runs only when the config provides a global preference array, which is indexed by slot
        // like usedSlots.
        if(problem.config.getGlobalPref() != null)
        {
            int usedSlots[] = new int[slots]; // pocty pouzivanych hodin pro dany slot
            for(int i=0;i<slots;i++)
                usedSlots[i]=0;
            // Counts, per slot, how many scheduled activities cover it; overlapping activities in
            // one slot add up, so a slot can count more than once.
            for(int i=0;i<problem.activities.size();i++)
            {
                Activity a = problem.activities.get(i);
                if(a.isScheduled())
                    for(int sl=a.start;sl<a.start+a.length;sl++)
                       usedSlots[sl]++;
            }
            s.println("  Global time preferences:");
            w.write("<b>&nbsp;&nbsp;Globální časové preference:</b><br>\n");
            // Groups the usage totals by preference value from -4 to 4, skipping values with no
            // used slots. Slots whose preference lies outside that range still enter the overall
            // total below.
            for(int pref=-4;pref<=4;pref++)
            {
                int sum = 0;
                for(int i=0;i<slots;i++)
                    if(problem.config.getGlobalPref()[i]==pref)
                        sum+=usedSlots[i];
                if(sum == 0) continue;
                s.println("    Number of used slots with preference "+pref+": "+sum);
                w.write("&nbsp;&nbsp;&nbsp;&nbsp;Počet použitých časových slotů s preferencí "+pref+": "+sum+"<br>\n");
            }
            int total = 0;
            for(int i=0;i<slots;i++)
                total+=usedSlots[i];
            s.println("    Total used slots: "+total);
            w.write("&nbsp;&nbsp;&nbsp;&nbsp;Celkem použitých časových slotů: "+total+"<br><br>\n");
        }
        // alternativy

        int nrPossibilities = 0; // celkovy pocet moznosti pro aktivity
        // The last figures concern activities with parallel activities: for each candidate
        // resource, can it attend this activity or at least one of its parallel ones?
        int nrInpossibilities = 0; // celkovy pocet nemoznosti pro aktivity
        int nrHyperInpossibilities = 0; // celkovy pocet totalnich nemoznosti pro aktivity
        // Counts every candidate checked, so nrPossibilities plus nrInpossibilities always equals
        // countPos.
        int countPos = 0;
        for(int iA=0;iA<problem.activities.size();iA++)
        {
            Activity activity = problem.activities.get(iA);
            if(activity.isScheduled() && activity.paralelActivities != null && activity.paralelActivities.size()>0)
            {
                ActivityGroup pAct = activity.paralelActivities;

                // Candidates are chosen as in the activity table: a non-conjunctive group 0
                // requirement, else a non-empty corespondingResources, else the activity is
                // skipped.
                ResourceGroup cRes = null;
                if(!activity.resources.getResources(0).conjunctive)
                {
                    cRes = activity.resources.getResources(0);
                }
                else if(activity.corespondingResources!=null && activity.corespondingResources.size()>0)
                {
                    cRes = activity.corespondingResources;
                }
                if(cRes != null)
                {
                    for(int iR=0;iR<cRes.size();iR++)
                    {
                        Resource r = cRes.get(iR);
                        // Free for the activity's whole span counts as a possibility.
                        if(r.isFreeAt(activity.start, activity.length))
                        {
                            // je volno, proste ano
                            nrPossibilities++;
                        }
                        else
                        {
                            // je obsazeno, je obsazeno tou alternativni aktivitou ?
                            Activity a = r.getActivityAt(activity.start);
                            // Also a possibility when the occupying activity is one of the
                            // parallel activities and starts at the same slot; a parallel activity
                            // starting earlier does not qualify.
                            if(a != null && a.start == activity.start && pAct.indexOf(a)>=0)
                            {
                                // je
                                nrPossibilities++;
                            }
                            else
                            {
                                // Otherwise the candidate misses this activity, and the parallel
                                // activities are searched for one it could still attend.
                                boolean possible = false; // zda pro tento okruh existuje jina moznost
                                // neni, projdi teda alternativni aktivity
                                for(int iAct=0;iAct<pAct.size();iAct++)
                                {
                                    Activity eAct = pAct.get(iAct);
                                    // pokud je nerozvrzena proste jeste to jinam muze byt
                                    // pokud je rozvrzena a okruh je volny nebo je okruh obsazen touto aktivitou
                                    if (!eAct.isScheduled() || r.isFreeAt(eAct.start, eAct.length) || r.getActivityAt(eAct.start) == eAct)
                                    {
                                        // One match is enough: a parallel activity that is
                                        // unscheduled, or whose span is free for the resource, or
                                        // that the resource holds at that activity's start.
                                        possible = true; // muze byt umistena na uvolnene (nebo jeste neumistena) aktivite
                                    }
                                }
                                // nemoznost
                                nrInpossibilities++;

                                // Only when no parallel activity is open does the case count as
                                // total and get printed with the resource and activity.
                                if(!possible)
                                {
                                    nrHyperInpossibilities++;
                                    s.println("      Class "+r.shortCut+" can not attend "+activity.shortCut+" from "+pAct+" .");
                                }
                            }
                        }
                        countPos++;
                    }
                }
            }
        }
        s.println("Alternative lectures: ");
        // Integer percentage, rounded down and 0 when nothing was checked; e.g. 7 possibilities
        // out of 9 give 77.
        s.println("  Average number of possibilities: "+(countPos==0?0:100*nrPossibilities/countPos)+"%");
        s.println("  Number of possibilities: "+nrPossibilities);
        s.println("  Number of inpossibilities: "+nrInpossibilities);
        s.println("  Number of total inpossibilities: "+nrHyperInpossibilities);

        w.write("<b>Alternativní aktivity: </b><br>\n");
        w.write("&nbsp;&nbsp;Průměrný počet možností: "+(countPos==0?0:100*nrPossibilities/countPos)+"%<br>\n");
        w.write("&nbsp;&nbsp;Počet dostupných alternativ (daný okruh může docházet na jednu z alternativ): "+nrPossibilities+"<br>\n");
        w.write("&nbsp;&nbsp;Počet nedostupných alternativ (daný okruh nemůže docházet na jednu z alternativ): "+nrInpossibilities+"<br>\n");
        w.write("&nbsp;&nbsp;Počet chyb (daný okruh nemůže docházet na žádnou z alternativ): "+nrHyperInpossibilities+"<br><br>\n");

        w.write("<b>Vazba vyučujících na budovy</b><br>\n");
        w.write("&nbsp;&nbsp;Počet aktivit vyučovaných v budově, kde sídlí vyučující: "+sameBuilding+"<br>\n");
        w.write("&nbsp;&nbsp;Počet aktivit vyučovaných v jiné budově, než sídlí vyučující: "+diffBuilding+"<br>\n");
        // Share of matched activities rounded down, e.g. 3 same and 1 different give 75; 0 when
        // neither was counted.
        w.write("&nbsp;&nbsp;Úspěšnost: "+(sameBuilding+diffBuilding==0?0:100*sameBuilding/(sameBuilding+diffBuilding))+"%<br>\n");
    }

    /**
     * Loads the problem from mff.shd in the working directory and writes the report to rozvrh.html
     * there; any exception is printed instead of being rethrown.
     */
    public static void main(String[] args)
    {
        try
        {
            Problem p = SchoolProblem.load("mff.shd");
            MffTimetableEvaluator e = new MffTimetableEvaluator(p);
            BufferedWriter w = new BufferedWriter(new FileWriter("rozvrh.html"));
            e.printAll(w);
            // Flushing before closing pushes the buffered HTML to the file; printAll itself never
            // flushes.
            w.flush();
            w.close();
        }
        catch(Exception e)
        {
            System.err.println("Error: "+e);
            e.printStackTrace();
        }
    }
}
