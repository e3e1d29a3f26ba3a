/*
 * Scores a placement of an activity at a slot: it takes the inherited value and subtracts, for
 * each slot the activity spans, the configured weight multiplied by that slot's global preference.
 */
package timetable.school.solver.strategy.price;

import timetable.data.Activity;
import timetable.data.ActivityDependenceGroup;
import timetable.data.ActivityGroup;
import timetable.data.ActivityResources;
import timetable.solver.strategy.price.SingleActivityEvaluation;
import timetable.util.Config;
import timetable.util.TimetableException;

//
// SCHOOL SINGLE ACTIVITY EVALUATION
//


public class SchoolSingleActivityEvaluation extends SingleActivityEvaluation {

    public SchoolSingleActivityEvaluation(Config cf) throws TimetableException {
		super(cf);
	}

    public int value(Activity act, int slot, 
					 ActivityResources resources, 
					 ActivityDependenceGroup dependences,
					 ActivityGroup conflictActivities) 
		throws TimetableException 
	{
		
		// Example: an activity of length 2 at slot 5, weight 3 and global preferences 1 and 4 at
		// slots 5 and 6 lowers the inherited value by 3*1+3*4=15; slots slot to slot+length-1 must
		// lie inside the getGlobalPref array.
		int sum=super.value(act, slot, resources, dependences, conflictActivities);
		// penalise every slot the activity occupies by the global time preference
		for (int i=0;i<act.length;i++)
			sum-=config.getInt("VAHA_CASOVA_PREFERENCE")*config.getGlobalPref()[slot+i];
		return sum;
	}
}
