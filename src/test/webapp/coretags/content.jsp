<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:platform conf="docs"/>
<r:content platform="${platform}" load="${param.id}" var="doc"/>
[${doc.id}] ${doc.fields.title.value}
