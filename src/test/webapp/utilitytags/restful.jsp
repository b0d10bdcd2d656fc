<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:restful-webservice url="${r:getServerUrl(pageContext.request)}/utilitytags/data.${param.ext}" type="${param.type}" parse="${param.parse != 'false'}" headers="${param.headers}" var="data"/>
[${not empty param.raw ? data : (param.ext == 'json' ? data.tags[1].value : data.id.value) += '|' += data.title.value += '|' += data.size.value.actual['class'].simpleName}]
