<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<!DOCTYPE html>
<html>
<head>
<title>Search</title>
<link rel="stylesheet" href="${pageContext.request.contextPath}${r:cacheBust('/css/search.css')}">
</head>
<body>
<r:renretia locale="en">
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:search platform="${platform}" query="${r:toFilterTabQuery(query, 'category')}" var="unfiltered"/>

<r:search-form query="${query}" suggest="suggest" placeholderText="Search documents"/>
<r:tabs mode="filter" fieldName="type" response="${response}" query="${query}" platform="${platform}"
        all="true" allLabel="All" tabs="pdf=PDF,html|doc=Text,video|ppt=Media"/>
<r:filter-tabs response="${response}" unfilteredResponse="${unfiltered}" facet="${unfiltered.facets['category']}"
        fieldName="category" filters="Guides=Guides,News=News,Research=Research" allLabel="All topics"/>
<r:breadcrumb response="${response}" query="${query}" showQuery="true" excludeLabel="not "/>
<r:response-statistics response="${response}"/>
<r:message-list response="${response}"/>
<r:sort query="${query}" fields="date=Oldest|Newest,title=A-Z|Z-A" defaultLabel="Relevance"/>

<r:facet-list response="${response}" query="${query}" facetNames="type=Type">
    <r:facet facetName="type"><r:facet-header displayName="Type"/><r:filter-list enableExclude="true" enableInclude="true"/></r:facet>
</r:facet-list>
<r:facet-list-form>
    <r:facet-list response="${response}" query="${query}" facetNames="category=Topic" selectType="CHECKBOX"/>
</r:facet-list-form>

<r:if response="${response}"><h2>Results</h2></r:if>
<r:result-list response="${response}">
    <r:result>
        <r:field fieldName="title" urlField="url"/>
        <r:field fieldName="date" label="Date" format="dd MMM yyyy"/>
        <r:field fieldName="category" label="Category" query="${query}"/>
        <r:field fieldName="tags" label="Tags" query="${query}"/>
        <r:field fieldName="content" maxCharacters="160"/>
    </r:result>
    <r:no-results>Nothing matches your search.</r:no-results>
</r:result-list>
<r:pagination response="${response}" query="${query}" maximumNumberOfPages="5"/>
</r:renretia>
</body>
</html>
