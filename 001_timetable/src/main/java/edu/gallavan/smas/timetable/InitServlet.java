package edu.gallavan.smas.timetable;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.TTException;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Start of the web application (loaded on startup): initializes Web. Also encrypts the values
 * that travel in report links and issues the tokens those links carry. Tokens expire after
 * TOKEN_TIMEOUT seconds (default 1800).
 */
public class InitServlet extends HttpServlet {
	private static SecretKey sKey = null;
	/** Token -> time of issue (ms) */
	private static Hashtable sTokens = new Hashtable();

	/**
	 * Initialize the web application.
	 * @exception ServletException when the initialization fails
	 */
	public void init() throws ServletException {
		try {
			Web.init(getServletContext());
		} catch (TTException e) {
			throw new ServletException(e);
		}
	}

	private static synchronized SecretKey getKey() throws Exception {
		if (sKey == null) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128, new SecureRandom());
			sKey = generator.generateKey();
		}
		return sKey;
	}

	/**
	 * Encrypt a value (Base64 text).
	 * @param value plain value
	 * @return encrypted value
	 */
	public static String encrypt(String value) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes("UTF-8")));
	}

	/**
	 * Decrypt a value made by encrypt.
	 * @param value encrypted value
	 * @return plain value
	 */
	public static String decrypt(String value) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, getKey());
		return new String(cipher.doFinal(Base64.getDecoder().decode(value)), "UTF-8");
	}

	/**
	 * Issue a new token.
	 * @return token
	 */
	public static String getToken() {
		String token = UUID.randomUUID().toString();
		sTokens.put(token, new Long(System.currentTimeMillis()));
		return token;
	}

	/**
	 * Check a token: false for null, unknown or expired (expired tokens are forgotten).
	 * @param token token
	 * @return true if the token is valid
	 */
	public static synchronized boolean isValidToken(String token) {
		long oldest = System.currentTimeMillis() - 1000l * Config.getLong("TOKEN_TIMEOUT", 1800);
		for (Iterator i = sTokens.values().iterator(); i.hasNext(); )
			if (((Long) i.next()).longValue() < oldest) i.remove();
		return token != null && sTokens.containsKey(token);
	}
}
