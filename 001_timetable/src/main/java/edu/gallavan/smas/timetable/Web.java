package edu.gallavan.smas.timetable;

import edu.gallavan.smas.timetable.data.TimetableVersion;
import edu.gallavan.smas.timetable.data.User;
import edu.gallavan.smas.timetable.serverfwk.GeneralTimetableServer;
import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.FileOperations;
import edu.gallavan.smas.timetable.util.TTException;
import edu.gallavan.smas.timetable.util.Timing;
import edu.gallavan.smas.timetable.util.ToolBox;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Auxiliary server methods. Keeps core versioning, temporary directory, and timing information. 
 */
public class Web {
	private static Date sStartUpDate;
	private static String sTempDir;
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
	private static DecimalFormat sDoubleFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
	private static boolean sTempDirInitialized = false;
	private static boolean sInitialized = false;
	private static LocalServerThread sLocalServer = null;
	
	public static String getVersionString() {
		// The placeholders %ver%, %phase%, %bldnum% and %reldate% are replaced case-insensitively.
		// Each replacement is applied to the result of the previous one.
		return ToolBox.replaceIgnoreCase(ToolBox.replaceIgnoreCase(ToolBox.replaceIgnoreCase(ToolBox.replaceIgnoreCase(Constants.VERSION_STRING_FORMAT, "%ver%", getVersion()), "%phase%", getPhase()), "%bldnum%", String.valueOf(getBuildNumber())), "%reldate%", getRelDate());
	}
	
	public static String getVersion() {
		return Constants.VERSION;
	}
	
	public static String getPhase() {
		return Constants.PHASE;
	}
	
	public static String getRelDate() {
		return Constants.REL_DATE;
	}

	public static int getBuildNumber() {
		return Constants.BLD_NUMBER;
	}
	
	public static String getStartUpDate() {
		// Before init has run, the current time is shown, so the value changes on every call until
		// then.
		return new SimpleDateFormat(Constants.STARTUP_DATE_FORMAT, Locale.US).format(sStartUpDate == null ? new Date() : sStartUpDate);
	}
	
	/**
	 * Replace all backslashes ('\') with two backslashes ('\\').
	 * @param s a string
	 * @return the string with doubled backslashes (null if the input is null)
	 */
	public static String doubleSlashes(String s) {
		if (s == null) return null;
		// Each single backslash becomes two. For example, a\b becomes a\\b.
		return ToolBox.replace(s, "\\", "\\\\");
	}
	
	/**
	 * Disable caching
	 * @return cache expiration date (now)
	 */
	public static String metaExpireNow() {
		// The past expiry date makes browsers treat the page as already expired.
		return "<META http-equiv=\"Expires\" content=\"Mon, 1 Jan 1970 01:00:00 GMT\">";
	}
	
	/**
	 * Return temporary directory
	 * @return temporary directory
	 */
	public static String getTempDir() {
		// The directory is resolved and created only on first use. Later changes to TEMP_DIR are
		// not seen.
		if (!sTempDirInitialized) {
			sTempDir = Config.get("TEMP_DIR", "c:\\temp");
			if (!new File(sTempDir).exists())
				new File(sTempDir).mkdirs();
			sTempDirInitialized = true;
		}
		return sTempDir;
	}
	
	/**
	 * Empty content of the temporary directory
	 */
	public static void emptyTempDir() {
		Debug.log("Empty '" + getTempDir() + "'.");
		FileOperations.empty(getTempDir());		
	}
	
	/**
	 * Return timing stored in the session (create it if it does not have one yet).
	 * @param session session
	 * @return timing
	 */
	public static Timing getTiming(HttpSession session) {
		// One Timing per session is kept under "Timing" and is created on first request.
		Timing t = (Timing) session.getAttribute("Timing");
		if (t == null) {
			t = new Timing("session " + session.getId());
			session.setAttribute("Timing", t);
		}
		return t;
	}
	
