<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:tabs mode="filter" fieldName="type" response="${response}" query="${query}" platform="${platform}" allLabel="All" tabs="pdf=PDF,html|doc=Text"/>
hits=${response.hits.actual} tabs=${renretia.tabs}
</r:renretia>
