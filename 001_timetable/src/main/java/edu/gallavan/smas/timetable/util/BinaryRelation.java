package edu.gallavan.smas.timetable.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Binary relation between objects.
 */
public class BinaryRelation {

	private Hashtable	iRelations = new Hashtable();


	private void setRelation(Object from, Object to) {
		// Self-relations are never stored; isRelation treats every object as related to itself
		// anyway.
		if (from.equals(to)) return;
		Vector targets = null;
		if (iRelations.containsKey(from))
			targets = (Vector)iRelations.get(from);
		else {
			targets = new Vector();
			iRelations.put(from, targets);
		}
		// Adding the same pair twice keeps one entry, so countRelations counts distinct targets.
		if (targets.indexOf(to) < 0)
			targets.addElement(to);
	}

	/** Set objects as one */
	public void setEqual(Object from, Object to) {
		setRelation(from, to);
		setRelation(to, from);
	}

	/** Check if two objects are related as from -> to */
	public boolean isRelation(Object from, Object to) {
		// Only direct pairs count: a->b and b->c do not make a->c.
		return from.equals(to)
		       || (iRelations.containsKey(from) && ((Vector)iRelations.get(from)).indexOf(to) >= 0);
	}

	/** Check if two objects are equal */
	public boolean isEqual(Object from, Object to) {
		return isRelation(from, to) && isRelation(to, from);
	}

	/** Check if there is a relation for an object */
	public boolean hasRelations(Object item) {
		return iRelations.containsKey(item);
	}

	/** Get relations for an object */
	public Enumeration getRelations(Object item) {
		// Returns null, not an empty enumeration, for an object with no stored relations.
		return hasRelations(item) ? ((Vector)iRelations.get(item)).elements() : null;
	}

	/** Number of relations of an object */
	public int countRelations(Object item) {
		return hasRelations(item) ? ((Vector)iRelations.get(item)).size() : 0;
	}

}