	/**
	 * Return true if the user is logged in.
	 * @param session session
	 * @return true if the user is logged in
	 */
	public static boolean isLoggedIn(HttpSession session) {
		// Only a User object under "User" counts as logged in. Any other value is treated as
		// anonymous.
		return session.getAttribute("User") != null && session.getAttribute("User") instanceof User;
	}
	
	/**
	 * Return logged in user
	 * @param session session
	 * @return the user or null if the user is not logged in
	 */
	public static User getUser(HttpSession session) {
		if (!Web.isLoggedIn(session)) return null;
		return (User) session.getAttribute("User");
	}
	
	/**
	 * Check if the logged in user is an administrator. 
	 * @param session session
	 * @return true if the is the user is an administrator
	 */
	public static boolean isAdmin(HttpSession session) {
		User user = getUser(session);
		// Anonymous sessions are never admin.
		return (user == null ? false : user.isAdmin());
	}
	
	/**
	 * Date format (UI)
	 * @param date date
	 * @return formatted date 
	 */
	public static synchronized String format(Date date) {
		// A null date formats as an empty string.
		return (date == null ? "" : sDateFormat.format(date));
	}
	
	/**
	 * Double format (UI)
	 * @param x a value
	 * @return formatted value
	 */
	public static synchronized String format(double x) {
		return sDoubleFormat.format(x);
	}
	
	/**
	 * Page header with given title
	 * @param title title
	 * @return page header with given title
	 */
	public static String getHeader(String title) {
		return "<br><table border='0' width='100%'><tr><td width=12>&nbsp;</td><td bgcolor='#BBCDE4' align='right'><div class=WelcomeHead>" + title + "&nbsp;</div></td></tr></table><br>";
	}
	
	/**
	 * Return sort order for the given code
	 * @param session session
	 * @param code code
	 * @return sort order (0-not set)
	 */
	public static int getOrder(HttpSession session, String code) {
		Hashtable orderInfo = (Hashtable) session.getAttribute("OrderInfo");
		if (orderInfo == null) {
			orderInfo = new Hashtable();
			session.setAttribute("OrderInfo", orderInfo);
		}
		// Stored orders are Integers. 0 means no order has been set for the code.
		return (orderInfo.containsKey(code) ? ((Integer)orderInfo.get(code)).intValue() : 0);
	}
	
	/**
	 * Set sort order for the given code
	 * @param session session
	 * @param code code
	 * @param order sort order
	 * @param defOrder default sort order
	 */
	public static void setOrder(HttpSession session, String code, String order, int defOrder) {
		Hashtable orderInfo = (Hashtable) session.getAttribute("OrderInfo");
		if (orderInfo == null) {
			orderInfo = new Hashtable();
			session.setAttribute("OrderInfo", orderInfo);
		}
		// An explicit order always overrides. Without one, the default is stored only when nothing
		// is stored yet, so an earlier choice survives later page loads. A non-numeric order
		// throws NumberFormatException.
		if (order != null)
			orderInfo.put(code, new Integer(order));
		else if (!orderInfo.containsKey(code))
			orderInfo.put(code, new Integer(defOrder));
	}
	
	/**
	 * Set sort order for the given code
	 * @param session session
	 * @param code code
	 * @param order sort order
	 */
	public static void setOrder(HttpSession session, String code, String order) {
		// A null order leaves any stored order untouched. Unlike the four-argument variant, no
		// default is written.
		if (order == null) return;
		Hashtable orderInfo = (Hashtable) session.getAttribute("OrderInfo");
		if (orderInfo == null) {
			orderInfo = new Hashtable();
			session.setAttribute("OrderInfo", orderInfo);
		}
		orderInfo.put(code, new Integer(order));
	}
	
