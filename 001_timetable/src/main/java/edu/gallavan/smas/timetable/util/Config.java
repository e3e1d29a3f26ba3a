package edu.gallavan.smas.timetable.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/** Access to the configuration.
 */
public class Config {

	private static Properties	sProperties = null;

	/** Check if the given property is in the configuration */
	public static boolean containsKey(String name) {
		// Before init, every accessor returns its default, false or null.
		if (sProperties == null) return false;
		return sProperties.containsKey(name);
	}

	/** Get a string property of the configuration */
	public static String get(String name) {
		if (sProperties == null) return null;
		return sProperties.getProperty(name);
	}

	/** Get an integer property of the configuration */
	public static int getInt(String name) {
		if (sProperties == null) return 0;
		// A missing key reads as 0, but a present non-numeric value throws NumberFormatException.
		return Integer.parseInt(sProperties.getProperty(name, "0"));
	}

	/** Get a long property of the configuration */
	public static long getLong(String name) {
		if (sProperties == null) return 0l;
		return Long.parseLong(sProperties.getProperty(name, "0"));
	}

	/** Get a double property of the configuration */
	public static double getDouble(String name) {
		if (sProperties == null) return 0.0;
		return Double.parseDouble(sProperties.getProperty(name, "0"));
	}

	/** Get a string property of the configuration */
	public static String get(String name, String defaultVal) {
		if (sProperties == null) return defaultVal;
		return sProperties.getProperty(name, defaultVal);
	}

	/** Get an integer property of the configuration */
	public static int getInt(String name, int defaultVal) {
		if (sProperties == null) return defaultVal;
		return Integer.parseInt(sProperties.getProperty(name, String.valueOf(defaultVal)));
	}

	/** Get a long property of the configuration */
	public static long getLong(String name, long defaultVal) {
		if (sProperties == null) return defaultVal;
		return Long.parseLong(sProperties.getProperty(name, String.valueOf(defaultVal)));
	}

	/** Get a double property of the configuration */
	public static double getDouble(String name, double defaultVal) {
		if (sProperties == null) return defaultVal;
		return Double.parseDouble(sProperties.getProperty(name, String.valueOf(defaultVal)));
	}

	/** Initialize the mapping from the given property file */
	public static synchronized void init(File propertyFile) throws TTException {
		// A fresh table replaces the old one before loading, so an IOException leaves only what
		// was read so far.
		sProperties = new Properties();
		InputStream is;
		try {
			System.out.println("Loading config file '" + propertyFile.getCanonicalPath() + "' ... ");
			is = new FileInputStream(propertyFile);
			sProperties.load(is);
			is.close();
			// Included files load into the same table, so their keys override the main file's and
			// earlier includes'.
			if (sProperties.getProperty("INCLUDE") != null) {
				is = null;
				// INCLUDE holds a semicolon-separated list of file names.
				StringTokenizer stk = new StringTokenizer(sProperties.getProperty("INCLUDE"), ";");
				while (stk.hasMoreTokens()) {
					String aFile = stk.nextToken();
					is = null;
					System.out.println("  Loading included file '" + aFile + "' ... ");
					if (new File(aFile).exists()) is = new FileInputStream(aFile);
					// A file next to the main config file wins over one with the same name
					// relative to the working directory.
					if (new File(propertyFile.getParent() + File.separator + aFile).exists()) { if (is != null) is.close(); is = new FileInputStream(propertyFile.getParent() + File.separator + aFile); }
					if (is == null) {
						System.err.println("Unable to find include file '" + aFile + "'.");
						continue;
					}
					sProperties.load(is);
					is.close();
				}
				// The directive itself is dropped so it never appears among the loaded keys.
				sProperties.remove("INCLUDE");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new TTException(Config.class, TTException.getErrorCode("IOException"), "Unable to read config file: " + propertyFile);
		}
	}

	/** Initialize the mapping from the given input stream */
	public static synchronized void init(InputStream is) throws TTException {
		sProperties = new Properties();
		try {
			System.err.println("Loading config file from '" + is + "' ... ");
			sProperties.load(is);
			is.close();
		} catch (IOException e) {
			throw new TTException(Config.class, TTException.getErrorCode("IOException"), "Unable to read configuration.");
			
		}
	}

	/** Get enumeration of all keys */
	public static Enumeration keys() { return sProperties.keys(); }

	/** Get loaded properties */
	public static Properties getProperties() { return sProperties; }

}
