/*
 * Deploys the built web application in an embedded Tomcat with one HTTPS and one plain HTTP
 * connector, each on a free port. Tests then talk to it with raw HTTP/1.0 over sockets bound to
 * chosen local addresses. Authorize answers a POST with a serialized Vector: the first element is
 * OK or a FAIL message, and the later elements are report menu entries. Tests read those entries,
 * follow a report link through ReportView and report.jsp, and check the refusals. The system
 * properties tt.webapp and tt.keystore must name the exploded webapp and a keystore.
 */
package edu.gallavan.smas.timetable;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The web app as web.xml joins it, deployed in Tomcat with an HTTPS and a plain connector. */
public class WebAppTest {
	static Tomcat sTomcat;
	/**
	 * Both connectors ask for port 0, so the real ports are only known after start and are kept
	 * here for request.
	 */
	static int sHttpsPort, sHttpPort;

	@BeforeAll
	static void start() throws Exception {
		// A separate base directory beside the webapp holds Tomcat's own work files.
		sTomcat = new Tomcat();
		sTomcat.setBaseDir(System.getProperty("tt.webapp") + "-tomcat");
		Connector https = new Connector();
		https.setPort(0);
		https.setSecure(true);
		https.setScheme("https");
		// SSLEnabled makes the connector actually speak TLS; setSecure and setScheme only decide
		// what requests report about themselves.
		https.setProperty("SSLEnabled", "true");
		SSLHostConfig ssl = new SSLHostConfig();
		SSLHostConfigCertificate cert = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
		cert.setCertificateKeystoreFile(System.getProperty("tt.keystore"));
		cert.setCertificateKeystorePassword("changeit");
		// The password and alias must match the entry in the keystore named by tt.keystore.
		cert.setCertificateKeyAlias("tomcat");
		ssl.addCertificate(cert);
		https.addSslHostConfig(ssl);
		// HTTPS becomes the service's main connector. The plain one is added beside it so that
		// Authorize's "Non Secure Protocol" answer can be reached.
		sTomcat.setConnector(https);
		Connector http = new Connector();
		http.setPort(0);
		sTomcat.getService().addConnector(http);
		// Deploying under /timetable runs InitServlet.init, and with it Web.init, before any test
		// request.
		sTomcat.addWebapp("/timetable", System.getProperty("tt.webapp"));
		sTomcat.start();
		sHttpsPort = https.getLocalPort();
		sHttpPort = http.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		sTomcat.stop();
		sTomcat.destroy();
	}

