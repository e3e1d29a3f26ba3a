/*
 * Keeps a class-wide, in-memory cache of meeting time patterns read from the TIME_PATTERN_DEF
 * table, plus a relation between alternative patterns read from ALT_TIME_PATTERN_DEF. The static
 * initializer calls load when the class is first used, and load can be called again to rebuild
 * both structures from the database. Lookups go through a shared Hashtable keyed by pattern id. A
 * pattern's generic type decides which TimePatternModel subclass getTimePatternModel builds for
 * it, and SameTypeTimePatternEnumeration walks the same table, keeping only the patterns of one
 * type.
 */
package edu.gallavan.smas.timetable.data;

import edu.gallavan.smas.timetable.data.pattern.EveningTimePattern;
import edu.gallavan.smas.timetable.data.pattern.GenericTimePattern;
import edu.gallavan.smas.timetable.data.pattern.SaturdayTimePattern;
import edu.gallavan.smas.timetable.data.pattern.StandardTimePattern;
import edu.gallavan.smas.timetable.data.pattern.TimePatternModel;
import edu.gallavan.smas.timetable.util.BinaryRelation;
import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimePatterns {

	/**
	 * Maps an Integer pattern id to its TimePattern; load replaces it with a new table.
	 */
	private static Hashtable sTimePatterns = null;
	/**
	 * Pairs of patterns declared interchangeable; load rebuilds it only after every pattern has
	 * been read.
	 */
	private static BinaryRelation sAlternatives = new BinaryRelation();
        
	/**
	 * Loads the time patterns when the class is first used.
	 */
	static {
		// A failure here is only logged, so the class still loads, keeping whatever rows were read
		// before the error.
		try {
			load();
		} catch (Exception e) {
                    Debug.error(e);
		}
	}
        
        /**
         * Patterns must be loaded before alternatives, because alternative rows are resolved
         * through getTimePattern.
         */
        public static void load() throws TTException, java.sql.SQLException {
            sTimePatterns = new Hashtable();
            // The Hashtable does not keep this ordering, so getTimePatterns enumerates in hash
            // order; callers who need the order must sort with compareTo.
            java.sql.Statement s = Database.execute("select * from "+Config.get("SQL_SCHEMA")+".TIME_PATTERN_DEF order by NBR_MTGS, MIN_PER_MTG");
            while (s.getResultSet().next()) {
                java.sql.ResultSet rs = s.getResultSet();
                int id = rs.getInt("PATTERN_ID");
                TimePattern tp = new TimePattern(
                        id,
                        rs.getInt("NBR_MTGS"),
                        rs.getInt("HALF_HOURS_PER_MTG"),
                        rs.getInt("MIN_PER_MTG"),
                        rs.getInt("TYPE"),
                        rs.getInt("GENERIC")
                        );
                // A repeated PATTERN_ID overwrites the earlier row, so each id keeps only its last
                // row.
                sTimePatterns.put(new Integer(id),tp);
            }
            s.close();
            sAlternatives = new BinaryRelation();
            s = Database.execute("select * from "+Config.get("SQL_SCHEMA")+".ALT_TIME_PATTERN_DEF");
            while (s.getResultSet().next()) {
                java.sql.ResultSet rs = s.getResultSet();
                TimePattern tp1 = getTimePattern(rs.getInt("PATTERN_ID"));
                TimePattern tp2 = getTimePattern(rs.getInt("PATTERN_ALT_ID"));
                // Rows naming an id absent from TIME_PATTERN_DEF are skipped and add no relation.
                if (tp1 != null && tp2 != null) {
                    sAlternatives.setEqual(tp1,tp2);
                }
            }
            s.close();
        }
        
        public static Enumeration getTimePatterns() {
            return sTimePatterns.elements();
        }
        
        /**
         * Returns null for an unknown id rather than throwing.
         */
        public static TimePattern getTimePattern(int id) {
            return (sTimePatterns.containsKey(new Integer(id))?(TimePattern)sTimePatterns.get(new Integer(id)):null);
        }
        
        /**
         * Chooses the model by the generic type, not by getType. A pattern whose generic type
         * matches none of the four constants makes this throw TTException.
         */
        public static TimePatternModel getTimePatternModel(TimePattern pattern) throws java.sql.SQLException, TTException {
            if (pattern.getGenericType()==Constants.TIME_PATTERN_STANDARD)
                return new StandardTimePattern(pattern.getNumberOfMeetings(), pattern.getHalfHoursPerMeeting());
            else if (pattern.getGenericType()==Constants.TIME_PATTERN_GENERIC)
                return new GenericTimePattern(pattern.getNumberOfMeetings(), pattern.getHalfHoursPerMeeting(), true);
            else if (pattern.getGenericType()==Constants.TIME_PATTERN_EVENING)
                return new EveningTimePattern(pattern.getNumberOfMeetings(), pattern.getHalfHoursPerMeeting());
            else if (pattern.getGenericType()==Constants.TIME_PATTERN_SATURDAY)
                return new SaturdayTimePattern(pattern.getNumberOfMeetings(), pattern.getHalfHoursPerMeeting());
            else
                throw new TTException(TimePatterns.class,"Unknown pattern type "+pattern.getGenericType());
        }

        public static int size() {
            return sTimePatterns.size();
        }
        
        public static Enumeration getTimePatternsOfType(int type) {
            return new SameTypeTimePatternEnumeration(type);
        }
        
        /**
         * Counts by getType, the same test SameTypeTimePatternEnumeration applies, over every
         * cached pattern.
         */
        public int countTimePatternsOfType(int type) {
            int ret = 0;
            Enumeration e = sTimePatterns.elements();
            while (e.hasMoreElements()) {
                TimePattern tp = (TimePattern)e.nextElement();
                if (tp.getType()==type)
                    ret++;
            }
            return ret;
        }
        
        public static Enumeration getAlternativeTimePatterns(TimePattern tp) {
            return sAlternatives.getRelations(tp);
        }
        
        /**
         * Resolves the id through getTimePattern first, so an unknown id reaches the relation as
         * null.
         */
        public static Enumeration getAlternativeTimePatterns(int id) {
            return sAlternatives.getRelations(getTimePattern(id));
        }
        
        public static int countAlternativeTimePatterns(TimePattern tp) {
            return sAlternatives.countRelations(tp);
        }
        
        public static int countAlternativeTimePatterns(int id) {
            return sAlternatives.countRelations(getTimePattern(id));
        }
        
        
	/**
	 * Immutable value for one pattern row; instances are created only by load through the private
	 * constructor.
	 */
	public static class TimePattern implements Comparable {
            private int iId;
            private int iNumberOfMeetings;
            private int iHalfHoursPerMeeting;
            private int iMinutesPerMeeting;
            private int iType;
            private int iAlternatives;
            private int iGeneric;
            
            private TimePattern(int id, int nbrMtgs, int hhMtg, int minMtg, int type, int generic) {
                iId = id;
                iNumberOfMeetings = nbrMtgs;
                iHalfHoursPerMeeting = hhMtg;
                iMinutesPerMeeting = minMtg;
                iType = type;
                iGeneric = generic;
            }
            
            public int getId() { return iId; }
            public int getTimePatternId() { return iId; }
            public int getNumberOfMeetings() { return iNumberOfMeetings; }
            public int getHalfHoursPerMeeting() { return iHalfHoursPerMeeting; }
            public int getMinutesPerMeeting() { return iMinutesPerMeeting; }
            public int getType() { return iType; }
            /**
             * Any positive generic code counts as generic, whichever of the pattern kinds it
             * names.
             */
            public boolean isGeneric() { return iGeneric > 0; }
            public int getGenericType() { return iGeneric; }
            
            public String getDescription() {
                // Builds labels from meetings and minutes plus a suffix chosen by the generic
                // type. For example, a generic pattern with 2 meetings of 75 minutes gives "2 x 75
                // ext.", and a Saturday pattern gives " morning" with 3 meetings and " Sat"
                // otherwise.
                return iNumberOfMeetings+" x "+iMinutesPerMeeting+(iGeneric==Constants.TIME_PATTERN_GENERIC && iNumberOfMeetings==2?" ext.":"")+(iGeneric==Constants.TIME_PATTERN_EVENING?" evening":"")+(iGeneric==Constants.TIME_PATTERN_SATURDAY?(iNumberOfMeetings==3?" morning":" Sat"):"");
            }
            
            public String toString() {
                return getDescription();
            }
            
            /**
             * Equality uses only the id, so two rows with the same values but different ids are
             * unequal.
             */
            public boolean equals(Object o) {
                if (o==null || !(o instanceof TimePattern)) return false;
                return (getId()==((TimePattern)o).getId());
            }

            /** Compares this object with the specified object for order*/
            public int compareTo(Object o){
		if (o==null || !(o instanceof TimePattern)) return -1;
                TimePattern t = (TimePattern)o;
                // Orders by number of meetings, then minutes, then generic type; the id is not
                // consulted. For example, 2 x 75 against 3 x 50 gives -1 because 2 < 3 meetings.
                return (getNumberOfMeetings()<t.getNumberOfMeetings()?-1:getNumberOfMeetings()>t.getNumberOfMeetings()?1:
                            (getMinutesPerMeeting()<t.getMinutesPerMeeting()?-1:getMinutesPerMeeting()>t.getMinutesPerMeeting()?1:
                                (getGenericType()<t.getGenericType()?-1:getGenericType()>t.getGenericType()?1:0))
                        );
            }
            
            public TimePatternModel getModel() throws java.sql.SQLException, TTException {
                return getTimePatternModel(this);
            }
        }
	
        /**
         * Look-ahead enumeration: iNextElement always holds the next matching pattern, or null
         * once none remain.
         */
        public static class SameTypeTimePatternEnumeration implements Enumeration {
            int iType;
            Enumeration iTimePatterns;
            TimePattern iNextElement;
            
            private SameTypeTimePatternEnumeration(int type) {
                iType = type;
                // Captures the table current at construction, so a later load does not affect this
                // enumeration.
                iTimePatterns = sTimePatterns.elements();
                // Prefetching here lets hasMoreElements answer from iNextElement alone.
                next();
            }

            public boolean hasMoreElements() {
                return iNextElement != null;
            }

            public Object nextElement() {
                TimePattern ret = iNextElement;
                next();
                return ret;
            }
            
            private void next() {
                iNextElement = null;
                // Fetches at least once, then keeps fetching while the fetched pattern has the
                // wrong type. For example, with A of type 1 then B of type 2, asking for type 2
                // reads A, rejects it, and stops at B.
                while (iTimePatterns.hasMoreElements() && (iNextElement==null || iNextElement.getType()!=iType))
                    iNextElement = (TimePattern)iTimePatterns.nextElement();
                // The loop can end by exhaustion on a non-matching pattern; clearing it here keeps
                // it from being returned.
                if (iNextElement!=null && iNextElement.getType()!=iType) {
                    iNextElement = null;
                }
            }
        }
        
}
