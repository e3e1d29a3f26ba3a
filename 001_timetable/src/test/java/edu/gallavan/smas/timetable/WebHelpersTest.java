/*
 * Calls Web's static helpers for pages directly, after loading the seeded database. Sessions and
 * requests are dynamic proxies over maps. The tests cover the version string, the remembered sort
 * order, column filters, the admin-only choice of version, and the HTML that marks changed values.
 */
package edu.gallavan.smas.timetable;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import edu.gallavan.smas.timetable.data.TimetableVersion;
import edu.gallavan.smas.timetable.data.User;

/** Web's helpers for the pages. */
public class WebHelpersTest {

	@BeforeAll
	static void resetDatabase() throws Exception {
		TestDatabase.reset();
	}

	/** A session (or request) whose attributes (or parameters) live in a map */
	static <T> T fake(java.lang.Class<T> type, Map<String, Object> values) {
		// The proxy serves only attribute, parameter and getId calls from the map. Every other
		// method returns null, which a method with a primitive return type could not accept.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new java.lang.Class[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getAttribute": case "getParameter": return values.get(args[0]);
				case "setAttribute": values.put((String) args[0], args[1]); return null;
				case "removeAttribute": values.remove(args[0]); return null;
				case "getId": return "1";
				default: return null;
			}
		}));
	}

	@Test
	void versionStringAndSortOrder() {
		// The placeholders of VERSION_STRING_FORMAT are filled from the Constants values.
		assertEquals("2.0 beta (build 1, September 2004)", Web.getVersionString());
		HttpSession session = fake(HttpSession.class, new HashMap<>());
		assertEquals(0, Web.getOrder(session, "classes"));
		// With a null value, the default is stored only while no order is set, so the second call
		// leaves 3.
		Web.setOrder(session, "classes", null, 3);
		Web.setOrder(session, "classes", null, 5);
		assertEquals(3, Web.getOrder(session, "classes"));
		// A string value replaces the stored order, even when one is set.
		Web.setOrder(session, "classes", "2");
		assertEquals(2, Web.getOrder(session, "classes"));
	}

	@Test
	void columnFilters() {
		HttpSession session = fake(HttpSession.class, new HashMap<>());
		String[] columns = {"Room", "Time"};
		// Room is false and Time is true. The count is the one true flag, and the HTML shows a
		// checked box for the false flag.
		Web.createFilter(session, "t", columns, new boolean[] {false, true});
		assertEquals(1, Web.filterCountFiltered(session, "t"));
		assertEquals("<input name='cf_Room' type='checkbox' checked> Room<br><input name='cf_Time' type='checkbox' > Time", Web.changeFilterHTML(session, "t", columns));
		Map<String, Object> params = new HashMap<>();
		params.put("cf_Time", "on");
		// Only cf_Time is sent, so Time turns false and Room, which has no parameter, turns true,
		// leaving the count at 1.
		Web.alterFilter(session, fake(HttpServletRequest.class, params), "t");
		assertEquals(1, Web.filterCountFiltered(session, "t"));
		assertFalse(((Boolean) Web.getFilter(session, "t").get("Time")).booleanValue());
	}

	@Test
	void adminsSelectAVersion() throws Exception {
		// Copying the current version gives a second version that can be chosen.
		TimetableVersion v = TimetableVersion.createNewVersion(TimetableVersion.getCurrentVersion(), "copy", false);
		Map<String, Object> attributes = new HashMap<>();
		HttpSession session = fake(HttpSession.class, attributes);
		attributes.put("User", User.logIn("jdoe", "secret"));
		// The manager's choice is ignored, and the session keeps version 1.
		Web.setVersion(session, v);
		assertEquals(1, Web.getVersionNumber(session));
		attributes.put("User", User.logIn("admin", "admin"));
		Web.setVersion(session, v);
		assertEquals(v.getVersion(), Web.getVersionNumber(session));
		assertEquals(v.getVersion(), Web.getVersion(session).getVersion());
		// Choosing the current version removes the selectedVersion attribute instead of storing
		// it.
		Web.setVersion(session, TimetableVersion.getCurrentVersion());
		assertNull(attributes.get("selectedVersion"));
	}

	@Test
	void changeMarkup() {
		assertFalse(Web.diff(null, null));
		assertTrue(Web.diff(null, "x"));
		assertTrue(Web.diff("x", "y"));
		assertFalse(Web.diff("x", "x"));
		// With false the new value comes back plain. With true and no old value, it is marked
		// green and underlined.
		assertEquals("x", Web.field(false, "x", "x"));
		assertEquals("<span style='color:green'><u>x</u></span>", Web.field(true, null, "x"));
		// Two differing values give the old one struck through in red and the new one underlined
		// in blue. A null old value prints as the text null.
		assertEquals("<span style='color:red'><s>a</s></span> <span style='color:blue'><u>b</u></span>", Web.field("a", "b"));
		assertEquals("<span style='color:red'><s>null</s></span><span style='color:blue'><u>b</u></span>", Web.field(null, "b", ", "));
		assertEquals("<span style='background-color:blue'><u>b</u></span>", Web.fieldBG(false, "a", "b", false));
	}
}