	/**
	 * Create new filter
	 * @param session session
	 * @param code code
	 * @param columns columns
	 * @param defaults filtered out by default (true / false for each column)
	 */
	public static void createFilter(HttpSession session, String code, String[] columns, boolean[] defaults) {
		Hashtable filters = (Hashtable) session.getAttribute("FilterInfo");
		if (filters == null) {
			filters = new Hashtable();
			session.setAttribute("FilterInfo", filters);
		}
		// An existing filter for the code is kept as is, so repeated calls do not reset the user's
		// choices. The defaults array must be at least as long as the columns array.
		if (!filters.containsKey(code)) {
			Hashtable filter = new Hashtable();
			for (int i = 0; i < columns.length; i++)
				filter.put(columns[i], new Boolean(defaults[i]));
			filters.put(code, filter);
		}
	}
	
	/**
	 * Return filter parameters
	 * @param session session
	 * @param code code
	 * @return filter
	 */
	public static Hashtable getFilter(HttpSession session, String code) {
		Hashtable filters = (Hashtable) session.getAttribute("FilterInfo");
		if (filters == null) {
			filters = new Hashtable();
			session.setAttribute("FilterInfo", filters);
		}
		// Null until createFilter has been called for this code.
		return (filters.containsKey(code) ? (Hashtable) filters.get(code) : null);
	}
	
	/**
	 * Alter filter according to parameters in the request
	 * @param session session
	 * @param request request
	 * @param code code
	 */
	public static void alterFilter(HttpSession session, HttpServletRequest request, String code) {
		Hashtable filter = getFilter(session, code);
		if (filter == null) return;
		for (Enumeration e = filter.keys(); e.hasMoreElements(); ) {
			String column = (String) e.nextElement();
			// An unchecked checkbox is not sent with the request, so a missing "cf_" parameter
			// stores true (column hidden) and a present one stores false. Only columns already in
			// the filter are updated; unknown parameters are ignored.
			filter.put(column, new Boolean(request.getParameter("cf_" + column) == null));
		}
	}
	
