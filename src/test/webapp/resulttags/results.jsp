<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:search-form query="${query}" suggest="suggest"/>
<r:response-statistics response="${response}"/>
<r:result-list response="${response}" first="${param.first}" last="${param.last}">
  <r:result type="pdf">[pdf]
    <r:field fieldName="title" urlField="url"/>
    <r:field fieldName="date" conf="fields.date"/>
  </r:result>
  <r:result>
    <r:field fieldName="title" separator=":"/>
    <r:field fieldName="date" label="Date" format="dd MMM yyyy"/>
    <r:field fieldName="tags" query="${query}"/>
    <r:field fieldName="content" maxCharacters="30"/>
  </r:result>
  <r:no-results>[no results]</r:no-results>
</r:result-list>
</r:renretia>
