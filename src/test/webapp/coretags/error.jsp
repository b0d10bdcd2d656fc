<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:platform className="renretia.ui.jsp.tag.FailingPlatform"/>
<r:renretia redirectOnError="${param.root}">
<r:query/><r:search platform="${platform}" query="${query}"/>
messages=${response.messages}
</r:renretia>
<r:content platform="${platform}" load="doc-07" redirectOnError="${param.redirect}" throwErrors="${param.throwErrors}"/>
end
