<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isELIgnored="true"
         import="org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils" %><%--
  Default error page of the tags (TagSupport.errorPage): forwarded to with ?type=<exception class>&message=<message>.
--%><!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<div class="error">
    <h1>Sorry, something went wrong.</h1>
    <p class="error-type"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(request.getParameter("type"))) %></p>
    <p class="error-message"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(request.getParameter("message"))) %></p>
</div>
</body>
</html>
