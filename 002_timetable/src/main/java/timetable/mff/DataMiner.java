/*
 * Reads one year and semester of timetable data from a database through a DataRetriever, together
 * with a departments text file, and turns it into the classes, classrooms, teachers, lectures,
 * parallel groups and day dependences of a SchoolProblem, which main saves to mff.shd. The read
 * methods fill shared fields of one DataMiner and must run in main's order: departments before
 * teachers, because teacher notes look up department names, and classes, classrooms and teachers
 * before lectures, because lectures find those resources by short cut. Times are slot indexes
 * numbered day by day, HOURSPERDAY slots per day.
 */
package timetable.mff;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.data.Resource;
import timetable.data.ResourceGroup;
import timetable.data.TimeActivityDependence;
import timetable.data.TimePreference;
import timetable.school.data.SchoolProblem;
import timetable.util.Config;

/**
 * Every read method appends to the instance's groups. The object is filled once by a sequence of
 * read calls and then handed over field by field to a SchoolProblem.
 */
public class DataMiner {

   /**
    * YEAR and SEM are put into the where clause of every database query, so they choose which year
    * and semester is loaded.
    */
   static int YEAR = 2001;
   static int SEM = 1;   /** matfyz */

   /**
    * A day-and-hour pair maps to slot (day-1)*HOURSPERDAY + hour-1. For example, day 2, hour 3
    * gives 15 + 2 = 17.
    */
   static int HOURSPERDAY = 15;
   /**
    * With 15 hours and 5 days there are 75 slots. Loops over NRSLOTS cover every slot of the week.
    */
   static int NRSLOTS = HOURSPERDAY * 5;
   static int NRDAYS = 5;

   /**
    * dtr is null when the retriever could not be created. The read methods call it without a
    * check.
    */
   DataRetriever dtr; Config config = null;
   /**
    * classes collects only leaf classes, the ones with no child in the class tree, each as a
    * single Resource.
    */
   ResourceGroup classes = new ResourceGroup();
   /**
    * groupsOfClasses gets one conjunctive group for every node of the class tree. A leaf's group
    * holds just that class. An inner node's group holds all leaves below it. Lectures look these
    * groups up by short cut.
    */
   ActivityResources groupsOfClasses = new ActivityResources();
   /**
    * classrooms holds the rooms whose PRIDEL is not 0, and only these are used when a room has to
    * be chosen. allClassrooms also holds rooms that the schedule names directly, and it is used
    * for fixed room assignments.
    */
   ResourceGroup classrooms = new ResourceGroup(), allClassrooms = new ResourceGroup();
   ResourceGroup teachers = new ResourceGroup();
   /**
    * lectures holds every Activity built by readLectures, including the extra combined
    * FOE001x1abcd copy.
    */
   ActivityGroup lectures = new ActivityGroup();
   /**
    * Holds each lecture that was found to share classes with parallel activities. Those lectures
    * carry their group in paralelActivities.
    */
   ActivityGroup groupOfParalelActivities = new ActivityGroup();
   /**
    * Holds one DIFFERENT_DAY dependence for each pair of sequential lectures found in the
    * schedule.
    */
   ActivityDependenceGroup dependences = new ActivityDependenceGroup();

   /**
    * Maps a department code to the text after the first comma of its line in departments.txt.
    */
   Hashtable departments = new Hashtable();

////////////////////////////////////////////////////////////////////////////////

   public DataMiner(Config config) {
      // The config is passed to every Resource and Activity built later.
      this.config = config;
      try {
         // A failure is only printed, so the object is still created, but with a null dtr.
         dtr = new DataRetriever();
      } catch (Exception e) {
         System.err.println("DM Error: " + e.getMessage());
         dtr = null;
      }
   }

////////////////////////////////////////////////////////////////////////////////

   private String getSpaces(int cnt) {
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < cnt; i++) b.append("  ");
      return b.toString();
   }

   /**
    * Errors raised while closing the retriever are printed and not rethrown.
    */
   public void close() {
      try {
         dtr.close();
      } catch (Exception e) {
         System.err.println("Error: " + e.getMessage());
      }
   }

   /**
    * Expects a String holding a decimal integer. A value of another type fails the cast, and
    * non-numeric text throws NumberFormatException.
    */
   private int str2int(Object s) {
      return Integer.parseInt((String)s);
   }

