package edu.gallavan.smas.timetable.serverfwk;

import java.util.Collection;

/** A timetabling solver server. The implementation is named by LS_SOLVER_CLASS and is created
 * by reflection through its public no-argument constructor.
 */
public abstract class GeneralTimetableServer {

	/** Start the server on the given port (may block while it serves) */
	public abstract void start(int port) throws Exception;

	/** Definitions of the solver's parameters (a collection of ParameterDefinition) */
	public abstract Collection getParams();
}
