<%@ page contentType="text/html; charset=UTF-8" import="edu.gallavan.smas.timetable.webutil.TimeMatrixTables" %>
<%-- Timetable grid of the current version: rooms or instructors by half-hour slots --%>
<% TimeMatrixTables tables = new TimeMatrixTables(request, session); %>
<html>
<head><title>Timetable</title></head>
<body>
<form method="get" action="timetable.jsp">
<input type="hidden" name="op" value="apply">
Show <select name="type_filter"><option value="0">rooms</option><option value="1" <%= tables.getTblType() == 1 ? "selected" : "" %>>instructors</option></select>
as <select name="visualisation"><option value="0">week</option><option value="1" <%= tables.getVisualisation() == 1 ? "selected" : "" %>>day per row</option></select>
day <input name="day_filter" size="6" value="<%= tables.getDayFilter() == null ? "" : tables.getDayFilter() %>">
building <input name="bldg_filter" size="6" value="<%= tables.getBldgFilter() == null ? "" : tables.getBldgFilter() %>">
room <input name="room_filter" size="6" value="<%= tables.getRoomFilter() == null ? "" : tables.getRoomFilter() %>">
instructor <input name="instr_filter" size="10" value="<%= tables.getInstrFilter() == null ? "" : tables.getInstrFilter() %>">
order <select name="order_by"><option value="0">by name</option><option value="1" <%= tables.getOrderBy() == 1 ? "selected" : "" %>>by ordinal</option></select>
preferences <select name="pref_disp"><% for (int i = 0; i < 4; i++) { %><option value="<%= i %>" <%= tables.getPrefDisp() == i ? "selected" : "" %>><%= i %></option><% } %></select>
<input type="checkbox" name="evening_filter" <%= tables.isEveningFilter() ? "" : "checked" %>> evenings
<input type="checkbox" name="time_vertical" <%= "on".equals(request.getParameter("time_vertical")) ? "checked" : "" %>> time vertical
<input type="submit" value="Apply">
</form>
<%= tables.buildTable(session, "on".equals(request.getParameter("time_vertical"))) %>
</body>
</html>
