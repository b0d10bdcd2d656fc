<%@ page import="java.util.Arrays,renretia.model.messages.URLMessage" %>
<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<% request.setAttribute("links", Arrays.asList(new URLMessage("info", "Guide", "https://docs.example.com/guide"))); %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:message-list response="${response}"/>
<r:message-list messages="${links}" showUrl="true"/>
<r:tabs mode="filter" fieldName="type" response="${response}" query="${query}" platform="${platform}" tabs="pdf=PDF,html=Web" all="${param.all != 'false'}"><r:if tab="PDF">[PDF in tabs]</r:if>[tabs end]</r:tabs>
<r:if response="${response}">[response]</r:if>
<r:if test="${param.test}">[test]</r:if>
<r:if tab="pdf">[pdf tab]</r:if>
<r:result-list response="${response}" last="3"><r:if type="html">[html result]</r:if></r:result-list>
</r:renretia>
