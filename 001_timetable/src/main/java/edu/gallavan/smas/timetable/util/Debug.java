package edu.gallavan.smas.timetable.util;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Debug log. Init reads the configuration: DEBUG (false turns plain log lines off) and
 * DEBUG_FILE (a file the log is appended to; standard error otherwise).
 */
public class Debug {
	private static boolean sLog = true;
	private static PrintWriter sOut = new PrintWriter(System.err, true);
	private static Timing sGlobalTiming = new Timing("global");
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/** Initialize from the configuration (Config must be loaded first) */
	public static synchronized void init() {
		sLog = !"false".equalsIgnoreCase(Config.get("DEBUG", "true"));
		String file = Config.get("DEBUG_FILE");
		if (file != null) {
			try {
				sOut = new PrintWriter(new FileWriter(file, true), true);
			} catch (java.io.IOException e) {
				error(e);
			}
		}
	}

	private static synchronized void write(String level, String message) {
		sOut.println(sDateFormat.format(new Date()) + " " + level + " " + message);
	}

	/** Log message */
	public static void log(String message) {
		if (sLog) write("LOG  ", message);
	}

	/** Debug message */
	public static void debug(String message) {
		if (sLog) write("DEBUG", message);
	}

	/** Information */
	public static void info(String message) {
		write("INFO ", message);
	}

	/** Warning */
	public static void warning(String message) {
		write("WARN ", message);
	}

	/** Error message */
	public static void error(String message) {
		write("ERROR", message);
	}

	/** Error */
	public static void error(Exception e) {
		write("ERROR", String.valueOf(e));
	}

	/** Timing of the whole application */
	public static Timing getGlobalTiming() {
		return sGlobalTiming;
	}
}
