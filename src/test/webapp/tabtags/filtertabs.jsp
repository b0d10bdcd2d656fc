<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:search platform="${platform}" query="${r:toFilterTabQuery(query, 'type')}" var="unfiltered"/>
<r:filter-tabs response="${response}" unfilteredResponse="${unfiltered}" facet="${response.facets['type']}" filters="pdf=PDF,html|doc=Text" allLabel="All"/>
hits=${response.hits.actual}
</r:renretia>
