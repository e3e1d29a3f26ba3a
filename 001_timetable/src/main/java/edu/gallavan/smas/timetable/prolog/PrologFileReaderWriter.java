/*
 * Converts timetabling data between the database model and line-based Prolog term files, in both
 * directions. storeData loads one version's classes, rooms, buildings, instructors, constraints
 * and, optionally, its stored solution. It builds Term trees from them and writes each part as an
 * entry of one zip file. loadData and loadDataEx go the other way: they parse room.pl, course.pl
 * and add.pl with readTermsFromStream and readTerm, and write SQL scripts of delete and insert
 * statements. importSolution and importSolution2 parse solver output, replace the version's
 * Timetable rows and attach report figures to them. Both directions share one text encoding of
 * class ids and one 1-based room numbering taken from the same room sort, so a change to either
 * side must be matched on the other.
 */
package edu.gallavan.smas.timetable.prolog;

import edu.gallavan.smas.timetable.data.Building;
import edu.gallavan.smas.timetable.data.GroupConstraint;
import edu.gallavan.smas.timetable.data.Instructor;
import edu.gallavan.smas.timetable.data.Room;
import edu.gallavan.smas.timetable.data.RoomFeatures;
import edu.gallavan.smas.timetable.data.Subjects;
import edu.gallavan.smas.timetable.data.TimePatterns;
import edu.gallavan.smas.timetable.data.Timetable;
import edu.gallavan.smas.timetable.data.TimetableConfig;
import edu.gallavan.smas.timetable.data.TimetableVersion;
import edu.gallavan.smas.timetable.data.pattern.EveningTimePattern;
import edu.gallavan.smas.timetable.data.pattern.GenericTimePattern;
import edu.gallavan.smas.timetable.data.pattern.SaturdayTimePattern;
import edu.gallavan.smas.timetable.data.pattern.StandardTimePattern;
import edu.gallavan.smas.timetable.data.pattern.TimePatternModel;
import edu.gallavan.smas.timetable.serverfwk.GeneralTimetableServer;
import edu.gallavan.smas.timetable.serverfwk.ParameterDefinition;
import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Constants;
import edu.gallavan.smas.timetable.util.Database;
import edu.gallavan.smas.timetable.util.Debug;
import edu.gallavan.smas.timetable.util.TTException;
import edu.gallavan.smas.timetable.util.ToolBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds no state of its own: every entry point loads what it needs and keeps its lookup tables in
 * local variables, so calls are independent of each other. What ties them together is that
 * exporters and importers must agree on the term layouts, the id encoding and the room order built
 * below.
 */
public class PrologFileReaderWriter {
    /**
     * Reads one term per line and throws away the rest of that line, including the closing '.', so
     * each term must start on a new line. Only terms whose text starts with term are kept; a
     * prefix such as "cbs" also keeps any other name that begins with it. Comment lines ('%') and
     * directives (':-'), as storeData writes them, are skipped. Stops when the reader reports no
     * ready input, then closes the stream.
     */
    public static Vector readTermsFromStream(InputStream is,String term) throws IOException {
        // The BufferedReader supplies the mark and reset used to peek at the first character of
        // each line. That character is then still there for readTerm.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        Vector ret = new Vector();
        while (br.ready()) {
            // mark(1) allows a reset after exactly one read, so the peeked character is put back
            // and the term parser sees the whole line.
            br.mark(1);
            int first = br.read();
            br.reset();
            // Only the very first character is tested, so a comment or directive must start in the
            // first column to be dropped.
            if (first=='%'||first==':') { br.readLine(); continue; }
            // A fresh SpecialReader per term is enough, because a top-level term with arguments
            // ends on its closing ')' without pushing a character back. Nothing is therefore
            // carried over to the next line.
            Term t = readTerm(new SpecialReader(br));
            // Terms are kept in file order. loadData and the importers depend on that order when
            // they take the following terms of a multi-meeting class.
            if (t!=null&&t.getText()!=null&&t.getText().startsWith(term))
                ret.addElement(t);
            br.readLine();
        }
        // Closing the BufferedReader also closes the InputStream passed in. Callers hand over the
        // FileInputStream they open inline and never close it themselves.
        br.close();
        return ret;
    }

    /**
     * Writes each term on its own line, in vector order, as its toString text plus '.', which is
     * the layout readTermsFromStream expects. Atom text is written verbatim, with no quoting.
     */
    public static void writeTerms(PrintWriter pw,Vector terms) throws IOException {
        Enumeration e = terms.elements();
        while (e.hasMoreElements()) {
            Term t = (Term)e.nextElement();
            writeTerm(pw,t);
        }
    }

    /**
     * Recursive parser for one term. Characters collect as the functor or atom text until '(' or
     * '[' opens an argument list, each ',' reads another argument, and the closing ')' or ']' ends
     * the term. Example: for 'id(abc,101)' it reads 'id', then recurses for 'abc', which stops at
     * ',' and pushes it back. The ',' makes this call recurse for '101', which pushes back ')'.
     * This call then breaks on ')' and returns id with two children.
     */
    private static Term readTerm(SpecialReader is) throws IOException {
        StringBuffer text = new StringBuffer();
        Vector content = null;
        // The cast happens only after the -1 test, so end of input ends the loop rather than
        // turning into a character.
        for (int i; (i=is.read())>=0; ) {
            char ch = (char)i;
            // A new content vector is started and its first argument read at once. An empty list
            // '[]' therefore comes back as a list with one child whose text is empty, and the
            // loaders test for exactly that shape.
            if (ch=='('||ch=='[') {
                content = new Vector();
                content.addElement(readTerm(is));
                continue;
            }
            // An atom with no list of its own ends at the first delimiter. Pushing the delimiter
            // back lets the enclosing call consume it as its own separator or closer. At end of
            // input the loop just stops, and the text read so far becomes the atom.
            if (content==null && (ch==','||ch==')'||ch==']')) {
                is.flush(ch);
                break;
            }
            // Reached only once this term has its own argument list, so the comma separates this
            // term's arguments.
            if (ch==',') {
                content.addElement(readTerm(is));
                continue;
            }
            // Either bracket closes the list, so ')' and ']' are interchangeable here. Whatever
            // follows, such as the final '.', is left for readTermsFromStream to discard.
            if (ch==')'||ch==']')
                break;
            text.append(ch);
        }
        // Trimming drops spaces and line breaks around the text. content stays null for an atom,
        // which is how size() and toString() tell atoms apart from compound terms and lists.
        Term ret = new Term(text.toString().trim(),content);
        return ret;
    }

    private static void writeTerm(PrintWriter pw,Term t) {
        pw.println(t.toString()+".");
    }

    /**
     * Reader with a pushback buffer: flush puts a character in front, and read returns pushed
     * characters before touching the underlying reader. In readTerm a child pushes back one
     * delimiter and the parent reads it straight away, so at most one character is ever waiting.
     */
    public static class SpecialReader {
        private Reader iReader = null;
        /**
         * Pushed-back characters, most recent first; inserting at index 0 makes the buffer last
         * in, first out.
         */
        private StringBuffer iFlushedChars = new StringBuffer();

        public SpecialReader(Reader r) {
            iReader = r;
        }

        /**
         * Returns a waiting character when there is one and otherwise delegates, so -1 still
         * signals end of input once the buffer is empty.
         */
        public int read() throws IOException {
            if (iFlushedChars.length()==0)
                return iReader.read();
            else {
                char ret = iFlushedChars.charAt(0);
                iFlushedChars.deleteCharAt(0);
                return ret;
            }
        }

        /**
         * Queues ch so that the next read returns it; nothing is written to the underlying reader.
         */
        public void flush(char ch) {
            iFlushedChars.insert(0,ch);
        }
    }

    /**
     * One node of a Prolog term: text is the functor or atom, and content is the argument list.
     * With null or empty text and a content vector it prints as a list in brackets; with text and
     * content it prints as functor(args); text alone prints as an atom. This one class therefore
     * covers all three shapes.
     */
    public static class Term {
        private String iText = null;
        /**
         * Null for an atom. An empty vector prints as '[]' when the text is empty, or as '()'
         * after a functor.
         */
        private Vector iContent = null;

        public Term(String text) {
            iText = text;
            iContent = null;
        }

        /**
         * The vector is stored, not copied, so later changes made to it by the caller show up in
         * this term.
         */
        public Term(Vector content) {
            iText = null;
            iContent = content;
        }

        public Term(String text,Vector content) {
            iText = text;
            iContent = content;
        }

        /**
         * Copies the array into a new vector. A null array gives an atom rather than an empty
         * list, so new Term("x",null) prints as plain 'x'.
         */
        public Term(String text,Term[] content) {
            iText = text;
            if (content==null)
                iContent = null;
            else {
                iContent = new Vector();
                for (int i=0; i<content.length; i++)
                    iContent.addElement(content[i]);
            }
        }

        /**
         * List form with no text: new Term(new Term[0]) prints '[]', and wrapping that once more
         * prints '[[]]'.
         */
        public Term(Term[] content) {
            this(null,content);
        }

        public String getText() {
            return iText;
        }

        public Vector getContent() {
            return iContent;
        }

        /**
         * Returns -1 for an atom, so a test such as size()<=1 holds for atoms and for one-element
         * lists alike. A '[]' read from a file also has size 1, because readTerm gives it one
         * empty child.
         */
        public int size() {
            return iContent==null ? -1 : iContent.size();
        }

        /**
         * Parses the atom text. Non-numeric or null text throws NumberFormatException, and the
         * loaders and importers let that propagate.
         */
        public int toInt() {
            return Integer.parseInt(iText);
        }

        /**
         * Same contract as toInt but with long range; it throws for text that is not a whole
         * number.
         */
        public long toLong() {
            return Long.parseLong(iText);
        }

        /**
         * Parses the text with Double.parseDouble, which also accepts forms such as '1e3'.
         */
        public double toDouble() {
            return Double.parseDouble(iText);
        }

        /**
         * Any failure, whether an atom with no list or an index out of range, yields null instead
         * of an exception. genericPattern and the importers rely on this to detect an id without a
         * fourth argument.
         */
        public Term elementAt(int idx) {
            try {
                return (Term)iContent.elementAt(idx);
            }
            catch (Exception e) { return null; }
        }

        /**
         * Example: text 'csroom' with children '30' and an empty list prints 'csroom(30,[])'. Null
         * text with children 'a' and 'b' prints '[a,b]'. Children print recursively, giving the
         * one-line form to which writeTerm adds the final '.'.
         */
        public String toString() {
            boolean isArray = iText==null || iText.length()==0;
            StringBuffer sb = new StringBuffer(isArray ? "" : iText);
            if (iContent!=null) {
                sb.append(isArray ? "[" : "(");
                Enumeration e = iContent.elements();
                while (e.hasMoreElements()) {
                    sb.append(e.nextElement().toString());
                    sb.append(e.hasMoreElements() ? "," : "");
                }
                sb.append(isArray ? "]" : ")");
            }
            return sb.toString();
        }

        /**
         * Copies the text and the argument vector, but Vector.clone is shallow, so the child terms
         * are shared with the original.
         */
        public Object clone() {
            return new Term(
                iText==null ? null : new String(iText),
                iContent==null ? iContent : (Vector)iContent.clone()
            );
        }
    }

    /**
     * The generic_pattern term of a solver id, or null for a standard class: an id without a
     * fourth argument (elementAt gives null), or with the "[standard,...]" one of evening and
     * Saturday classes.
     */
    private static Term genericPattern(Term id) {
        // Example: for id(x,lec,1,[generic_pattern(4,2,spec(4,2))]) the fourth argument is a list,
        // and its first element, the generic_pattern term, is returned. An id written with the
        // atom '[standard,evn]' reads back as a list whose first element has the text 'standard'.
        return (id.elementAt(3)==null||id.elementAt(3).elementAt(0).getText().equals("standard")?null:id.elementAt(3).elementAt(0));
    }

    /**
     * Fixed table from half-hour count to the minutes stored in MIN_PER_MTG. For example, 3 gives
     * 75, and 5 and 6 both give 150. Any count outside 1 to 8, including 0 and negatives, gives 0.
     */
    private static int halfHoursToMinutes(int i) {
        switch (i) {
            case  1 : return  30;
            case  2 : return  50;
            case  3 : return  75;
            case  4 : return 100;
            case  5 : return 150;
            case  6 : return 150;
            case  7 : return 200;
            case  8 : return 200;
            default : return 0;
        }
    }

