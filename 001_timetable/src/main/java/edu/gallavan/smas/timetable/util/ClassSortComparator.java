/*
 * Orders timetable classes by subject, then course number, then instructional type, then section,
 * returning the first nonzero difference.
 */
package edu.gallavan.smas.timetable.util;

import java.util.Comparator;

/** Comparator that can be used to sort classes */
public class ClassSortComparator implements Comparator  {
	
	public int compare(Object o1, Object o2) {
		// A null or non-Class argument compares as equal (0) to anything, so such items are left
		// unordered rather than throwing.
		if (o1 == null || o2 == null
		    || !(o1 instanceof edu.gallavan.smas.timetable.data.Class) 
			|| !(o2 instanceof edu.gallavan.smas.timetable.data.Class))
			return 0;
		edu.gallavan.smas.timetable.data.Class c1 = (edu.gallavan.smas.timetable.data.Class)o1;
		edu.gallavan.smas.timetable.data.Class c2 = (edu.gallavan.smas.timetable.data.Class)o2;
		int ret = c1.getSubject().compareTo(c2.getSubject());
		if (ret != 0) return ret;
		ret = c1.getCourseNumber().compareTo(c2.getCourseNumber());
		if (ret != 0) return ret;
		ret = c1.getIType().compareTo(c2.getIType());
		if (ret != 0) return ret;
		// Sections 3 and 1 give 3 - 1 = 2, so section 1 sorts first.
		return (c1.getSection() - c2.getSection());
	}

}
