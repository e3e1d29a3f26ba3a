/*
 * Authorizes POST requests that arrive over a secure connection from configured hosts, and answers
 * with a serialized Vector. On success the Vector holds "OK" followed by report menu rows of the
 * form "0|-1|id|title|url". On any failure it holds a single "FAIL: ..." string. The access level
 * comes from the dept parameter and is encrypted by InitServlet together with its token into every
 * report link. The security and host checks run before any parameter is read. GET is always
 * refused with plain text.
 */
package edu.gallavan.smas.timetable;

import edu.gallavan.smas.timetable.util.Config;
import edu.gallavan.smas.timetable.util.Debug;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet handles authorization of user to use the Time Table Tool.
 */
public class Authorize extends HttpServlet implements Servlet {
    // Allowed servers and subnets (semicolon-separated settings AUTH_SERVERS and AUTH_SUBNETS)
    private String[] servers = Config.get("AUTH_SERVERS", "203.0.113.10").split(";");
    /**
     * Both arrays are read from Config when the servlet instance is built and split on semicolons.
     * Server entries must match the remote address exactly, while subnet entries are prefixes
     * checked with startsWith.
     */
    private String[] subnets = Config.get("AUTH_SUBNETS", "203.0.113.").split(";");

    /**
     * Handler for HTTP GET request
     *
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @exception ServletException
     * @exception IOException
     */
    protected void doGet(HttpServletRequest req,
                         HttpServletResponse resp)
                                                  throws ServletException,
                                                  IOException {
        // A refused GET replies with plain text rather than a serialized object, so a caller
        // reading objects cannot parse it.
        this.sendResponseStr("I do not handle get. Please POST.", resp);
    }

    // #########################################################################
    // Post Method
    // #########################################################################
    /**
     * Handler for HTTP POST request
     *
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @exception ServletException
     * @exception IOException
     */
    public void doPost(HttpServletRequest req,
                       HttpServletResponse resp)
                                                throws ServletException,
                                                IOException {
        final String remoteAddr = req.getRemoteAddr();
        final boolean secure = req.isSecure();
        Debug.info("Received request to from: " + remoteAddr + " Secure: " + secure);
        // A non-secure request is rejected before the host check, and nothing else about it is
        // examined.
        if (!secure) {
            this.sendError("Non Secure Protocol.", resp);
            Debug.error("Request Denied to non-secure request from: " + remoteAddr);
            return;
        }
        if (!this.checkServer(remoteAddr)) {
            this.sendError("Request Denied to Host.", resp);
            Debug.error("Request Denied to server: " + remoteAddr);
            return;
        }

        try {
            final String login = req.getParameter("login");
            final String dept = req.getParameter("dept");
            final String uri = req.getRequestURL().substring(0, req.getRequestURL().lastIndexOf("/"));
            // Members of departments 1095 or 1128 get the higher access level
            String accessLevel = "7";
            // Tokens are split on whitespace, so dept "1001 1128" gives level 8 through its second
            // token. A missing dept makes the constructor throw, which lands in the catch below.
            StringTokenizer strTok = new StringTokenizer(dept);
            while (strTok.hasMoreElements()) {
                String deptNum = strTok.nextElement().toString();
                if (deptNum.equals("1095") || deptNum.equals("1128")) {
                    // The level can only be 7 or 8, so the first matching token is enough.
                    accessLevel = "8";
                    break;
                }
            }
            // Both values are URL-encoded so that whatever characters encrypt and getToken return
            // survive as query parameters. The same suffix is appended to every menu link.
            final String qs = "&al=" + URLEncoder.encode(InitServlet.encrypt(accessLevel), "UTF-8") + "&t=" + URLEncoder.encode(InitServlet.getToken(), "UTF-8");
            // The log cuts the string at "&t=" so the token value is masked as asterisks.
            Debug.debug("Query String: " + qs.substring(0, qs.indexOf("&t=")) + "&t=****");
            Debug.debug("Received request to authorize: User - " + login);
            // "OK" must stay the first element so the caller can tell success from the "FAIL: "
            // reply built in sendError. Each row carries the report id in plain text and again
            // encrypted in the r parameter.
            final Vector menu = new Vector();
            menu.addElement("OK");
            menu.addElement("0|-1|1|Course History|" + uri + "/ReportView?r=" + URLEncoder.encode(InitServlet.encrypt("1"), "UTF-8") + qs);
            menu.addElement("0|-1|2|Event Schedule Audit|" + uri + "/ReportView?r=" + URLEncoder.encode(InitServlet.encrypt("2"), "UTF-8") + qs);
            menu.addElement("0|-1|3|Event Schedule By Building|" + uri + "/ReportView?r=" + URLEncoder.encode(InitServlet.encrypt("3"), "UTF-8") + qs);
            menu.addElement("0|-1|4|Event Venue Audit|" + uri + "/ReportView?r=" + URLEncoder.encode(InitServlet.encrypt("4"), "UTF-8") + qs);
            menu.addElement("0|-1|6|Space Inventory|" + uri + "/ReportView?r=" + URLEncoder.encode(InitServlet.encrypt("6"), "UTF-8") + qs);
            // Report 8 is offered only at level 8; reports 5 and 7 are never listed.
            if (accessLevel.equals("8")) {
                menu.addElement("0|-1|8|Student Class Schedules|" + uri + "/ReportView?r=" + URLEncoder.encode(InitServlet.encrypt("8"), "UTF-8") + qs);
            }

            this.sendResponseObj(menu, resp);
            return;
        } catch (final Exception eee) {
            // An exception without a message produces the reply "FAIL: null".
            this.sendError(eee.getMessage(), resp);
            Debug.error(eee.getMessage());
        }
    }

