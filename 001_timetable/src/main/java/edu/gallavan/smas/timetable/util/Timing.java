package edu.gallavan.smas.timetable.util;

import java.io.Serializable;
import java.util.Hashtable;

/** Named stopwatches: total time and count for each key.
 */
public class Timing implements Serializable {
	private String iName;
	private Hashtable iStarts = new Hashtable();
	private Hashtable iTotals = new Hashtable();
	private Hashtable iCounts = new Hashtable();

	public Timing(String name) {
		iName = name;
	}

	/** Begin a time span for the given key */
	public synchronized void begTS(String key) {
		iStarts.put(key, new Long(System.currentTimeMillis()));
	}

	/** End the time span for the given key (no effect if none was begun) */
	public synchronized void endTS(String key) {
		Long start = (Long) iStarts.remove(key);
		if (start == null) return;
		long total = (iTotals.containsKey(key) ? ((Long) iTotals.get(key)).longValue() : 0l);
		iTotals.put(key, new Long(total + System.currentTimeMillis() - start.longValue()));
		iCounts.put(key, new Integer(iCounts.containsKey(key) ? ((Integer) iCounts.get(key)).intValue() + 1 : 1));
	}

	public synchronized String toString() {
		StringBuffer ret = new StringBuffer(iName);
		for (java.util.Enumeration e = ToolBox.sortEnumeration(iTotals.keys()); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			ret.append("\n  ").append(key).append(": ").append(iTotals.get(key)).append(" ms / ").append(iCounts.get(key));
		}
		return ret.toString();
	}
}
