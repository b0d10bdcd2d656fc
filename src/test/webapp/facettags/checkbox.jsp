<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
<r:response-statistics response="${response}"/>
<r:facet response="${response}" query="${query}" facetName="category" select="checkbox"/>
<r:facet-list-form><r:facet-list response="${response}" query="${query}" selectType="CHECKBOX"/></r:facet-list-form>
</r:renretia>