	/**
	 * Render HTML code for change of the filter
	 * @param session session
	 * @param code code
	 * @param columns all columns
	 * @return HTML code
	 */
	public static String changeFilterHTML(HttpSession session, String code, String[] columns) {
		Hashtable filter = getFilter(session, code);
		if (filter == null) return "";
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			// Every column passed here must have been registered by createFilter, otherwise the
			// lookup yields null and unboxing fails.
			boolean def = ((Boolean)filter.get(column)).booleanValue();
			// The box is checked when the column is shown, which is the inverse of the stored flag
			// and matches how alterFilter reads it back.
			ret.append("<input name='cf_" + column + "' type='checkbox' " + (def ? "" : "checked") + "> " + column);
			if (i + 1 < columns.length)
				ret.append("<br>");
		}
		return ret.toString();
	}
	
	/**
	 * Return number of columns hidden by the filter
	 * @param session session
	 * @param code code
	 * @return number of columns hidden by the filter
	 */
	public static int filterCountFiltered(HttpSession session, String code) {
		Hashtable filter = getFilter(session, code);
		if (filter == null) return 0;
		int ret = 0;
		for (Enumeration e = filter.keys(); e.hasMoreElements(); ) {
			String column = (String) e.nextElement();
			// Counts the true entries, which are the hidden columns.
			if (((Boolean)filter.get(column)).booleanValue())
				ret++;
		}
		return ret;
	}

	/**
	 * Return version number (admins can access prior versions by setting "selectedVersion" in the session)
	 * @param session session
	 * @return version number
	 * @throws TTException
	 */
	public static long getVersionNumber(HttpSession session) throws TTException {
		long ret = -1;
		// Only admins can read a selected version. The attribute must hold a Long. A negative or
		// missing value falls back to the current version.
		if (isAdmin(session) && session.getAttribute("selectedVersion") != null)
			ret = ((Long)session.getAttribute("selectedVersion")).longValue();
		return (ret >= 0 ? ret : TimetableVersion.getCurrentVersionNumber()); 
	}
	
	/**
	 * Return current version
	 * @param session session
	 * @return current version
	 * @throws TTException
	 */
	public static TimetableVersion getCurrentVersion(HttpSession session) throws TTException {
		try {
			return TimetableVersion.getCurrentVersion();
		} catch (SQLException e) {
			throw new TTException(e);
		}
	}
	
	/**
	 * Return version (admins can access prior versions by setting "selectedVersion" in the session)
	 * @param session session
	 * @return version
	 * @throws TTException
	 */
	public static TimetableVersion getVersion(HttpSession session) throws TTException {
		try {
			TimetableVersion ret = null;
			if (isAdmin(session) && session.getAttribute("selectedVersion") != null)
				ret = TimetableVersion.load((Long)session.getAttribute("selectedVersion"));
			// A selected version that fails to load (null) also falls back to the current version.
			return (ret != null ? ret : TimetableVersion.getCurrentVersion());
		} catch (SQLException e) {
			throw new TTException(e);
		}
	}
	
	/**
	 * Set version that the admin wants to access (stored as selectedVersion in the session)
	 * @param session session
	 * @param ver timetable version
	 * @throws TTException
	 */
	public static void setVersion(HttpSession session, TimetableVersion ver) throws TTException {
		// A selection is stored only for an admin choosing a version other than the current one.
		// Any other call clears it, so the session follows the current version again.
		if (isAdmin(session) && ver != null && !getCurrentVersion(session).equals(ver)) {
			session.setAttribute("selectedVersion", new Long(ver.getVersion()));
		} else {
			if (session.getAttribute("selectedVersion") != null)
				session.removeAttribute("selectedVersion");
		} 
	}

	/** 
	 * Initalization routine (runs only once)
	 * @param application
	 * @throws TTException
	 */
	public static void init(ServletContext application) throws TTException {
		// Later calls return at once. The flag is set at the end even when startup failed, so a
		// failed start is not retried.
		if (sInitialized) return;
		// Config must be loaded before Debug.init and before any Config lookups below.
		Config.init(application.getResourceAsStream("tt.cfg.jsp"));
		Debug.init();
		try {
			sStartUpDate = new Date();
			Debug.log("Web server is up and running ...");
			// A missing or non-positive port (default -1) means no local solver server is started.
			int port = Config.getInt("LS_SOLVER_PORT", -1);
			if (port > 0) {
				// The configured class needs a public no-argument constructor and must be a
				// GeneralTimetableServer. Otherwise the exception is caught below and startup
				// continues without it.
				Class serverClass = Class.forName(Config.get("LS_SOLVER_CLASS", "ttsolver.TimetableServer"));
				GeneralTimetableServer server = (GeneralTimetableServer) serverClass.getConstructor().newInstance();
				sLocalServer = new LocalServerThread(server, port);
				sLocalServer.start();
			}
		} catch (Exception e) {
			System.err.println("Wev server initialization failed.");
			System.err.println("Error: " + e);
			e.printStackTrace();
		}
		sInitialized = true;
	}
	
	/**
	 * Markup for a changed field. A new field shows current in green and underlined. A changed
	 * field shows prev struck out in red, followed by current in blue and underlined. Otherwise
	 * current is returned unchanged.
	 */
	public static String field(boolean isNew, String prev, String current) {
		if (isNew)
			return "<span style='color:green'><u>" + current + "</u></span>";
		boolean isDiff = diff(prev, current);
		if (isDiff)
			return "<span style='color:red'><s>" + prev + "</s></span> <span style='color:blue'><u>" + current + "</u></span>";
		return current;
	}

	public static String field(boolean isNew, boolean isDiff, String current) {
		if (isNew)
			return "<span style='color:green'><u>" + current + "</u></span>";
		if (isDiff)
			return "<span style='color:blue'><u>" + current + "</u></span>";
		return current;
	}

	public static String fieldBG(boolean isNew, String prev, String current) {
		if (isNew)
			return "<span style='background-color:green'><u>" + current + "</u></span>";
		boolean isDiff = diff(prev, current);
		if (isDiff)
			return "<span style='background-color:red'><s>" + prev + "</s></span> <span style='background-color:blue'><u>" + current + "</u></span>";
		return current;
	}
	
	/**
	 * With dispPrev false, a changed value shows only the new text, without the struck-out
	 * previous value.
	 */
	public static String fieldBG(boolean isNew, String prev, String current, boolean dispPrev) {
		if (isNew)
			return "<span style='background-color:green'><u>" + current + "</u></span>";
		boolean isDiff = diff(prev, current);
		if (isDiff)
			return (dispPrev? "<span style='background-color:red'><s>" + prev + "</s></span> " : "") + "<span style='background-color:blue'><u>" + current + "</u></span>";
		return current;
	}

	public static String fieldBG(boolean isNew, boolean isDiff, String current) {
		if (isNew)
			return "<span style='background-color:green'><u>" + current + "</u></span>";
		if (isDiff)
			return "<span style='background-color:blue'><u>" + current + "</u></span>";
		return current;
	}

	public static String fieldBG(boolean isNew, boolean isDiff, String prev, String current) {
		if (isNew)
			return "<span style='background-color:green'><u>" + current + "</u></span>";
		// The previous value is struck out only when one is given. Here it uses red text, while
		// the current value uses a blue background.
		if (isDiff && prev != null)
			return "<span style='color:red'><s>" + prev + "</s></span> <span style='background-color:blue'><u>" + current + "</u></span>";
		if (isDiff)
			return "<span style='background-color:blue'><u>" + current + "</u></span>";
		return current;
	}

	public static String field(boolean isNew, String prev, String current, String separator) {
		if (isNew)
			return "<span style='color:green'><u>" + current + "</u></span>";
		boolean isDiff = diff(prev, current);
		if (isDiff)
			return "<span style='color:red'><s>" + prev + "</s></span>" + (prev == null || prev.length() == 0? "" : separator) + "<span style='color:blue'><u>" + current + "</u></span>";
		return current;	
	}

	public static String field(String prev, String current) {
		boolean isDiff = diff(prev, current);
		if (isDiff)
			return "<span style='color:red'><s>" + prev + "</s></span> <span style='color:blue'><u>" + current + "</u></span>";
		return current;
	}

	public static String field(String prev, String current, String separator) {
		boolean isDiff = diff(prev, current);
		if (isDiff)
			return "<span style='color:red'><s>" + prev + "</s></span>" + (prev == null || prev.length() == 0? "" : separator) + "<span style='color:blue'><u>" + current + "</u></span>";
		return current;	
	}

	public static String fieldRem(String prev) {
		return "<span style='color:red'><s>" + prev + "</s></span>";
	}

	public static String fieldBGRem(String prev) {
		return "<span style='background-color:red'><s>" + prev + "</s></span>";
	}

	public static String field(boolean isDiff, String current) {
		if (isDiff)
			return "<span style='color:blue'><u>" + current + "</u></span>";
		return current;
	}

	public static boolean diff(String prev, String current) {
		return (prev == null ? current != null : 
						current == null ? false : !prev.equals(current));
	}
	
	public static class LocalServerThread extends Thread {
		private int iPort;
		private GeneralTimetableServer iServer;
		
		public LocalServerThread(GeneralTimetableServer server, int port) {
			iPort = port;
			iServer = server;
		}
		public int getPort() { return iPort; }
		public GeneralTimetableServer getServer() { return iServer; }
		/**
		 * The server runs on its own thread. If it throws, the error is logged, the thread ends,
		 * and nothing restarts it.
		 */
		public void run() {
			try {
				if (iServer != null && iPort > 0)
					iServer.start(iPort);
			} catch (Exception e) {
				e.printStackTrace();
				Debug.error(e);
			}
		}
	}
	
	/**
	 * Null when no solver port is configured or startup failed before the thread was created.
	 */
	public static LocalServerThread getLocalServerThread() {
		return sLocalServer;
	}
}
