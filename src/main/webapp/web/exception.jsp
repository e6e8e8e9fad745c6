<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %>
<%!
    private static String escape(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
%>
<html>
<head><title>Error</title></head>
<body>
<h1>An error occurred</h1>
<p><b><%= escape(request.getAttribute("exception")) %></b></p>
<p><%= escape(request.getAttribute("exceptionMessage")) %></p>
<h2>Stack trace</h2>
<ul>
<% for (String line : (List<String>) request.getAttribute("stacktrace")) { %>
    <li><%= escape(line) %></li>
<% } %>
</ul>
<% if (request.getAttribute("exceptionCauseTrace") != null) { %>
<h2>Cause: <%= escape(request.getAttribute("exceptionCause")) %></h2>
<ul>
<% for (String line : (List<String>) request.getAttribute("exceptionCauseTrace")) { %>
    <li><%= escape(line) %></li>
<% } %>
</ul>
<% } %>
</body>
</html>
