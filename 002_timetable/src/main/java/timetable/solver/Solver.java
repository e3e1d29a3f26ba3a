/*
 * Builds a timetable by repeated tries: each try picks an unscheduled activity through the
 * variable-selection strategy, offers every feasible slot and resource combination to the
 * value-selection strategy, and applies the value it selects, first calling remove on that value's
 * conflicting activities. solve drives the loop, tracks the largest number of scheduled activities
 * and saves the problem state whenever that number grows. schedule(Activity) searches all slots,
 * while the three-argument schedule tries one given slot and narrows non-conjunctive groups to a
 * given resource. The recursive generate methods build each resource variant on an
 * ActivityResources stack and pass complete variants, with their conflicts, to
 * valueSelection.addValue. Both strategies must be set before solve or either schedule is called.
 */
package timetable.solver;

import timetable.data.Activity;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.data.Problem;
import timetable.data.Resource;
import timetable.solver.strategy.Tabu;
import timetable.solver.strategy.value.ValueSelectionInterface;
import timetable.solver.strategy.variable.VariableSelectionInterface;
import timetable.util.Config;
import timetable.util.TimetableException;

//
// SOLVER
//


public class Solver {
	
    Config config;
    Problem problem;
    Tabu tabu=null;
    /**
     * Null until setVariableSelection is called; solve dereferences it on every try.
     */
    VariableSelectionInterface variableSelection=null;
    /**
     * Null until setValueSelection is called; it collects candidate values per activity between
     * reset and select.
     */
    ValueSelectionInterface valueSelection=null;
    
	/**
	 * Number of tries made by the last solve, whether or not each try placed its activity.
	 */
	public int nrIters=0;
	/**
	 * Timing fields hold milliseconds measured with currentTimeMillis.
	 */
	public long solveTime=0;
	public long generateTime=0;
	public long selectValueTime=0;
	public long selectVariableTime=0;
	/**
	 * Largest number of scheduled activities seen during solve; the saved best state matches this
	 * count.
	 */
	public long maxScheduledActivities=0;
	/**
	 * Counts variants offered for the current slot, only to print one progress mark per ten
	 * variants.
	 */
	private long generateCount=0;
	
	// KONSTRUKTOR //////////////////////////////////////////////////////////////////////////////////////////////
    public Solver(Config config, Problem problem) throws TimetableException {

		this.problem=problem;
		this.config=config;
		nrIters=0;
		selectVariableTime=0;
		selectValueTime=0;
		generateTime=0;
		solveTime=0;
		maxScheduledActivities=0;
		tabu=new Tabu(config);
	}

	// GET PROBLEM //////////////////////////////////////////////////////////////////////////////////////////////
	public Problem getProblem() { 
		return problem; 
	}
  
	// RESET ////////////////////////////////////////////////////////////////////////////////////////////////////
	public void reset() throws TimetableException {
        
		nrIters=0;
		selectVariableTime=0;
		selectValueTime=0;
		generateTime=0;
		solveTime=0;
		maxScheduledActivities=0;
        // Clears the problem's schedule as well as the statistics.
        problem.reset();
        tabu=new Tabu(config);
	}
	
	// SET VARIABLE SELECTION ///////////////////////////////////////////////////////////////////////////////////
	public void setVariableSelection(VariableSelectionInterface v) { 
		variableSelection=v; 
	}

	// SET VALUE SELECTION //////////////////////////////////////////////////////////////////////////////////////
	public void setValueSelection(ValueSelectionInterface v) { 
		valueSelection=v; 
	}

	// SOLVE ////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void solve() throws TimetableException {
		// while there are unscheduled activities and tries are left:
		//
		// select activity to schedule
		// foreach time slot
		//   if activity can be scheduled
		//     find conflicting activities
		//     if some conflicting activities cannot be rescheduled continue
		//     generate all possible resource assignments
		//       consider activities to reschedule (currently scheduled)
		//       add variant to selection
		// select slot, reschedule conflicting activities
		// schedule activity at selected time slot
		
				
		selectVariableTime=0;
		selectValueTime=0;
		generateTime=0;
		solveTime=0;
		nrIters=0;
		maxScheduledActivities=0;

