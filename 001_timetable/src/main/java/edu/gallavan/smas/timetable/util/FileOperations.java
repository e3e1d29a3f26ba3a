package edu.gallavan.smas.timetable.util;

import java.io.File;

/** File operations.
 */
public class FileOperations {

	/** Delete the contents of the given folder (the folder itself stays) */
	public static void empty(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) empty(files[i].getPath());
			if (!files[i].delete())
				Debug.warning("Unable to delete '" + files[i] + "'.");
		}
	}
}