////////////////////////////////////////////////////////////////////////////////

   /** Returns childs of class KOD */
   private Vector getClassChilds(String kod) {
      // Returns one row Vector per child, each row being KOD, NADOKRUH, NAZEV. On error it prints
      // the message and returns null.
      try {
         Vector data = new Vector();
         // A null kod selects the roots, the rows with no parent. Any other value selects the rows
         // whose NADOKRUH equals kod.
         dtr.query("select KOD, NADOKRUH, NAZEV from OKRUH where OSKR=" + YEAR +
                   " and OSEM=" + SEM + " and NADOKRUH"+(kod==null? " is null": "='"+kod+"'") + " order by KOD", data);
         return data;
      } catch (Exception e) {
         System.err.println("Error: " + e.getMessage());
         return null;
      }
   }

   /** Returns information about class KOD */
   private Vector getClass(String kod) {
      try {
         Vector data = new Vector();
         dtr.query("select KOD, NADOKRUH, NAZEV from OKRUH where OSKR=" + YEAR +
                   " and OSEM=" + SEM + " and KOD='"+kod+"'" + " order by KOD", data);
         // Gives the single matching row. Zero matches or several matches give null.
         return data.size()==1? (Vector)data.get(0): null;
      } catch (Exception e) {
         System.err.println("Error: " + e.getMessage());
         return null;
      }
   }

   /** Reads class. Recursively calls itself for each of the chils
       of the class. If the current class has no childs, its timetable
       is retrieved from database.
    */
   private ResourceGroup readClasses(String code, int i) throws Exception {
      // Walks the class tree depth first. A node with no children becomes a Resource. An inner
      // node becomes a group that flattens the leaves of all its subtrees, so a group never holds
      // another group.
      Vector data = getClassChilds(code);
      // A leaf is registered twice: as a Resource in classes and as a one-member group in
      // groupsOfClasses.
      if (data.size()==0) { /** has no childs -> it's real class */
         Vector it = getClass(code);
         // Column 2 is the name. Column 0, the code, serves as both the short cut and the note.
         Resource res = new Resource(config);
         res.name = (String) it.get(2);
         res.note = (String) it.get(0);
         res.shortCut = (String) it.get(0);
         classes.add(res);
         // The wrapper group copies the class's name, short cut and note, so
         // resourceGroupByShortCut can find a leaf by its code like any inner group.
         ResourceGroup rg = new ResourceGroup();
         rg.conjunctive = true;
         rg.name = res.name; rg.shortCut = res.shortCut; rg.note = res.note;

         /** Read information about time preferences of this class */
         Vector poz = new Vector();
         // Each OKRUHPOZ row gives a day, an hour and a constraint code for this class.
         dtr.query("select POZDEN, POZHOD, POZNELZE from OKRUHPOZ where POZSKR=" + YEAR + " and POZSEM=" + SEM +
                   " and POZOKRUH='" + res.shortCut + "'", poz);
         for (int rp = 0; rp < poz.size(); rp++) {
            Vector pozl = (Vector)poz.get(rp);
            // For example, POZDEN 3 and POZHOD 1 give slot 2*15 + 0 = 30.
            int slot = (str2int(pozl.get(0))-1)*HOURSPERDAY + str2int(pozl.get(1)) - 1;
            int con = str2int(pozl.get(2));
            // Code 2 marks the slot HARD and code 1 marks it SOFT. Any other value marks it FREE.
            if (con == 2) res.getPreference().setHARD(slot);
            else if (con == 1) res.getPreference().setSOFT(slot);
            else res.getPreference().setFREE(slot);
         }

         // The group for the leaf is added to groupsOfClasses before it is returned, so parents
         // can copy its members.
         rg.add(res);
         groupsOfClasses.add(rg);
         return rg;
      } else { /** has childs -> it's class group */
         // Children are read first, so their groups enter groupsOfClasses before this parent's
         // group does. Duplicate leaves are not filtered here, because add is used rather than
         // addIfNot.
         Vector it = getClass(code);
         ResourceGroup res = new ResourceGroup();
         res.conjunctive = true;
         res.name = (String) it.get(2);
         res.note = (String) it.get(0);
         res.shortCut = (String) it.get(0);
         // Each child's returned group is copied resource by resource, so this group ends up
         // holding every leaf below it.
         for (int r = 0; r < data.size(); r++) {
            ResourceGroup rg = readClasses((String)((Vector)data.get(r)).get(0),i);
            for (int j = 0; j < rg.size(); j++) res.add(rg.get(j));
         }
         // The group is registered under the parent's own code.
         groupsOfClasses.add(res);
         return res;
      }
   }

   /** Read classes. */
   public void readClasses() throws Exception {
      System.out.print("Reading classes ");
      // Starts from the roots only. The recursion reaches every node below them.
      Vector data = getClassChilds(null);
      for (int r = 0; r < data.size(); r++) {
         System.out.print(".");
         readClasses((String)((Vector)data.get(r)).get(0),1);
      }
      System.out.println(" done");
   }

