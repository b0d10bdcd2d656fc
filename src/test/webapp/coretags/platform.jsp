<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:platform conf="docs" var="p"><r:platform className="renretia.platform.stub.DocumentPlatform" defaultQuery="wind" spellCheck="false"/></r:platform>
<r:query var="q"/><r:search platform="${p}" query="${q}"/>
${p.getParameterValue('defaultQuery')},${p.getParameterValue('spellCheck')} hits=${response.hits} facets=${response.facets.keySet()}