		// Saving before the loop guarantees a best state exists even when no try runs.
		problem.saveBestState();
		int canNotSchedule=0;
		long solveStart=java.lang.System.currentTimeMillis();
		
		ActivityGroup unscheduled=problem.unscheduledActivities();
		// Each iteration is one try, so the loop ends when everything is scheduled or NR_TRIES
		// tries have been used.
		while (unscheduled.size()>0 && nrIters<config.getInt(Config.NR_TRIES)) {
			config.log("Try: "+nrIters+", Unscheduled: "+unscheduled.size());
			java.lang.System.err.print("Try: "+nrIters+", Unscheduled: "+unscheduled.size());
			
			// Example: 10 activities with 3 unscheduled gives 7; the state is saved only if 7
			// beats every earlier count, so equal counts keep the older state.
			if (maxScheduledActivities<problem.activities.size()-unscheduled.size()) {
				maxScheduledActivities=problem.activities.size()-unscheduled.size();
				problem.saveBestState();
			}
			
			// Select activity ///////////////
		    long selectVariableStart=java.lang.System.currentTimeMillis();
			// The chosen activity must be non-null, because its shortCut is read straight
			// afterwards.
			Activity activity=variableSelection.select(unscheduled,problem.dependences);
			selectVariableTime+=java.lang.System.currentTimeMillis()-selectVariableStart;
			
			java.lang.System.err.println(", Selected activity: "+activity.shortCut);
			
			long generateStart=java.lang.System.currentTimeMillis();
			// generateTime here also includes the value-selection time spent inside schedule; that
			// time is subtracted at the end.
			int slot=schedule(activity);
			generateTime+=java.lang.System.currentTimeMillis()-generateStart;
			
			if (slot<0) {
				canNotSchedule++;
			} else {
				
				config.log("Activity: "+activity.name+" -> "+slot+
							 " (resources: "+activity.selectedResources.toString()+" )");
				// Printing happens only when the DEBUG_LOG key exists and resources are loaded;
				// any exception from printing is ignored so the search continues.
				if (config.existKey("DEBUG_LOG") && problem.resources!=null) {
					try {
						problem.print(config.getLogWriter(),problem.resources[0],0,problem.resources.length);
					} catch (Exception e) {};
				}

			}
			

					// Re-read rather than adjusted by one, because placing an activity calls
					// remove on its conflicting activities, so the count can also grow.
					unscheduled=problem.unscheduledActivities();
					nrIters++;
					java.lang.System.err.println("");
		}
		// The last try is counted and, when it is the best, saved here.
		if (maxScheduledActivities<problem.activities.size()-unscheduled.size()) {
			maxScheduledActivities=problem.activities.size()-unscheduled.size();
			problem.saveBestState();
		}
		solveTime=java.lang.System.currentTimeMillis()-solveStart;
		// selectValueTime is accumulated entirely inside schedule calls that lie within the
		// generateTime windows, so after subtraction generateTime covers only variant enumeration.
		generateTime-=selectValueTime;
	}

	// SCHEDULE /////////////////////////////////////////////////////////////////////////////////////////////////
	// return slot (or a negative value)
	public int schedule(Activity activity) throws TimetableException {
	    
		// Reset discards values from the previous activity; values from every slot then accumulate
		// until select is called once.
		valueSelection.reset(activity);
		
		config.log("SCHEDULE: "+activity.name);
		
		// Slots run from 0 to NR_SLOTS-1; canScheduleAt filters out slots where the activity
		// cannot start.
		for (int slot=0;slot<config.getInt(Config.NR_SLOTS);slot++) {
		    
			// find conflict activities
			if (activity.canScheduleAt(slot,null)) {
				
				ActivityGroup conflictActivities=problem.dependences.getConflictActivities(activity,slot);
				// A slot is skipped entirely when any activity already conflicting with it has
				// canReschedule false, because it could not be displaced.
				boolean can=true;
				for (int i=0;i<conflictActivities.size();i++) {
					if (!conflictActivities.get(i).canReschedule) can=false;
				}
				config.log("  -> "+slot+" (conflict: "+conflictActivities.toString()+")");
				
				
				// The counter restarts per slot, so progress marks appear at the 1st, 11th, 21st
				// variant of each slot.
				generateCount=0;
				if (can)
					generate(activity,valueSelection,slot,new ActivityResources(),conflictActivities);
			}
		}

		// Select value ///////////////
		long selectValueStart=java.lang.System.currentTimeMillis();
	    valueSelection.select();		
		int selectedSlot=valueSelection.selectedSlot();	    
		selectValueTime+=java.lang.System.currentTimeMillis()-selectValueStart;
		
		// A negative slot means no value was chosen; nothing in the problem has been changed at
		// this point.
		if (selectedSlot<0) return selectedSlot;
		
		
	 	// reschedule conflicting activities at selected time
		ActivityGroup conflictActivities=valueSelection.selectedConflictActivities();
		// Activities in the chosen value's conflict set have remove called on them before the
		// activity itself is placed with the chosen resources.
		for (int i=0;i<conflictActivities.size();i++) {
			conflictActivities.get(i).remove(activity);
		}
		
	    // schedule
		activity.schedule(selectedSlot,valueSelection.selectedResources());
		return selectedSlot;
	}
	
	
	// FORCE SCHEDULE ///////////////////////////////////////////////////////////////////////////////////////////
	// return true if sucessful 
	public boolean schedule(Activity activity, int slot, Resource useResource) throws TimetableException {
    
		// Same steps as schedule(Activity), but only the given slot is examined and generation is
		// steered toward useResource.
		valueSelection.reset(activity);
		
		config.log("SCHEDULE: "+activity.name);
		
			// find conflict activities
			if (activity.canScheduleAt(slot,null)) {
				
				ActivityGroup conflictActivities=problem.dependences.getConflictActivities(activity,slot);
				boolean can=true;
				for (int i=0;i<conflictActivities.size();i++) {
					if (!conflictActivities.get(i).canReschedule) can=false;
				}
				config.log("  -> "+slot+" (conflict: "+conflictActivities.toString()+")");
				
				
				generateCount=0;
				// When the slot is unusable or a conflict cannot be rescheduled, no value is added
				// and the result depends on what select reports for an empty set.
				if (can)
					generate(activity,valueSelection,slot,new ActivityResources(),conflictActivities, useResource);
			}

		// Select value ///////////////
		long selectValueStart=java.lang.System.currentTimeMillis();
	    valueSelection.select();		
		int selectedSlot=valueSelection.selectedSlot();	    
		selectValueTime+=java.lang.System.currentTimeMillis()-selectValueStart;
		
		// The problem is only changed after a non-negative slot is selected.
		if (selectedSlot<0) return false;
		
		
	 	// reschedule conflicting activities at selected time
		ActivityGroup conflictActivities=valueSelection.selectedConflictActivities();
		for (int i=0;i<conflictActivities.size();i++) {
			conflictActivities.get(i).remove(activity);
		}
		
	    // schedule
		activity.schedule(selectedSlot,valueSelection.selectedResources());
		return true;
	}
	
