<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs"/>
<r:query query="battery" parameters="*" resultsPerPage="3" not-type="pdf" category="Guides"><r:query-filter field="tags" value="home"/></r:query>
<r:search platform="${platform}" query="${query}"/>
[${query.httpQueryString}] user=${query.user.id}|${requestScope.renretia.user.id} hits=${response.hits}
</r:renretia>
