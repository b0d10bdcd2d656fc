<%@ taglib prefix="r" uri="http://renretia/jsp/tags" %>
<r:renretia>
<r:platform conf="docs" var="platform"/>
<r:query parameters="*" var="query"/>
<r:search platform="${platform}" query="${query}" var="response"/>
hits=${response.hits.actual} count=${response.facets.type.filters[0].count}
add=${r:resolveHref(pageContext.request, query.target, r:addFilterToQuery(query, response.facets.type.filters[0]))}
remove=${r:getQueryString(r:removeFiltersFromQueryByField(query, 'type'), false)}
tab=${r:getQueryString(r:toFilterTabQuery(query, 'type'), false)}
fmt=${r:formatAsCssName('2 Col (Wide)')}|${r:toJSON(r:parseKeyValuePairs('a=1,b', ',', '='))}|${r:capitalise('FIRST_NAME')}
enc=${r:encodeForURL('a b&c')}|${r:encodeForHTML('<b>')}|${r:limitLength('abcdefgh', 6)}
url=${r:getBaseURL(pageContext)}|${r:proxyRedirect('http://x.org/?a=1', pageContext.request)}|${r:cacheBust('/a.css')}|${r:resourcePath('a.png', pageContext.request)}|${r:webServiceURL('/x')}|${r:trailingSlash('a')}
fields=${r:getFields(platform)}|${r:mapToAliased('title', platform)}
</r:renretia>
