<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:tabs mode="path" action="/tabtags/path.jsp" tabs="News=News,Guides=Guides" fieldName="category" response="${response}" query="${query}"/>
tabs=${renretia.tabs}
</r:renretia>
