package edu.gallavan.smas.timetable.util;

import java.security.MessageDigest;

/** SHA-1 hash code of a string (as stored in USERS.PASSWD).
 */
public class Sha {

	/** Hexadecimal SHA-1 digest of the string's UTF-8 bytes */
	public static String getCode(String s) throws TTException {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
			StringBuffer ret = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				ret.append(Integer.toHexString(0x100 | (digest[i] & 0xff)).substring(1));
			return ret.toString();
		} catch (Exception e) {
			throw new TTException(e);
		}
	}
}
