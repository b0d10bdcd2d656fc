/*
 * A Query that hands the work of building its URL and its HTTP query string to the JSPQueryFactory
 * given at construction. Both getters are hidden from Jackson, and the factory is transient.
 */
package renretia.ui.jsp.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import renretia.model.Query;
import renretia.ui.jsp.util.JSPQueryFactory;

public class JSPQuery extends Query {
	
	private final transient JSPQueryFactory queryFactory;

	public JSPQuery(JSPQueryFactory queryFactory) {
		this.queryFactory = queryFactory;
	}
	
	@JsonIgnore
	public String getUrl() {
		return queryFactory.getQueryURL(this);
	}
	
	@JsonIgnore
	public String getHttpQueryString() {
		return queryFactory.getQueryString(this);
	}

}