// GENER ////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void generate(Activity activity, ValueSelectionInterface valueSelection,  
						  int slot, ActivityResources resources, ActivityGroup conflict) 
		throws TimetableException
	{
		
		
		// Depth-first search over the activity's resource requirements: the stack size is the
		// index of the next requirement to fill, and each add is undone by remove after recursion
		// so sibling branches start from the same stack.
		int number=resources.size();
		if (number>=activity.resources.size()) {
			// Cloned so the slot-level conflict group shared by all variants of this slot stays
			// unchanged while this variant's own conflicts are added.
			ActivityGroup conflictActivities=(ActivityGroup)conflict.clone();
			for (int i=0;i<resources.size();i++) {
				// A conjunctive group is one stack entry, so every member's activities over the
				// slot and the activity's length are collected.
				if (resources.isGroup(i)) {
					for (int k=0;k<resources.getResources(i).size();k++)
						conflictActivities.addIfIsNot(resources.getResources(i).get(k).getActivitiesAt(slot,activity.length));					
				} else
				conflictActivities.addIfIsNot(resources.getResource(i).getActivitiesAt(slot,activity.length));
			}
			
			config.log("    GENER: resources="+resources.toString()+
					   " (conflict: "+conflictActivities+")");
			long start=java.lang.System.currentTimeMillis();
			if (generateCount++ % 10 == 0) java.lang.System.err.print(".");
			
			// Example: requirements [group {R1,R2}, resource T] with both rooms able to be free
			// produce two calls here, with variants {R1,T} and {R2,T}.
			valueSelection.addValue(slot,resources,problem.dependences,conflictActivities);
			// Time spent in addValue is counted as value-selection time, not generation time.
			selectValueTime+=java.lang.System.currentTimeMillis()-start;
			return;
		}
		
	    if (activity.resources.isGroup(number)) {
			// resources group
			if (activity.resources.getResources(number).conjunctive) {
				// A conjunctive group is added whole with no freeness check; its members'
				// occupants show up as conflicts when the variant is complete.
				resources.add(activity.resources.getResources(number));
				generate(activity,valueSelection,slot,resources,conflict);
				resources.remove(activity.resources.getResources(number));

			} else {
				
		if (activity.resources.getResources(number).size()==0) {
					// all resources can be used
					resources.add(activity.resources.getResource(number));
					generate(activity,valueSelection,slot,resources,conflict);
					resources.remove(activity.resources.getResource(number));
		} else {		
				for (int i=0;i<activity.resources.getResources(number).size();i++) {
					// Members for which canBeFreeAt is false yield no variants, so a group with no
					// such member ends this branch with nothing added.
					if (activity.resources.getResources(number).get(i).canBeFreeAt(slot,activity.length)) {
						resources.add(activity.resources.getResources(number).get(i));
						generate(activity,valueSelection,slot,resources,conflict);
						resources.remove(activity.resources.getResources(number).get(i));
					}
				}
			}
	    	} 
	    } else {
		// one resource
		resources.add(activity.resources.getResource(number));
		generate(activity,valueSelection,slot,resources,conflict);
		resources.remove(activity.resources.getResource(number));
	}
    }

	private void generateNoConflict(Activity activity, ValueSelectionInterface valueSelection,  
						  int slot, ActivityResources resources) 
		throws TimetableException
	{
		int number=resources.size();
	    if (number<activity.resources.size()) {
			// generate resource
			if (activity.resources.isGroup(number)) {
				if (activity.resources.getResources(number).conjunctive) {
					// resource and
					boolean isFree=true;
					for (int k=0;k<activity.resources.getResources(number).size();k++) {
						if (!activity.resources.getResources(number).get(k).isFreeAt(slot,activity.length)) isFree=false;
					}		
					if (isFree) {
						resources.add(activity.resources.getResources(number));
						generateNoConflict(activity,valueSelection,slot,resources);
						resources.remove(activity.resources.getResources(number));
					}
				} else {
					// resource group
					for (int i=0;i<activity.resources.getResources(number).size();i++) {
						if (activity.resources.getResources(number).get(i).isFreeAt(slot,activity.length)) {
							resources.add(activity.resources.getResources(number).get(i));
							generateNoConflict(activity,valueSelection,slot,resources);
							resources.remove(activity.resources.getResources(number).get(i));
						}
					}
				}
			} else {
				// one resource
				if (activity.resources.getResource(number).isFreeAt(slot,activity.length))  {
					resources.add(activity.resources.getResource(number));
					generateNoConflict(activity,valueSelection,slot,resources);
					resources.remove(activity.resources.getResource(number));
				}
			}
		} else {
			// process resource variant
			config.log("    GENER: resources="+resources.toString()+" (noconflict)");
			long start=java.lang.System.currentTimeMillis();
			if (generateCount++ % 10 == 0) java.lang.System.err.print("*");
			
			valueSelection.addValue(slot,resources,problem.dependences,new ActivityGroup());
			selectValueTime+=java.lang.System.currentTimeMillis()-start;
		}
	}  
	
	// like generate, but prefers useResource in groups that contain it
	private void generate(Activity activity, ValueSelectionInterface valueSelection,  
						  int slot, ActivityResources resources, ActivityGroup conflict, Resource useResource) 
		throws TimetableException
	{
		
		// Without a preferred resource the plain enumeration is used unchanged.
		if(useResource == null) {
			generate(activity, valueSelection, slot, resources, conflict);
			return;
		}
		
		int number=resources.size();
		// The complete-variant step is the same as in the five-argument generate.
		if (number>=activity.resources.size()) {
			ActivityGroup conflictActivities=(ActivityGroup)conflict.clone();
			for (int i=0;i<resources.size();i++) {
				if (resources.isGroup(i)) {
					for (int k=0;k<resources.getResources(i).size();k++)
						conflictActivities.addIfIsNot(resources.getResources(i).get(k).getActivitiesAt(slot,activity.length));					
				} else
				conflictActivities.addIfIsNot(resources.getResource(i).getActivitiesAt(slot,activity.length));
			}
			
			config.log("    GENER: resources="+resources.toString()+
					   " (conflict: "+conflictActivities+")");
			long start=java.lang.System.currentTimeMillis();
			if (generateCount++ % 10 == 0) java.lang.System.err.print(".");
			
			valueSelection.addValue(slot,resources,problem.dependences,conflictActivities);
			selectValueTime+=java.lang.System.currentTimeMillis()-start;
			return;
		}
		
	    if (activity.resources.isGroup(number)) {
			// resources group
			if (activity.resources.getResources(number).conjunctive) {
				resources.add(activity.resources.getResources(number));
				generate(activity,valueSelection,slot,resources,conflict, useResource);
				resources.remove(activity.resources.getResources(number));
			}	else if(activity.resources.getResources(number).indexOf(useResource) >= 0 ) {
				if (useResource.canBeFreeAt(slot,activity.length)) {
				resources.add(useResource);
				// useResource is passed on, so every later group containing it is narrowed in the
				// same way.
				generate(activity,valueSelection,slot,resources,conflict, useResource);
				resources.remove(useResource);
				}
			} else {
				
			// Groups without useResource are handled as in the five-argument generate.
			if (activity.resources.getResources(number).size()==0) {
					// all resources can be used
					resources.add(activity.resources.getResource(number));
					generate(activity,valueSelection,slot,resources,conflict, useResource);
					resources.remove(activity.resources.getResource(number));
			} else {		
				for (int i=0;i<activity.resources.getResources(number).size();i++) {
					if (activity.resources.getResources(number).get(i).canBeFreeAt(slot,activity.length)) {
						resources.add(activity.resources.getResources(number).get(i));
						generate(activity,valueSelection,slot,resources,conflict, useResource);
						resources.remove(activity.resources.getResources(number).get(i));
					}
				}
			}
	    	} 
	    } else {
		// one resource
		resources.add(activity.resources.getResource(number));
		generate(activity,valueSelection,slot,resources,conflict, useResource);
		resources.remove(activity.resources.getResource(number));
	}
    }

}