////////////////////////////////////////////////////////////////////////////////

   /** Reads departments from file */
   public void readDepartments() throws Exception {
      // Reads departments.txt from the working directory. readTeachers needs this map to already
      // be filled.
      BufferedReader br = new BufferedReader(new FileReader("departments.txt"));
      while (br.ready()) {
         String line = br.readLine();
         // Skips empty lines and lines starting with ';'. It also skips lines where the first
         // comma is missing or is the first character, since the key before it would be empty.
         if ((line == null) || (line.length()<=0) || (line.charAt(0)==';') || (line.indexOf(',')<=0)) continue;
         // The key is the text before the first comma and the value is everything after it. For
         // example, "A,B,C" maps A to "B,C". A repeated key keeps the last line.
         departments.put(line.substring(0,line.indexOf(',')), line.substring(line.indexOf(',')+1));
      }
      br.close();
   }

////////////////////////////////////////////////////////////////////////////////

   /** Reads classrooms. */
   public void readClassrooms() throws Exception {
      System.out.print("Reading classrooms ");
      Vector data = new Vector();
      // Each room's note is written as "building,capacity". readLectures later parses it by
      // splitting at the first comma and at the last comma.
      dtr.query("select KOD, NAZEV, BUDOVA, KAPACITA from RUCEBNA where PRIDEL!=0 order by KOD", data);
      for (int r = 0; r < data.size(); r++) {
         Vector col = (Vector) data.get(r);
         Resource res = new Resource(config);
         res.shortCut = (String) col.get(0);
         res.name = res.shortCut + " (" + col.get(1) + ")";
         res.note = (String) col.get(2);
         // A missing capacity is stored as 15, so the later integer parse always has a number.
         if (col.get(3)==null) res.note = res.note + ",15";
         else res.note = res.note + ","+col.get(3);
         classrooms.add(res); allClassrooms.add(res);
         System.out.print(".");
      }
      // Adds rooms that C or P schedule rows name directly, plus room KTV. Rooms that are not
      // already in classrooms go only into allClassrooms, so fixed assignments can reach them but
      // they are never picked by capacity.
      dtr.query("select distinct u.KOD, u.NAZEV, u.BUDOVA, u.KAPACITA from RUCEBNA u, ROZVRH r" +
                " where (r.RSKR="+YEAR+" and r.RSEM="+SEM+" and (r.RROZVRH='C' or r.RROZVRH='P') and r.RPOZUCE=u.kod) or u.KOD='KTV'" +
                " order by u.KOD", data);
      for (int r = 0; r < data.size(); r++) {
         boolean found = false; Vector col = (Vector) data.get(r);
         String shkt = (String) col.get(0);
         // Linear search by short cut. The non-short-circuit & still stops the loop once found
         // becomes true.
         for (int i = 0; (i < classrooms.size()) & (!found); i++) 
            if (classrooms.get(i).shortCut.equals(shkt)) found = true;
         // Rooms already read by the first query are skipped, so allClassrooms has no duplicate
         // from this step.
         if (!found) {
            Resource res = new Resource(config);
            res.shortCut = (String) col.get(0);
            res.name = res.shortCut + " (" + col.get(1) + ")";
            res.note = (String) col.get(2);
            if (col.get(3)==null) res.note = res.note + ",15";
            else res.note = res.note + ","+col.get(3);
            allClassrooms.add(res);
         }
         System.out.print(".");
      }
      System.out.println(" done");
   }

