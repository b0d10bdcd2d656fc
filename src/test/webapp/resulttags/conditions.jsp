<%@ page import="java.util.Arrays,renretia.model.*,renretia.model.messages.URLMessage" %>
<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<% request.setAttribute("links", Arrays.asList(new URLMessage("info", "Guide", "https://docs.example.com/guide")));
Response bare = new Response(); bare.setHits(1); bare.getResults().add(new Result());
bare.getResults().get(0).getFields().put("title", new Field("title", new Value<String>("No query"))); request.setAttribute("bare", bare); %>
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
<r:result-list response="${response}" last="3"><r:if test="true"><r:if type="html">[nested html]</r:if><r:field fieldName="title"/></r:if></r:result-list>
<r:result-list response="${bare}"><r:result><r:field fieldName="title"/></r:result></r:result-list>
</r:renretia>