    /**
     * Turns room.pl, course.pl and add.pl in folder into 02_room.sql, 03_course.sql and
     * 04_add.sql, written in the same folder. The statements are written to files, not executed.
     * Each script first deletes its tables and ends with commit, and class and group ids restart
     * at 1 on every run, so running the scripts replaces the existing data rather than merging
     * with it. schema is pasted into every statement as the table prefix. Malformed terms surface
     * as runtime exceptions from the Term accessors.
     */
    public static void loadData(File folder,String schema) throws IOException,TTException {
        System.out.println("Load data from folder '"+folder+"'.");
        PrintWriter out = null;
        //rooms
        Vector room = readTermsFromStream(new FileInputStream(folder.getPath()+File.separator+"room.pl"),"room");
        System.out.println("  Readed "+room.size()+" rooms.");
        out = new PrintWriter(new FileWriter(folder.getPath()+File.separator+"02_room.sql"));
        out.println("delete "+schema+".ROOM_FEATURE;");
        out.println("delete "+schema+".ROOM;");
        out.println("delete "+schema+".BUILDING;");
        out.println("delete "+schema+".ROOM_FEATURE_DEF;");
        // These four feature ids are the only ones the room and class sections below refer to,
        // each by its literal id.
        out.println("insert into "+schema+".ROOM_FEATURE_DEF (FEATURE_ID,NAME,VERSION) values ('audioRecording','Audio Recording',1);");
        out.println("insert into "+schema+".ROOM_FEATURE_DEF (FEATURE_ID,NAME,VERSION) values ('computerProjection','Computer Projection',1);");
        out.println("insert into "+schema+".ROOM_FEATURE_DEF (FEATURE_ID,NAME,VERSION) values ('docucam','Docucam',1);");
        out.println("insert into "+schema+".ROOM_FEATURE_DEF (FEATURE_ID,NAME,VERSION) values ('puccComputer','Computer',1);");
        // Building ids already written, so each building gets a single BUILDING insert however
        // many rooms it has.
        Vector bldg = new Vector();
        Enumeration roomEnum = room.elements();
        while (roomEnum.hasMoreElements()) {
            Term t = (Term)roomEnum.nextElement();
            // Room terms are read in the layout storeData writes:
            // room(id(building,room),ordinal,capacity,[flags],_,location(x,y)). The building atom
            // serves as BLDG_ID and, uppercased, as both abbreviation and name.
            if (bldg.indexOf(t.elementAt(0).elementAt(0).getText())<0) {
                out.println("insert into "+schema+".BUILDING (BLDG_ID, ABBV, NAME, VERSION) values ('"+t.elementAt(0).elementAt(0).getText()+"','"+t.elementAt(0).elementAt(0).getText().toUpperCase()+"','"+t.elementAt(0).elementAt(0).getText().toUpperCase()+"',1);");
                bldg.addElement(t.elementAt(0).elementAt(0).getText());
            }
            // ROOM_ID is the building id followed by the room id, e.g. "abc" and "101" give
            // "abc101"; CLASS_ROOM_REQ in the course script builds the same string. The ordinal
            // comes from the second argument, the capacity from the third and the coordinates
            // from location(x,y), the sixth.
            out.println("insert into "+schema+".ROOM (ROOM_ID,BLDG_ID,ROOM_NO,CAPACITY,ROOM_ORD,VERSION, X_COORDINATE, Y_COORDINATE) values ("+
                "'"+t.elementAt(0).elementAt(0).getText()+t.elementAt(0).elementAt(1).getText()+"',"+
                "'"+t.elementAt(0).elementAt(0).getText()+"','"+t.elementAt(0).elementAt(1).getText().toUpperCase()+"',"+
                t.elementAt(2).getText()+","+
                t.elementAt(1).getText()+",1,"+
                t.elementAt(5).elementAt(0).getText()+","+t.elementAt(5).elementAt(1).getText()+");");
            // The flag list holds four 0/1 values in the order computerProjection, puccComputer,
            // audioRecording, docucam, the same order storeData writes. Only the value 1 adds a
            // row, and a non-numeric flag throws.
            Term f = t.elementAt(3);
            if (f.elementAt(0).toInt()==1)
                out.println("insert into "+schema+".ROOM_FEATURE (ROOM_ID, FEATURE_ID, VERSION) values ('"+t.elementAt(0).elementAt(0).getText()+t.elementAt(0).elementAt(1).getText()+"','computerProjection',1);");
            if (f.elementAt(1).toInt()==1)
                out.println("insert into "+schema+".ROOM_FEATURE (ROOM_ID, FEATURE_ID, VERSION) values ('"+t.elementAt(0).elementAt(0).getText()+t.elementAt(0).elementAt(1).getText()+"','puccComputer',1);");
            if (f.elementAt(2).toInt()==1)
                out.println("insert into "+schema+".ROOM_FEATURE (ROOM_ID, FEATURE_ID, VERSION) values ('"+t.elementAt(0).elementAt(0).getText()+t.elementAt(0).elementAt(1).getText()+"','audioRecording',1);");
            if (f.elementAt(3).toInt()==1)
                out.println("insert into "+schema+".ROOM_FEATURE (ROOM_ID, FEATURE_ID, VERSION) values ('"+t.elementAt(0).elementAt(0).getText()+t.elementAt(0).elementAt(1).getText()+"','docucam',1);");
        }
        out.println("commit;");
        out.close();
        // Dropping the references lets the parsed rooms be collected before course.pl is parsed.
        room = null;
        bldg = null;
        // courses
        Vector course = readTermsFromStream(new FileInputStream(folder.getPath()+File.separator+"course.pl"),"csid");
        System.out.println("  Readed "+course.size()+" courses.");
        out = new PrintWriter(new FileWriter(folder.getPath()+File.separator+"03_course.sql"));
        out.println("delete "+schema+".ALT_TIME_PATTERN_DEF;");
        out.println("delete "+schema+".PROHIBITED_TIME_PATTERN;");
        out.println("delete "+schema+".TIME_PATTERN_DEF;");
        out.println("delete "+schema+".INSTRUCTOR;");
        out.println("delete "+schema+".CLASS_FEATURE_REQ;");
        out.println("delete "+schema+".CLASS_ROOM_REQ;");
        out.println("delete "+schema+".CLASS_BUILDING_REQ;");
        out.println("delete "+schema+".CLASS_TIME_REQ;");
        out.println("delete "+schema+".CLASS;");
        out.println("delete "+schema+".PREFERENCE;");
        // pref maps each preference's Prolog code to its id as a string. The lookups below
        // uppercase the code first, so the lowercase codes written by storeData still resolve.
        Hashtable pref = new Hashtable();
        Enumeration prefEnum = edu.gallavan.smas.timetable.data.Preferences.elements();
        while (prefEnum.hasMoreElements()) {
            edu.gallavan.smas.timetable.data.Preferences.Preference p =
                (edu.gallavan.smas.timetable.data.Preferences.Preference)prefEnum.nextElement();
            // Every preference becomes a PREFERENCE row before any class row refers to it by id.
            out.println("insert into "+schema+".PREFERENCE (pref_id, pref_prolog, pref_name) values ("+
                p.getId()+",'"+p.getProlog()+"','"+p.getName()+"');");
            pref.put(p.getProlog(),String.valueOf(p.getId()));
        }
        // pattern maps keys of the form meetings 'x' half-hours to TIME_PATTERN_DEF ids held as
        // strings. Ids 1 and 2 are reserved for 3x2 and 2x3, and one ALT_TIME_PATTERN_DEF row
        // links the two.
        Hashtable pattern = new Hashtable();
        out.println("insert into "+schema+".TIME_PATTERN_DEF (PATTERN_ID,NBR_MTGS,HALF_HOURS_PER_MTG,MIN_PER_MTG,TYPE,GENERIC) values "+
            "(1,3,2,"+halfHoursToMinutes(2)+",1,0);"); // 3 x 2
        out.println("insert into "+schema+".TIME_PATTERN_DEF (PATTERN_ID,NBR_MTGS,HALF_HOURS_PER_MTG,MIN_PER_MTG,TYPE,GENERIC) values "+
            "(2,2,3,"+halfHoursToMinutes(3)+",2,0);"); // 2 x 3
        out.println("insert into "+schema+".ALT_TIME_PATTERN_DEF (PATTERN_ID,PATTERN_ALT_ID) values (1,2);"); // 3x2 and 2x3
        pattern.put("3x2","1");
        pattern.put("2x3","2");
        // Instructor atoms already inserted, so each instructor gets a single INSTRUCTOR row.
        Vector instr = new Vector();
        // class_id numbers the CLASS rows of this script and req_id numbers the CLASS_TIME_REQ
        // rows across all classes. Both are 1 at their first use.
        int class_id = 0;
        int req_id = 0;
        // Textual keys of the classes already written. A repeat of the same subject, course, type
        // and section is reported and skipped before any row or id is spent on it.
        Vector classIds = new Vector();
        Enumeration courseEnum = course.elements();
        while (courseEnum.hasMoreElements()) {
            Term t = (Term)courseEnum.nextElement();
            Term id = t.elementAt(0);
            // The id text is split by position: the first four characters are the subject and the
            // rest is the course number. Text shorter than four characters throws
            // StringIndexOutOfBoundsException.
            String subject = id.elementAt(0).getText().substring(0,4);
            String courseNbr = id.elementAt(0).getText().substring(4);
            String itype = id.elementAt(1).getText();
            // A fourth id argument marks a generic pattern.
            Term generic = genericPattern(id);
            // Section is the third id argument, parsed as an integer.
            int section = id.elementAt(2).toInt();
            Term base = t.elementAt(1);
            int nbrMtgs = base.elementAt(0).toInt();
            if (generic!=null) nbrMtgs = 4; // course nbr of meetings = 4
            int halfHours = base.elementAt(1).toInt();
            // csroom(capacity,[four feature codes],rooms,room prefs,buildings,building prefs).
            // Every feature code must be a known preference code, because the looked-up id is
            // compared with equals further down.
            Term csroom = base.elementAt(2);
            int expCapac = csroom.elementAt(0).toInt();
            String fProjector = (String)pref.get(csroom.elementAt(1).elementAt(0).getText().toUpperCase());
            String fComputer = (String)pref.get(csroom.elementAt(1).elementAt(1).getText().toUpperCase());
            String fRecord = (String)pref.get(csroom.elementAt(1).elementAt(2).getText().toUpperCase());
            String fDocucam = (String)pref.get(csroom.elementAt(1).elementAt(3).getText().toUpperCase());
            // The atom '_' marks a class without an instructor; any other atom is the instructor
            // id.
            String instructor = base.elementAt(3).elementAt(0).getText();
            if (instructor.equals("_")) instructor = null;
            // Only the first row of each matrix is read here. The layout is faculty([requirement
            // rows],[preference rows]), as storeData writes it.
            Term faculty = t.elementAt(3);
            Term reqs = faculty.elementAt(0).elementAt(0);
            Term prefs = faculty.elementAt(1).elementAt(0);
            Term rooms = csroom.elementAt(2); // required rooms
            // roomReqs and bldgReqs hold one preference code per entry of rooms and bldgs, matched
            // by index.
            Term roomReqs = csroom.elementAt(3);
            Term bldgs = csroom.elementAt(4); // required buildings
            Term bldgReqs = csroom.elementAt(5);
            if (classIds.indexOf("id("+subject+","+courseNbr+","+itype+","+section+")")>=0) {
                System.err.println("Skipping:"+id);
                continue;
            }
            classIds.addElement("id("+subject+","+courseNbr+","+itype+","+section+")");
            class_id++; // increment class id
            // The uid is the atom cut to ten characters, and the last name is the atom with its
            // first letter uppercased. Example: 'smith' gives uid 'smith' and last name 'Smith';
            // 'abcdefghijkl' gives uid 'abcdefghij'.
            if (instructor!=null && instr.indexOf(instructor)<0) {
                out.println("insert into "+schema+".INSTRUCTOR (INSTR_UID,FIRST_NAME,MIDDLE_NAME,LAST_NAME,VERSION) values ('"+instructor.substring(0,Math.min(instructor.length(),10))+"','','','"+
                    instructor.substring(0,1).toUpperCase()+instructor.substring(1)+"',1);");
                instr.addElement(instructor);
            }
            // A meetings-by-half-hours combination not seen before gets the next id, the map size
            // plus one, for both PATTERN_ID and TYPE. It is marked GENERIC if the class that first
            // uses it has a generic id. Example: the first 2x2 class after the two seeded patterns
            // gets id 3 and MIN_PER_MTG halfHoursToMinutes(2), which is 50.
            if (!pattern.containsKey(nbrMtgs+"x"+halfHours)) {
                out.println("insert into "+schema+".TIME_PATTERN_DEF (PATTERN_ID,NBR_MTGS,HALF_HOURS_PER_MTG,MIN_PER_MTG,TYPE,GENERIC) values "+
                    "("+(pattern.size()+1)+","+nbrMtgs+","+halfHours+","+halfHoursToMinutes(halfHours)+","+(pattern.size()+1)+","+(generic!=null?1:0)+");");
                pattern.put(nbrMtgs+"x"+halfHours,String.valueOf(pattern.size()+1));
            }
            // The subject is decoded as in the ids: '_' becomes a space and 'A' becomes
            // '||CHR(38)||', which splices the character with code 38, an ampersand, into the SQL
            // string. The script text itself therefore holds no '&'. Example: 'aAe_' becomes
            // 'A'||CHR(38)||'E '.
            out.println("insert into "+schema+".CLASS (CLASS_ID,SUBJECT,COURSE_NBR,ITYPE,SECTION,TIME_PATTERN_ID,EXPECTED_CAPACITY,INSTR_UID,OWNER_ROLE,START_DATE,END_DATE,VERSION,NONSTANDARD_REQ) values ("+
                class_id+",'"+
                ToolBox.replace(ToolBox.replace(subject,"_"," "),"A","'||CHR(38)||'").toUpperCase()+"','"+
                ToolBox.replace(courseNbr,"_"," ").toUpperCase()+"','"+itype+"',"+section+","+
                pattern.get(nbrMtgs+"x"+halfHours)+","+expCapac+","+
                (instructor==null?"NULL":"'"+instructor.substring(0,Math.min(instructor.length(),10))+"'")+",NULL,NULL,NULL,1,NULL);");
            // A class on one of the seeded patterns gets the other seeded pattern written as
            // prohibited. Classes on any other pattern get no prohibition here.
            if (pattern.get(nbrMtgs+"x"+halfHours).equals("1")) // 3x2
                out.println("insert into "+schema+".PROHIBITED_TIME_PATTERN (PATTERN_ID, CLASS_ID, VERSION) values (2,"+class_id+",1);"); // 2x3
            if (pattern.get(nbrMtgs+"x"+halfHours).equals("2")) // 2x3
                out.println("insert into "+schema+".PROHIBITED_TIME_PATTERN (PATTERN_ID, CLASS_ID, VERSION) values (1,"+class_id+",1);"); // 3x2
            // A feature whose preference id is the string '4' writes no CLASS_FEATURE_REQ row;
            // every other preference does.
            if (!fProjector.equals("4"))
                out.println("insert into "+schema+".CLASS_FEATURE_REQ (CLASS_ID,FEATURE_ID,PREF_ID,VERSION) values ("+class_id+",'computerProjection',"+fProjector+",1);");
            if (!fComputer.equals("4"))
                out.println("insert into "+schema+".CLASS_FEATURE_REQ (CLASS_ID,FEATURE_ID,PREF_ID,VERSION) values ("+class_id+",'puccComputer',"+fComputer+",1);");
            if (!fRecord.equals("4"))
                out.println("insert into "+schema+".CLASS_FEATURE_REQ (CLASS_ID,FEATURE_ID,PREF_ID,VERSION) values ("+class_id+",'audioRecording',"+fRecord+",1);");
            if (!fDocucam.equals("4"))
                out.println("insert into "+schema+".CLASS_FEATURE_REQ (CLASS_ID,FEATURE_ID,PREF_ID,VERSION) values ("+class_id+",'docucam',"+fDocucam+",1);");
            // An empty room list reads back as one empty atom of size -1. The size of the first
            // element therefore tells '[]' apart from a list of id(building,room) terms. ROOM_ID
            // is built by concatenation, as in the room script.
            if (rooms!=null && rooms.elementAt(0).size()>0) {
                for (int i=0; i<rooms.size(); i++)
                    out.println("insert into "+schema+".CLASS_ROOM_REQ (CLASS_ID,ROOM_ID,PREF_ID,VERSION) values ("+class_id+","+
                        "'"+rooms.elementAt(i).elementAt(0).getText()+rooms.elementAt(i).elementAt(1).getText()+"',"+
                        pref.get(roomReqs.elementAt(i).getText().toUpperCase())+",1);");
            }
            // For buildings, an empty list shows up as a single child with empty text. Each
            // building's preference comes from bldgReqs at the same index.
            if (bldgs!=null && bldgs.getContent()!=null && bldgs.elementAt(0).getText().length()>0) {
                for (int i=0; i<bldgs.size(); i++)
                    out.println("insert into "+schema+".CLASS_BUILDING_REQ (CLASS_ID,BLDG_ID,PREF_ID,VERSION) values ("+class_id+","+
                        "'"+bldgs.elementAt(i).getText()+"',"+
                        pref.get(bldgReqs.elementAt(i).getText().toUpperCase())+",1);");
            }
            // size() is -1 or 1 both for an atom and for a one-entry list, so only a row with two
            // or more entries counts as a matrix row. A class with neither kind of row gets no
            // time requirements.
            if (prefs.size()<=1) System.err.println("No prefs for: "+id);
            if (reqs.size()<=1 && prefs.size()<=1) continue;
            // Generic ids get a GenericTimePattern, with the meeting count forced to 4 above; all
            // others get a StandardTimePattern. The model's getNrDays decides how many rows are
            // read.
            TimePatternModel tpm = (generic==null?new StandardTimePattern(nbrMtgs,halfHours):new GenericTimePattern(nbrMtgs,halfHours,false));
            for (int j=0; j<tpm.getNrDays(); j++) {
                if (j>0) {
                    // Each row after the first comes from the next csid term, which is consumed
                    // here and never seen by the outer loop. The terms of one class must therefore
                    // be consecutive in course.pl.
                    t = (Term)courseEnum.nextElement();
                    faculty = t.elementAt(3);
                    reqs = faculty.elementAt(0).elementAt(0);
                    prefs = faculty.elementAt(1).elementAt(0);
                }
                // File values are negated before the lookup, the same flip storeData applies when
                // invertTimeReq is set: a cell of -2 sets code '2'. Column i of the row sets time
                // i of day j. A requirement cell of 0 then sets code 'P', and because it is
                // written last it wins over any preference for that cell.
                if (prefs.size()>1)
                    for (int i=0; i<prefs.size(); i++)
                        tpm.setPreference(j,i,edu.gallavan.smas.timetable.data.Preferences.getPreference(String.valueOf(-prefs.elementAt(i).toInt())));
                if (reqs.size()>1)
                    for (int i=0; i<reqs.size(); i++)
                        if (reqs.elementAt(i).toInt()==0)
                            tpm.setPreference(j,i,edu.gallavan.smas.timetable.data.Preferences.getPreference("P"));
            }
            // storeTimeRequirements turns the model into TimeRequirement keys with their
            // Preference values. Each pair becomes one CLASS_TIME_REQ row with the next req_id, in
            // Hashtable order rather than matrix order.
            Hashtable timeReqs = new Hashtable();
            tpm.storeTimeRequirements(timeReqs);
            Enumeration tre = timeReqs.keys();
            while (tre.hasMoreElements()) {
                edu.gallavan.smas.timetable.data.Class.TimeRequirement r = (edu.gallavan.smas.timetable.data.Class.TimeRequirement)tre.nextElement();
                edu.gallavan.smas.timetable.data.Preferences.Preference p = (edu.gallavan.smas.timetable.data.Preferences.Preference)timeReqs.get(r);
                out.println("insert into "+schema+".CLASS_TIME_REQ (req_id, class_id, days, start_time, end_time, pref_id, version) values (" +
                        (++req_id)+","+
                        class_id+","+
                        "'"+r.getDaysStr()+"',"+
                        Database.prepParam(r.getStartTime())+","+
                        Database.prepParam(r.getEndTime())+","+
                        p.getId()+",1);");
            }
        }
        out.println("commit;");
        out.close();
        // constraints
        Vector add = readTermsFromStream(new FileInputStream(folder.getPath()+File.separator+"add.pl"),"cbs");
        System.out.println("  Readed "+add.size()+" group constraints.");
        out = new PrintWriter(new FileWriter(folder.getPath()+File.separator+"04_add.sql"));
        out.println("delete "+schema+".CLASS_DISTRIBUTION_GROUP;");
        out.println("delete "+schema+".CLASS_DISTRIBUTION_REQ;");
        out.println("delete "+schema+".CLASS_DISTRIBUTION_REQ_DEF;");
        // constrDef maps the uppercased constraint type to its CLASS_DISTRIBUTION_REQ_DEF id. For
        // nhb the hour count is part of the key.
        Hashtable constrDef = new Hashtable();
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (1,'BTB','back-to-back');");
        constrDef.put("BTB","1");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (2,'BTB_TIME','back-to-back time');");
        constrDef.put("BTB_TIME","2");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (3,'SAME_TIME','same time');");
        constrDef.put("SAME_TIME","3");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (4,'SAME_DAYS','same days');");
        constrDef.put("SAME_DAYS","4");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (5,'NHB(1)','1 hr between');");
        constrDef.put("NHB(1)","5");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (6,'NHB(2)','2 hrs between');");
        constrDef.put("NHB(2)","6");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (7,'NHB(3)','3 hrs between');");
        constrDef.put("NHB(3)","7");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (8,'NHB(4)','4 hrs between');");
        constrDef.put("NHB(4)","8");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (9,'NHB(5)','5 hrs between');");
        constrDef.put("NHB(5)","9");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (10,'NHB(6)','6 hrs between');");
        constrDef.put("NHB(6)","10");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (11,'NHB(7)','7 hrs between');");
        constrDef.put("NHB(7)","11");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (12,'NHB(8)','8 hrs between');");
        constrDef.put("NHB(8)","12");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (13,'DIFF_TIME','different time');");
        constrDef.put("DIFF_TIME","13");
        int const_id = 0;
        Enumeration addEnum = add.elements();
        while (addEnum.hasMoreElements()) {
            Term t = (Term)addEnum.nextElement();
            // const_id advances for every term, known or not, so GROUP_ID values leave gaps where
            // unknown types were.
            const_id++;
            // The key is the functor text of the first argument, uppercased. For nhb(3) the
            // argument is appended, giving 'NHB(3)' and id 7. Types missing from the table, such
            // as the generic_pattern groups storeData also writes, are only reported.
            String key = t.elementAt(0).getText().toUpperCase();
            if (key.equals("NHB"))
                key = key+"("+t.elementAt(0).elementAt(0).getText()+")";
            if (constrDef.containsKey(key)) {
                // Each group is written with OWNER_ROLE -1 and PREF_ID 1 whatever preference
                // argument the term carries.
                out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ (GROUP_ID,REQ_ID,OWNER_ROLE,PREF_ID,VERSION) values ("+
                    const_id+","+constrDef.get(key)+",-1,1,1);");
                // Class ids in the list are decoded like the course ids above, so group rows name
                // classes by subject, course, type and section rather than by CLASS_ID.
                Term classes = t.elementAt(1);
                for (int i=0; i<classes.size(); i++) {
                    String subject = 
                        ToolBox.replace(ToolBox.replace(classes.elementAt(i).elementAt(0).getText().substring(0,4),"_"," "),"A","'||CHR(38)||'").toUpperCase();
                    String courseNbr = ToolBox.replace(classes.elementAt(i).elementAt(0).getText().substring(4),"_"," ").toUpperCase();
                    String itype = classes.elementAt(i).elementAt(1).getText();
                    int section = classes.elementAt(i).elementAt(2).toInt();
                    out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_GROUP (GROUP_ID,SUBJECT,COURSE_NBR,ITYPE,SECTION,VERSION) values ("+
                        const_id+",'"+subject+"','"+courseNbr+"','"+itype+"',"+section+",1);");
                }
            } else
                System.out.println("unkonwn key: '"+key+"'");
        }
        out.println("commit;");
        out.close();
    }

