/*
 * Builds an HTML timetable grid with one block per room or per instructor, a half-hour column (or
 * row) for each time slot, and a cell for each class meeting. The constructor settles the display
 * settings from the session, lets an "apply" request override them and saves them back, then loads
 * the data for the session's version number and indexes meetings by slot. buildTable walks that
 * index, asking getBorderValue for a cell colour, getMouseOverAndMouseOut for hover scripts and
 * getTitleInfo for a tooltip. The slot index is built once, for the tblType in force at
 * construction.
 */
package edu.gallavan.smas.timetable.webutil;

import edu.gallavan.smas.timetable.data.Building;
import edu.gallavan.smas.timetable.data.Class;
import edu.gallavan.smas.timetable.data.ITypes;
import edu.gallavan.smas.timetable.data.Instructor;
import edu.gallavan.smas.timetable.data.Preferences;
import edu.gallavan.smas.timetable.data.Room;
import edu.gallavan.smas.timetable.data.Timetable;
import edu.gallavan.smas.timetable.data.pattern.StandardTimePattern;
import edu.gallavan.smas.timetable.util.Constants;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class TimeMatrixTables
{
	/**
	 * Null or empty shows every day; "notSat" hides day index 5; any other value shows only the
	 * day whose short name equals it.
	 */
	String dayFilter;
	String bldgFilter;
	String roomFilter;
	String instrFilter;
	/**
	 * When true the grid stops at SLOTS_PER_DAY_NO_EVENINGS slots per day instead of
	 * SLOTS_PER_DAY.
	 */
	boolean eveningFilter;
	/**
	 * 1 colours cells by time preference, 2 by room preference, 3 by building preference; any
	 * other value gives no colour.
	 */
	int prefDisp;
	/**
	 * 0 sorts rooms with RoomComparator, any other value with RoomOrdComparator.
	 */
	int orderBy;
	/**
	 * 0 puts all days of one room or instructor on a single row; 1 gives each room or instructor
	 * its own block with days as rows, or as columns when buildTable is asked for vertical time.
	 */
	int visualisation;
	int tblType; // 0 = by room, 1 = by instructor

	Vector rooms;
	Hashtable roomsHash;
	Vector instructors;
	Hashtable buildings;
	/**
	 * Keyed by Long class id, as getInstrSlotArry and buildTable look classes up.
	 */
	Hashtable classes;
	/**
	 * Maps a Long class id to the Vector of that class's Timetable meetings.
	 */
	Hashtable timetablesHash;
	Vector timetables;

	/**
	 * Room id to an array of meetings indexed day * SLOTS_PER_DAY + slot; null unless tblType was
	 * 0 at construction.
	 */
	Hashtable room2slots;
	/**
	 * Instructor id to the same kind of slot array; null unless tblType was 1 at construction.
	 */
	Hashtable instr2slots;

	/**
	 * Day columns are looked up in Constants.DAY_NAMES_SHORT by this index, and the vertical
	 * layout keeps one span counter for each of six days.
	 */
	int nrDays = 6;
	/**
	 * Set when dayFilter is "notSat"; every day test then hides only index 5.
	 */
	boolean allExSat = false;

	public TimeMatrixTables(HttpServletRequest request,
			HttpSession session) throws java.sql.SQLException, edu.gallavan.smas.timetable.util.TTException
	{
		// Check session/request for parameters
		// NOTE: Parameters from the request override parameters in the session

		// Get from session
		dayFilter = (String)session.getAttribute("Timetable.FilterDay");
		bldgFilter = (String)session.getAttribute("Timetable.FilterBuilding");
		roomFilter = (String)session.getAttribute("Timetable.FilterRoom");
		instrFilter = (String)session.getAttribute("Timetable.FilterInstructor");
		// With no stored value the filter is on, so evening slots are hidden by default.
		eveningFilter = (session.getAttribute("Timetable.FilterEvenings") == null ? true : ((Boolean)session.getAttribute("Timetable.FilterEvenings")).booleanValue());
		prefDisp = (session.getAttribute("Timetable.PrefDisp") == null ? 0 : ((Integer)session.getAttribute("Timetable.PrefDisp")).intValue());
		orderBy = (session.getAttribute("Timetable.OrderBy") == null ? 0 : ((Integer)session.getAttribute("Timetable.OrderBy")).intValue());
		visualisation = (session.getAttribute("Timetable.Visualisation") == null ? 0 : ((Integer)session.getAttribute("Timetable.Visualisation")).intValue());
		tblType = (session.getAttribute("Timetable.Type") == null ? 0 : ((Integer)session.getAttribute("Timetable.Type")).intValue());


		// Get from request
		if ( request.getParameter("op") != null && request.getParameter("op").equals("apply") )
		{
			// An apply request must carry visualisation, order_by, pref_disp and type_filter as
			// integers, since Integer.parseInt throws NumberFormatException on a missing or
			// non-numeric value.
			visualisation = Integer.parseInt(request.getParameter("visualisation"));
			session.setAttribute("Timetable.Visualisation", new Integer(visualisation));
			
			if (visualisation == 1)
				dayFilter = "";
			
			dayFilter = request.getParameter("day_filter");
			session.setAttribute("Timetable.FilterDay", dayFilter);

			bldgFilter = request.getParameter("bldg_filter");
			session.setAttribute("Timetable.FilterBuilding", bldgFilter);

			roomFilter = request.getParameter("room_filter");
			// The session gets "" when the parameter is absent while the field stays null;
			// buildTable treats both as no room filter.
			session.setAttribute("Timetable.FilterRoom", (roomFilter == null ? "" : roomFilter));

			orderBy = Integer.parseInt(request.getParameter("order_by"));
			session.setAttribute("Timetable.OrderBy", new Integer(orderBy));

			prefDisp = Integer.parseInt(request.getParameter("pref_disp"));
			session.setAttribute("Timetable.PrefDisp", new Integer(prefDisp));

			tblType = Integer.parseInt(request.getParameter("type_filter"));
			session.setAttribute("Timetable.Type", new Integer(tblType));

			instrFilter = request.getParameter("instr_filter");
			session.setAttribute("Timetable.FilterInstructor", instrFilter);

			// The checkbox unchecked means the parameter is absent, which turns the filter on and
			// hides evenings.
			eveningFilter = (request.getParameter("evening_filter") == null);
			session.setAttribute("Timetable.FilterEvenings", new Boolean(eveningFilter));
		}

		// Get rooms and instructors
		rooms = edu.gallavan.smas.timetable.data.Room.loadAll(edu.gallavan.smas.timetable.Web.getVersionNumber(session));
		roomsHash = edu.gallavan.smas.timetable.data.Room.loadAllHash(edu.gallavan.smas.timetable.Web.getVersionNumber(session));
		instructors = edu.gallavan.smas.timetable.data.Instructor.loadAll(edu.gallavan.smas.timetable.Web.getVersionNumber(session));
		buildings = edu.gallavan.smas.timetable.data.Building.loadAllHash(edu.gallavan.smas.timetable.Web.getVersionNumber(session));

		// Order rooms
		Collections.sort(rooms, orderBy == 0 ? (Comparator) new edu.gallavan.smas.timetable.data.Room.RoomComparator(buildings)
											 : (Comparator) new edu.gallavan.smas.timetable.data.Room.RoomOrdComparator(buildings));


		// Get classes and timetables
		classes = Class.loadAllHash(edu.gallavan.smas.timetable.Web.getVersionNumber(session));
		timetablesHash = Timetable.loadAllHash(edu.gallavan.smas.timetable.Web.getVersionNumber(session));

		// Construct a Vector with all Timetables
		timetables = new Vector();
		// Each value of timetablesHash is a Vector of meetings for one class; they are merged into
		// one flat list for the slot indexes.
		for (Enumeration e = timetablesHash.elements(); e.hasMoreElements(); )
			for (Enumeration x = ((Vector)e.nextElement()).elements(); x.hasMoreElements(); )
				timetables.addElement(x.nextElement());

		// Only the index for the current table type is built; buildTable reads only that one.
		room2slots = (tblType == 0 ? Timetable.getRoomSlotArry(timetables) : null);
		instr2slots = (tblType == 1 ? getInstrSlotArry(classes, timetables) : null);

		
		// allExSat is derived only here, so a later setDayFilter does not update it.
		if (dayFilter != null && dayFilter.equals("notSat"))
		{
			allExSat = true;
		}
	}
	
	private String tableCell(String contents, String align, String valign, boolean nowrap, String cellWidth, String cellHeight, String color, String image)
	{
		StringBuffer text = new StringBuffer();

		return text.toString();
	}


	/**
	 * Maps each of seven prolog strings to a fixed RGB colour and returns null for any other
	 * value, which callers treat as no background.
	 */
	private String pref2color(Preferences.Preference pref)
	{
		if (pref.getProlog().equals("R"))
			return "rgb(80,80,200)";
		else if (pref.getProlog().equals("-2"))
			return "rgb(40,180,60)";
		else if (pref.getProlog().equals("-1"))
			return "rgb(170,240,60)";
		else if (pref.getProlog().equals("0"))
			return "rgb(240,240,240)";
		else if (pref.getProlog().equals("1"))
			return "rgb(240,210,60)";
		else if (pref.getProlog().equals("2"))
			return "rgb(240,120,60)";
		else if (pref.getProlog().equals("P"))
			return "rgb(220,50,40)";
		
		return null;
	}

	/**
	* Return a hashtable mapping each instructor id to an array of size
	* Constants.SLOTS_PER_DAY * Constants.DAY_CODES.length which is
	* indexed by day and hour (half-hours).
	*/
	private Hashtable getInstrSlotArry(Hashtable classes, Vector allTimetables) throws edu.gallavan.smas.timetable.util.TTException
	{
		// Arrays are created lazily, so an instructor with no meetings has no key; buildTable
		// relies on that to skip such instructors.
		Hashtable ret = new Hashtable();

		for (Enumeration e = allTimetables.elements(); e.hasMoreElements(); )
		{
			Timetable t = (Timetable)e.nextElement();
			Class c = (Class)classes.get(new Long(t.getClassId()));
			// Meetings of classes without an instructor are left out of the instructor grid.
			if (c.getInstructorId() == null)
				continue;

			Timetable[] table = (ret.containsKey(c.getInstructorId()) ? (Timetable[])ret.get(c.getInstructorId()) : null);
			if (table == null)
			{
				// One entry per half-hour slot of every day, so t.getSlot() is a whole-week index
				// that buildTable reads as day * SLOTS_PER_DAY + slot.
				table = new Timetable[Constants.SLOTS_PER_DAY * Constants.DAY_CODES.length];
				for (int i = 0; i < table.length; i++)
					table[i] = null;

				ret.put(c.getInstructorId(), table);
			}

			// Two meetings of one instructor in the same slot abort the whole build with
			// TTException instead of one overwriting the other.
			if (table[t.getSlot()] != null)
				throw new edu.gallavan.smas.timetable.util.TTException(Timetable.class, "Slot "+t.getSlot()+" used more than once.");
			table[t.getSlot()] = t;
		}
		return ret;
	}

	/**
	 * Returns an empty buffer when the meeting has no info, so the cell then gets no title
	 * attribute.
	 */
	private StringBuffer getTitleInfo(Timetable timeTable)
	{
		StringBuffer title = new StringBuffer();
		if (timeTable.getInfo() != null)
			title.append(" title='VarOrdNum:" + timeTable.getInfo().getVarOrdNum() + ", " +
					"AssignNum:" + timeTable.getInfo().getAssignNum() + ", " +
					"MinTime:" + timeTable.getInfo().getMinTime() + ", " +
					"FacPref:" + timeTable.getInfo().getFacPref() + ", " +
					"StudConf:" + timeTable.getInfo().getStudConf() + ", " +
					"MinRoom:" + timeTable.getInfo().getMinRoom() + ", " +
					"RoomPref:" + timeTable.getInfo().getRoomPref() + "' ");
		
		return title;
	}
	
	/**
	 * The single quotes are part of the value, so the same string serves as the cell's id
	 * attribute and as the argument of getElementById; class 42, meeting 1 gives '42.1'.
	 */
	private String getIdForClassMeeting(Timetable timeTable)
	{
		return "'" + timeTable.getClassId() + "." + timeTable.getMtgNumber() + "'";
	}
	
	/**
	 * Appends complete onmouseover and onmouseout attributes, each value opened here and closed at
	 * the end.
	 */
	private void getMouseOverAndMouseOut(StringBuffer onMouseOver, StringBuffer onMouseOut, Class aClass, String border)
	{
		onMouseOver.append(" onmouseover=\"");
		onMouseOut.append(" onmouseout=\"");
		
		// In the per-room or per-instructor view every meeting of the class is highlighted
		// together, found through timetablesHash by class id.
		if (visualisation == 1)
		{
			for (Enumeration te = ((Vector)timetablesHash.get(new Long(aClass.getId()))).elements(); te
					.hasMoreElements();)
			{
				Timetable x = (Timetable) te.nextElement();
				// Uses the same day test as buildTable, so only meetings whose cells are drawn get
				// a getElementById call.
				boolean f = (allExSat ? x.getDay().equals(Constants.DAY_NAMES_SHORT[5])
						: (dayFilter != null && dayFilter
								.length() != 0 ? (dayFilter
								.equals(x.getDay())
								? false : true) : false));
				if (!f)
				{
					onMouseOver.append("document.getElementById("
							+ getIdForClassMeeting(x)
							+ ").style.backgroundColor='rgb(223,231,242)';");
					// On mouse-out the cell returns to its preference colour, or to transparent
					// when it has none.
					onMouseOut.append("document.getElementById("
							+ getIdForClassMeeting(x)
							+ ").style.backgroundColor='"
							+ (border == null ? "transparent"
									: border) + "';");
				}
			}
		} else
		{
			onMouseOver.append("this.style.backgroundColor='rgb(223,231,242)';");
			onMouseOut.append("this.style.backgroundColor='" + (border == null ? "transparent" : border) + "';");
		}
		
		// Do this last, OK?
		onMouseOver.append("this.style.cursor='hand';\" ");
		onMouseOut.append("\" ");
	}
	
	/**
	 * Returns the preference colour for a meeting cell, or null when the chosen preference kind
	 * gives none or prefDisp is not 1 to 3.
	 */
	private String getBorderValue(Class aClass, Room room, Building bldg, int slot) throws java.sql.SQLException, edu.gallavan.smas.timetable.util.TTException
	{
		// What is the border?
		String border = null;
		if (prefDisp == 1)
		{
			// By time preference
			Preferences.Preference timePref = null;
			Vector xtimetables = (Vector)timetablesHash.get(new Long(aClass.getId()));
			StandardTimePattern.getTime(7+(slot+1)/2, slot % 2 == 0 ? 30 : 0, 0);
			
			// Takes the first time requirement, in Hashtable key order, that contains every
			// meeting of the class, and stops as soon as one matches; a class with no meetings
			// matches the first requirement vacuously.
			for (Enumeration tre = aClass.getTimeRequirements().keys(); timePref == null && tre.hasMoreElements(); )
			{
				boolean match = true; // match is TRUE if all meetings are within this requirement
				Class.TimeRequirement tr = (Class.TimeRequirement)tre.nextElement();

				// Check all possible meetings with this time requirement
				for (Enumeration tme = xtimetables.elements(); match && tme.hasMoreElements(); )
				{
					Timetable xt = (Timetable)tme.nextElement();
					int d = -1;
					// Converts the meeting's day name to an index into the requirement's day
					// flags.
					for (int x = 0; d < 0 && x < Constants.DAY_NAMES_SHORT.length; x++)
						if (xt.getDay().equals(Constants.DAY_NAMES_SHORT[x]))
							d = x;

					if (d < 0)
					{
						// unknown day, don't validate time requirement
						match = false;
						break;
					}

					// Half-hour h starts at hour 7+(h+1)/2, on :30 when h is even: 0 is 7:30, 1 is
					// 8:00, 3 is 9:00.
					java.sql.Time st = new java.sql.Time(StandardTimePattern.getTime(7+(xt.getHalfHour()+1)/2, xt.getHalfHour() % 2 == 0 ? 30 : 0, 0));
					// A requirement with an end time covers starts within its range inclusive; one
					// without an end time covers only an exact start match.
					if (!( tr.getDays()[d] && (tr.getEndTime() != null && tr.getStartTime().getTime() <= st.getTime() && tr.getEndTime().getTime() >= st.getTime() ||
											   tr.getEndTime() == null && tr.getStartTime().getTime() == st.getTime()) ))
					{
						match = false;
						break;
					}
				}
				if (match)
				{
					// matched all meetings with this time requirement
					timePref = (Preferences.Preference)aClass.getTimeRequirements().get(tr);
				}
			}
			
			border = (timePref == null ? null : pref2color(timePref));
		}
		else if (prefDisp == 2)
		{
			// By room preference
			if (room != null)
			{

				Preferences.Preference roomPref = null;
				// The room preference applies only when this exact room is listed among the
				// class's required rooms.
				if (aClass.getRequiredRooms().containsKey(room))
					roomPref = (Preferences.Preference)aClass.getRequiredRooms().get(room);
				
				border = (roomPref == null ? null : pref2color(roomPref));
			}
		}
		else if (prefDisp == 3)
		{
			// By building preference
			if (bldg != null)
			{
				Preferences.Preference roomPref = null;
				// Same lookup against the class's required buildings.
				if (aClass.getRequiredBuildings().containsKey(bldg))
					roomPref = (Preferences.Preference)aClass.getRequiredBuildings().get(bldg);
				
				border = (roomPref == null ? null : pref2color(roomPref));
			}
		}
		else
		{
			// Returning null here means no background style is written for the cell.
			return null; // Prevent backgroundcolor from being generated
		}
		return border;
	}
	
	/**
	 * Emits the whole table as one HTML string; timeVertical only matters when visualisation is 1.
	 */
	public String buildTable(HttpSession session, boolean timeVertical) throws java.sql.SQLException, edu.gallavan.smas.timetable.util.TTException
	{
		StringBuffer tableHtml = new StringBuffer();

		tableHtml.append("<table border='0' cellpadding='2' cellspacing='0' >");

		// Cycle through rooms/instructors
		int rowNumber = 0;
		// Rows come from the sorted rooms or from the instructors in load order, depending on
		// tblType.
		for (Enumeration e = (tblType == 0 ? rooms.elements() : instructors.elements()); e.hasMoreElements();)
		{
			Room room = (tblType == 0 ? (Room)e.nextElement() : null);
			Building bldg = (tblType == 0 ? (Building)buildings.get(room.getBldgId()) : null);
			Instructor instr = (tblType == 1 ? (Instructor)e.nextElement() : null);
			// Instructors with no meetings get no row at all.
			if (instr != null && !instr2slots.containsKey(instr.getId()))
				continue;

			Timetable[] table = (Timetable[])(tblType == 0 ? room2slots.get(room.getId()) : instr2slots.get(instr.getId()));

			// Filter
			if ( (bldg != null && bldgFilter != null && bldgFilter.length() > 0 && !bldgFilter.equals(bldg.getId())) ||
			     (room != null && roomFilter != null && roomFilter.length() > 0 && !roomFilter.equals(room.getId())) ||
			     (instr != null && instrFilter != null && instrFilter.length() > 0 && !instrFilter.equals(instr.getId())) )
				continue;

			// Header rows
			if (visualisation == 1 || rowNumber % 10 == 0)
			{
				String sfx2 = "";
				if (timeVertical && visualisation == 1)
					sfx2 += "Vertical";


				tableHtml.append(
					"<tr valign='top'><th class='Timetable" + (rowNumber == 0 ? "Head" : "") + "Cell" + sfx2 + "'>" + 
					(visualisation == 1 ? (tblType == 0 ? (bldg.getABBV() + "<br>" + room.getRoomNo()) : instr.getName()) : "") +
					"</th>");

				if ( !timeVertical || visualisation == 0 )
				{
					// The per-block view draws time labels for one day only, since each of its
					// days reuses the same columns.
					for (int day = 0; (visualisation == 0 && day < nrDays) || (visualisation == 1 && day < 1); day++)
					{
						String dayCode = Constants.DAY_NAMES_SHORT[day];
						
						boolean filter = (allExSat ? day == 5
								   : dayFilter != null && dayFilter.length() != 0 ?
								     (dayFilter.equals(dayCode) ? false : true) : false);
						
						if (visualisation == 0 && filter)
							continue;

						// Slot s starts at hour 7+(s+1)/2 and minute 30 when s is even: slot 0 is
						// 7:30a, slot 10 is 12:30p, slot 12 is 1:30p.
						for (int slot = 0; slot < (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY); slot++)
						{
							int hour = 7+(slot+1)/2;
							int min = (slot % 2 == 0 ? 30 : 0);
	
							// End of day is the last shown slot; end of line also needs no later
							// day to be shown in the single-row view.
							boolean eod = slot + 1 == (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY);
							boolean eol = eod && (visualisation == 1);


							if (eod && visualisation == 0)
							{
								eol = true;
								
								// Not the end of line if a later day is still shown
								for (int j = day + 1; j < nrDays; j++) {
									boolean f = (allExSat ? j == 5 :
										dayFilter != null
													&& dayFilter.length() != 0 ? (dayFilter
													.equals(Constants.DAY_NAMES_SHORT[j])
													? false : true) : false);
									if (!f)
										eol = false;
								}
							}
	
							// Only half-past slots carry a label, so each label heads a pair of
							// columns.
							if (min == 30)
								tableHtml.append("<th height='40' width='40' class='Timetable" + (rowNumber == 0 ? "Head" : "") + "Cell" + (eol ? "EOL" : (eod ? "EOD" : "")) + "'>" +
												 (visualisation == 1 ? "" : (Constants.DAY_NAME[day] + "<br>")) + (hour > 12 ? hour - 12 : hour) + ":" + (min < 10 ? "0" : "") + min + (hour >= 12 ? "p" : "a") + "</th>");
							else
								tableHtml.append("<th height='40' width='40' class='Timetable" + (rowNumber == 0 ? "Head" : "") + "Cell" + (eol ? "EOL" : (eod ? "EOD" : "In")) + "'>&nbsp;</th>");
						}
					}
				}
				else if (visualisation==1 && timeVertical)
				{
					for (int day = 0; day < nrDays; day++)
					{
						String dayCode = Constants.DAY_NAMES_SHORT[day];
						// Keeps a day when it is not Saturday under "notSat", or when no day
						// filter is set, or when it is the filtered day.
						if (!(allExSat ? day != 5 : dayFilter == null || dayFilter.length() == 0 || dayFilter.equals(dayCode)))
							continue;
	
						String sfx = "";
						// The last column is the final day, Friday under "notSat", or the only
						// column when one day is filtered.
						if (day + 1 == nrDays || (allExSat && day == 4) || ((!allExSat && dayFilter != null) && !dayFilter.equals("")))
							sfx += "EOL";
						
						tableHtml.append("<th height='40' width='40' class='TimetableHeadCellVertical" + sfx +"'>" +
								Constants.DAY_NAME[day] + "</th>");
					}
				}

				tableHtml.append("</tr>");
			}

			// Main row
			tableHtml.append("<tr valign='top'>");
			// The single-row view starts each row with the room or instructor name; the header
			// style marks every tenth shown row.
			if (visualisation == 0)
				tableHtml.append("<th height='40' class='Timetable" + (rowNumber % 10 == 0 ? "Head" : "") + "Cell'>" + (tblType == 0 ? (bldg.getABBV() + "<br>" + room.getRoomNo()) : instr.getName()) + "</th>");

			if (timeVertical && visualisation != 0) {
				if (timeVertical && visualisation == 1)
				{
					// Counts, per day column, how many more rows a meeting's rowspan still covers;
					// e.g. a 3-slot meeting at slot 4 sets 3, drops to 2 at once, then slots 5 and
					// 6 use it up without cells and slot 7 gets a cell again.
					int[] rowsToSpan = new int[] { 0, 0, 0, 0, 0, 0 };

					for (int slot = 0; slot < (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY); slot++)
					{
						int hour = 7+(slot+1)/2;
						int min = (slot % 2 == 0 ? 30 : 0);
						
						// Limits the rowspan so a meeting never spans past the last shown slot.
						int slotsToEnd = (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY) - slot;
						if (slot % 2 == 0)
							tableHtml.append("<th height='40' width='40' class='TimetableHeadCell'>" + (hour > 12 ? hour - 12 : hour) + ":" + (min < 10 ? "0" : "") + min + (hour >= 12 ? "p" : "a") + "</th>");
						else {
							tableHtml.append("<th height='40' width='40' class='TimetableHeadCellInVertical'>&nbsp;</th>");
						}
	
	
						for (int day = 0; day < nrDays; day++)
						{
							String dayCode = Constants.DAY_NAMES_SHORT[day];
							if (!(allExSat ? day != 5 : dayFilter == null || dayFilter.length() == 0 || dayFilter.equals(dayCode)))
								continue;
		
							// The stride is always SLOTS_PER_DAY, even with evenings hidden,
							// because the slot arrays are built at that width.
							if (table != null && table[day * Constants.SLOTS_PER_DAY + slot] != null)
							{
								Timetable t = table[day * Constants.SLOTS_PER_DAY + slot];
								Class c = (Class)classes.get(new Long(t.getClassId()));
	
								if (tblType == 1)
								{
									// In the instructor grid the room and building come from each
									// meeting, so room and building preference colours still work.
									room = (t.getRoomId() == null ? null : (Room)roomsHash.get(t.getRoomId()));
									bldg = (room == null ? null : (Building)buildings.get(room.getBldgId()));
								}

								String border = getBorderValue(c, room, bldg, slot);
								StringBuffer onMouseOver = new StringBuffer();
								StringBuffer onMouseOut = new StringBuffer();
								getMouseOverAndMouseOut(onMouseOver, onMouseOut, c, border);	
								rowsToSpan[day] = Math.min(t.getHalfHoursPerMtg(), slotsToEnd);
	
								String sfx = "";
								if (nrDays == day + 1 || (allExSat && nrDays == day + 2) || ((!allExSat && dayFilter != null) && !dayFilter.equals("")))
									sfx += "EOL";
								
								tableHtml.append("<td nowrap " +
										(border == null ? "" : ("style='background-color:" + border + "'")) +
										" class='TimetableCellVertical" + sfx + "' " +
										"align='center' " +
										"rowspan='" + rowsToSpan[day] + "' " +
										"onclick=\"document.location='../input/class_edit.jsp?id=" + c.getId() + "'\" " +
										"id=" + getIdForClassMeeting(t) + 
										onMouseOver + onMouseOut + getTitleInfo(t) + 
										">");
								
								rowsToSpan[day]--;
	
								tableHtml.append(c.getSubject() + c.getCourseNumber() + " " + ITypes.getDescription(c.getIType()) + " " + c.getSection());

								if (t.getInfo() != null)
								{
									tableHtml.append("<br><span style='color:rgb(200,200,200);'>" +
											(t.getInfo().getMinTime() < t.getInfo().getFacPref() ?
													("<span style='color:red'>" + (t.getInfo().getFacPref() - t.getInfo().getMinTime()) + "</span>") : (""+(t.getInfo().getFacPref() - t.getInfo().getMinTime()))
											) + ", " +
											(t.getInfo().getStudConf() > 0 ?
													("<span style='color:rgb(20,130,10)'>" + t.getInfo().getStudConf() + "</span>") : ("" + t.getInfo().getStudConf())
											) + ", " +
											(t.getInfo().getMinRoom() < t.getInfo().getRoomPref() ?
													("<span style='color:blue'>" + (t.getInfo().getRoomPref() - t.getInfo().getMinRoom()) + "</span>") : (""+(t.getInfo().getRoomPref() - t.getInfo().getMinRoom()))
											) + "</span>");
								}
								tableHtml.append("</td>");
							}
							else
							{
									String sfx = "";
									if (slot % 2 == 1)
										sfx = "In";
									
									sfx += "Vertical";
									
									if (nrDays == day+1 || (allExSat && nrDays == day + 2) || ((!allExSat && dayFilter != null) && !dayFilter.equals("")))
										sfx += "EOL";
		
									// Make an empty cell unless covered by a spanning meeting
        							if (rowsToSpan[day] != 0)
        								rowsToSpan[day]--;
	        						else	
										tableHtml.append("<td class='TimetableCell" + sfx + "'>&nbsp;</td>");
							}
						}
						// Each slot ends its row and opens the next; the last open row is closed
						// after the loop.
						tableHtml.append("</tr><tr valign='top'>");
						
						// Mark the end of the day
						if (slot + 1 == (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY))
							tableHtml.append("<td>&nbsp;</td>");
					}
				}
			} 
			else {
				// Cycle through days
				for (int day = 0; day < nrDays; day++)
				{
					String dayCode = Constants.DAY_NAMES_SHORT[day];
					if (!(allExSat ? day != 5 : dayFilter == null || dayFilter.length() == 0 || dayFilter.equals(dayCode)))
						continue;
	
	
					// The first shown day shares the row opened above; every later day starts a
					// new row headed by its name.
					if (visualisation == 1)
						tableHtml.append((day > 0 && (dayFilter == null || !dayFilter.equals(dayCode)) ? "</tr><tr valign='top'>" : "") + "<th height='40' class='TimetableCell'>" + Constants.DAY_NAME[day] + "</th>");
	
					// Cycle through time
					for (int slot = 0; slot < (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY); slot++)
					{
						// Slots left in the day, used to cap the colspan.
						int slotsToEnd = (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY) - slot;
	
						if (table != null && table[day * Constants.SLOTS_PER_DAY + slot] != null)
						{
							Timetable t = table[day * Constants.SLOTS_PER_DAY + slot];
							Class c = (Class)classes.get(new Long(t.getClassId()));
	
							if (tblType == 1)
							{
								room = (t.getRoomId() == null ? null : (Room)roomsHash.get(t.getRoomId()));
								bldg = (room == null ? null : (Building)buildings.get(room.getBldgId()));
							}

							String border = getBorderValue(c, room, bldg, slot);
	
							// A meeting is end of day when it ends exactly at the last shown slot.
							boolean eod = slot + t.getHalfHoursPerMtg() == (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY);
							boolean eol = eod && (visualisation == 1);

							if (eod && visualisation == 0)
							{
								eol = true;
								
								// Not the end of line if a later day is still shown
								for (int j = day + 1; j < nrDays; j++) {
									boolean f = (allExSat ? j == 5 :
										dayFilter != null
													&& dayFilter.length() != 0 ? (dayFilter
													.equals(Constants.DAY_NAMES_SHORT[j])
													? false : true) : false);
									if (!f)
										eol = false;
								}
							}

							StringBuffer onMouseOver = new StringBuffer();
							StringBuffer onMouseOut = new StringBuffer();
							getMouseOverAndMouseOut(onMouseOver, onMouseOut, c, border);	

							tableHtml.append("<td nowrap " +
									(border == null ? "" : ("style='background-color:" + border + "'")) +
									" class='TimetableCell" + (eol ? "EOL" : (eod ? "EOD" : "")) + "' " +
									"align='center' " +
									"colspan='" + Math.min(t.getHalfHoursPerMtg(), slotsToEnd) + "' " +
									"onclick=\"document.location='../input/class_edit.jsp?id=" + c.getId() + "'\" " +
									"id=" + getIdForClassMeeting(t) + 
									onMouseOver + onMouseOut + getTitleInfo(t) + 
									">");

							tableHtml.append(c.getSubject() + c.getCourseNumber() + " " + ITypes.getDescription(c.getIType()) + " " + c.getSection());

	
							if (t.getInfo() != null)
							{
								// Shows three gray figures: facPref minus minTime, red when
								// positive; studConf, green when above zero; roomPref minus
								// minRoom, blue when positive.
								tableHtml.append("<br><span style='color:rgb(200,200,200);'>" +
										(t.getInfo().getMinTime() < t.getInfo().getFacPref() ?
												("<span style='color:red'>" + (t.getInfo().getFacPref() - t.getInfo().getMinTime()) + "</span>") : (""+(t.getInfo().getFacPref() - t.getInfo().getMinTime()))
										) + ", " +
										(t.getInfo().getStudConf() > 0 ?
												("<span style='color:rgb(20,130,10)'>" + t.getInfo().getStudConf() + "</span>") : ("" + t.getInfo().getStudConf())
										) + ", " +
										(t.getInfo().getMinRoom() < t.getInfo().getRoomPref() ?
												("<span style='color:blue'>" + (t.getInfo().getRoomPref() - t.getInfo().getMinRoom()) + "</span>") : (""+(t.getInfo().getRoomPref() - t.getInfo().getMinRoom()))
										) + "</span>");
							}
							tableHtml.append("</td>");
	
							// Skips the slots covered by the colspan; with a 3-slot meeting at
							// slot 4 the loop resumes at slot 7.
							slot += t.getHalfHoursPerMtg() - 1;
						}
						else
						{
							// Check if this is the End-Of-Day
							boolean eod = slot + 1 == (eveningFilter ? Constants.SLOTS_PER_DAY_NO_EVENINGS : Constants.SLOTS_PER_DAY);
							boolean eol = eod && (visualisation == 1);

							if (eod && visualisation == 0)
							{
								eol = true;
							
								// Not the end of line if a later day is still shown
								for (int j = day + 1; j < nrDays; j++) {
									boolean f = (allExSat ? j == 5 :
										dayFilter != null
													&& dayFilter.length() != 0 ? (dayFilter
													.equals(Constants.DAY_NAMES_SHORT[j])
													? false : true) : false);
									if (!f)
										eol = false;
								}
							}
	
							// Empty slots get a blank cell so the columns stay aligned.
							tableHtml.append("<td class='TimetableCell" + (eol ? "EOL" : (eod ? "EOD" : "")) + "'>&nbsp;</td>");
						}
					}
				}
			}
			// Closes the main row and, in the per-block and vertical views, the last row they
			// opened.
			tableHtml.append("</tr>");
			rowNumber++;
		}
		tableHtml.append("</table>");


		return tableHtml.toString();
	}

	public String getBldgFilter()
	{
		return bldgFilter;
	}

	public String getDayFilter()
	{
		return dayFilter;
	}

	public boolean isEveningFilter()
	{
		return eveningFilter;
	}

	public String getInstrFilter()
	{
		return instrFilter;
	}

	public int getOrderBy()
	{
		return orderBy;
	}

	public int getPrefDisp()
	{
		return prefDisp;
	}

	public String getRoomFilter()
	{
		return roomFilter;
	}

	public int getTblType()
	{
		return tblType;
	}

	public int getVisualisation()
	{
		return visualisation;
	}

	/**
	 * The setters change only their own field; the slot indexes and allExSat stay as the
	 * constructor left them.
	 */
	public void setBldgFilter(String value)
	{
		this.bldgFilter = value;
	}

	public void setDayFilter(String value)
	{
		this.dayFilter = value;
	}

	public void setEveningFilter(boolean value)
	{
		this.eveningFilter = value;
	}

	public void setInstrFilter(String value)
	{
		this.instrFilter = value;
	}

	public void setOrderBy(int value)
	{
		this.orderBy = value;
	}

	public void setPrefDisp(int value)
	{
		this.prefDisp = value;
	}

	public void setRoomFilter(String value)
	{
		this.roomFilter = value;
	}

	/**
	 * buildTable reads room2slots or instr2slots by this value, and only the one for the
	 * constructor's type exists, so changing it afterwards leaves buildTable without an index for
	 * the new type.
	 */
	public void setTblType(int value)
	{
		this.tblType = value;
	}

	public void setVisualisation(int value)
	{
		this.visualisation = value;
	}

	public Hashtable getBuildings()
	{
		return buildings;
	}

	public Hashtable getClasses()
	{
		return classes;
	}

	public Vector getInstructors()
	{
		return instructors;
	}

	public Vector getRooms()
	{
		return rooms;
	}

	public Hashtable getRoomsHash()
	{
		return roomsHash;
	}

	public Vector getTimetables()
	{
		return timetables;
	}

	public Hashtable getTimetablesHash()
	{
		return timetablesHash;
	}

	public void setBuildings(Hashtable value)
	{
		this.buildings = value;
	}

	public void setClasses(Hashtable value)
	{
		this.classes = value;
	}

	public void setInstructors(Vector value)
	{
		this.instructors = value;
	}

	public void setRooms(Vector value)
	{
		this.rooms = value;
	}

	public void setRoomsHash(Hashtable value)
	{
		this.roomsHash = value;
	}

	public void setTimetables(Vector value)
	{
		this.timetables = value;
	}

	public void setTimetablesHash(Hashtable value)
	{
		this.timetablesHash = value;
	}

	public Hashtable getInstr2slots()
	{
		return instr2slots;
	}
	public Hashtable getRoom2slots()
	{
		return room2slots;
	}
	public void setInstr2slots(Hashtable value)
	{
		this.instr2slots = value;
	}
	public void setRoom2slots(Hashtable value)
	{
		this.room2slots = value;
	}
	public boolean isAllExSat()
	{
		return allExSat;
	}
	public int getNrDays()
	{
		return nrDays;
	}
	public void setAllExSat(boolean value)
	{
		this.allExSat = value;
	}
	/**
	 * Days are looked up in Constants.DAY_NAMES_SHORT and DAY_NAME by index up to this count, and
	 * the vertical view's span counters hold six days.
	 */
	public void setNrDays(int value)
	{
		this.nrDays = value;
	}
}
