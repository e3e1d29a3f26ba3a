package edu.gallavan.smas.timetable;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The Class SSORedirect checks to see if the requested report exists, if the
 * current user has sufficient privileges to view the requested page and then
 * redirects the user to that report if it succeeds. If it fails, it displays a
 * notice of failure to the user.
 */
public class SSORedirect extends HttpServlet implements Servlet {

    /**
     * Handle a post request from a user.
     *
     * @param req
     *            the req
     * @param resp
     *            the resp
     * @throws ServletException
     *             the servlet exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void doPost(HttpServletRequest req,
                       HttpServletResponse resp)
                                                throws ServletException,
                                                IOException {
        this.doGet(req, resp);
    }

    /**
     * Handle a get request from a user.
     *
     * @param req
     *            the req
     * @param resp
     *            the resp
     * @throws ServletException
     *             the servlet exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    protected void doGet(HttpServletRequest req,
                         HttpServletResponse resp)
                                                  throws ServletException,
                                                  IOException {
        final PrintWriter out = resp.getWriter();
        String accessLevel = req.getParameter("al");
        String token = req.getParameter("t");
        String reportId = req.getParameter("r");
        int id = -1;
        int al = -2;
        try {
            if (!InitServlet.isValidToken(token)) {
                out.println("Access Denied. Session may have timed out.");
                return;
            }
            if ((reportId == null) || (reportId.trim().length() == 0)) {
                out.println("Report not found");
                return;
            }
            if ((accessLevel == null) || (accessLevel.trim().length() == 0)) {
                out.println("Access Denied. Access level could not be determined");
                return;
            }
            accessLevel = InitServlet.decrypt(accessLevel);
            reportId = InitServlet.decrypt(reportId);
            id = Integer.parseInt(reportId);
            al = Integer.parseInt(accessLevel);
            if (id > al) {
                out.println("Access Denied. Report cannot be viewed by your level.");
                return;
            }
        } catch (final Exception eee) {
            out.println("Parameter Check Failed: " + eee.getMessage());
            return;
        }
        String url = "";
        String submit = "";
        try {
            switch (id) {
                case 1: // Course history reports
                    url = "http://reports.timetable.example/publicreports/coursehistoryinput.asp";
                    submit = "Course History Reports";
                    break;
                case 2: // Event Schedule Audit
                    url = "http://reports.timetable.example/smasreports/eventManagement/eventscheduleaudit.asp";
                    submit = "Event Schedule Audit";
                    break;
                case 3: // Event Schedule by Building
                    url = "http://reports.timetable.example/smasreports/eventManagement/eventschedulebybldg.asp";
                    submit = "Event Schedule By Building";
                    break;
                case 4: // Event Venue Audit
                    url = "http://reports.timetable.example/smasreports/eventManagement/eventvenueaudit.asp";
                    submit = "Event Venue Audit";
                    break;
                case 6: // Space Inventory Reports
                    url = "https://www.timetable.example/cgi-bin/isis.pl";
                    submit = "Space Inventory Reports";
                    break;
                case 8: // Student Class Schedules
                    url = "https://www.timetable.example/cgi-bin/sched.pl";
                    submit = "Student Class Schedules";
                    break;
                default:
                    out.println("Report not found.");
                    return;
            }
            final HttpSession session = req.getSession();
            session.setAttribute("loggedIn", "Y");
            session.setAttribute("url", url);
            session.setAttribute("submit", submit);
            resp.sendRedirect("report.jsp");
            return;
        } catch (final Exception eee) {
            out.println("Error: " + eee.getMessage());
        }
    }
}
