/*
 * Scores a proposed placement of activity a at a given slot with the given resources, and adds
 * that score to the inherited school evaluation. The day is derived from the slot. If a has
 * parallel activities, the candidate resources are split into free and occupied; when placement is
 * blocked, one random parallel activity may be marked for moving. Activities that clash with a
 * 'P'-noted activity in the same index-2 resource are also marked. Each index-0 resource, each
 * free parallel resource and each index-1 resource is then walked across the day to count long
 * days, runs without a gap, building changes and unconnected edges. conflictActivities is shared
 * state: the method adds to it, treats its members as already removed, and passes it on to the
 * inherited value.
 */
package timetable.mff;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.data.Resource;
import timetable.data.ResourceGroup;
import timetable.school.solver.strategy.price.SchoolSingleActivityEvaluation;
import timetable.util.Config;
import timetable.util.TimetableException;

public class MffActivityEvaluation extends SchoolSingleActivityEvaluation
{      
  /**
   * Public, mutable weights, so any caller can retune them at run time; negative weights lower the
   * sum and act as bonuses.
   */
  public static int MANY_HOURS_PENALTY = 75, MANY_HOURS_WITHOUT_BRAKE_PENALTY = 75, CROSSING_PENALTY = 30, 
                    NOTCONNECT_PENALTY = 5, CROSING_NO_BRAKE_PENALTY = 200, PARALLEL_POSSIBILITIES = -10, 
                    PARALLEL_INPOSSIBILITIES = 100, PREPARE_PENALTY = 500, SAME_BUILDING_BONUS = -40;
  