    /**
     * Decodes a subject the way the importers do: '_' becomes a space and 'A' becomes '&', then
     * the result is uppercased. Null or empty input gives ''. Because the replacement runs before
     * uppercasing, only an uppercase 'A' is treated as '&'; such an 'A' cannot come from the
     * lowercased subject in an id. Example: 'aAe_' gives 'A&E '.
     */
    private static String toSubject(String subject) {
        String formattedSubject = "";
        if (subject != null && subject.length() > 0) {
            formattedSubject = ToolBox.replace(subject,"_"," ");
            formattedSubject = ToolBox.replace(formattedSubject,"A","&");
            formattedSubject = formattedSubject.toUpperCase();
        }
        return formattedSubject;
    }

    /**
     * Looks up one CLASS_ID by query. subject holds the subject followed by a four-character
     * course number, which is split off the end and trimmed: 'ABCD1010' queries subject 'ABCD' and
     * course '1010'. The result is the id as a string, or '' when the query yields zero or less.
     * Any exception, including one from text shorter than four characters, is logged with the SQL
     * and also gives ''.
     */
    private static String getClassId(String schema, String subject, String itype, String section, String version) {
        String classId = "";
        String sql = "";
        try {
            sql = "SELECT class_id FROM "+schema+".CLASS "+
                "WHERE UPPER(subject)='"+subject.substring(0,subject.length()-4).trim()+"' "+
                "  AND UPPER(course_nbr)='"+subject.substring(subject.length()-4).trim()+"' "+
                "  AND itype='"+itype+"' "+
                "  AND section="+section+
                "  AND version="+version;
            long result = Database.executeLong(sql);
            // Appending the long to the empty string turns the id into its decimal text.
            if (result > 0) classId += result;
        } catch (Exception e) {
            Debug.log("Error retrieving class id: "+e.getMessage()+"\nSQL: "+sql);
        }
        return classId;
    }