    // #########################################################################
    // Check server method
    // #########################################################################
    /**
     * Checks server request came from
     *
     * @param remoteAddr
     *            Address of Server
     * @return true or false
     */
    private boolean checkServer(String remoteAddr) {
        // A null or empty address is refused before either list is scanned.
        if ((remoteAddr == null) || (remoteAddr.length() == 0)) {
            return false;
        }
        // Exact server matches are tried first, and subnet prefixes only after that.
        for (int i = 0; i < this.servers.length; i++) {
            if (this.servers[i].equals(remoteAddr)) {
                return true;
            }
        }
        for (int i = 0; i < this.subnets.length; i++) {
            if (remoteAddr.startsWith(this.subnets[i])) {
                return true;
            }
        }
        return false;
    }

    // #########################################################################
    // Error return
    // #########################################################################
    /**
     * Handler for error response
     *
     * @param errMsg
     *            Error message
     * @param resp
     *            HttpServletResponse
     * @exception IOException
     */
    private void sendError(String errMsg,
                           HttpServletResponse resp)
                                                    throws IOException {
        // A one-element Vector gives errors the same serialized shape as a successful menu, with
        // the first element starting "FAIL: ".
        final Vector v = new Vector();
        v.addElement("FAIL: " + errMsg);
        this.sendResponseObj(v, resp);
    }

    // #########################################################################
    // Object Response ouput method
    // #########################################################################
    /**
     * Send a HTTP respose as a Java Object
     *
     * @param data
     *            vector output data
     * @param resp
     *            HttpServletResponse
     * @exception IOException
     */
    private void sendResponseObj(Object data,
                                 HttpServletResponse resp)
                                                          throws IOException {
        try {
            // The caller must read this with Java object deserialization. Closing the stream ends
            // the response body, so every path sends only one reply and then returns.
            final ObjectOutputStream outputToApplet = new ObjectOutputStream(resp.getOutputStream());
            outputToApplet.writeObject(data);
            outputToApplet.flush();
            outputToApplet.close();
        } catch (final IOException eee) {
            throw eee;
        }
    }

    // #########################################################################
    // String Response ouput method
    // #########################################################################
    /**
     * Send a HTTP respose as a String
     *
     * @param data
     *            string output data
     * @param resp
     *            HttpServletResponse
     * @exception IOException
     */
    private void sendResponseStr(String data,
                                 HttpServletResponse resp)
                                                          throws IOException {
        try {
            // Sends the text as plain lines, unlike the serialized replies used by POST.
            final PrintWriter out = new PrintWriter(resp.getOutputStream());
            resp.setContentType("text/plain");
            out.println(data);
            out.flush();
            out.close();
        } catch (final IOException eee) {
            throw eee;
        }
    }
}