  public MffActivityEvaluation(Config c) throws TimetableException
  {
    super(c);
  }
    
  
  public int value(Activity a, int slot, ActivityResources selectedResources, 
                     ActivityDependenceGroup dependences, ActivityGroup conflictActivities) throws TimetableException
  {
    // Running total; if anything below throws, whatever has been added so far is kept and still
    // returned.
    int sum = 0;
    try{
      int slots = config.getInt(Config.NR_SLOTS);
      int days = config.getInt(Config.NR_DAYS);
      // Integer division, e.g. 60 slots over 5 days gives 12 per day, so slot 26 falls on day 2
      // (26/12), third slot of that day.
      int slotsPerDay = slots/days;
      int day = slot/slotsPerDay;
      // Collects the parallel candidate resources found free at this slot, which are later walked
      // like the activity's own index-0 resources.
      ResourceGroup pc = new ResourceGroup();
      int nrInpossibilities = 0, nrPossibilities = 0;
      Activity pA = null;
      boolean paralel = false;
      if ((a.paralelActivities != null) && a.paralelActivities.size() > 0){
        ActivityGroup pAct = a.paralelActivities;
        ResourceGroup cRes = null;
        // A non-conjunctive first resource group supplies the candidates directly; otherwise the
        // corresponding resources, if any, are used.
        if (a.resources.getResources(0).conjunctive == false){
          cRes = a.resources.getResources(0);
        }
        else if ((a.corespondingResources != null) && (a.corespondingResources.size() > 0))
          cRes = a.corespondingResources;
        if (cRes != null){ //group or singleton classes with corresponding resources
          paralel = true;
          for (int i=0; i< cRes.size(); i++){
            Resource r = cRes.get(i);
            if (r.isFreeAt(slot, a.length, conflictActivities)){
              nrPossibilities++;
              pc.add(r);
            }
            else {
              // A busy resource still counts as possible when its occupant starts at the same slot
              // and is itself one of a's parallel activities.
              Activity aa = r.getActivityAt(slot);
              if ((aa != null) && (aa.start == slot) && (pAct.indexOf(aa) >= 0))
                nrPossibilities++;
              else
                nrInpossibilities++;
            }
          }
          // Blocked candidates are forgiven when more than one parallel activity is unscheduled or
          // already marked for moving, since the group can still be rearranged.
          if (nrInpossibilities > 0){
            int nrNotScheduled = 0;
            for (int i=0; i < pAct.size(); i++){
              if ((pAct.get(i).isScheduled() == false) || (conflictActivities.indexOf(pAct.get(i)) >= 0))
                nrNotScheduled++;
            }
            if (nrNotScheduled > 1) nrInpossibilities = 0;
          }
          if (nrInpossibilities > 0){ //select one parallel activity for moving
            // Draws again until it gets an entry that is non-null and is not a itself.
            do {
              pA = pAct.get(timetable.util.Math.random(pAct.size()));
            } while ((pA == null) || (pA == a));
          }
        }
      }
      // E.g. 3 possible and 1 blocked candidate add 3*-10 + 1*100 = 70, and the drawn parallel
      // activity joins the displaced set.
      if (paralel){
        sum += (nrPossibilities * PARALLEL_POSSIBILITIES);
        sum += (nrInpossibilities * PARALLEL_INPOSSIBILITIES);
        if (pA != null) conflictActivities.addIfIsNot(pA);
      }
      if ((slot % slotsPerDay) == 0){ //prepare activities
        if ((a.note != null) && (a.note.length() >=2 ) && (a.note.charAt(1) == 'P'))
          sum += PREPARE_PENALTY;
      }
      // Gathers the index-2 resources into one group whether they were selected as a group or as a
      // single resource; the group stays empty when there is none.
      ResourceGroup crm = null;
      if (selectedResources.isGroup(2))
        crm = selectedResources.getResources(2);
      else {
        crm = new ResourceGroup();
        if (selectedResources.getResource(2) != null) crm.add(selectedResources.getResource(2));
      }  
      // A 'P' activity not at the start of the day displaces whatever occupies the slot just
      // before it in each of these resources.
      if ((slot % slotsPerDay) != 0 && ((a.note != null) && (a.note.length() >=2 ) && (a.note.charAt(1) == 'P'))){
        for (int iR=0; iR < crm.size(); iR++){
          Resource room = crm.get(iR);
          if (room.getActivityAt(slot - 1) != null)
            conflictActivities.addIfIsNot(room.getActivityAt(slot - 1));   
        }
      }
      // Likewise, a 'P' activity that starts right after a ends, in the same resource, is
      // displaced, unless a ends exactly at the end of the day.
      if (((slot + a.length) % slotsPerDay) != 0){
        for (int iR=0; iR < crm.size(); iR++){
          Resource room = crm.get(iR);
          if (room.getActivityAt(slot + a.length) != null){
            Activity aa = room.getActivityAt(slot + a.length);
            if ((aa.note != null) && (aa.note.length() >=2 ) && (aa.note.charAt(1) == 'P'))
              conflictActivities.addIfIsNot(aa);
          }
        }
      }
      // These counters accumulate over all three resource loops below, so every resource walked
      // contributes to the same totals.
      int manyHours = 0, manyHoursWithoutBrake = 0, nrCrossings = 0, nrCrossingsNoBrake = 0, nrNotConnect = 0;
      ResourceGroup classes = selectedResources.getResources(0);      
      // When index 0 holds no group, the loop runs once with the single index-0 resource.
      for (int i=0; i<(classes == null ? 1 : classes.size()); i++){
        Resource cls = (classes == null ? selectedResources.getResource(0) : classes.get(i));
        boolean brake = false;
        int hours = a.length, hoursNoBrake = a.length;
        boolean diffBuilding = false; //there is no subsequent activity in a diferent building
        // The first character of the index-2 resource's note is compared against neighbours'
        // index-2 notes; '?' is used when there is no such resource.
        char building = (selectedResources.getResource(2) != null ? selectedResources.getResource(2).note.charAt(0) : '?');
        // Counts one gap if nothing directly precedes a (or it opens the day) and one if nothing
        // directly follows it (or it ends the day); a displaced neighbour counts as nothing.
        if (((slot % slotsPerDay) == 0) || (cls.getActivityAt(slot - 1) == null) || (conflictActivities.indexOf(cls.getActivityAt(slot - 1)) >= 0))
          nrNotConnect++;
        if (((slot+a.length) % slotsPerDay) == 0 || (cls.getActivityAt(slot+a.length) == null) || (conflictActivities.indexOf(cls.getActivityAt(slot+a.length)) >= 0))
          nrNotConnect++;
        // Walks backward to the start of the day. Displaced activities count as empty. The first
        // empty slot sets brake, so hoursNoBrake counts only the unbroken block next to a. E.g.
        // with length 2 and earlier slots filled, filled, empty, filled, hours becomes 5 and
        // hoursNoBrake 4.
        for (int s = slot-1; s >= (day*slotsPerDay); s--){
          Activity aa = cls.getActivityAt(s);
          if ((aa != null) && (conflictActivities.indexOf(aa) < 0)){
            hours++;
            if (brake == false)
              hoursNoBrake++;
            // At most one building change is counted per direction per resource: the nearest
            // differing neighbour. It also counts toward the no-break total when it lies within
            // the unbroken block.
            if (diffBuilding == false){
              Resource r = (aa.selectedResources.getResource(2) != null ? aa.selectedResources.getResource(2) : null);
              if ((r != null) && (r.note.charAt(0) != building)){
                diffBuilding = true;
                nrCrossings++;
                if (brake == false){
                  nrCrossingsNoBrake++;
                }
              }
            }
          } else 
            brake = true;
        }
        // Reset so that the forward walk judges gaps and building changes independently of the
        // backward one.
        diffBuilding = false;
        brake = false;
        for (int s = slot + a.length; s < (day+1)*slotsPerDay; s++){
          Activity aa = cls.getActivityAt(s);
          if ((aa != null) && (conflictActivities.indexOf(aa) < 0)){
            hours++;
            if (brake == false)
              hoursNoBrake++;
            if (diffBuilding == false){
              Resource r = (aa.selectedResources.getResource(2) != null ? aa.selectedResources.getResource(2) : null);
              if ((r != null) && (r.note.charAt(0) != building)){
                diffBuilding = true;
                nrCrossings++;
                if (brake == false){
                  nrCrossingsNoBrake++;
                }
              }
            }
          } else
            brake = true;
        } 
        // Day and run limits for index-0 resources: more than 10 hours in the day, or more than 6
        // without a gap, each add one penalty unit.
        if (hours > 10)
          manyHours++;
        if (hoursNoBrake > 6)
          manyHoursWithoutBrake++;   
      }
      // The same walk is repeated for the free parallel resources; pc is never null, so an empty
      // pc simply skips the loop.
      classes = pc;
      for (int i=0; i<(classes == null ? 1 : classes.size()); i++){
        Resource cls = (classes == null ? selectedResources.getResource(0) : classes.get(i));
        boolean brake = false;
        int hours = a.length, hoursNoBrake = a.length;
        boolean diffBuilding = false; //there is no subsequent activity in a diferent building
        char building = (selectedResources.getResource(2) != null ? selectedResources.getResource(2).note.charAt(0) : '?');
        if (((slot % slotsPerDay) == 0) || (cls.getActivityAt(slot - 1) == null) || (conflictActivities.indexOf(cls.getActivityAt(slot - 1)) >= 0))
          nrNotConnect++;
        if (((slot+a.length) % slotsPerDay) == 0 || (cls.getActivityAt(slot+a.length) == null) || (conflictActivities.indexOf(cls.getActivityAt(slot+a.length)) >= 0))
          nrNotConnect++;
        for (int s = slot-1; s >= (day*slotsPerDay); s--){
          Activity aa = cls.getActivityAt(s);
          if ((aa != null) && (conflictActivities.indexOf(aa) < 0)){
            hours++;
            if (brake == false)
              hoursNoBrake++;
            if (diffBuilding == false){
              Resource r = (aa.selectedResources.getResource(2) != null ? aa.selectedResources.getResource(2) : null);
              if ((r != null) && (r.note.charAt(0) != building)){
                diffBuilding = true;
                nrCrossings++;
                if (brake == false){
                  nrCrossingsNoBrake++;
                }
              }
            }
          } else 
            brake = true;
        }
        diffBuilding = false;
        brake = false;
        for (int s = slot + a.length; s < (day+1)*slotsPerDay; s++){
          Activity aa = cls.getActivityAt(s);
          if ((aa != null) && (conflictActivities.indexOf(aa) < 0)){
            hours++;
            if (brake == false)
              hoursNoBrake++;
            if (diffBuilding == false){
              Resource r = (aa.selectedResources.getResource(2) != null ? aa.selectedResources.getResource(2) : null);
              if ((r != null) && (r.note.charAt(0) != building)){
                diffBuilding = true;
                nrCrossings++;
                if (brake == false){
                  nrCrossingsNoBrake++;
                }
              }
            }
          } else
            brake = true;
        } 
        if (hours > 10)
          manyHours++;
        if (hoursNoBrake > 6)
          manyHoursWithoutBrake++;   
      }
      // Index-1 resources are walked without counting unconnected edges, and a lower daily limit
      // of 8 hours applies to them.
      classes = selectedResources.getResources(1);
      int sameBuilding = 0;
      for (int i=0; i<(classes == null ? 1 : classes.size()); i++){
        Resource cls = (classes == null ? selectedResources.getResource(1) : classes.get(i));
        char tchBuild = '?';
        if (cls.note != null && cls.note.length() > 0)
          tchBuild = cls.note.charAt(0);
        boolean brake = false;
        int hours = a.length, hoursNoBrake = a.length;
        boolean diffBuilding = false; //there is no subsequent activity in a diferent building
        char building = (selectedResources.getResource(2) != null ? selectedResources.getResource(2).note.charAt(0) : '?');
        // A bonus is counted when this resource's note and the index-2 note begin with the same
        // known character.
        if ((tchBuild != '?') && (building != '?') && (building == tchBuild))
          sameBuilding++;
        for (int s = slot-1; s >= (day*slotsPerDay); s--){
          Activity aa = cls.getActivityAt(s);
          if ((aa != null) && (conflictActivities.indexOf(aa) < 0)){
            hours++;
            if (brake == false)
              hoursNoBrake++;
            if (diffBuilding == false){
              Resource r = (aa.selectedResources.getResource(2) != null ? aa.selectedResources.getResource(2) : null);
              if ((r != null) && (r.note.charAt(0) != building)){
                diffBuilding = true;
                nrCrossings++;
                if (brake == false){
                  nrCrossingsNoBrake++;
                }
              }
            }
          } else 
            brake = true;
        }
        diffBuilding = false;
        brake = false;
        for (int s = slot + a.length; s < (day+1)*slotsPerDay; s++){
          Activity aa = cls.getActivityAt(s);
          if ((aa != null) && (conflictActivities.indexOf(aa) < 0)){
            hours++;
            if (brake == false)
              hoursNoBrake++;
            if (diffBuilding == false){
              Resource r = (aa.selectedResources.getResource(2) != null ? aa.selectedResources.getResource(2) : null);
              if ((r != null) && (r.note.charAt(0) != building)){
                diffBuilding = true;
                nrCrossings++;
                if (brake == false){ 
                  nrCrossingsNoBrake++;
                }
              }
            }
          } else
            brake = true;
        } 
        if (hours > 8)
          manyHours++;
        if (hoursNoBrake > 6)
          manyHoursWithoutBrake++;   
      }        
      // E.g. one long day, two building changes, one of them without a break, and three
      // unconnected edges give 75 + 2*30 + 200 + 3*5 = 350.
      sum += (manyHours * MANY_HOURS_PENALTY);
      sum += (manyHoursWithoutBrake * MANY_HOURS_WITHOUT_BRAKE_PENALTY);
      sum += (nrCrossings * CROSSING_PENALTY);
      sum += (nrCrossingsNoBrake * CROSING_NO_BRAKE_PENALTY);
      sum += (nrNotConnect * NOTCONNECT_PENALTY);
      sum += (sameBuilding * SAME_BUILDING_BONUS);
    }
    catch (Exception e){
      System.err.println("Error: "+e);
      e.printStackTrace(); 
    }
    // The inherited evaluation sees conflictActivities after the additions made above.
    return sum + super.value(a, slot, selectedResources, dependences, conflictActivities);
  }    
  
}
