<%-- Example page: logs a user in through the beans and shows his menu. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.HashMap" %>
<jsp:useBean id="validate" class="cc.bralarel.user.Validate" scope="page"/>
<jsp:useBean id="usecookie" class="cc.bralarel.util.UseCookie" scope="page"/>
<jsp:useBean id="menu" class="cc.bralarel.util.Menu" scope="page"/>
<%
HashMap formInfo = validate.getFormInfo(request);
if ("POST".equals(formInfo.get("Method")) && validate.login(formInfo)) {
    usecookie.setCookie(response, formInfo, 1);
    response.sendRedirect("index.jsp");
    return;
}
%>
<html><head><title>CRM</title></head><body>
<% if (validate.getUser(request)) { menu.showMenu(request, out, "user"); } else { %>
<% if ("POST".equals(formInfo.get("Method"))) { %><p>wrong username or password</p><% } %>
<form method="post" action="index.jsp">
  <input type="hidden" name="_table1" value="userinfo"/>
  username <input type="text" name="username"/> password <input type="password" name="password"/>
  <input type="submit" value="login"/>
</form>
<% } %>
</body></html>
