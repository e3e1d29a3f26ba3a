package edu.gallavan.smas.timetable.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/** Various static helper methods.
 */
public class ToolBox {

	/** Replace every occurrence of what in src by with */
	public static String replace(String src, String what, String with) {
		if (src == null || what == null || what.length() == 0) return src;
		StringBuffer ret = new StringBuffer();
		int from = 0, idx;
		while ((idx = src.indexOf(what, from)) >= 0) {
			ret.append(src.substring(from, idx)).append(with);
			from = idx + what.length();
		}
		return ret.append(src.substring(from)).toString();
	}

	/** Replace every occurrence of what in src by with, ignoring the case of what */
	public static String replaceIgnoreCase(String src, String what, String with) {
		if (src == null || what == null || what.length() == 0) return src;
		StringBuffer ret = new StringBuffer();
		String lower = src.toLowerCase(), lowerWhat = what.toLowerCase();
		int from = 0, idx;
		while ((idx = lower.indexOf(lowerWhat, from)) >= 0) {
			ret.append(src.substring(from, idx)).append(with);
			from = idx + what.length();
		}
		return ret.append(src.substring(from)).toString();
	}

	/** Pad s with the pad character to the given length, at its beginning or at its end */
	public static String expand(String s, int len, char pad, boolean padAtBeginning) {
		StringBuffer padding = new StringBuffer();
		for (int i = s.length(); i < len; i++) padding.append(pad);
		return (padAtBeginning ? padding + s : s + padding);
	}

	/** Name of the method that called the method which calls getCaller */
	public static String getCaller() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length < 3) return "unknown";
		return trace[2].getClassName() + "." + trace[2].getMethodName();
	}

	/** True if a and b differ (null-safe) */
	public static boolean diff(Object a, Object b) {
		return (a == null ? b != null : !a.equals(b));
	}

	/** Elements of the enumeration in their natural order */
	public static Enumeration sortEnumeration(Enumeration e) {
		return sortEnumeration(e, null);
	}

	/** Elements of the enumeration in the comparator's order */
	public static Enumeration sortEnumeration(Enumeration e, Comparator c) {
		Vector v = new Vector(Collections.list(e));
		Collections.sort(v, c);
		return v.elements();
	}
}
