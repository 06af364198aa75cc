<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>STK CSRF example</title></head>
<body>
<% if ("POST".equals(request.getMethod())) { %>
<p>Your POST got through: its CSRF token matched.</p>
<% } %>
<form method="post" action="index.jsp">
	<input type="hidden" name="csrfToken" value="<%= request.getAttribute("csrfToken") %>">
	<button type="submit">Post</button>
</form>
</body>
</html>
