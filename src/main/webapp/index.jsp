<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<!DOCTYPE html>
<html>
<head><title>Search</title></head>
<body>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:search-form query="${query}" suggest="suggest" placeholderText="Search documents"/>
<r:breadcrumb response="${response}" query="${query}" showQuery="true"/>
<r:response-statistics response="${response}"/>
<r:tabs mode="filter" fieldName="type" response="${response}" query="${query}" all="true" allLabel="All"/>
<r:message-list response="${response}"/>
<r:sort query="${query}" fields="date,title" defaultLabel="Relevance"/>
<r:facet-list response="${response}" query="${query}"/>
<r:result-list response="${response}">
        <r:result>
            <r:field fieldName="title" urlField="url"/>
            <r:field fieldName="date" label="Date" format="dd MMM yyyy"/>
            <r:field fieldName="tags" label="Tags" multivalued="true" separator=", "/>
            <r:field fieldName="content" maxCharacters="120"/>
        </r:result>
        <r:no-results>Nothing matches your search.</r:no-results>
</r:result-list>
<r:pagination response="${response}" query="${query}"/>
</r:renretia>
</body>
</html>
