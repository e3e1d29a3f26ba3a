/*
 * Checks three things: InitServlet's AES round trip, that its tokens expire, and that Config.init
 * skips an INCLUDE file it cannot find and still reads the next one.
 */
package edu.gallavan.smas.timetable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import edu.gallavan.smas.timetable.util.Config;

public class InitServletTest {

	@Test
	void encryptDecryptRoundTrip() throws Exception {
		String secret = InitServlet.encrypt("8");
		assertNotEquals("8", secret);
		assertEquals("8", InitServlet.decrypt(secret));
		// Valid Base64 text that encrypt did not produce must make decrypt throw rather than
		// return some text.
		assertThrows(Exception.class, () -> InitServlet.decrypt("bm90IGVuY3J5cHRlZA=="));
	}

	@Test
	void tokensExpire() throws Exception {
		// With TOKEN_TIMEOUT=1, isValidToken drops tokens older than 1000 ms, so the token issued
		// here is gone after the 1500 ms sleep.
		Config.init(new ByteArrayInputStream("TOKEN_TIMEOUT=1".getBytes()));
		String token = InitServlet.getToken();
		assertTrue(InitServlet.isValidToken(token));
		assertFalse(InitServlet.isValidToken(null));
		assertFalse(InitServlet.isValidToken("unknown"));
		Thread.sleep(1500);
		assertFalse(InitServlet.isValidToken(token));
	}

	@Test
	void configSkipsAMissingInclude(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("tt.cfg"), "A=1\nINCLUDE=missing.cfg;extra.cfg\n");
		Files.writeString(dir.resolve("extra.cfg"), "A=2\n");
		// A=2 wins over A=1, so the included file is read after the main file's lines, and the
		// missing include does not stop loading.
		Config.init(new File(dir.toFile(), "tt.cfg"));
		assertEquals("2", Config.get("A"));
	}
}