    /**
     * Builds a class's solver ids exactly as storeData builds its csid ids. A generic pattern
     * gives one id per meeting, numbered from 1, each carrying
     * generic_pattern(meetings,i,spec(...)). Any other pattern gives one id, with the atom
     * [standard,evn] or [standard,sat] appended for evening and Saturday models. add.pl and
     * jenr.pl use this when generic ids are requested, so their terms name the same ids as
     * course.pl.
     */
    private static Vector class2ids(edu.gallavan.smas.timetable.data.Class c) throws TTException,SQLException {
        Vector ids = new Vector();
        if (c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof GenericTimePattern)) {
            for (int i=1; i<=c.getTimePattern().getNumberOfMeetings(); i++) {
                // spec gets a third argument, 'ext', for every meeting count except 4. Example: a
                // 2x3 generic class gives generic_pattern(2,1,spec(2,3,ext)) and
                // generic_pattern(2,2,spec(2,3,ext)).
                Term spec = (c.getTimePattern().getNumberOfMeetings()==4 ?
                    new Term("spec",new Term[]{
                        new Term(String.valueOf(c.getTimePattern().getNumberOfMeetings())),
                        new Term(String.valueOf(c.getTimePattern().getHalfHoursPerMeeting())),
                    }) :
                    new Term("spec",new Term[]{
                        new Term(String.valueOf(c.getTimePattern().getNumberOfMeetings())),
                        new Term(String.valueOf(c.getTimePattern().getHalfHoursPerMeeting())),
                        new Term("ext"),
                    })
                );
                Term generic_pattern = new Term("generic_pattern",new Term[]{
                    new Term(String.valueOf(c.getTimePattern().getNumberOfMeetings())),
                    new Term(String.valueOf(i)),
                    spec,
                });
                // The id text is the lowercased subject plus the expanded course number, after
                // which '&' becomes 'A' and ' ' becomes '_'. These are the two replacements the
                // loaders and importers undo. The pattern goes into a one-element list, so the id
                // prints as id(text,type,section,[generic_pattern(...)]).
                Term id = new Term("id",new Term[]{
                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                    new Term(c.getIType()),
                    new Term(String.valueOf(c.getSection())),
                    new Term(new Term[]{generic_pattern}),
                });
                ids.addElement(id);
            }
        } else {
            Term id = null;
            // '[standard,evn]' is one atom whose text contains brackets. It is printed verbatim
            // and only becomes a two-element list when read back.
            if (c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof EveningTimePattern))
                id = new Term("id",new Term[]{
                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                    new Term(c.getIType()),
                    new Term(String.valueOf(c.getSection())),
                    new Term("[standard,evn]"),
                });
            else if (c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof SaturdayTimePattern))
                id = new Term("id",new Term[]{
                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                    new Term(c.getIType()),
                    new Term(String.valueOf(c.getSection())),
                    new Term("[standard,sat]"),
                });
            else
                id = new Term("id",new Term[]{
                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                    new Term(c.getIType()),
                    new Term(String.valueOf(c.getSection())),
                });
            ids.addElement(id);
        }
        return ids;
    }

    public static Vector storeData(File outputFile,long version,boolean expCourse,boolean expAdd,boolean expRoom,
                                   boolean expInstructor,boolean expStudent,boolean expJenr,boolean invertTimeReq,
                                   boolean addWithGenIds,boolean jenrWithGenIds,boolean expSolution) throws IOException,SQLException,TTException {
        // Same export with no extra info lines in the course.pl header.
        return storeData(outputFile,version,expCourse,expAdd,expRoom,expInstructor,expStudent,expJenr,invertTimeReq,addWithGenIds,jenrWithGenIds,expSolution,null);
    }

    /**
     * Writes one zip to outputFile with an entry for each enabled part, plus export.log in every
     * case; the returned vector holds the same log lines. Data is loaded once up front, so all
     * parts share one snapshot of the version. expSolution adds advice taken from the stored
     * timetable. invertTimeReq flips the sign of preference cells. addWithGenIds and
     * jenrWithGenIds switch add.pl and jenr.pl to per-meeting generic ids. info lines go into the
     * course.pl header.
     */
    public static Vector storeData(File outputFile,long version,boolean expCourse,boolean expAdd,boolean expRoom,
                                   boolean expInstructor,boolean expStudent,boolean expJenr,boolean invertTimeReq,
                                   boolean addWithGenIds,boolean jenrWithGenIds,boolean expSolution,String[] info)
            throws IOException,SQLException,TTException {
        Vector log = new Vector();
        Debug.log("Exporting input data to prolog ...");
        log.addElement("Exporting input data to prolog ...");
        String header1 = "% Large Lecture Room Timetabling";
        // The data line shows semester, year and version, plus ' r/o' when the version is not
        // editable. header4 gets each entry's file name appended.
        String header2 = "% Data:    "+TimetableConfig.get(TimetableConfig.CFG_SEMESTER)+
            " "+TimetableConfig.get(TimetableConfig.CFG_YEAR)+" v"+version+(TimetableVersion.load(version).isEditable()?"":" r/o");
        String header3 = "% Created: "+
            new SimpleDateFormat(Constants.STARTUP_DATE_FORMAT,Locale.US).format(new Date());
        String header4 = "% File:    ";
        String header5 = "%";
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(outputFile));
        Hashtable allClasses = edu.gallavan.smas.timetable.data.Class.loadAllComplete(version,null,null,false,true,true,true,true,true);
        Hashtable allBuilings = Building.loadAllHash(version);
        Vector allRooms = Room.loadAll(version);
        // importSolution and importSolution2 sort rooms with the same comparator. A room's 1-based
        // position in this order is both its ordinal in room.pl and its number in solution advice,
        // so the order has to match between export and import.
        Collections.sort(allRooms,new Room.RoomOrdComparator(allBuilings));
        Hashtable allRoomsHash = new Hashtable();
        // Maps room id to that position as a string. It is filled only with expSolution, which is
        // also the only case in which allTimetable can hold entries and rooms get looked up.
        if (expSolution)
            for (int i=0; i<allRooms.size(); i++)
                allRoomsHash.put(((Room)allRooms.elementAt(i)).getId(),String.valueOf(i+1));
        Hashtable allInstructors = Instructor.loadAllHash(version);
        // Maps class id to the vector of that class's Timetable meetings. Without expSolution it
        // is empty, so every class takes the '_' advice branch.
        Hashtable allTimetable = (expSolution?Timetable.loadAllHash(version):new Hashtable());
        if (expCourse) {
            Debug.log("  Exporting course.pl ...");
            log.addElement("  Exporting course.pl ...");
            // A missing solution is only a warning; with expSolution the classes then get compute
            // advice instead.
            if (expSolution&&allTimetable.isEmpty()) {
                log.addElement("    Cannot export solution -- no solution assigned to version "+version+".");
                Debug.warning("    Cannot export solution -- no solution assigned to version "+version+".");
            }
            // course.pl receives each class in the pattern its stored solution uses, or in its own
            // pattern when it has no solution; every other pattern variant goes to altcourse.pl.
            Vector allClassesTerms = new Vector();
            Vector altClassesTerms = new Vector();
            // Classes are visited in ClassComparator order, so course.pl lists them sorted rather
            // than in Hashtable order.
            Enumeration e = ToolBox.sortEnumeration(allClasses.keys(),new edu.gallavan.smas.timetable.data.Class.ClassComparator(allClasses));
            while (e.hasMoreElements()) {
                Long classId = (Long)e.nextElement();
                edu.gallavan.smas.timetable.data.Class c = (edu.gallavan.smas.timetable.data.Class)allClasses.get(classId);
                // A class without a time pattern is left out of both course files but is still
                // logged.
                if (c.getTimePattern()==null) {
                    Debug.warning("    Class "+c+" skipped -- time pattern not assigned.");
                    log.addElement("    Class "+c+" skipped -- time pattern not assigned.");
                    continue;
                }
                Term id = null;
                // Four feature slots in a fixed order. Each holds the lowercased Prolog code of
                // the required preference, or '0' when the class does not ask for that feature;
                // loadData reads them back in this order.
                Term roomProp = new Term(new Term[]{
                    new Term(c.getRequiredRoomFeatures().containsKey(RoomFeatures.getRoomFeature("computerProjection")) ?
                        ((edu.gallavan.smas.timetable.data.Preferences.Preference)c.getRequiredRoomFeatures().get(RoomFeatures.getRoomFeature("computerProjection"))).getProlog().toLowerCase() :
                        "0"),
                    new Term(c.getRequiredRoomFeatures().containsKey(RoomFeatures.getRoomFeature("puccComputer")) ?
                        ((edu.gallavan.smas.timetable.data.Preferences.Preference)c.getRequiredRoomFeatures().get(RoomFeatures.getRoomFeature("puccComputer"))).getProlog().toLowerCase() :
                        "0"),
                    new Term(c.getRequiredRoomFeatures().containsKey(RoomFeatures.getRoomFeature("audioRecording")) ?
                        ((edu.gallavan.smas.timetable.data.Preferences.Preference)c.getRequiredRoomFeatures().get(RoomFeatures.getRoomFeature("audioRecording"))).getProlog().toLowerCase() :
                        "0"),
                    new Term(c.getRequiredRoomFeatures().containsKey(RoomFeatures.getRoomFeature("docucam")) ?
                        ((edu.gallavan.smas.timetable.data.Preferences.Preference)c.getRequiredRoomFeatures().get(RoomFeatures.getRoomFeature("docucam"))).getProlog().toLowerCase() :
                        "0"),
                });
                Vector rooms = new Vector();
                Vector roomPrefs = new Vector();
                Enumeration re = c.getRequiredRooms().keys();
                while (re.hasMoreElements()) {
                    Room r = (Room)re.nextElement();
                    edu.gallavan.smas.timetable.data.Preferences.Preference p = (edu.gallavan.smas.timetable.data.Preferences.Preference)c.getRequiredRooms().get(r);
                    // Rooms whose preference code is '0' are left out. The others become
                    // id(building abbreviation,room number), with the code at the same index in
                    // roomPrefs.
                    if (p.getProlog().equals("0")) continue;
                    rooms.addElement(new Term("id",new Term[]{
                        new Term(((Building)allBuilings.get(r.getBldgId())).getABBV().trim().toLowerCase()),
                        new Term(r.getRoomNo().trim().toLowerCase())
                    }));
                    roomPrefs.addElement(new Term(p.getProlog().toLowerCase()));
                }
                Vector bldgs = new Vector();
                Vector bldgPrefs = new Vector();
                Enumeration be = c.getRequiredBuildings().keys();
                while (be.hasMoreElements()) {
                    Building b = (Building)be.nextElement();
                    edu.gallavan.smas.timetable.data.Preferences.Preference p = (edu.gallavan.smas.timetable.data.Preferences.Preference)c.getRequiredBuildings().get(b);
                    // Buildings with code '0' are left out in the same way, and the rest keep
                    // their codes index-aligned in bldgPrefs.
                    if (p.getProlog().equals("0")) continue;
                    bldgs.addElement(new Term(b.getABBV().trim().toLowerCase()));
                    bldgPrefs.addElement(new Term(p.getProlog().toLowerCase()));
                }
                // csroom(capacity,[features],[rooms],[room prefs],[buildings],[building prefs]). A
                // single instance is shared by every csid built for this class, alternative
                // patterns included.
                Term csroom = new Term("csroom",new Term[]{
                    new Term(String.valueOf(c.getExpectedCapacity())),roomProp,
                    new Term(rooms),
                    new Term(roomPrefs),
                    new Term(bldgs),
                    new Term(bldgPrefs),
                });
                // The model is built from the class's pattern and filled with its stored time
                // requirements, giving a grid of day by time preferences.
                TimePatternModel tpm = c.getTimePatternModel(false);
                tpm.loadTimeRequirements(c.getTimeRequirements());
                if (tpm instanceof GenericTimePattern) {
                    // getPrologDays gives, for each meeting, the day indexes of the model that
                    // meeting covers. Null means there is no such layout, and the whole class is
                    // skipped, alternatives included.
                    int[][] days = ((GenericTimePattern)tpm).getPrologDays();
                    if (days==null) {
                        Debug.log("    Class "+c+" skipped -- unknown or not implemented generic pattern "+c.getTimePattern().getNumberOfMeetings()+" x "+c.getTimePattern().getHalfHoursPerMeeting());
                        log.addElement("    Class "+c+" skipped -- unknown or not implemented generic pattern "+c.getTimePattern().getNumberOfMeetings()+" x "+c.getTimePattern().getHalfHoursPerMeeting());
                        continue;
                    }
                    Vector ids = new Vector();
                    // Each meeting becomes its own csid whose base states 1 meeting. The meeting
                    // ids are listed together again in the generic_pattern group that add.pl
                    // writes.
                    for (int i=1; i<=c.getTimePattern().getNumberOfMeetings(); i++) {
                        Term spec = (c.getTimePattern().getNumberOfMeetings()==4 ?
                            new Term("spec",new Term[]{
                                new Term(String.valueOf(c.getTimePattern().getNumberOfMeetings())),
                                new Term(String.valueOf(c.getTimePattern().getHalfHoursPerMeeting())),
                            }) :
                            new Term("spec",new Term[]{
                                new Term(String.valueOf(c.getTimePattern().getNumberOfMeetings())),
                                new Term(String.valueOf(c.getTimePattern().getHalfHoursPerMeeting())),
                                new Term("ext"),
                            })
                        );
                        Term generic_pattern = new Term("generic_pattern",new Term[]{
                            new Term(String.valueOf(c.getTimePattern().getNumberOfMeetings())),
                            new Term(String.valueOf(i)),
                            spec,
                        });
                        id = new Term("id",new Term[]{
                            new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                            new Term(c.getIType()),
                            new Term(String.valueOf(c.getSection())),
                            new Term(new Term[]{generic_pattern}),
                        });
                        ids.addElement(id);
                        Term[][] reqs = new Term[days[i-1].length][tpm.getNrTimes()];
                        Term[][] prefs = new Term[days[i-1].length][tpm.getNrTimes()];
                        boolean noReqs = true;
                        boolean hasRequired = false;
                        // If any cell in this meeting's rows is 'R', only those cells are allowed:
                        // reqs is 1 there and 0 elsewhere, and every pref is 0. Otherwise 'P'
                        // cells get reqs 0, and every other cell gets reqs 1 with its numeric code
                        // as pref, negated under invertTimeReq. Example: cells 0, P, -1 give reqs
                        // [1,0,1] and prefs [0,0,-1], or [0,0,1] inverted.
                        for (int d=0; (!hasRequired&&d<days[i-1].length); d++)
                            for (int t=0; (!hasRequired&&t<tpm.getNrTimes()); t++) {
                                edu.gallavan.smas.timetable.data.Preferences.Preference p = tpm.getPreference(days[i-1][d],t);
                                if (p.getProlog().equals("R")) hasRequired = true;
                            }
                        for (int d=0; d<days[i-1].length; d++)
                            for (int t=0; t<tpm.getNrTimes(); t++) {
                                edu.gallavan.smas.timetable.data.Preferences.Preference p = tpm.getPreference(days[i-1][d],t);
                                if (hasRequired) {
                                    reqs[d][t] = (p.getProlog().equals("R") ? new Term("1") : new Term("0"));
                                    prefs[d][t] = new Term("0");
                                    noReqs = false;
                                } else if (p.getProlog().equals("P")) {
                                    reqs[d][t] = new Term("0");
                                    prefs[d][t] = new Term("0");
                                    noReqs = false;
                                } else {
                                    reqs[d][t] = new Term("1");
                                    // Codes other than 'R' and 'P' must parse as integers, or
                                    // NumberFormatException ends the export.
                                    prefs[d][t] = (p.getProlog().equals("R")?new Term("0"):new Term(String.valueOf((invertTimeReq?-1:+1)*Integer.parseInt(p.getProlog()))));
                                }
                            }
                        Term[] reqsT = new Term[days[i-1].length];
                        Term[] prefsT = new Term[days[i-1].length];
                        for (int d=0; d<days[i-1].length; d++) {
                            // noReqs stays true only when no cell is 'R' or 'P'. Each requirement
                            // row is then written as [] instead of a row of ones, while the
                            // preference rows are always written in full.
                            reqsT[d] = (noReqs?new Term(new Term[0]):new Term(reqs[d]));
                            prefsT[d] = new Term(prefs[d]);
                        }
                        Term faculty = new Term("faculty",new Term[]{new Term(reqsT),new Term(prefsT)});
                        // base(meetings,half hours,csroom,instr(id or _),dept(code)); for a
                        // generic meeting the meeting count is always 1.
                        Term base = new Term("base",new Term[]{
                            new Term("1"),
                            new Term(String.valueOf(c.getTimePattern().getHalfHoursPerMeeting())),
                            csroom,
                            new Term("instr",new Term[]{new Term(c.getInstructorId()==null?"_":c.getInstructorId())}),
                            deptTerm(c),
                        });
                        Term advice = null;
                        boolean isAlternative = false;
                        // A stored solution is used when the pattern's model reports that it
                        // contains the class's timetable vector. Meeting i then takes the slot and
                        // room position of element i-1, each wrapped as [[value]]. A solution that
                        // fails the test marks this variant as alternative, with advice '_'.
                        if (allTimetable.containsKey(new Long(c.getId()))) {
                            Vector tts = (Vector)allTimetable.get(new Long(c.getId()));
                            System.err.println("id="+id+", id="+c.getId()+", tt="+tts);
                            if (c.getTimePattern().getModel().contains(tts)) {
                                Timetable tt = (Timetable)tts.elementAt(i-1);
                                advice = new Term("advice",new Term[]{
                                    new Term("ok"),
                                    new Term(new Term[]{new Term(new Term[]{
                                        new Term(String.valueOf(tt.getSlot()))
                                    })}),
                                    new Term("ok"),
                                    new Term(new Term[]{new Term(new Term[]{
                                        new Term((String)allRoomsHash.get(tt.getRoomId()))
                                    })}),
                                });
                            } else {
                                isAlternative = true;
                                advice = new Term("_");
                            }
                        }
                        else advice = (expSolution ?
                            new Term("advice",new Term[]{
                                new Term("compute"),new Term(new Term[]{new Term(new Term[0])}),
                                new Term("compute"),new Term(new Term[]{new Term(new Term[0])}),
                            }) :
                            new Term("_"));
                        // csid(id,base,advice,faculty,_,_). loadData reads id, base and faculty at
                        // positions 0, 1 and 3.
                        Term csid = new Term("csid",new Term[]{id,base,advice,faculty,new Term("_"),new Term("_")});
                        (isAlternative?altClassesTerms:allClassesTerms).addElement(csid);
                    }
                }
                else {
                    // Evening and Saturday models are marked by the [standard,evn] and
                    // [standard,sat] atoms, and other standard models get the three-argument id.
                    // Each of these is one term for the whole class.
                    if (tpm instanceof EveningTimePattern)
                        id = new Term("id",new Term[]{
                            new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                        new Term(c.getIType()),
                        new Term(String.valueOf(c.getSection())),
                        new Term("[standard,evn]"),
                    });
                    else if (tpm instanceof SaturdayTimePattern)
                        id = new Term("id",new Term[]{
                            new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                        new Term(c.getIType()),
                        new Term(String.valueOf(c.getSection())),
                        new Term("[standard,sat]"),
                    });
                    else
                        id = new Term("id",new Term[]{
                            new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                            new Term(c.getIType()),
                            new Term(String.valueOf(c.getSection())),
                        });
                    Term[][] reqs = new Term[tpm.getNrDays()][tpm.getNrTimes()];
                    Term[][] prefs = new Term[tpm.getNrDays()][tpm.getNrTimes()];
                    boolean noReqs = true;
                    boolean hasRequired = false;
                    // Same requirement and preference encoding as for generic meetings, here run
                    // over every day of the model.
                    for (int d=0; (!hasRequired&&d<tpm.getNrDays()); d++)
                        for (int t=0; (!hasRequired&&t<tpm.getNrTimes()); t++) {
                            edu.gallavan.smas.timetable.data.Preferences.Preference p = tpm.getPreference(d,t);
                            if (p.getProlog().equals("R")) hasRequired = true;
                        }
                    for (int d=0; d<tpm.getNrDays(); d++)
                        for (int t=0; t<tpm.getNrTimes(); t++) {
                            edu.gallavan.smas.timetable.data.Preferences.Preference p = tpm.getPreference(d,t);
                            if (hasRequired) {
                                reqs[d][t] = (p.getProlog().equals("R") ? new Term("1") : new Term("0"));
                                prefs[d][t] = new Term("0");
                                noReqs = false;
                            } else if (p.getProlog().equals("P")) {
                                reqs[d][t] = new Term("0");
                                prefs[d][t] = new Term("0");
                                noReqs = false;
                            } else {
                                reqs[d][t] = new Term("1");
                                prefs[d][t] = (p.getProlog().equals("R")?new Term("2"):new Term(String.valueOf((invertTimeReq?-1:+1)*Integer.parseInt(p.getProlog()))));
                            }
                        }
                    Term[] reqsT = new Term[tpm.getNrDays()];
                    Term[] prefsT = new Term[tpm.getNrDays()];
                    for (int d=0; d<tpm.getNrDays(); d++) {
                        // As for generic meetings, [] replaces a requirement row only when no cell
                        // is 'R' or 'P'.
                        reqsT[d] = (noReqs?new Term(new Term[0]):new Term(reqs[d]));
                        prefsT[d] = new Term(prefs[d]);
                    }
                    Term faculty = new Term("faculty",new Term[]{new Term(reqsT),new Term(prefsT)});
                    // Standard classes state their real meeting count, unlike the per-meeting
                    // generic terms.
                    Term base = new Term("base",new Term[]{
                        new Term(String.valueOf(c.getTimePattern().getNumberOfMeetings())),
                        new Term(String.valueOf(c.getTimePattern().getHalfHoursPerMeeting())),
                        csroom,
                        new Term("instr",new Term[]{new Term(c.getInstructorId()==null?"_":c.getInstructorId())}),
                        deptTerm(c),
                    });
                    Term advice = null;
                    boolean isAlternative = false;
                    if (allTimetable.containsKey(new Long(c.getId()))) {
                        Vector tts = (Vector)allTimetable.get(new Long(c.getId()));
                        // All meetings of the stored solution go into one advice term, in
                        // timetable vector order. Example: slots 10 and 40 in rooms at positions 3
                        // and 7 give advice(ok,[[10],[40]],ok,[[3],[7]]).
                        if (c.getTimePattern().getModel().contains(tts)) {
                            Vector adviceTime = new Vector();
                            Vector adviceRoom = new Vector();
                            Enumeration ea = tts.elements();
                            while (ea.hasMoreElements()) {
                                Timetable tt = (Timetable)ea.nextElement();
                                adviceTime.addElement(new Term(new Term[]{
                                    new Term(String.valueOf(tt.getSlot()))
                                })
                        );
                                adviceRoom.addElement(new Term(new Term[]{
                                    new Term((String)allRoomsHash.get(tt.getRoomId()))
                                })
                            );
                            }
                            advice = new Term("advice",new Term[]{
                                new Term("ok"),
                                new Term(adviceTime),
                                new Term("ok"),
                                new Term(adviceRoom),
                            });
                        } else {
                            advice = new Term("_");
                            isAlternative = true;
                        }
                    }
                    else advice = (expSolution ?
                        new Term("advice",new Term[]{
                            new Term("compute"),new Term(new Term[]{new Term(new Term[0])}),
                            new Term("compute"),new Term(new Term[]{new Term(new Term[0])}),
                        }):
                        new Term("_"));
                    Term csid = new Term("csid",new Term[]{id,base,advice,faculty,new Term("_"),new Term("_")});
                    (isAlternative?altClassesTerms:allClassesTerms).addElement(csid);
                }
                // Alternative patterns of the class's pattern, minus those the class prohibits,
                // are exported as extra variants. They share csroom, and their models are loaded
                // with the same stored time requirements.
                if (c.getTimePattern()!=null&&TimePatterns.getAlternativeTimePatterns(c.getTimePattern())!=null) {
                    Enumeration et = TimePatterns.getAlternativeTimePatterns(c.getTimePattern());
                    while (et.hasMoreElements()) {
                        TimePatterns.TimePattern altPattern = (TimePatterns.TimePattern)et.nextElement();
                        if (c.getProhibitedTimePaterns().contains(altPattern)) continue;
                        // tpm is reassigned for each alternative. The class's own model is no
                        // longer needed once its terms are built.
                        tpm = TimePatterns.getTimePatternModel(altPattern);
                        tpm.loadTimeRequirements(c.getTimeRequirements());
                        if (tpm instanceof GenericTimePattern) {
                            int[][] days = ((GenericTimePattern)tpm).getPrologDays();
                            if (days==null) {
                                Debug.log("    Alternative class "+c+" skipped -- unknown or not implemented generic pattern "+altPattern.getNumberOfMeetings()+" x "+altPattern.getHalfHoursPerMeeting());
                                log.addElement("    Alternative class "+c+" skipped -- unknown or not implemented generic pattern "+altPattern.getNumberOfMeetings()+" x "+altPattern.getHalfHoursPerMeeting());
                                // Only this alternative is skipped, unlike the class-level skip
                                // taken for the class's own pattern.
                                continue;
                            }
                            Vector ids = new Vector();
                            for (int i=1; i<=altPattern.getNumberOfMeetings(); i++) {
                                Term spec = (altPattern.getNumberOfMeetings()==4 ?
                                    new Term("spec",new Term[]{
                                        new Term(String.valueOf(altPattern.getNumberOfMeetings())),
                                        new Term(String.valueOf(altPattern.getHalfHoursPerMeeting())),
                                    }) :
                                    new Term("spec",new Term[]{
                                        new Term(String.valueOf(altPattern.getNumberOfMeetings())),
                                        new Term(String.valueOf(altPattern.getHalfHoursPerMeeting())),
                                        new Term("ext"),
                                    })
                                );
                                Term generic_pattern = new Term("generic_pattern",new Term[]{
                                    new Term(String.valueOf(altPattern.getNumberOfMeetings())),
                                    new Term(String.valueOf(i)),
                                    spec,
                                });
                                id = new Term("id",new Term[]{
                                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                    new Term(c.getIType()),
                                    new Term(String.valueOf(c.getSection())),
                                    new Term(new Term[]{generic_pattern}),
                                });
                                ids.addElement(id);
                                Term[][] reqs = new Term[days[i-1].length][tpm.getNrTimes()];
                                Term[][] prefs = new Term[days[i-1].length][tpm.getNrTimes()];
                                boolean noReqs = true;
                                boolean hasRequired = false;
                                for (int d=0; (!hasRequired&&d<days[i-1].length); d++)
                                    for (int t=0; (!hasRequired&&t<tpm.getNrTimes()); t++) {
                                        edu.gallavan.smas.timetable.data.Preferences.Preference p = tpm.getPreference(days[i-1][d],t);
                                        if (p.getProlog().equals("R")) hasRequired = true;
                                    }
                                for (int d=0; d<days[i-1].length; d++)
                                    for (int t=0; t<tpm.getNrTimes(); t++) {
                                        edu.gallavan.smas.timetable.data.Preferences.Preference p = tpm.getPreference(days[i-1][d],t);
                                        if (hasRequired) {
                                            reqs[d][t] = (p.getProlog().equals("R") ? new Term("1") : new Term("0"));
                                            prefs[d][t] = new Term("0");
                                            noReqs = false;
                                        } else if (p.getProlog().equals("P")) {
                                            reqs[d][t] = new Term("0");
                                            prefs[d][t] = new Term("0");
                                            noReqs = false;
                                        } else {
                                            reqs[d][t] = new Term("1");
                                            prefs[d][t] = (p.getProlog().equals("R")?new Term("2"):new Term(String.valueOf((invertTimeReq?-1:+1)*Integer.parseInt(p.getProlog()))));
                                        }
                                    }
                                Term[] reqsT = new Term[days[i-1].length];
                                Term[] prefsT = new Term[days[i-1].length];
                                for (int d=0; d<days[i-1].length; d++) {
                                    reqsT[d] = (noReqs?new Term(new Term[0]):new Term(reqs[d]));
                                    prefsT[d] = new Term(prefs[d]);
                                }
                                Term faculty = new Term("faculty",new Term[]{new Term(reqsT),new Term(prefsT)});
                                Term base = new Term("base",new Term[]{
                                    new Term("1"),
                                    new Term(String.valueOf(altPattern.getHalfHoursPerMeeting())),
                                    csroom,
                                    new Term("instr",new Term[]{new Term(c.getInstructorId()==null?"_":c.getInstructorId())}),
                                    deptTerm(c),
                                });
                                Term advice = null;
                                // Alternative variants go to altcourse.pl unless the stored
                                // solution fits this alternative pattern; in that case the variant
                                // goes to course.pl.
                                boolean isAlternative = true;
                                if (allTimetable.containsKey(new Long(c.getId()))) {
                                    Vector tts = (Vector)allTimetable.get(new Long(c.getId()));
                                    System.err.println("id="+id+", id="+c.getId()+", tt="+tts);
                                    if (altPattern.getModel().contains(tts)) {
                                        Timetable tt = (Timetable)tts.elementAt(i-1);
                                        advice = new Term("advice",new Term[]{
                                            new Term("ok"),
                                            new Term(new Term[]{new Term(new Term[]{
                                                new Term(String.valueOf(tt.getSlot()))
                                            })}),
                                            new Term("ok"),
                                            new Term(new Term[]{new Term(new Term[]{
                                                new Term((String)allRoomsHash.get(tt.getRoomId()))
                                            })}),
                                        });
                                        isAlternative = false;
                                    } else
                                        advice = new Term("_");
                                }
                                else advice = (expSolution ?
                                    new Term("advice",new Term[]{
                                        new Term("compute"),new Term(new Term[]{new Term(new Term[0])}),
                                        new Term("compute"),new Term(new Term[]{new Term(new Term[0])}),
                                    }):
                                    new Term("_"));
                                Term csid = new Term("csid",new Term[]{id,base,advice,faculty,new Term("_"),new Term("_")});
                                (isAlternative?altClassesTerms:allClassesTerms).addElement(csid);
                            }
                        } else {
                            // The same evening, Saturday and plain id choice as for the class's
                            // own pattern, made here from the alternative's model.
                            if (tpm instanceof EveningTimePattern)
                                id = new Term("id",new Term[]{
                                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                new Term(c.getIType()),
                                new Term(String.valueOf(c.getSection())),
                                new Term("[standard,evn]"),
                            });
                            else if (tpm instanceof SaturdayTimePattern)
                                id = new Term("id",new Term[]{
                                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                new Term(c.getIType()),
                                new Term(String.valueOf(c.getSection())),
                                new Term("[standard,sat]"),
                            });
                            else
                                id = new Term("id",new Term[]{
                                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                    new Term(c.getIType()),
                                    new Term(String.valueOf(c.getSection())),
                                });
                            Term[][] reqs = new Term[tpm.getNrDays()][tpm.getNrTimes()];
                            Term[][] prefs = new Term[tpm.getNrDays()][tpm.getNrTimes()];
                            boolean noReqs = true;
                            boolean hasRequired = false;
                            for (int d=0; (!hasRequired&&d<tpm.getNrDays()); d++)
                                for (int t=0; (!hasRequired&&t<tpm.getNrTimes()); t++) {
                                    edu.gallavan.smas.timetable.data.Preferences.Preference p = tpm.getPreference(d,t);
                                    if (p.getProlog().equals("R")) hasRequired = true;
                                }
                            for (int d=0; d<tpm.getNrDays(); d++)
                                for (int t=0; t<tpm.getNrTimes(); t++) {
                                    edu.gallavan.smas.timetable.data.Preferences.Preference p = tpm.getPreference(d,t);
                                    if (hasRequired) {
                                        reqs[d][t] = (p.getProlog().equals("R") ? new Term("1") : new Term("0"));
                                        prefs[d][t] = new Term("0");
                                        noReqs = false;
                                    } else if (p.getProlog().equals("P")) {
                                        reqs[d][t] = new Term("0");
                                        prefs[d][t] = new Term("0");
                                        noReqs = false;
                                    } else {
                                        reqs[d][t] = new Term("1");
                                        prefs[d][t] = (p.getProlog().equals("R")?new Term("2"):new Term(String.valueOf((invertTimeReq?-1:+1)*Integer.parseInt(p.getProlog()))));
                                    }
                                }
                            Term[] reqsT = new Term[tpm.getNrDays()];
                            Term[] prefsT = new Term[tpm.getNrDays()];
                            for (int d=0; d<tpm.getNrDays(); d++) {
                                reqsT[d] = (noReqs?new Term(new Term[0]):new Term(reqs[d]));
                                prefsT[d] = new Term(prefs[d]);
                            }
                            Term faculty = new Term("faculty",new Term[]{new Term(reqsT),new Term(prefsT)});
                            Term base = new Term("base",new Term[]{
                                new Term(String.valueOf(altPattern.getNumberOfMeetings())),
                                new Term(String.valueOf(altPattern.getHalfHoursPerMeeting())),
                                csroom,
                                new Term("instr",new Term[]{new Term(c.getInstructorId()==null?"_":c.getInstructorId())}),
                                deptTerm(c),
                            });
                            Term advice = null;
                            // The default is alternative, as for the generic alternatives above; a
                            // solution that matches this pattern moves the class to course.pl.
                            boolean isAlternative = true;
                            if (allTimetable.containsKey(new Long(c.getId()))) {
                                Vector tts = (Vector)allTimetable.get(new Long(c.getId()));
                                if (altPattern.getModel().contains(tts)) {
                                    Vector adviceTime = new Vector();
                                    Vector adviceRoom = new Vector();
                                    Enumeration ea = tts.elements();
                                    while (ea.hasMoreElements()) {
                                        Timetable tt = (Timetable)ea.nextElement();
                                        adviceTime.addElement(new Term(new Term[]{
                                            new Term(String.valueOf(tt.getSlot()))
                                    })
                                );
                                        adviceRoom.addElement(new Term(new Term[]{
                                            new Term((String)allRoomsHash.get(tt.getRoomId()))
                                        })
                                    );
                                    }
                                    advice = new Term("advice",new Term[]{
                                        new Term("ok"),
                                        new Term(adviceTime),
                                        new Term("ok"),
                                        new Term(adviceRoom),
                                    });
                                    isAlternative = false;
                                } else
                                    advice = new Term("_");
                            }
                            else advice = (expSolution ?
                                new Term("advice",new Term[]{
                                    new Term("compute"),new Term(new Term[]{new Term(new Term[0])}),
                                    new Term("compute"),new Term(new Term[]{new Term(new Term[0])}),
                                }):
                                new Term("_"));
                            Term csid = new Term("csid",new Term[]{id,base,advice,faculty,new Term("_"),new Term("_")});
                            (isAlternative?altClassesTerms:allClassesTerms).addElement(csid);
                        }
                    }
                }
            }
            // course.pl begins with the header, the optional remarks and info lines, solution info
            // and solver parameters, then the terms. Every line except the terms starts with '%',
            // so readTermsFromStream skips them.
            zip.putNextEntry(new ZipEntry("course.pl"));
            // The writer wraps the zip stream and is only flushed, never closed, because closing
            // it would close the whole zip. closeEntry then finishes the entry.
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip));
            pw.println(header1);
            pw.println(header2);
            pw.println(header3);
            pw.println(header4+"course.pl");
            pw.println(header5);
            if (invertTimeReq) {
                pw.println("% Remark: Preferences in the time preference matrix inverted.");
                pw.println("%");
            }
            if (info != null) {
                for (int i=0; i<info.length; i++)
                    pw.println("% "+info[i]);
            }
            if (expSolution) {
                Hashtable globalInfo = Timetable.loadGlobalInfo(version);
                if (!(globalInfo==null || globalInfo.isEmpty())) {
                    pw.println("% Solution Info");
                    // Global solution info is printed sorted by key, with each '<br>' in a value
                    // turned into ', '.
                    Enumeration infoKeys = ToolBox.sortEnumeration(globalInfo.keys());
                    while (infoKeys.hasMoreElements()) {
                        String key = (String)infoKeys.nextElement();
                        String val = (String)globalInfo.get(key);
                        pw.println("%   "+key+": "+ToolBox.replace(val,"<br>", ", "));
                    }
                    pw.println("%");
                }
                Hashtable solverParams = Timetable.loadSolverParams(version);
                Vector paramNames = new Vector();
                try {
                    // Parameter definitions come from the solver server class named by the
                    // LS_SOLVER_CLASS setting, built with its no-argument constructor. Any failure
                    // is logged, and parameters are then printed under their raw keys.
                    Class serverClass = Class.forName(Config.get("LS_SOLVER_CLASS", "ttsolver.TimetableServer"));
                    paramNames.addAll(
                        ((GeneralTimetableServer)serverClass.getConstructor(new Class[0]).newInstance(new Object[0])).getParams()
                    );
                } catch (Exception ex) {
                    Debug.error(ex);
                }
                // An extra VERSION definition is appended so that this key prints with a
                // description and category.
                paramNames.addElement(new ParameterDefinition("General","VERSION","Source Version",2,"Unknown"));
                if (!(solverParams==null || solverParams.isEmpty())) {
                    pw.println("% Solver Parameters");
                    Enumeration paramKeys = ToolBox.sortEnumeration(solverParams.keys());
                    while (paramKeys.hasMoreElements()) {
                        String key = (String)paramKeys.nextElement();
                        String name = null;
                        String cat = null;
                        boolean show = true;
                        // Finds the definition whose name equals the key; when several match, the
                        // last one supplies the description and category. The parameter is hidden
                        // if a dependency names a parameter present in solverParams with a
                        // different value. Example: a parameter depending on Mode=A is hidden when
                        // Mode is B, and shown when Mode is A or absent.
                        Iterator paramIt = paramNames.iterator();
                        while (paramIt.hasNext()) {
                            ParameterDefinition def = (ParameterDefinition)paramIt.next();
                            if (def.getName().equals(key)) {
                                name = def.getDescription();
                                cat = def.getCategory();
                                if (def.getDependencies()!=null) {
                                    Iterator depIt = def.getDependencies().iterator();
                                    while (show && depIt.hasNext()) {
                                        ParameterDefinition.Dependency dep = (ParameterDefinition.Dependency)depIt.next();
                                        if (solverParams.containsKey(dep.getParameterName()) &&
                                            !solverParams.get(dep.getParameterName()).equals(dep.getParameterValue()))
                                            show = false;
                                    }
                                }
                            }
                        }
                        String val = (String)solverParams.get(key);
                        if (show)
                            pw.println("%   "+(cat==null?"":cat+": ")+(name==null?key:name)+": "+val);
                    }
                    pw.println("%");
                }
            }
            writeTerms(pw,allClassesTerms);
            Debug.log("    course.pl: "+allClassesTerms.size()+" terms stored.");
            log.addElement("    course.pl: "+allClassesTerms.size()+" terms stored.");
            pw.println("% end of file.");
            pw.flush();
            zip.closeEntry();
            // altcourse.pl repeats the header and the inversion remark, but not the info, solution
            // or parameter lines.
            zip.putNextEntry(new ZipEntry("altcourse.pl"));
            pw = new PrintWriter(new OutputStreamWriter(zip));
            pw.println(header1);
            pw.println(header2);
            pw.println(header3);
            pw.println(header4+"altcourse.pl");
            pw.println(header5);
            if (invertTimeReq) {
                pw.println("% Remark: Preferences in the time preference matrix inverted.");
                pw.println("%");
            }
            writeTerms(pw,altClassesTerms);
            Debug.log("    altcourse.pl: "+altClassesTerms.size()+" terms stored.");
            log.addElement("    altcourse.pl: "+altClassesTerms.size()+" terms stored.");
            pw.println("% end of file.");
            pw.flush();
            zip.closeEntry();
        }
        if (expAdd) {
            Debug.log("  Exporting add.pl ...");
            log.addElement("  Exporting add.pl ...");
            // addTerms collects every cbs term in output order: group constraints first, then
            // generic_pattern groups, then the derived diff_time groups.
            Vector addTerms = new Vector();
            // Maps a class id to the classes it shares an exported same_time constraint with. It
            // is used below to drop diff_time groups that would contradict same_time.
            Hashtable sameTimes = new Hashtable();
            // group constraints
            Vector allConstraints = GroupConstraint.loadAll(version);
            Enumeration e = allConstraints.elements();
            while (e.hasMoreElements()) {
                GroupConstraint gc = (GroupConstraint)e.nextElement();
                // Constraints whose preference code is '0' are not exported at all, and so they
                // also add nothing to sameTimes.
                if (gc.getPreference().getProlog().equals("0")) continue;
                // ids is a list of id lists, starting with one empty list. Each plain class
                // appends its id to every list, and a generic class multiplies the lists by its
                // per-meeting ids. Example: a standard class A followed by a two-meeting generic
                // class B gives [[A,B1],[A,B2]], so the constraint is written as two cbs terms.
                Vector ids = new Vector();
                ids.addElement(new Vector());
                Enumeration ce = gc.getClasses().elements();
                while (ce.hasMoreElements()) {
                    edu.gallavan.smas.timetable.data.Class c = (edu.gallavan.smas.timetable.data.Class)ce.nextElement();
                    if (addWithGenIds&&c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof GenericTimePattern)) {
                        Vector classids = class2ids(c);
                        Vector newids = new Vector();
                        Enumeration ide = ids.elements();
                        while (ide.hasMoreElements()) {
                            Vector idselem = (Vector)ide.nextElement();
                            Enumeration ie = classids.elements();
                            while (ie.hasMoreElements()) {
                                // Each combination gets its own cloned vector, while the id terms
                                // inside are shared.
                                Vector newidselem = (Vector)idselem.clone();
                                newidselem.addElement(ie.nextElement());
                                newids.addElement(newidselem);
                            }
                        }
                        ids = newids;
                    } else {
                        Term id = null;
                        // Evening and Saturday markers are used only with addWithGenIds. Without
                        // it every class, generic or not, uses the plain three-argument id.
                        if (addWithGenIds&&c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof EveningTimePattern))
                            id = new Term("id",new Term[]{
                                new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                    ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                new Term(c.getIType()),
                                new Term(String.valueOf(c.getSection())),
                                new Term("[standard,evn]"),
                            });
                        else if (addWithGenIds&&c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof SaturdayTimePattern))
                            id = new Term("id",new Term[]{
                                new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                    ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                new Term(c.getIType()),
                                new Term(String.valueOf(c.getSection())),
                                new Term("[standard,sat]"),
                            });
                        else
                            id = new Term("id",new Term[]{
                                new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                    ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                new Term(c.getIType()),
                                new Term(String.valueOf(c.getSection())),
                            });
                        Enumeration ide = ids.elements();
                        while (ide.hasMoreElements()) {
                            Vector idselem = (Vector)ide.nextElement();
                            idselem.addElement(id);
                        }
                    }
                    // Runs once for each class of a same_time constraint, recording every other
                    // member as its partner. A class that appears in several such constraints
                    // collects all of their partners, repeats included.
                    if (gc.getConstraintType().getType().equalsIgnoreCase("same_time")) {
                        Vector sameTimeClasses = (sameTimes.containsKey(new Long(c.getId())) ?
                            (Vector)sameTimes.get(new Long(c.getId())) : null);
                        if (sameTimeClasses==null) {
                            sameTimeClasses = new Vector();
                            sameTimes.put(new Long(c.getId()),sameTimeClasses);
                        }
                        Enumeration cce = gc.getClasses().elements();
                        while (cce.hasMoreElements()) {
                            edu.gallavan.smas.timetable.data.Class cc = (edu.gallavan.smas.timetable.data.Class)cce.nextElement();
                            if (!c.equals(cc)) sameTimeClasses.addElement(cc);
                        }
                    }
                }
                Enumeration ide = ids.elements();
                while (ide.hasMoreElements()) {
                    Vector idselem = (Vector)ide.nextElement();
                    // cbs(type,[ids],pref), with the type and the preference code lowercased;
                    // loadData uppercases them again when reading.
                    addTerms.addElement(new Term("cbs",new Term[]{
                        new Term(gc.getConstraintType().getType().trim().toLowerCase()),
                        new Term(idselem),
                        new Term(gc.getPreference().getProlog().toLowerCase()),
                    }));
                }
            }
            // generic pattern ids
            Enumeration sortedClasses = ToolBox.sortEnumeration(allClasses.keys(), new edu.gallavan.smas.timetable.data.Class.ClassComparator(allClasses));
            while (sortedClasses.hasMoreElements()) {
                Long classId = (Long)sortedClasses.nextElement();
                edu.gallavan.smas.timetable.data.Class c = (edu.gallavan.smas.timetable.data.Class)allClasses.get(classId);
                if (c.getTimePattern()==null || !(c.getTimePatternModel() instanceof GenericTimePattern)) continue;
                Vector ids = class2ids(c);
                Term cbs = new Term("cbs",new Term[]{
                    new Term("generic_pattern"),
                    new Term(ids),
                    new Term(edu.gallavan.smas.timetable.data.Preferences.getPreference("R").getProlog().toLowerCase()),
                });
                addTerms.addElement(cbs);
            }
            // diff times
            Vector allClassesVec = new Vector();
            Enumeration classElems = allClasses.elements();
            while (classElems.hasMoreElements())
                allClassesVec.addElement(classElems.nextElement());
            // Classes are regrouped into nested tables, subject to course number to type to the
            // vector of sections. The importers use the same tables to find classes.
            Hashtable sameSubjectCourseITypeSection = edu.gallavan.smas.timetable.data.Class.createHashSameSubjectCourseITypeClass(allClassesVec);
            Vector diffTimeConstraints = new Vector();
            Enumeration subjectEn = sameSubjectCourseITypeSection.keys();
            while (subjectEn.hasMoreElements()) {
                String subject = (String)subjectEn.nextElement();
                Hashtable sameCourseITypeSection = (Hashtable)sameSubjectCourseITypeSection.get(subject);
                Enumeration courseNbrEn = sameCourseITypeSection.keys();
                while (courseNbrEn.hasMoreElements()) {
                    String courseNumber = (String)courseNbrEn.nextElement();
                    Hashtable sameITypeSection = (Hashtable)sameCourseITypeSection.get(courseNumber);
                    // Within one course, each type with two or more sections forms a group of its
                    // sections, and each single-section type is appended to every group. If no
                    // type has several sections, one group collects all the single-section
                    // classes. Example: lecture sections 1 and 2 plus one lab give
                    // [lec1,lec2,lab1]; one lecture plus one lab give [lec1,lab1].
                    Vector moreThanOne = new Vector();
                    Enumeration itypeEn = sameITypeSection.keys();
                    while (itypeEn.hasMoreElements()) {
                        String itype = (String)itypeEn.nextElement();
                        Vector sameSection = (Vector)sameITypeSection.get(itype);
                        if (sameSection.size()>1) moreThanOne.addElement(sameSection);
                    }
                    if (moreThanOne.size()==0) // only one section
                        moreThanOne.addElement(new Vector()); // init all
                    Enumeration itypeEn1 = sameITypeSection.keys();
                    while (itypeEn1.hasMoreElements()) {
                        String itype = (String)itypeEn1.nextElement();
                        Vector sameSection = (Vector)sameITypeSection.get(itype);
                        if (sameSection.size()==1) { // one section -> add to all
                            edu.gallavan.smas.timetable.data.Class c = (edu.gallavan.smas.timetable.data.Class)sameSection.elementAt(0);
                            Enumeration groupEnum = moreThanOne.elements();
                            while (groupEnum.hasMoreElements())
                                ((Vector)groupEnum.nextElement()).addElement(c);
                        }
                    }
                    if (moreThanOne.size()<=1&&((Vector)moreThanOne.elementAt(0)).size()<=1)
                        continue; // less than two classes, no sense to add
                    Enumeration groupEnum = moreThanOne.elements();
                    while (groupEnum.hasMoreElements()) {
                        Vector classes = (Vector)groupEnum.nextElement();
                        // A group is dropped and logged when any member has a same_time partner
                        // inside the same group, since a diff_time constraint there would
                        // contradict the exported same_time constraint.
                        boolean noConflict = true;
                        Enumeration ce = classes.elements();
                        while (noConflict && ce.hasMoreElements()) {
                            edu.gallavan.smas.timetable.data.Class c = (edu.gallavan.smas.timetable.data.Class)ce.nextElement();
                            if (sameTimes.containsKey(new Long(c.getId()))) {
                                Vector sameTimeClasses = (Vector)sameTimes.get(new Long(c.getId()));
                                Enumeration ce2 = classes.elements();
                                while (noConflict && ce2.hasMoreElements()) {
                                    edu.gallavan.smas.timetable.data.Class c2 = (edu.gallavan.smas.timetable.data.Class)ce2.nextElement();
                                    if (sameTimeClasses.indexOf(c2)>=0) {
                                        noConflict = false;
                                        Vector conflictSameTime = new Vector();
                                        conflictSameTime.addElement(c);
                                        Enumeration ce3 = sameTimeClasses.elements();
                                        while (ce3.hasMoreElements())
                                            conflictSameTime.addElement(ce3.nextElement());
                                        Debug.log("    Cannot put diff time constraint between classes "+classes+" -- in conflict with same time constraint on classes "+conflictSameTime+".");
                                        log.addElement("    Cannot put diff time constraint between classes "+classes+" -- in conflict with same time constraint on classes "+conflictSameTime+".");
                                    }
                                }
                            }
                        }
                        if (noConflict)
                            diffTimeConstraints.addElement(classes);
                    }
                }
            }
            // diff_time groups are expanded into id lists exactly like the group constraints above
            // and written with the code of the R preference.
            Enumeration diffEnum = diffTimeConstraints.elements();
            while (diffEnum.hasMoreElements()) {
                Vector gcclasses = (Vector)diffEnum.nextElement();
                Vector ids = new Vector();
                ids.addElement(new Vector());
                Enumeration ce = gcclasses.elements();
                while (ce.hasMoreElements()) {
                    edu.gallavan.smas.timetable.data.Class c = (edu.gallavan.smas.timetable.data.Class)ce.nextElement();
                    if (addWithGenIds&&c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof GenericTimePattern)) {
                        Vector classids = class2ids(c);
                        Vector newids = new Vector();
                        Enumeration ide = ids.elements();
                        while (ide.hasMoreElements()) {
                            Vector idselem = (Vector)ide.nextElement();
                            Enumeration ie = classids.elements();
                            while (ie.hasMoreElements()) {
                                Vector newidselem = (Vector)idselem.clone();
                                newidselem.addElement(ie.nextElement());
                                newids.addElement(newidselem);
                            }
                        }
                        ids = newids;
                    } else {
                        Term id = null;
                        if (addWithGenIds&&c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof EveningTimePattern))
                            id = new Term("id",new Term[]{
                                new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                    ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                new Term(c.getIType()),
                                new Term(String.valueOf(c.getSection())),
                                new Term("[standard,evn]"),
                            });
                        else if (addWithGenIds&&c.getTimePattern()!=null&&(c.getTimePatternModel() instanceof SaturdayTimePattern))
                            id = new Term("id",new Term[]{
                                new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                    ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                new Term(c.getIType()),
                                new Term(String.valueOf(c.getSection())),
                                new Term("[standard,sat]"),
                            });
                        else
                            id = new Term("id",new Term[]{
                                new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                                    ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                                new Term(c.getIType()),
                                new Term(String.valueOf(c.getSection())),
                            });
                        Enumeration ide = ids.elements();
                        while (ide.hasMoreElements()) {
                            Vector idselem = (Vector)ide.nextElement();
                            idselem.addElement(id);
                        }
                    }
                }
                Enumeration ide = ids.elements();
                while (ide.hasMoreElements()) {
                    Vector idselem = (Vector)ide.nextElement();
                    Term cbs = new Term("cbs",new Term[]{
                        new Term("diff_time"),
                        new Term(idselem),
                        new Term(edu.gallavan.smas.timetable.data.Preferences.getPreference("R").getProlog().toLowerCase()),
                    });
                    addTerms.addElement(cbs);
                }
            }
            zip.putNextEntry(new ZipEntry("add.pl"));
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip));
            pw.println(header1);
            pw.println(header2);
            pw.println(header3);
            pw.println(header4+"add.pl");
            pw.println(header5);
            if (addWithGenIds){
                pw.println("% Remark: Generic ids in group constraints used.");
                pw.println("%");
            }
            // Standard Prolog directives declaring cbs/3 discontiguous and dynamic. They start
            // with ':', so readTermsFromStream skips them when loadData reads this file.
            pw.println(":- discontiguous cbs/3.");
            pw.println(":- dynamic cbs/3.");
            writeTerms(pw,addTerms);
            Debug.log("    add.pl: "+addTerms.size()+" terms stored.");
            log.addElement("    add.pl: "+addTerms.size()+" terms stored.");
            pw.println("% end of file.");
            pw.flush();
            zip.closeEntry();
        }
        if (expRoom) {
            Debug.log("  Exporting room.pl ...");
            log.addElement("  Exporting room.pl ...");
            // roomOrd counts from 1 in the sorted allRooms order, the same numbering allRoomsHash
            // and the importers use, so a room's ordinal always equals its advice number.
            int roomOrd = 0;
            Vector roomTerms = new Vector();
            Enumeration e = allRooms.elements();
            while (e.hasMoreElements()) {
                Room r = (Room)e.nextElement();
                Term id = new Term("id",new Term[]{
                    new Term(((Building)allBuilings.get(r.getBldgId())).getABBV().trim().toLowerCase()),
                    new Term(r.getRoomNo().trim().toLowerCase())
                });
                // Flags 1 or 0 in the order loadData expects: computerProjection, puccComputer,
                // audioRecording, docucam.
                Term features = new Term(new Term[]{
                    new Term(r.getFeatures().indexOf(RoomFeatures.getRoomFeature("computerProjection"))<0?"0":"1"),
                    new Term(r.getFeatures().indexOf(RoomFeatures.getRoomFeature("puccComputer"))<0?"0":"1"),
                    new Term(r.getFeatures().indexOf(RoomFeatures.getRoomFeature("audioRecording"))<0?"0":"1"),
                    new Term(r.getFeatures().indexOf(RoomFeatures.getRoomFeature("docucam"))<0?"0":"1"),
                });
                // The fifth argument is always '_'; the coordinates go last, inside location(x,y).
                Term room = new Term("room",new Term[]{
                    id,
                    new Term(String.valueOf(++roomOrd)),
                    new Term(String.valueOf(r.getCapacity())),
                    features,
                    new Term("_"),
                    new Term("location",new Term[]{
                        new Term(String.valueOf(r.getXCoordinate())),
                        new Term(String.valueOf(r.getYCoordinate()))
                    })
                });
                roomTerms.addElement(room);
            }
            zip.putNextEntry(new ZipEntry("room.pl"));
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip));
            pw.println(header1);
            pw.println(header2);
            pw.println(header3);
            pw.println(header4+"room.pl");
            pw.println(header5);
            writeTerms(pw,roomTerms);
            Debug.log("    room.pl: "+roomTerms.size()+" terms stored.");
            log.addElement("    room.pl: "+roomTerms.size()+" terms stored.");
            pw.println("% end of file.");
            pw.flush();
            zip.closeEntry();
        }
        if (expInstructor) {
            Debug.log("  Exporting instructor.pl ...");
            log.addElement("  Exporting instructor.pl ...");
            Vector instructorTerms = new Vector();
            // Instructors come out in Hashtable order as instructor(id,name), with the name given
            // by getNameAsProlog.
            Enumeration e = allInstructors.elements();
            while (e.hasMoreElements()) {
                Instructor i = (Instructor)e.nextElement();
                instructorTerms.addElement(new Term("instructor",new Term[]{
                    new Term(i.getId()),
                    new Term(i.getNameAsProlog())
                }));
            }
            zip.putNextEntry(new ZipEntry("instructor.pl"));
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip));
            pw.println(header1);
            pw.println(header2);
            pw.println(header3);
            pw.println(header4+"instructor.pl");
            pw.println(header5);
            writeTerms(pw,instructorTerms);
            Debug.log("    instructor.pl: "+instructorTerms.size()+" terms stored.");
            log.addElement("    instructor.pl: "+instructorTerms.size()+" terms stored.");
            pw.println("% end of file.");
            pw.flush();
            zip.closeEntry();
        }
        if (expStudent) {
            Debug.log("  Exporting student.pl ...");
            log.addElement("  Exporting student.pl ...");
            zip.putNextEntry(new ZipEntry("student.pl"));
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip));
            pw.println(header1);
            pw.println(header2);
            pw.println(header3);
            pw.println(header4+"student.pl");
            pw.println(header5);
            // Enrollments are joined to classes of the same version on subject, course, type and
            // section, and ordered by class and then student. The result is one student(id,student
            // id) term per enrollment, written as rows arrive rather than collected first.
            Statement s = Database.execute(
                "select c.CLASS_ID, s.STUDENT_ID from "+Config.get("SQL_SCHEMA")+".STUDENT_ENROLLMENT s, "+
                Config.get("SQL_SCHEMA")+".CLASS c where s.VERSION=" +Database.prepParam(version)+" AND "+
                "c.VERSION=s.VERSION AND c.SUBJECT=s.SUBJECT AND c.COURSE_NBR=s.COURSE_NBR and c.ITYPE=s.ITYPE and c.SECTION=s.SECTION "+
                "order by s.SUBJECT, s.COURSE_NBR, s.ITYPE, s.SECTION, s.STUDENT_ID");
            int cntStudents = 0;
            while (s.getResultSet().next()) {
                ResultSet rs = s.getResultSet();
                // The row's CLASS_ID must be one of the classes loaded for this version, because
                // the id is built from that object.
                edu.gallavan.smas.timetable.data.Class c = (edu.gallavan.smas.timetable.data.Class)allClasses.get(new Long(rs.getLong("CLASS_ID")));
                Term id = new Term("id",new Term[]{
                    new Term(ToolBox.replace(ToolBox.replace((c.getSubject().toLowerCase()+
                        ToolBox.expand(String.valueOf(c.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                    new Term(c.getIType()),
                    new Term(String.valueOf(c.getSection())),
                });
                Term student = new Term("student",new Term[]{
                    id,
                    new Term(rs.getString("STUDENT_ID"))
                });
                writeTerm(pw,student);
                cntStudents ++;
            }
            s.close();
            Debug.log("    student.pl: "+cntStudents+" terms stored.");
            log.addElement("    student.pl: "+cntStudents+" terms stored.");
            pw.println("% end of file.");
            pw.flush();
            zip.closeEntry();
        }
        if (expJenr) {
            Debug.log("  Exporting jenr.pl ...");
            log.addElement("  Exporting jenr.pl ...");
            zip.putNextEntry(new ZipEntry("jenr.pl"));
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip));
            pw.println(header1);
            pw.println(header2);
            pw.println(header3);
            pw.println(header4+"jenr.pl");
            pw.println(header5);
            if (jenrWithGenIds) {
                pw.println("% Remark: Generic ids in joint enrollments used.");
                pw.println("%");
            }
            pw.println(":- discontiguous jenr/3.");
            pw.println(":- dynamic jenr/3.");
            // The inner query counts, for each pair of class keys, the students enrolled in both.
            // The outer join maps the keys to class ids, and the strict ordering test on subject,
            // course, type and section keeps one row per unordered pair while dropping a class
            // paired with itself. Example: three students in both X and Y give one row with
            // JOINT_ENRL 3.
            Statement s = Database.execute(
                "SELECT c1.CLASS_ID AS CLASS_ID_1, c2.CLASS_ID AS CLASS_ID_2, j.JOINT_ENRL "+
                "FROM ( "+
                "  SELECT   s1.subject AS subject_1, s1.course_nbr AS course_nbr_1, "+
                "             s1.itype AS itype_1, s1.section AS section_1, "+
                "             s2.subject AS subject_2, s2.course_nbr AS course_nbr_2, "+
                "             s2.itype AS itype_2, s2.section AS section_2, "+
                "             count(*) AS joint_enrl, s1.version "+
                "    FROM     "+Config.get("SQL_SCHEMA")+".student_enrollment s1, "+Config.get("SQL_SCHEMA")+".student_enrollment s2 "+
                "    WHERE    s1.student_id=s2.student_id AND s1.version=s2.version AND s1.version="+Database.prepParam(version)+" "+
                "    GROUP BY s1.subject, s1.course_nbr, s1.itype, s1.section, "+
                "             s2.subject, s2.course_nbr, s2.itype, s2.section, s1.version "+
                ") j, "+Config.get("SQL_SCHEMA")+".class c1, "+Config.get("SQL_SCHEMA")+".class c2 "+
                "     WHERE   c1.SUBJECT=j.SUBJECT_1 AND c1.COURSE_NBR=j.COURSE_NBR_1 AND c1.ITYPE=j.ITYPE_1 AND c1.SECTION=j.SECTION_1 AND c1.VERSION=j.VERSION AND "+
                "             c2.SUBJECT=j.SUBJECT_2 AND c2.COURSE_NBR=j.COURSE_NBR_2 AND c2.ITYPE=j.ITYPE_2 AND c2.SECTION=j.SECTION_2 AND c2.VERSION=j.VERSION AND "+
                "             (c1.SUBJECT<c2.SUBJECT OR (c1.SUBJECT=c2.SUBJECT AND c1.COURSE_NBR<c2.COURSE_NBR) OR "+
                "             (c1.SUBJECT=c2.SUBJECT AND c1.COURSE_NBR=c2.COURSE_NBR AND c1.ITYPE<c2.ITYPE) OR "+
                "             (c1.SUBJECT=c2.SUBJECT AND c1.COURSE_NBR=c2.COURSE_NBR AND c1.ITYPE=c2.ITYPE AND c1.SECTION<c2.SECTION)) "+
                "     ORDER BY c1.SUBJECT, c1.COURSE_NBR, c1.ITYPE, c1.SECTION, c2.SUBJECT, c2.COURSE_NBR, c2.ITYPE, c2.SECTION ");
            int cntJENR = 0;
            while (s.getResultSet().next()) {
                ResultSet rs = s.getResultSet();
                edu.gallavan.smas.timetable.data.Class c1 = (edu.gallavan.smas.timetable.data.Class)allClasses.get(new Long(rs.getLong("CLASS_ID_1")));
                edu.gallavan.smas.timetable.data.Class c2 = (edu.gallavan.smas.timetable.data.Class)allClasses.get(new Long(rs.getLong("CLASS_ID_2")));
                // With generic ids, every combination of the two classes' ids gets the full count.
                // A two-meeting generic class paired with a standard class gives two jenr terms,
                // each carrying the same number.
                if (jenrWithGenIds) {
                    Vector ids1 = class2ids(c1);
                    Vector ids2 = class2ids(c2);
                    Enumeration e1 = ids1.elements();
                    while (e1.hasMoreElements()) {
                        Term id1 = (Term)e1.nextElement();
                        Enumeration e2 = ids2.elements();
                        while (e2.hasMoreElements()) {
                            Term id2 = (Term)e2.nextElement();
                            Term student = new Term("jenr",new Term[]{
                                id1,id2,
                                new Term(rs.getString("JOINT_ENRL"))
                            });
                            writeTerm(pw,student);
                            cntJENR ++;
                        }
                    }
                } else {
                    // Without generic ids both classes use the plain three-argument id, even
                    // evening and Saturday ones.
                    Term id1 = new Term("id",new Term[]{
                        new Term(ToolBox.replace(ToolBox.replace((c1.getSubject().toLowerCase()+
                            ToolBox.expand(String.valueOf(c1.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                        new Term(c1.getIType()),
                        new Term(String.valueOf(c1.getSection())),
                    });
                    Term id2 = new Term("id",new Term[]{
                        new Term(ToolBox.replace(ToolBox.replace((c2.getSubject().toLowerCase()+
                            ToolBox.expand(String.valueOf(c2.getCourseNumber()).toLowerCase(), 4, '_', false)),"&","A")," ","_")),
                        new Term(c2.getIType()),
                        new Term(String.valueOf(c2.getSection())),
                    });
                    Term student = new Term("jenr",new Term[]{id1,id2,new Term(rs.getString("JOINT_ENRL"))});
                    writeTerm(pw,student);
                    cntJENR ++;
                }
            }
            s.close();
            Debug.log("    jenr.pl: "+cntJENR+" terms stored.");
            log.addElement("    jenr.pl: "+cntJENR+" terms stored.");
            pw.println("% end of file.");
            pw.flush();
            zip.closeEntry();
        }
        // The last entry lists every log line, including 'Export is done.', so the zip carries its
        // own record of skipped classes and term counts.
        log.addElement("Export is done.");
        zip.putNextEntry(new ZipEntry("export.log"));
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(zip));
        Enumeration e = log.elements();
        while (e.hasMoreElements())
            pw.println(e.nextElement());
        pw.flush();
        zip.closeEntry();
        // Closing the ZipOutputStream writes the zip directory and closes the output file.
        zip.close();
        Debug.log("Export is done.");
        return log;
    }

    /**
     * Reads solution(id,base,advice,...) terms and replaces every Timetable of the version with
     * the placements they advise. It then optionally reads report_data terms and attaches their
     * seven figures to the new timetables. A term whose class cannot be found is reported on
     * standard error and skipped; the rest of the import continues.
     */
    public static void importSolution(File solutionFile,File reportDataFile,long version) throws IOException,TTException,SQLException {
        Vector solution = readTermsFromStream(new FileInputStream(solutionFile),"solution");
        System.out.println("  Readed "+solution.size()+" solutions.");
        Hashtable allClasses = edu.gallavan.smas.timetable.data.Class.loadAllComplete(version,null,null,false,false,false,false,false,false);
        Vector allClassesVec = new Vector();
        Hashtable allBuilings = Building.loadAllHash(version);
        Vector allRooms = Room.loadAll(version);
        Collections.sort(allRooms,new Room.RoomOrdComparator(allBuilings));
        // Room numbers in advice are 1-based positions in this sorted list, the same numbering
        // storeData uses, mapped back here to Room objects.
        Hashtable allRoomsHash = new Hashtable(); for (int i=0; i<allRooms.size(); i++) allRoomsHash.put(new Integer(i+1),allRooms.elementAt(i));
        Enumeration e = allClasses.elements(); while (e.hasMoreElements()) allClassesVec.addElement(e.nextElement());
        Hashtable sameSubjectCourseITypeSection = edu.gallavan.smas.timetable.data.Class.createHashSameSubjectCourseITypeClass(allClassesVec);
        // Existing timetables are deleted before any term is checked, so a file with no usable
        // term leaves the version with no timetable.
        Timetable.deleteAll(version);
        Hashtable allTimetablesHash = new Hashtable();
        Enumeration solutionEnum = solution.elements();
        while (solutionEnum.hasMoreElements()) {
            Term t = (Term)solutionEnum.nextElement();
            Term id = t.elementAt(0);
            Term base = t.elementAt(1);
            Term advice = t.elementAt(2);
            int nbrMtgs = base.elementAt(0).toInt();
            int halfHours = base.elementAt(1).toInt();
            Term generic = genericPattern(id);
            // For a generic id the meeting count is the first argument of generic_pattern, because
            // base states 1 for each per-meeting term.
            if (generic!=null) nbrMtgs = Integer.parseInt(generic.elementAt(0).getText());
            // Only terms whose time and room advice are both 'ok' are imported; any other term is
            // skipped without a message.
            if (!(advice.elementAt(0).getText().equals("ok") && advice.elementAt(2).getText().equals("ok")))
                continue;
            Term slots = advice.elementAt(1);
            Term rooms = advice.elementAt(3);
            // The first four characters are the subject, with '_' turned into a space and 'A' into
            // '&' before uppercasing; the rest is the course number. Example: the subject part
            // 'aAe_' gives 'A&E '.
            String subject = ToolBox.replace(ToolBox.replace(id.elementAt(0).getText().substring(0,4),"_"," "),"A","&").toUpperCase();
            String courseNbr = ToolBox.replace(id.elementAt(0).getText().substring(4),"_"," ").toUpperCase();
            String itype = id.elementAt(1).getText();
            int section = id.elementAt(2).toInt();
            // A class is found through the subject, course and type tables, then by a linear scan
            // for the section. Each missing level prints the same message and skips the term.
            Hashtable sameCourseITypeSection = (Hashtable)sameSubjectCourseITypeSection.get(subject);
            if (sameCourseITypeSection==null) {
                System.err.println("Unable to import class with id "+id+" -- class not exists in database");
                continue;
            }
            Hashtable sameITypeSection = (Hashtable)sameCourseITypeSection.get(courseNbr);
            if (sameITypeSection==null) {
                System.err.println("Unable to import class with id "+id+" -- class not exists in database");
                continue;
            }
            Vector sameSection = (Vector)sameITypeSection.get(itype);
            if (sameSection==null) {
                System.err.println("Unable to import class with id "+id+" -- class not exists in database");
                continue;
            }
            edu.gallavan.smas.timetable.data.Class c = null;
            Enumeration ce = sameSection.elements();
            while (c == null && ce.hasMoreElements()) {
                edu.gallavan.smas.timetable.data.Class x = (edu.gallavan.smas.timetable.data.Class)ce.nextElement();
                if (x.getSection() == section) c = x;
            }
            if (c==null) {
                System.err.println("Unable to import class with id "+id+" -- class not exists in database");
                continue;
            }
            System.err.println("id="+id+", rooms="+rooms+", slots="+slots);
            // A generic class's meetings are consecutive solution terms. Meeting 0 uses this term,
            // and each later meeting consumes the next term and takes the first slot and room of
            // its advice. A standard class takes slot i and room i from its own lists. Example:
            // advice(ok,[[10],[40]],ok,[[3],[7]]) puts meeting 0 at slot 10 in room 3 and meeting
            // 1 at slot 40 in room 7.
            for (int i=0; i<nbrMtgs; i++) {
                Timetable timetable = new Timetable(c,i);
                timetable.setHalfHoursPerMtg(halfHours);
                if (generic!=null) {
                    if (i>0) {
                        t = (Term)solutionEnum.nextElement();
                        advice = t.elementAt(2);
                        slots = advice.elementAt(1);
                        rooms = advice.elementAt(3);
                    }
                    timetable.setRoom((Room)allRoomsHash.get(Integer.valueOf(rooms.elementAt(0).elementAt(0).getText())));
                    timetable.setSlot(Integer.parseInt(slots.elementAt(0).elementAt(0).getText()));
                } else {
                    timetable.setRoom((Room)allRoomsHash.get(Integer.valueOf(rooms.elementAt(i).elementAt(0).getText())));
                    timetable.setSlot(Integer.parseInt(slots.elementAt(i).elementAt(0).getText()));
                }
                // Each meeting is saved at once and also kept under its class id, so the report
                // data below can reach the new Timetable objects.
                timetable.save();
                Vector timetables = (allTimetablesHash.containsKey(new Long(timetable.getClassId()))?(Vector)allTimetablesHash.get(new Long(timetable.getClassId())):null);
                if (timetables==null) {
                    timetables = new Vector();
                    allTimetablesHash.put(new Long(timetable.getClassId()),timetables);
                }
                timetables.addElement(timetable);
            }
        }
        if (reportDataFile==null) return;
        // report_data(id,seven numbers) terms, read in file order like the solution terms.
        Vector reports = readTermsFromStream(new FileInputStream(reportDataFile),"report_data");
        System.out.println("  Readed "+reports.size()+" reports.");
        Enumeration reportEnum = reports.elements();
        while (reportEnum.hasMoreElements()) {
            Term t = (Term)reportEnum.nextElement();
            Term id = t.elementAt(0);
            String subject = ToolBox.replace(ToolBox.replace(id.elementAt(0).getText().substring(0,4),"_"," "),"A","&").toUpperCase();
            String courseNbr = ToolBox.replace(id.elementAt(0).getText().substring(4),"_"," ").toUpperCase();
            String itype = id.elementAt(1).getText();
            int section = id.elementAt(2).toInt();
            Term generic = genericPattern(id);
            Hashtable sameCourseITypeSection = (Hashtable)sameSubjectCourseITypeSection.get(subject);
            if (sameCourseITypeSection==null) {
                System.err.println("Unable to import class with id "+id+" -- class not exists in database");
                continue;
            }
            Hashtable sameITypeSection = (Hashtable)sameCourseITypeSection.get(courseNbr);
            if (sameITypeSection==null) {
                System.err.println("Unable to import class with id "+id+" -- class not exists in database");
                continue;
            }
            Vector sameSection = (Vector)sameITypeSection.get(itype);
            if (sameSection==null) {
                System.err.println("Unable to import class with id "+id+" -- class not exists in database");
                continue;
            }
            edu.gallavan.smas.timetable.data.Class c = null;
            Enumeration ce = sameSection.elements();
            while (c == null && ce.hasMoreElements()) {
                edu.gallavan.smas.timetable.data.Class x = (edu.gallavan.smas.timetable.data.Class)ce.nextElement();
                if (x.getSection() == section) c = x;
            }
            if (c==null) {
                System.err.println("Unable to import class with id "+id+" -- class not exists in database");
                continue;
            }
            Vector timetables = (Vector)allTimetablesHash.get(new Long(c.getId()));
            // Reports for classes that got no timetable in this run are ignored.
            if (timetables==null) continue; // not imported
            // A standard class has one report term, whose seven numbers, parsed as longs, are
            // attached to meeting 0 only.
            if (generic==null) { // standard time pattern
                System.err.println("id="+id);
                Timetable.Info info = new Timetable.Info(true,
                    Long.parseLong(t.elementAt(1).getText()),
                    Long.parseLong(t.elementAt(2).getText()),
                    Long.parseLong(t.elementAt(3).getText()),
                    Long.parseLong(t.elementAt(4).getText()),
                    Long.parseLong(t.elementAt(5).getText()),
                    Long.parseLong(t.elementAt(6).getText()),
                    Long.parseLong(t.elementAt(7).getText())
                );
                Enumeration et = timetables.elements();
                while (et.hasMoreElements()) {
                    Timetable timetable = (Timetable)et.nextElement();
                    if (timetable.getMtgNumber()==0) {
                        timetable.setInfo(info);
                        timetable.save();
                    }
                }
            } else { // generic time pattern
                // A generic class has one report term per meeting, consumed consecutively like the
                // solution terms, and each is attached to the matching meeting number.
                int nbrMtgs = Integer.parseInt(generic.elementAt(0).getText());
                for (int i=0; i<nbrMtgs; i++) {
                    System.err.println("id="+id+", mtg="+i);
                    if (i>0) t = (Term)reportEnum.nextElement();
                    Timetable.Info info = new Timetable.Info(false,
                        Long.parseLong(t.elementAt(1).getText()),
                        Long.parseLong(t.elementAt(2).getText()),
                        Long.parseLong(t.elementAt(3).getText()),
                        Long.parseLong(t.elementAt(4).getText()),
                        Long.parseLong(t.elementAt(5).getText()),
                        Long.parseLong(t.elementAt(6).getText()),
                        Long.parseLong(t.elementAt(7).getText())
                    );
                    Enumeration et = timetables.elements();
                    while (et.hasMoreElements()) {
                        Timetable timetable = (Timetable)et.nextElement();
                        if (timetable.getMtgNumber()==i) {
                            timetable.setInfo(info);
                            timetable.save();
                        }
                    }
                }
            }
        }
   }

   /**
    * Same import as importSolution, but problems are collected and returned as text, one line per
    * skipped term. Lines marked (C) are for advice that is not ok, (A) for a solution term whose
    * class is missing and (B) for a report term whose class is missing. The id text is split
    * differently: the last four characters are the course number and all before them the subject.
    * Most lookups use trimmed keys.
    */
   public static String importSolution2(File solutionFile,File reportDataFile,String schema, long version)
      throws IOException,TTException,SQLException {
      StringBuffer errors = new StringBuffer("");

      Hashtable allClasses = edu.gallavan.smas.timetable.data.Class.loadAllComplete(version,null,null,false,false,false,false,false,false);
      Vector allClassesVec = new Vector();
      Enumeration e = allClasses.elements(); while (e.hasMoreElements()) allClassesVec.addElement(e.nextElement());
      Hashtable allBuilings = Building.loadAllHash(version);
      Vector allRooms = Room.loadAll(version); Collections.sort(allRooms,new Room.RoomOrdComparator(allBuilings));
      Hashtable allRoomsHash = new Hashtable(); for (int i=0; i<allRooms.size(); i++) allRoomsHash.put(new Integer(i+1),allRooms.elementAt(i));
      Hashtable sameSubjectCourseITypeSection = edu.gallavan.smas.timetable.data.Class.createHashSameSubjectCourseITypeClass(allClassesVec);

      Vector solution = readTermsFromStream(new FileInputStream(solutionFile),"solution");
      Debug.log("  Read "+solution.size()+" solutions.");
      Timetable.deleteAll(version);

      //Create a collection for each class that is imported (class level timetables) and later
      //these class level timetables are used to associate reports
      Hashtable allTimetablesHash = new Hashtable();
      Enumeration solutionEnum = solution.elements();
      while (solutionEnum.hasMoreElements()) {
         Term t = (Term)solutionEnum.nextElement();

         Term id = t.elementAt(0);
         Term base = t.elementAt(1);
         Term advice = t.elementAt(2);
         int nbrMtgs = base.elementAt(0).toInt();
         int halfHours = base.elementAt(1).toInt();
         // An id counts as generic here when its fourth argument's first element has any text
         // other than 'standard', compared ignoring case. Ids read back from [standard,evn] and
         // [standard,sat] therefore stay standard.
         Term generic = (id.elementAt(3)==null?null:id.elementAt(3).elementAt(0));
         if (generic!=null &&
             (generic.getText()==null ||
              !generic.getText().equalsIgnoreCase("standard"))) {
            nbrMtgs = Integer.parseInt(generic.elementAt(0).getText());
         }
         // Unlike importSolution, a term skipped for its advice leaves a (C) line naming both
         // advice codes.
         if (!(advice.elementAt(0).getText().equals("ok") && advice.elementAt(2).getText().equals("ok"))) {
            errors.append("(C) Ignored class with id -- "+id+
               " -- Advice :"+advice.elementAt(0).getText()+" - "+advice.elementAt(2).getText()+"\n");
            continue;
         }
         Term slots = advice.elementAt(1);
         Term rooms = advice.elementAt(3);
         String subjCrs = id.elementAt(0).getText();
         // Example: 'aAe_1010' splits into 'aAe_' and '1010', giving subject 'A&E ' and course
         // '1010'. The subject is trimmed for the lookup just below.
         String subject = ToolBox.replace(ToolBox.replace(subjCrs.substring(0,subjCrs.length()-4),"_"," "),"A","&").toUpperCase();
         String courseNbr = ToolBox.replace(subjCrs.substring(subjCrs.length()-4),"_"," ").toUpperCase();
         String itype = id.elementAt(1).getText();
         int section = id.elementAt(2).toInt();

         System.out.println("Processing: '"+subject.trim()+"' - '"+courseNbr.trim()+"'");
         Hashtable sameCourseITypeSection = (Hashtable)sameSubjectCourseITypeSection.get(subject.trim());
         if (sameCourseITypeSection==null) {
            errors.append("(A) Unable to import class with id -- "+id+
               " -- Subject does not exist in database\n");
            continue;
         }
         Hashtable sameITypeSection = (Hashtable)sameCourseITypeSection.get(courseNbr.trim());
         if (sameITypeSection==null) {
            errors.append("(A) Unable to import class with id -- "+id+
               " -- Course Nbr does not exist for the subject\n");
            continue;
         }
         Vector sameSection = (Vector)sameITypeSection.get(itype.trim());
         if (sameSection==null) {
            errors.append("(A) Unable to import class with id -- "+id+
               " -- Itype does not exist for the Course\n");
            continue;
         }
         edu.gallavan.smas.timetable.data.Class c = null;
         Enumeration ce = sameSection.elements();
         while (c == null && ce.hasMoreElements()) {
            edu.gallavan.smas.timetable.data.Class x = (edu.gallavan.smas.timetable.data.Class)ce.nextElement();
            if (x.getSection() == section) c = x;
         }
         if (c==null) {
            errors.append("(A) Unable to import class with id -- "+id+
               " -- Section does not exist for the Course / Itype\n");
            continue;
         }
         // Meetings are placed by the same rules as in importSolution: consecutive terms for
         // generic meetings, and indexed advice lists for standard ones.
         for (int i=0; i<nbrMtgs; i++) {
            Timetable timetable = new Timetable(c,i);
            timetable.setHalfHoursPerMtg(halfHours);
            if (generic!=null &&
                (generic.getText()==null ||
                 !generic.getText().equalsIgnoreCase("standard"))) {
               if (i>0) {
                  t = (Term)solutionEnum.nextElement();
                  advice = t.elementAt(2);
                  slots = advice.elementAt(1);
                  rooms = advice.elementAt(3);
               }
               timetable.setRoom((Room)allRoomsHash.get(Integer.valueOf(rooms.elementAt(0).elementAt(0).getText())));
               timetable.setSlot(Integer.parseInt(slots.elementAt(0).elementAt(0).getText()));
            } else {
               timetable.setRoom((Room)allRoomsHash.get(Integer.valueOf(rooms.elementAt(i).elementAt(0).getText())));
               timetable.setSlot(Integer.parseInt(slots.elementAt(i).elementAt(0).getText()));
            }
            timetable.save();
            Vector timetables = (allTimetablesHash.containsKey(new Long(timetable.getClassId()))?(Vector)allTimetablesHash.get(new Long(timetable.getClassId())):null);
            if (timetables==null) {
               timetables = new Vector();
               allTimetablesHash.put(new Long(timetable.getClassId()),timetables);
            }
            timetables.addElement(timetable);
         }
      }

      // With no report file the collected lines are returned straight away.
      if (reportDataFile==null) return errors.toString();
      Vector reports = readTermsFromStream(new FileInputStream(reportDataFile),"report_data");
      Debug.log("  Read "+reports.size()+" reports.");
      Enumeration reportEnum = reports.elements();
      while (reportEnum.hasMoreElements()) {
         Term t = (Term)reportEnum.nextElement();
         Term id = t.elementAt(0);
         String subjCrs = id.elementAt(0).getText();
         String subject = ToolBox.replace(ToolBox.replace(subjCrs.substring(0,subjCrs.length()-4),"_"," "),"A","&").toUpperCase();
         String courseNbr = ToolBox.replace(subjCrs.substring(subjCrs.length()-4),"_"," ").toUpperCase();
         String itype = id.elementAt(1).getText();
         int section = id.elementAt(2).toInt();
         Term generic = (id.elementAt(3)==null?null:id.elementAt(3).elementAt(0));
         Hashtable sameCourseITypeSection = (Hashtable)sameSubjectCourseITypeSection.get(subject);
         if (sameCourseITypeSection==null) {
            errors.append("(B) Unable to import class with id -- "+id+
               " -- Subject does not exist in database\n");
            continue;
         }
         Hashtable sameITypeSection = (Hashtable)sameCourseITypeSection.get(courseNbr.trim());
         if (sameITypeSection==null) {
            errors.append("(B) Unable to import class with id -- "+id+
               " -- Course Nbr does not exist for the subject\n");
            continue;
         }
         Vector sameSection = (Vector)sameITypeSection.get(itype.trim());
         if (sameSection==null) {
            errors.append("(B) Unable to import class with id -- "+id+
               " -- Itype does not exist for the Course\n");
            continue;
         }
         edu.gallavan.smas.timetable.data.Class c = null;
         Enumeration ce = sameSection.elements();
         while (c == null && ce.hasMoreElements()) {
            edu.gallavan.smas.timetable.data.Class x = (edu.gallavan.smas.timetable.data.Class)ce.nextElement();
            if (x.getSection() == section) c = x;
         }
         if (c==null) {
            errors.append("(B) Unable to import class with id -- "+id+
               " -- Section does not exist for the Course / Itype\n");
            continue;
         }
         Vector timetables = (Vector)allTimetablesHash.get(new Long(c.getId()));
         if (timetables==null)
            continue; // not imported
         // Generic classes take one report term per meeting, consumed in order. Standard classes
         // attach one term's seven figures to meeting 0.
         if (generic != null &&
             (generic.getText()==null || !generic.getText().equalsIgnoreCase("standard"))) { // generic time pattern
            int nbrMtgs = Integer.parseInt(generic.elementAt(0).getText());
            for (int i=0; i<nbrMtgs; i++) {
               if (i>0) t = (Term)reportEnum.nextElement();
               Timetable.Info info = new Timetable.Info(false,
                  Long.parseLong(t.elementAt(1).getText()),
                  Long.parseLong(t.elementAt(2).getText()),
                  Long.parseLong(t.elementAt(3).getText()),
                  Long.parseLong(t.elementAt(4).getText()),
                  Long.parseLong(t.elementAt(5).getText()),
                  Long.parseLong(t.elementAt(6).getText()),
                  Long.parseLong(t.elementAt(7).getText())
                  );
               Enumeration et = timetables.elements();
               while (et.hasMoreElements()) {
                  Timetable timetable = (Timetable)et.nextElement();
                  if (timetable.getMtgNumber()==i) {
                     timetable.setInfo(info);
                     timetable.save();
                  }
               }
            }
         } else { // standard time pattern
            Timetable.Info info = new Timetable.Info(true,
               Long.parseLong(t.elementAt(1).getText()),
               Long.parseLong(t.elementAt(2).getText()),
               Long.parseLong(t.elementAt(3).getText()),
               Long.parseLong(t.elementAt(4).getText()),
               Long.parseLong(t.elementAt(5).getText()),
               Long.parseLong(t.elementAt(6).getText()),
               Long.parseLong(t.elementAt(7).getText())
               );
            Enumeration et = timetables.elements();
            while (et.hasMoreElements()) {
               Timetable timetable = (Timetable)et.nextElement();
               if (timetable.getMtgNumber()==0) {
                  timetable.setInfo(info);
                  timetable.save();
               }
            }
         }
      }
      return errors.toString();
   }

   /**
    * Runs a full export with every option on and exits; any failure is printed. Arguments:
    * configuration file, output zip and version (defaults: the original paths and version 5).
    */
   public static void main(String[] args) {
        try {
            Config.init(new File(args.length > 0 ? args[0] : "c:\\java\\tomcat4.1.27\\webapps\\purdue\\fal2004local\\tt.cfg.jsp"));
            Debug.init();
            // The twelve flags are, in order: course, add, room, instructor, student, jenr,
            // inverted time preferences, generic ids in add.pl, generic ids in jenr.pl, and
            // solution advice. All of them are on.
            storeData(new File(args.length > 1 ? args[1] : "d:\\export.zip"),args.length > 2 ? Long.parseLong(args[2]) : 5L,true,true,true,true,true,true,true,true,true,true);
            // exit runs only after a successful export; after a failure, main returns once the
            // stack trace is printed.
            System.exit(0);
        }
        catch (Throwable t) { t.printStackTrace(); }
    }

    /**
     * Variant of loadData for a database that already holds rooms, buildings, instructors and time
     * patterns for version. It writes only 01ex_course.sql and 04_add.sql, and resolves
     * instructors, rooms, buildings and patterns to existing ids instead of inserting them.
     * Anything it cannot resolve is written as an SQL '--' comment line and left out of the
     * inserts. Run in the same folder as loadData, it writes 04_add.sql under the same name.
     */
    public static void loadDataEx(File folder,String schema,long version) throws IOException,TTException,SQLException {
        System.out.println("Load data from folder '"+folder+"'.");
        PrintWriter out = null;
        Hashtable allRooms = Room.loadAllHash(version);
        Hashtable allBldgs = Building.loadAllHash(version);
        Hashtable allInstructors = Instructor.loadAllHash(version);
        // courses
        Vector course = readTermsFromStream(new FileInputStream(folder.getPath()+File.separator+"course.pl"),"csid");
        System.out.println("  Readed "+course.size()+" courses.");
        out = new PrintWriter(new FileWriter(folder.getPath()+File.separator+"01ex_course.sql"));
        // Only class-level tables are emptied; patterns, instructors and preferences stay as they
        // are.
        out.println("delete "+schema+".PROHIBITED_TIME_PATTERN;");
        out.println("delete "+schema+".CLASS_FEATURE_REQ;");
        out.println("delete "+schema+".CLASS_ROOM_REQ;");
        out.println("delete "+schema+".CLASS_BUILDING_REQ;");
        out.println("delete "+schema+".CLASS_TIME_REQ;");
        out.println("delete "+schema+".CLASS;");
        // Same map from Prolog code to preference id as loadData, but no PREFERENCE rows are
        // written.
        Hashtable pref = new Hashtable();
        Enumeration prefEnum = edu.gallavan.smas.timetable.data.Preferences.elements();
        while (prefEnum.hasMoreElements()) {
            edu.gallavan.smas.timetable.data.Preferences.Preference p =
                (edu.gallavan.smas.timetable.data.Preferences.Preference)prefEnum.nextElement();
            pref.put(p.getProlog(),String.valueOf(p.getId()));
        }
        int class_id = 0;
        int req_id = 0;
        Vector classIds = new Vector();
        Enumeration courseEnum = course.elements();
        while (courseEnum.hasMoreElements()) {
            Term t = (Term)courseEnum.nextElement();
            Term id = t.elementAt(0);
            String subject = id.elementAt(0).getText().substring(0,4);
            String courseNbr = id.elementAt(0).getText().substring(4);
            String itype = id.elementAt(1).getText();
            Term generic = genericPattern(id);
            int section = id.elementAt(2).toInt();
            Term base = t.elementAt(1);
            int nbrMtgs = base.elementAt(0).toInt();
            if (generic!=null) nbrMtgs = 4; // course nbr of meetings = 4
            int halfHours = base.elementAt(1).toInt();
            Term csroom = base.elementAt(2);
            int expCapac = csroom.elementAt(0).toInt();
            String fProjector = (String)pref.get(csroom.elementAt(1).elementAt(0).getText().toUpperCase());
            String fComputer = (String)pref.get(csroom.elementAt(1).elementAt(1).getText().toUpperCase());
            String fRecord = (String)pref.get(csroom.elementAt(1).elementAt(2).getText().toUpperCase());
            String fDocucam = (String)pref.get(csroom.elementAt(1).elementAt(3).getText().toUpperCase());
            String instructor = base.elementAt(3).elementAt(0).getText();
            if (instructor.equals("_")) instructor = null;
            Term faculty = t.elementAt(3);
            Term reqs = faculty.elementAt(0).elementAt(0);
            Term prefs = faculty.elementAt(1).elementAt(0);
            Term rooms = csroom.elementAt(2); // required rooms
            Term roomReqs = csroom.elementAt(3);
            Term bldgs = csroom.elementAt(4); // required buildings
            Term bldgReqs = csroom.elementAt(5);
            if (classIds.indexOf("id("+subject+","+courseNbr+","+itype+","+section+")")>=0) {
                System.err.println("Skipping:"+id);
                continue;
            }
            classIds.addElement("id("+subject+","+courseNbr+","+itype+","+section+")");
            class_id++; // increment class id
            // The instructor atom is matched against each instructor's trimmed last name, ignoring
            // case, and the last match in Hashtable order wins. Example: 'smith' matches a last
            // name of 'Smith '.
            if (instructor!=null) {
                String instId = null;
                Enumeration ie = allInstructors.elements();
                while(ie.hasMoreElements()) {
                    Instructor inst = (Instructor)ie.nextElement();
                    if (inst.getLastName()!=null &&
                        inst.getLastName().trim().equalsIgnoreCase(instructor))
                        instId = inst.getId();
                }
                if (instId==null) {
                    out.println("-- unknown instructor '"+instructor+"'");
                    instructor = null;
                } else
                    instructor = instId;
            }
            // The time pattern is the last known pattern with the same meeting and half-hour
            // counts. If none matches, a comment line is written and the class is still inserted
            // with TIME_PATTERN_ID -1.
            int timePatternId = -1;
            Enumeration tpe = TimePatterns.getTimePatterns();
            while (tpe.hasMoreElements()) {
                TimePatterns.TimePattern tp = (TimePatterns.TimePattern)tpe.nextElement();
                if (tp.getNumberOfMeetings()==nbrMtgs && tp.getHalfHoursPerMeeting()==halfHours)
                    timePatternId = tp.getId();
            }
            if (timePatternId<0)
                out.println("-- unknown time pattern "+nbrMtgs+"x"+halfHours);
            out.println("insert into "+schema+".CLASS (CLASS_ID,SUBJECT,COURSE_NBR,ITYPE,SECTION,TIME_PATTERN_ID,EXPECTED_CAPACITY,INSTR_UID,OWNER_ROLE,START_DATE,END_DATE,VERSION,NONSTANDARD_REQ) values ("+
                class_id+",'"+
                ToolBox.replace(ToolBox.replace(subject,"_"," "),"A","'||CHR(38)||'").toUpperCase()+"','"+
                ToolBox.replace(courseNbr,"_"," ").toUpperCase()+"','"+itype+"',"+section+","+
                timePatternId+","+expCapac+","+
                (instructor==null?"NULL":"'"+instructor.substring(0,Math.min(instructor.length(),10))+"'")+",NULL,NULL,NULL,1,NULL);");
            // Every alternative of the matched pattern is written as prohibited for the class.
            // storeData skips prohibited patterns, so no alternative variants are exported for
            // such classes.
            if (TimePatterns.getAlternativeTimePatterns(timePatternId)!=null) {
                Enumeration atpe = TimePatterns.getAlternativeTimePatterns(timePatternId);
                while (atpe.hasMoreElements()) {
                    TimePatterns.TimePattern atp = (TimePatterns.TimePattern)atpe.nextElement();
                    out.println("insert into "+schema+".PROHIBITED_TIME_PATTERN (PATTERN_ID, CLASS_ID, VERSION) values ("+atp.getId()+","+class_id+",1);");
                }
            }
            if (!fProjector.equals("4"))
                out.println("insert into "+schema+".CLASS_FEATURE_REQ (CLASS_ID,FEATURE_ID,PREF_ID,VERSION) values ("+class_id+",'computerProjection',"+fProjector+",1);");
            if (!fComputer.equals("4"))
                out.println("insert into "+schema+".CLASS_FEATURE_REQ (CLASS_ID,FEATURE_ID,PREF_ID,VERSION) values ("+class_id+",'puccComputer',"+fComputer+",1);");
            if (!fRecord.equals("4"))
                out.println("insert into "+schema+".CLASS_FEATURE_REQ (CLASS_ID,FEATURE_ID,PREF_ID,VERSION) values ("+class_id+",'audioRecording',"+fRecord+",1);");
            if (!fDocucam.equals("4"))
                out.println("insert into "+schema+".CLASS_FEATURE_REQ (CLASS_ID,FEATURE_ID,PREF_ID,VERSION) values ("+class_id+",'docucam',"+fDocucam+",1);");
            // Each required room is resolved by building abbreviation and room number, ignoring
            // case, over all rooms of the version; the last match supplies the ROOM_ID.
            if (rooms!=null && rooms.elementAt(0).size()>0) {
                for (int i=0; i<rooms.size(); i++) {
                    String roomId = null;
                    Enumeration re = allRooms.elements();
                    while (re.hasMoreElements()) {
                        Room r = (Room)re.nextElement();
                        Building b = (Building)allBldgs.get(r.getBldgId());
                        if (b.getABBV().equalsIgnoreCase(rooms.elementAt(i).elementAt(0).getText())
                            && r.getRoomNo().equalsIgnoreCase(rooms.elementAt(i).elementAt(1).getText()))
                            roomId = r.getId();
                    }
                    if (roomId==null)
                        out.println("-- unknown room "+rooms.elementAt(i).elementAt(0).getText()+rooms.elementAt(i).elementAt(1).getText());
                    else
                        out.println("insert into "+schema+".CLASS_ROOM_REQ (CLASS_ID,ROOM_ID,PREF_ID,VERSION) values ("+class_id+","+
                            "'"+roomId+"',"+
                            pref.get(roomReqs.elementAt(i).getText().toUpperCase())+",1);");
                }
            }
            // Buildings are resolved by abbreviation alone, ignoring case, and the last match
            // supplies the BLDG_ID.
            if (bldgs!=null && bldgs.getContent()!=null && bldgs.elementAt(0).getText().length()>0) {
                for (int i=0; i<bldgs.size(); i++) {
                    String bldgId = null;
                    Enumeration be = allBldgs.elements();
                    while (be.hasMoreElements()) {
                        Building b = (Building)be.nextElement();
                        if (b.getABBV().equalsIgnoreCase(bldgs.elementAt(i).getText()))
                            bldgId = b.getId();
                    }
                    if (bldgId==null)
                        out.println("-- unknown building "+bldgs.elementAt(i).getText());
                    else
                    out.println("insert into "+schema+".CLASS_BUILDING_REQ (CLASS_ID,BLDG_ID,PREF_ID,VERSION) values ("+class_id+","+
                        "'"+bldgId+"',"+
                        pref.get(bldgReqs.elementAt(i).getText().toUpperCase())+",1);");
                }
            }
            if (prefs.size()<=1) System.err.println("No prefs for: "+id);
            if (reqs.size()<=1 && prefs.size()<=1) continue;
            // Time requirements are rebuilt exactly as in loadData, including consuming the
            // following csid terms for the later day rows.
            TimePatternModel tpm = (generic==null?new StandardTimePattern(nbrMtgs,halfHours):new GenericTimePattern(nbrMtgs,halfHours,false));
            for (int j=0; j<tpm.getNrDays(); j++) {
                if (j>0) {
                    t = (Term)courseEnum.nextElement();
                    faculty = t.elementAt(3);
                    reqs = faculty.elementAt(0).elementAt(0);
                    prefs = faculty.elementAt(1).elementAt(0);
                }
                if (prefs.size()>1)
                    for (int i=0; i<prefs.size(); i++)
                        tpm.setPreference(j,i,edu.gallavan.smas.timetable.data.Preferences.getPreference(String.valueOf(-prefs.elementAt(i).toInt())));
                if (reqs.size()>1)
                    for (int i=0; i<reqs.size(); i++)
                        if (reqs.elementAt(i).toInt()==0)
                            tpm.setPreference(j,i,edu.gallavan.smas.timetable.data.Preferences.getPreference("P"));
            }
            Hashtable timeReqs = new Hashtable();
            tpm.storeTimeRequirements(timeReqs);
            Enumeration tre = timeReqs.keys();
            while (tre.hasMoreElements()) {
                edu.gallavan.smas.timetable.data.Class.TimeRequirement r = (edu.gallavan.smas.timetable.data.Class.TimeRequirement)tre.nextElement();
                edu.gallavan.smas.timetable.data.Preferences.Preference p = (edu.gallavan.smas.timetable.data.Preferences.Preference)timeReqs.get(r);
                out.println("insert into "+schema+".CLASS_TIME_REQ (req_id, class_id, days, start_time, end_time, pref_id, version) values (" +
                    (++req_id)+","+
                    class_id+","+
                    "'"+r.getDaysStr()+"',"+
                    Database.prepParam(r.getStartTime())+","+
                    Database.prepParam(r.getEndTime())+","+
                    p.getId()+",1);");
            }
        }
        out.println("commit;");
        out.close();
        // constraints
        Vector add = readTermsFromStream(new FileInputStream(folder.getPath()+File.separator+"add.pl"),"cbs");
        System.out.println("  Readed "+add.size()+" group constraints.");
        // Constraint script with the same rules as in loadData; class groups are still named by
        // subject, course, type and section rather than by CLASS_ID.
        out = new PrintWriter(new FileWriter(folder.getPath()+File.separator+"04_add.sql"));
        out.println("delete "+schema+".CLASS_DISTRIBUTION_GROUP;");
        out.println("delete "+schema+".CLASS_DISTRIBUTION_REQ;");
        out.println("delete "+schema+".CLASS_DISTRIBUTION_REQ_DEF;");
        Hashtable constrDef = new Hashtable();
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (1,'BTB','back-to-back');");
        constrDef.put("BTB","1");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (2,'BTB_TIME','back-to-back time');");
        constrDef.put("BTB_TIME","2");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (3,'SAME_TIME','same time');");
        constrDef.put("SAME_TIME","3");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (4,'SAME_DAYS','same days');");
        constrDef.put("SAME_DAYS","4");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (5,'NHB(1)','1 hr between');");
        constrDef.put("NHB(1)","5");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (6,'NHB(2)','2 hrs between');");
        constrDef.put("NHB(2)","6");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (7,'NHB(3)','3 hrs between');");
        constrDef.put("NHB(3)","7");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (8,'NHB(4)','4 hrs between');");
        constrDef.put("NHB(4)","8");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (9,'NHB(5)','5 hrs between');");
        constrDef.put("NHB(5)","9");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (10,'NHB(6)','6 hrs between');");
        constrDef.put("NHB(6)","10");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (11,'NHB(7)','7 hrs between');");
        constrDef.put("NHB(7)","11");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (12,'NHB(8)','8 hrs between');");
        constrDef.put("NHB(8)","12");
        out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ_DEF (REQ_ID, TYPE, DESCRIPTION) VALUES (13,'DIFF_TIME','different time');");
        constrDef.put("DIFF_TIME","13");
        int const_id = 0;
        Enumeration addEnum = add.elements();
        while (addEnum.hasMoreElements()) {
            Term t = (Term)addEnum.nextElement();
            const_id++;
            String key = t.elementAt(0).getText().toUpperCase();
            if (key.equals("NHB"))
                key = key+"("+t.elementAt(0).elementAt(0).getText()+")";
            if (constrDef.containsKey(key)) {
                out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_REQ (GROUP_ID,REQ_ID,OWNER_ROLE,PREF_ID,VERSION) values ("+
                    const_id+","+constrDef.get(key)+",-1,1,1);");
                Term classes = t.elementAt(1);
                for (int i=0; i<classes.size(); i++) {
                    String subject =
                        ToolBox.replace(ToolBox.replace(classes.elementAt(i).elementAt(0).getText().substring(0,4),"_"," "),"A","'||CHR(38)||'").toUpperCase();
                    String courseNbr = ToolBox.replace(classes.elementAt(i).elementAt(0).getText().substring(4),"_"," ").toUpperCase();
                    String itype = classes.elementAt(i).elementAt(1).getText();
                    int section = classes.elementAt(i).elementAt(2).toInt();
                    out.println("INSERT INTO "+schema+".CLASS_DISTRIBUTION_GROUP (GROUP_ID,SUBJECT,COURSE_NBR,ITYPE,SECTION,VERSION) values ("+
                        const_id+",'"+subject+"','"+courseNbr+"','"+itype+"',"+section+",1);");
                }
            } else
                System.out.println("unkonwn key: '"+key+"'");
        }
        out.println("commit;");
        out.close();
    }

    /**
     * dept(code), holding the department code Subjects gives for the class's subject. It is the
     * fifth argument of every base term storeData builds.
     */
    private static Term deptTerm(edu.gallavan.smas.timetable.data.Class c) {
        return new Term("dept",new Term[]{new Term(Subjects.getDeptCode(c.getSubject()))});
    }
}