	/** Raw HTTP/1.0 exchange from the given local address; returns headers and body */
	static String[] request(boolean secure, String from, String method, String path, String body, String cookie) throws Exception {
		// Binding the client socket to the from address lets a test appear to come from different
		// loopback hosts, which Authorize uses to refuse a host or to change the menu.
		Socket socket;
		if (secure) {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Every certificate is accepted, so the handshake does not depend on who issued the
			// keystore's certificate.
			ctx.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] c, String a) {}
				public void checkServerTrusted(X509Certificate[] c, String a) {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			} }, null);
			socket = ctx.getSocketFactory().createSocket(InetAddress.getByName("127.0.0.1"), sHttpsPort, InetAddress.getByName(from), 0);
		} else {
			socket = new Socket(InetAddress.getByName("127.0.0.1"), sHttpPort, InetAddress.getByName(from), 0);
		}
		try (socket) {
			OutputStream out = socket.getOutputStream();
			// HTTP/1.0 without keep-alive makes the server close the connection after answering,
			// so readAllBytes below returns. Content-Length counts characters, which equal bytes
			// here because ISO-8859-1 writes one byte per character.
			String req = method + " " + path + " HTTP/1.0\r\nHost: localhost\r\n" + (cookie == null ? "" : "Cookie: " + cookie + "\r\n")
					+ (body == null ? "\r\n" : "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
			out.write(req.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			byte[] all = socket.getInputStream().readAllBytes();
			// Decoding as ISO-8859-1 maps each byte to one character, so the body can be turned
			// back into the exact bytes ObjectInputStream needs.
			String text = new String(all, StandardCharsets.ISO_8859_1);
			int split = text.indexOf("\r\n\r\n");
			return new String[] { text.substring(0, split), text.substring(split + 4) };
		}
	}

	/**
	 * Posts the form to Authorize over HTTPS without a cookie and reads the body as the serialized
	 * Vector the servlet writes.
	 */
	static Vector menu(String from, String body) throws Exception {
		String[] resp = request(true, from, "POST", "/timetable/Authorize", body, null);
		try (InputStream in = new java.io.ByteArrayInputStream(resp[1].getBytes(StandardCharsets.ISO_8859_1));
			 ObjectInputStream ois = new ObjectInputStream(in)) {
			return (Vector) ois.readObject();
		}
	}

	@Test
	void startRunsInitAndLocalSolverServer() throws Exception {
		// InitServlet ran Web.init: the configured solver stand-in listens on LS_SOLVER_PORT
		try (Socket s = new Socket("127.0.0.1", 9998)) {
			// new Socket throws if nothing listens on the port, so reaching this assertion already
			// means the connect succeeded.
			assertTrue(s.isConnected());
		}
	}

	@Test
	void reportMenuAndLaunch() throws Exception {
		Vector menu = menu("127.0.0.1", "login=jdoe&dept=2001+1128");
		assertEquals("OK", menu.get(0));
		assertEquals(7, menu.size());
		String entry = (String) menu.get(6);
		// Entries are pipe-separated. The last one carries report 8's title and an absolute https
		// link back to this application.
		assertTrue(entry.startsWith("0|-1|8|Student Class Schedules|https://localhost"), entry);
		assertEquals(6, menu("127.0.1.7", "login=jdoe&dept=2001").size());

		// Follow the report 8 link: redirect to report.jsp, which posts to the report
		String link = entry.substring(entry.indexOf("/timetable/ReportView"));
		// Only the path of the link is sent. ReportView answers with a 302 to report.jsp and opens
		// a session, whose cookie report.jsp then needs.
		String[] resp = request(true, "127.0.0.1", "GET", link, null, null);
		assertTrue(resp[0].startsWith("HTTP/1.1 302"), resp[0]);
		Matcher location = Pattern.compile("Location: (\\S+)").matcher(resp[0]);
		assertTrue(location.find() && location.group(1).endsWith("/timetable/report.jsp"), resp[0]);
		Matcher cookie = Pattern.compile("Set-Cookie: (JSESSIONID=[^;]+)").matcher(resp[0]);
		assertTrue(cookie.find());
		// With the session cookie, report.jsp renders a form that posts to the report's external
		// address and carries the report title.
		String page = request(true, "127.0.0.1", "GET", "/timetable/report.jsp", null, cookie.group(1))[1];
		assertTrue(page.contains("action=\"https://www.timetable.example/cgi-bin/sched.pl\""), page);
		assertTrue(page.contains("value=\"Student Class Schedules\""), page);

		// Report 8 at level 7 is refused; a forged token is refused
		String level7 = (String) menu("127.0.0.1", "login=jdoe&dept=2001").get(1);
		// The level-7 link ends with the al and t parameters. The second group takes the rest of
		// the line, so t must come last.
		Matcher al = Pattern.compile("&al=([^&]+)&t=(.+)$").matcher(level7);
		assertTrue(al.find());
		String r8 = link.replaceAll(".*r=([^&]+).*", "$1");
		// Pairing report 8's r with a level-7 al and a valid token leaves only the level check to
		// refuse it.
		assertTrue(request(true, "127.0.0.1", "GET", "/timetable/ReportView?r=" + r8 + "&al=" + al.group(1) + "&t=" + al.group(2), null, null)[1]
				.startsWith("Access Denied. Report cannot be viewed by your level."));
		// The same request with a made-up token is refused for the session instead.
		assertTrue(request(true, "127.0.0.1", "GET", "/timetable/ReportView?r=" + r8 + "&al=" + al.group(1) + "&t=forged", null, null)[1]
				.startsWith("Access Denied. Session may have timed out."));
		// Leaving out r gives "Report not found"; leaving out al gives the level message.
		assertTrue(request(true, "127.0.0.1", "GET", "/timetable/ReportView?al=" + al.group(1) + "&t=" + al.group(2), null, null)[1]
				.startsWith("Report not found"));
		assertTrue(request(true, "127.0.0.1", "GET", "/timetable/ReportView?r=" + r8 + "&t=" + al.group(2), null, null)[1]
				.startsWith("Access Denied. Access level could not be determined"));
	}

	@Test
	void timetableGridPage() throws Exception {
		// A first visit without a session shows the grid with its default filters: both seeded
		// lectures, with times in 12-hour form and an a/p suffix.
		String[] byRoom = request(true, "127.0.0.1", "GET", "/timetable/timetable.jsp", null, null);
		assertTrue(byRoom[1].contains("MATH1610 Lec 1") && byRoom[1].contains("COMP1800 Lec 1"), byRoom[1]);
		assertTrue(byRoom[1].contains("12:30p"));
		Matcher cookie = Pattern.compile("Set-Cookie: (JSESSIONID=[^;]+)").matcher(byRoom[0]);
		assertTrue(cookie.find());
		// op=apply reads the filter fields. instr_filter keeps one instructor, so only that
		// instructor's lecture and name remain.
		String byInstructor = request(true, "127.0.0.1", "GET", "/timetable/timetable.jsp?op=apply&visualisation=0&day_filter=&bldg_filter=&room_filter="
				+ "&order_by=0&pref_disp=0&type_filter=1&instr_filter=SMAS000002&evening_filter=on", null, cookie.group(1))[1];
		assertTrue(byInstructor.contains("Turing, Alan M") && !byInstructor.contains("Lovelace"), byInstructor);
		assertTrue(byInstructor.contains("COMP1800 Lec 1") && !byInstructor.contains("MATH1610"));
		// the filters stay in the session
		assertTrue(request(true, "127.0.0.1", "GET", "/timetable/timetable.jsp", null, cookie.group(1))[1].contains("value=\"SMAS000002\""));
	}

	@Test
	void authorizeRefusals() throws Exception {
		// Authorize answers a GET with a plain text refusal instead of a serialized Vector.
		assertTrue(request(true, "127.0.0.1", "GET", "/timetable/Authorize", null, null)[1].startsWith("I do not handle get. Please POST."));
		assertEquals("FAIL: Request Denied to Host.", menu("127.0.0.2", "login=jdoe&dept=1128").get(0));
		// A form without dept still gets a Vector, whose first element starts with FAIL.
		assertTrue(((String) menu("127.0.0.1", "login=jdoe").get(0)).startsWith("FAIL: "));
		// The same form over the plain connector is refused as not secure, and the answer is still
		// a serialized Vector.
		String[] plain = request(false, "127.0.0.1", "POST", "/timetable/Authorize", "login=jdoe&dept=1128", null);
		try (ObjectInputStream ois = new ObjectInputStream(new java.io.ByteArrayInputStream(plain[1].getBytes(StandardCharsets.ISO_8859_1)))) {
			assertEquals("FAIL: Non Secure Protocol.", ((Vector) ois.readObject()).get(0));
		}
	}
}
