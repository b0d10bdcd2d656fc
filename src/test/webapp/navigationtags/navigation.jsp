<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:breadcrumb response="${response}" query="${query}" excludeLabel="without " groupByField="${param.g}" showFieldName="true"/>
<r:breadcrumb query="${query}" groupByField="${param.g}"/>
<r:response-statistics response="${response}"/>
<r:sort query="${query}" fields="date,title" multiLevelSorting="${param.ml}" deselectable="${param.ml}"/>
<r:result-list response="${response}"><r:result><r:field fieldName="title"/></r:result></r:result-list>
<r:pagination response="${response}" query="${query}"/>
</r:renretia>