////////////////////////////////////////////////////////////////////////////////

   /** Reads teachers. */
   public void readTeachers() throws Exception {
      System.out.print("Reading teachers ");
      Vector data = new Vector();
      // Selects the distinct teachers that have a ROZUCIT row for the year and semester and a UCIT
      // record, ordered by name.
      dtr.query("select distinct KOD, NAZEV, USTAV " +
                "from UCIT, ROZUCIT where UUCIT=KOD and USKR=" + YEAR + " and USEM=" + SEM +
                " order by NAZEV", data);
      for (int r = 0; r < data.size(); r++) {
         Vector col = (Vector) data.get(r);
         Resource res = new Resource(config);
         res.shortCut = (String) col.get(0);
         res.name = (String) col.get(1);
         // The note becomes "department name,code", or "?,code" when the code is not in the
         // departments map. With no department the note is null.
         if (col.get(2) != null) {
            if (departments.containsKey(col.get(2)))
               res.note = departments.get(col.get(2))+","+col.get(2);
            else res.note = "?,"+col.get(2);
         } else {
            res.note = null;
         }

         /** Read information about time preferences of this teacher */
         Vector poz = new Vector();
         // Preferences use the same day-and-hour-to-slot mapping and the same HARD, SOFT and FREE
         // codes as the class preferences.
         dtr.query("select POZDEN, POZHOD, POZNELZE from UCITPOZ where POZSKR=" + YEAR + " and POZSEM=" + SEM +
                   " and POZUCIT='" + res.shortCut + "'", poz);
         for (int rp = 0; rp < poz.size(); rp++) {
            Vector pozl = (Vector)poz.get(rp);
            int slot = (str2int(pozl.get(0))-1)*HOURSPERDAY + str2int(pozl.get(1)) - 1;
            int con = str2int(pozl.get(2));
            if (con == 2) res.getPreference().setHARD(slot);
            else if (con == 1) res.getPreference().setSOFT(slot);
            else res.getPreference().setFREE(slot);
         }

         teachers.add(res);
         if (r % 10 == 0) System.out.print(".");
      }
      // Adds teachers named in ROZUCIT that have no UCIT row, so lectures can still find them by
      // code. Their name is a fixed text followed by the code, and their note is not set.
      dtr.query("select distinct uucit from rozucit where not exists (select * from ucit where kod=uucit) and uskr="+YEAR+" and usem="+SEM+" order by UUCIT", data);
      for (int r = 0; r < data.size(); r++) {
         Vector col = (Vector) data.get(r);
         Resource res = new Resource(config);
         res.shortCut = (String) col.get(0);
         res.name = "Nezn\u00e1m\u00fd vyu\u010duj\u00edc\u00ed \u010d\u00edslo" + col.get(0);

         /** Read information about time preferences of this teacher */
         Vector poz = new Vector();
         dtr.query("select POZDEN, POZHOD, POZNELZE from UCITPOZ where POZSKR=" + YEAR + " and POZSEM=" + SEM +
                   " and POZUCIT='" + res.shortCut + "'", poz);
         for (int rp = 0; rp < poz.size(); rp++) {
            Vector pozl = (Vector)poz.get(rp);
            int slot = (str2int(pozl.get(0))-1)*HOURSPERDAY + str2int(pozl.get(1)) - 1;
            int con = str2int(pozl.get(2));
            if (con == 2) res.getPreference().setHARD(slot);
            else if (con == 1) res.getPreference().setSOFT(slot);
            else res.getPreference().setFREE(slot);
         }

         teachers.add(res);
         if (r % 10 == 0) System.out.print(".");
      }
      System.out.println(" done");
   }

////////////////////////////////////////////////////////////////////////////////

   /** Finds resource group with short cut == shortCut among the given groups. */
   protected ResourceGroup resourceGroupByShortCut(ActivityResources resourceGroups, String shortCut, String sources) {
      // Returns the first group with an equal short cut. If none matches, it prints a message that
      // includes the sources text and returns null, and callers must handle that.
      for (int i = 0; i < resourceGroups.size(); i++) {
         ResourceGroup rg = resourceGroups.getResources(i);
         if (rg.shortCut.equals(shortCut)) return rg;
      }
      System.out.println("Nebyla nalezena skupina " + sources + " se zkratkou " + shortCut + ".");
      return null;
   }

   /** Finds resource with short cut == shortCut in the given group. */
   protected Resource resourceByShortCut(ResourceGroup group, String shortCut, String source) {
      // Linear search that returns the first match. If nothing matches it prints a message naming
      // source and returns null. Some callers add that null to a group without checking.
      for (int i = 0; i < group.size(); i++)
         if (group.get(i).shortCut.equals(shortCut))
            return group.get(i);
      System.out.println("Nebyl nalezen "+source+" se zkratkou " + shortCut + ".");
      return null;
   }

