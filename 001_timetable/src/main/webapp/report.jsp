<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Report launch: posts to the report chosen by SSORedirect (session url and submit) --%>
<html>
<head><title>SMAS TimeTabling Reports</title></head>
<body>
<% if ("Y".equals(session.getAttribute("loggedIn"))) { %>
<form method="post" action="<%= session.getAttribute("url") %>">
<input type="submit" name="submit" value="<%= session.getAttribute("submit") %>">
</form>
<% } else { %>
Access Denied.
<% } %>
</body>
</html>
