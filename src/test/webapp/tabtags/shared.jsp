<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:filter-tabs response="${response}" facet="${response.facets['type']}" filters="pdf=PDF files,pdf"/>
</r:renretia>