////////////////////////////////////////////////////////////////////////////////

   /** Reads lectures and exercises. */
   public void readLectures() throws Exception {
      System.out.print("Reading lectures ");
      Vector data = new Vector();
      // Columns by index: 0 code, 1 obligation, 2 comment, 3 pattern, 4 student count, 5 day, 6
      // hour, 7 room, 8 building. Only C and P schedule rows are read.
      dtr.query("select r.RUDALOST, r.RPOVINN, r.RKOMENT, r.RVZOR, r.RPOCSTUD, r.RPOZDEN, r.RPOZHOD, r.RPOZUCE, r.RPOZBUD from ROZVRH r " +
                " where r.RSKR="+YEAR+" and r.RSEM="+SEM+" and (r.RROZVRH='C' or r.RROZVRH='P') order by r.RUDALOST", data);
      for (int r = 0; r < data.size(); r++) {
         Vector col = (Vector) data.get(r);
         // An obligation starting with TVY forces the room column to KTV, so the lecture gets that
         // fixed room below.
         if ((col.get(1) != null) && (col.get(1).toString().substring(0, 3).equalsIgnoreCase("TVY")))
            col.set(7, "KTV");
         Activity a = new Activity(config);
         // The length in slots is the first digit of RVZOR, plus one when the second character is
         // 'K'. For example "2K" gives 3. Without RVZOR the length stays 1.
         if (col.get(3)!=null) a.length = str2int(((String)col.get(3)).substring(0,1));
         // Here a.length is the value set just above. Its starting value when there is no RVZOR
         // comes from Activity.
         if ((col.get(3)!=null) && (col.get(3).toString().length()>1) && (((String)col.get(3)).charAt(1)=='K'))
            a.length++;
         a.shortCut = (String) col.get(0);
         a.name = ""+col.get(0) + ": " + col.get(2);
         a.note = col.get(3)==null? null: col.get(3).toString();

         // A missing day or hour becomes -1, which stands for "not specified".
         int day = col.get(5)!=null? Integer.parseInt(col.get(5).toString()): -1;
         int hour = col.get(6)!=null? Integer.parseInt(col.get(6).toString()): -1;
         // Day and hour together pin the lecture. Every slot becomes HARD except slot through
         // slot+length-1. For example, day 3, hour 2 and length 2 leave slots 31 and 32 FREE.
         if (day>=0) {
            if (hour>=0) { /** specified day and hour */
               for (int iS = 0; iS < NRSLOTS; iS++) a.getPreference().setHARD(iS);
               int slot = (day-1)*HOURSPERDAY + hour - 1;
               a.getPreference().set(slot,slot+a.length-1,TimePreference.FREE);
            } else { /** day specified, hour not */
               // Only slots of the given day stay as they were. For example, day 2 keeps slots 15
               // to 29, since 15 to 29 divided by 15 gives 1.
               for (int iS = 0; iS < NRSLOTS; iS++)
                  if (iS/HOURSPERDAY != day-1) a.getPreference().setHARD(iS);
            }
         } else {
            if (hour>=0) { /** hour specified, day not */
               // With only an hour given, the same length-long window at that hour stays FREE on
               // each of the five days, and everything else becomes HARD. With neither day nor
               // hour given, the preference is left untouched.
               for (int iS = 0; iS < NRSLOTS; iS++) a.getPreference().setHARD(iS);
               for (int iD = 0; iD < NRDAYS; iD++) {
                  int slot = iD*HOURSPERDAY + hour - 1;
                  a.getPreference().set(slot,slot+a.length-1,TimePreference.FREE);
               }
            }
         }

         // The classes of the lecture are the union of the members of the groups named in
         // ROZOKRUH. addIfNot keeps a class from appearing twice when groups overlap.
         Vector res = new Vector();
         dtr.query("select OOKRUH from ROZOKRUH where OSKR="+YEAR+" and OSEM="+SEM+" and OUDALOST='"+a.shortCut+"'", res);
         if (res.size()==0) System.out.println("Neni definovan zadny okruh pro predmet " + a.shortCut + ".");
         ResourceGroup cls = new ResourceGroup();
         cls.conjunctive = true;
         // The single-group branch and the multi-group branch merge members the same way. A code
         // that has no group prints a message and adds nothing.
         if (res.size() == 1) {
            ResourceGroup g = resourceGroupByShortCut(groupsOfClasses, (String)((Vector)res.get(0)).get(0), "trid");
            for (int gr = 0; g != null && gr < g.size(); gr++) cls.addIfNot(g.get(gr));
         } else {
            for (int rr = 0; rr < res.size(); rr++) {
               Vector x = (Vector)res.get(rr);
               ResourceGroup g = resourceGroupByShortCut(groupsOfClasses, (String)x.get(0), "trid");
               for (int gr = 0; g != null && gr < g.size(); gr++) cls.addIfNot(g.get(gr));
            }
         }

         // The room group is built in one of three ways: the fixed room from column 7, rooms
         // filtered by capacity and building, or rooms filtered by building alone. With none of
         // these it falls back to the whole classrooms group.
         String building = (col.get(8)!=null)? col.get(8).toString(): null;
         ResourceGroup clr = new ResourceGroup();
         // A room is chosen only when none is fixed.
         if (col.get(7) == null) {
            if (col.get(4) != null) {
               // The student count is read as a BigDecimal from the database row.
               int students = ((BigDecimal) col.get(4)).intValue();
               for (int iC = 0; iC < classrooms.size(); iC++) {
                  Resource oneClass = classrooms.get(iC);
                  // Capacity is the text after the last comma of the note and the building is the
                  // text before the first comma. For example, with 40 students, a note "B,30" is
                  // rejected and "B,60" is accepted.
                  int capacity = Integer.parseInt(oneClass.note.substring(oneClass.note.lastIndexOf(',')+1));
                  String classBuilding = oneClass.note.substring(0,oneClass.note.indexOf(','));
                  if ((students <= capacity) && ((building==null) || (building.equalsIgnoreCase(classBuilding))))
                     clr.add(oneClass);
               }
               // When no room fits, the empty group is made conjunctive and an error is printed.
               // The lecture still gets built.
               if (clr.size()==0) {
                  System.err.println("Nenalezena vhodna ucebna pro predmet "+a.shortCut+" (prilis mnoho studentu"+(building!=null?("; bulidnig="+building):"")+")!");
                  clr.conjunctive = true; /** mozna bude chybet ucebna pro nektere z aktivit zde . .? */
               }
            } else {
               // Building alone filters by building and ignores capacity. With neither a student
               // count nor a building, clr becomes the classrooms group object itself, not a copy.
               if (building != null) {
                  for (int iC = 0; iC < classrooms.size(); iC++) {
                     Resource oneClass = classrooms.get(iC);
                     String classBuilding = oneClass.note.substring(0,oneClass.note.indexOf(','));
                     if (building.equalsIgnoreCase(classBuilding)) clr.add(oneClass);
                  }
                  if (clr.size()==0) {
                     System.err.println("Nenalezena vhodna ucebna pro predmet "+a.shortCut+" (budova "+building+")!");
                     clr.conjunctive = true; /** mozna bude chybet ucebna pro nektere z aktivit zde . .? */
                  }
               } else clr = classrooms;
            }
         } else {
            // The fixed room is looked up in allClassrooms. If it is not found, null is added.
            clr.add(resourceByShortCut(allClassrooms, (String)col.get(7), "ucebna"));
         }

         // All teachers of the lecture must be present together, so the group is conjunctive.
         // Codes that are not found are skipped after a message.
         ResourceGroup tchr = new ResourceGroup();
         // The res vector from the class query is passed again to receive the teacher rows.
         dtr.query("select UUCIT from ROZUCIT where USKR="+YEAR+" and USEM="+SEM+" and UUDALOST='"+a.shortCut+"'", res);
         if (res.size()==0) System.out.println("Neni definovan zadny vyucujici pro predmet " + a.shortCut + ".");
         tchr.conjunctive = true;
         for (int rr = 0; rr < res.size(); rr++) {
            Vector x = (Vector)res.get(rr);
            Resource t = resourceByShortCut(teachers, (String)x.get(0), "vyucujici");
            if (t!=null) tchr.add(t);
         }

         // The order of the resource groups matters: index 0 is classes, 1 is teachers and 2 is
         // rooms. The parallel code and the FOE001x1abcd copy use these indexes.
         a.resources.add(cls);
         a.resources.add(tchr);
         a.resources.add(clr);
         if (r % 10 == 0) System.out.print(".");

         /** Special case: FOE001x1a also gets a combined copy FOE001x1abcd */
         if (a.shortCut.equalsIgnoreCase("FOE001x1a")) {
            // The copy is given rooms F2 and KFK and teachers 00205 and 00612 in addition to those
            // of the clone. All of them are required together. The copy is added before the
            // original, and main later removes the original.
            Activity b = (Activity)a.clone(); b.shortCut = "FOE001x1abcd";
            // addIfNot avoids duplicates if the room is already present. A null result from the
            // lookup is passed on as it is.
            b.resources.getResources(2).addIfNot(resourceByShortCut(allClassrooms, "F2", "ucebna"));
            b.resources.getResources(2).addIfNot(resourceByShortCut(allClassrooms, "KFK", "ucebna"));
            b.resources.getResources(2).conjunctive = true;
            b.resources.getResources(1).addIfNot(resourceByShortCut(teachers, "00205", "vyucujici"));
            b.resources.getResources(1).addIfNot(resourceByShortCut(teachers, "00612", "vyucujici"));
            b.resources.getResources(1).conjunctive = true;
            lectures.add(b);
         }
         /** until this point */

         lectures.add(a);
      }
      System.out.println(" done");

      /** Preparing groups of paralel activities */
      System.out.print("Paralelizing lectures ");
      // Second pass: it runs only after every lecture exists, because a parallel group is built
      // from lectures found by their short cut.
      for (int iA = 0; iA < lectures.size(); iA++) {
         Activity lecture = lectures.get(iA);
         // Only lectures that do not yet have a parallel group are queried.
         if (lecture.paralelActivities == null) {
         // Finds C or P rows with the same RPOKRAC, RPOVINN and RTYP as this lecture, whose
         // ROZOKRUH class codes start with one of this lecture's class codes. The result includes
         // the lecture itself when its own codes match. MOD012p12 is excluded.
         dtr.query("select r.RUDALOST from ROZVRH r, ROZVRH z where z.RUDALOST='"+lecture.shortCut+"'" +
                   " and r.RSKR="+YEAR+" and r.RSEM="+SEM+" and z.RSKR="+YEAR+" and z.RSEM="+SEM+
                   " and (r.RROZVRH='C' or r.RROZVRH='P') and z.RPOKRAC=r.RPOKRAC and z.RPOVINN=r.RPOVINN and r.RTYP=z.RTYP " +
                   " and exists (select * from rozokruh o1, rozokruh o2 where o1.oskr="+YEAR+" and o1.osem="+SEM+
                   " and o2.oskr="+YEAR+" and o2.osem="+SEM+
                   " and o1.oudalost=z.rudalost and o2.oudalost=r.rudalost and " +
                   "(substr(o2.ookruh,1,length(o1.ookruh))=o1.ookruh))"+
                   " and r.RUDALOST!='MOD012p12' order by r.RUDALOST", data);
         // A single row means no parallel partner was found. Rows whose code is not among the
         // lectures are dropped when the group is built.
         if (data.size()>1) {
            ActivityGroup paralelActivities = new ActivityGroup();
            for (int r = 0; r < data.size(); r++) {
               Vector col = (Vector) data.get(r);
               String id = (String)col.get(0);
               for (int i = 0; i < lectures.size(); i++)
                  if (lectures.get(i).shortCut.equals(id)) paralelActivities.add(lectures.get(i));
            }

            // Collects the classes of this lecture that at least one other parallel activity also
            // has, comparing by object identity in the class group at index 0.
            ResourceGroup corespondingResources = new ResourceGroup();
            for (int i = 0; i < paralelActivities.size(); i++) {
               Activity a = paralelActivities.get(i);
               if (a == lecture) continue;
               for (int j = 0; j < a.resources.getResources(0).size(); j++) {
                  Resource r = a.resources.getResources(0).get(j);
                  if (lecture.resources.getResources(0).indexOf(r) >= 0) corespondingResources.addIfNot(r);
               }
            }

            // Lectures that share no class with their parallel activities are left unchanged and
            // are not added to groupOfParalelActivities.
            if (corespondingResources.size()>0) {
               lecture.paralelActivities = paralelActivities;
               // Sharing only part of the classes: the shared ones are moved out of the class
               // group into corespondingResources, and what is left stays conjunctive. For
               // example, with classes {A,B,C} and a partner with {B,C,D}, the lecture keeps {A}
               // and its corespondingResources is {B,C}.
               if (corespondingResources.size() != lecture.resources.getResources(0).size()) {
                  lecture.resources.getResources(0).conjunctive = true;
                  lecture.corespondingResources = corespondingResources;
                  ResourceGroup allRes = lecture.resources.getResources(0);
                  for (int iCR = 0; iCR < corespondingResources.size(); iCR++)
                     if (allRes.indexOf(corespondingResources.get(iCR)) < 0) System.err.println("Bad resource " + corespondingResources.get(iCR).shortCut);
                     else allRes.remove(corespondingResources.get(iCR));
               } else {
                  // When every class is shared, the class group is made disjunctive and no
                  // separate corresponding set is kept.
                  lecture.resources.getResources(0).conjunctive = false;
                  lecture.corespondingResources = null;
               }
               System.err.println(lecture.shortCut+" "+paralelActivities+": for resources "+
                  (lecture.corespondingResources==null?lecture.resources.getResources(0):lecture.corespondingResources)+
                  (lecture.resources.getResources(0).conjunctive?" conjunctive ":" disjunctive ")+
                  (lecture.corespondingResources!=null? ("(res "+lecture.resources.getResources(0)+")"):""));
               // Appends the parallel group and the shared resources to the lecture's note. If the
               // note was null, the text begins with "null".
               lecture.note = lecture.note + ";" + paralelActivities + ";" + (lecture.corespondingResources==null?lecture.resources.getResources(0):lecture.corespondingResources);
               groupOfParalelActivities.add(lecture);
            }
         }
         }
         if (iA % 10 == 0) System.out.print(".");
      }
      System.out.println(" done");

      /** Search for sequential lectures */
      System.out.println("Searching for sequential lectures ");
       // Pairs C or P rows with the same RTYP, RPOVINN and RPARALEL where the first has the
       // smaller RPOKRAC. The data vector is used again for the result.
       dtr.query("select r.rudalost, z.rudalost from ROZVRH r, ROZVRH z where r.rskr="+YEAR+" and r.rsem="+SEM+
                 " and (r.RROZVRH='C' or r.RROZVRH='P') and "+
                 "z.rskr="+YEAR+" and z.rsem="+SEM+" and (z.RROZVRH='C' or z.RROZVRH='P') and "+
                 "r.rpokrac<z.rpokrac and r.rtyp=z.rtyp and r.rpovinn=z.rpovinn and r.rparalel=z.rparalel",
                 data);
      // Each pair becomes a dependence that requires the two lectures to be on different days.
      for (int r = 0; r < data.size(); r++) {
         Vector col = (Vector) data.get(r);
         String code1 = col.get(0).toString(); Activity a1 = null;
         // The whole list is scanned without stopping, so the last lecture with that short cut
         // wins. If there is no match, a1 or a2 stays null and is passed on as it is.
         for (int i = 0; i < lectures.size(); i++) if (lectures.get(i).shortCut.equals(code1)) a1 = lectures.get(i);
         String code2 = col.get(1).toString(); Activity a2 = null;
         for (int i = 0; i < lectures.size(); i++) if (lectures.get(i).shortCut.equals(code2)) a2 = lectures.get(i);
         dependences.add(new TimeActivityDependence(a1,TimeActivityDependence.DIFFERENT_DAY,a2,config));
         if (r % 10 == 0) System.out.print(".");
      }
      System.out.println(" done");
   }

