package edu.gallavan.smas.timetable.util;

/** Timetabling exception: names its source and carries an error code.
 */
public class TTException extends Exception {
	/** Error codes by name */
	private static final String[] sErrorNames = new String[] {"General", "IOException", "SQL"};

	private String iSource;
	private int iErrorCode;

	/** Exception raised by a class */
	public TTException(java.lang.Class src, String msg) {
		this(src, 0, msg);
	}

	/** Exception raised by an object */
	public TTException(Object src, String msg) {
		this(src.getClass(), 0, msg);
	}

	/** Exception raised by a class with the given error code */
	public TTException(java.lang.Class src, int code, String msg) {
		super(msg);
		iSource = src.getName();
		iErrorCode = code;
	}

	/** Wraps another exception */
	public TTException(Exception cause) {
		super(cause.getMessage(), cause);
		iSource = cause.getClass().getName();
		iErrorCode = getErrorCode(cause instanceof java.sql.SQLException ? "SQL" : cause instanceof java.io.IOException ? "IOException" : "General");
	}

	/** Error code of the given name (0 for an unknown name) */
	public static int getErrorCode(String name) {
		for (int i = 0; i < sErrorNames.length; i++)
			if (sErrorNames[i].equals(name)) return i;
		return 0;
	}

	/** Error code */
	public int getErrorCode() { return iErrorCode; }

	public String toString() {
		return "TTException[" + sErrorNames[iErrorCode] + "] " + iSource + ": " + getMessage();
	}
}
