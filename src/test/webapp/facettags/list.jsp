<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:response-statistics response="${response}"/>
<r:facet-list response="${response}" query="${query}"/>
<r:facet-list response="${response}" query="${query}" facetNames="category"><r:if test="true"><r:filter-list cssClass="nested"/></r:if></r:facet-list>
</r:renretia>
