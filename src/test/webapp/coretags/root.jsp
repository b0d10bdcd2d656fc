<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia locale="fr" theme="dark" parallel="${param.parallel}">body[${renretia.theme}]
<r:platform conf="docs"/>
<r:query query="solar" var="a"/><r:query query="wind" var="b"/>
<r:search platform="${platform}" query="${a}" var="ra"/><r:search platform="${platform}" query="${b}" var="rb"/>
in[${ra.hits}]
</r:renretia>
out[${ra.hits}|${rb.hits}|${requestScope.renretia.locale}]