////////////////////////////////////////////////////////////////////////////////

   public static void main(String[] args) {
      try {
         // Reads konfig.cfg from the working directory. The same Config goes to the miner and to
         // the problem.
         Config c = new Config("konfig.cfg");
         DataMiner dm = new DataMiner(c);
         // Read order: departments before teachers, and classes, classrooms and teachers before
         // lectures, which look them up by short cut.
         dm.readDepartments();
         dm.readClasses();
         dm.readClassrooms();
         dm.readTeachers();
         dm.readLectures();
         dm.close();
         // The problem takes the miner's own groups, not copies.
         SchoolProblem p = new SchoolProblem(c);
         p.activities = dm.lectures;
         // The loop goes over a clone, so removing items from p.activities does not disturb the
         // enumeration. FOE001x1a to FOE001x1d and MOD012p12 are removed, and FOE001x1abcd stays
         // in their place.
         for (Enumeration e = ((ActivityGroup)p.activities.clone()).elements(); e.hasMoreElements(); ) {
            Activity a = (Activity)e.nextElement();
            if (a.shortCut.equalsIgnoreCase("FOE001x1a")) p.activities.remove(a); /** remove this theory! */
            if (a.shortCut.equalsIgnoreCase("FOE001x1b")) p.activities.remove(a);
            if (a.shortCut.equalsIgnoreCase("FOE001x1c")) p.activities.remove(a);
            if (a.shortCut.equalsIgnoreCase("FOE001x1d")) p.activities.remove(a);
            if (a.shortCut.equalsIgnoreCase("MOD012p12")) p.activities.remove(a);
         }
         // The resource kinds go in by position: classes, teachers, all classrooms, and an empty
         // fourth group.
         p.resources = new ResourceGroup[4]; p.resources[0] = dm.classes; p.resources[1] = dm.teachers; p.resources[2] = dm.allClassrooms; p.resources[3] = new ResourceGroup();
         p.groupedClasses = dm.groupsOfClasses;
         p.groupOfParalelActivities = dm.groupOfParalelActivities;
         p.dependences = dm.dependences;
         // Writes the assembled problem to mff.shd. Any exception raised since reading began is
         // printed together with its stack trace.
         p.save("mff.shd");
      } catch (Exception e) {
         System.err.println("Error: "+e);
         e.printStackTrace();
      }
   }

}
