<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:response-statistics response="${response}"/>
<r:facet-list response="${response}" query="${query}">
<r:facet facetName="type" show="2" showMore="1" showMoreLabel="More"/>
<r:facet><r:facet-header displayName="${facet.displayName}"/>
<r:filter-list weight="true" enableExclude="true">[${filter.value.display} w${filter.weight} <a class="out" href="${excludeQuery.url}">out</a>]<r:facet-filter enableInclude="true"/></r:filter-list>
</r:facet>
</r:facet-list>
</r:renretia>
