/*
 * Carries the data for rendering one facet filter: the facet, the current query and the filter,
 * plus include and exclude queries that may start null. The pattern fills in the exclude query the
 * first time it needs it, so this model is mutable state shared with that pattern.
 */
package renretia.ui.jsp.tag.html.filter;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Query;

public class FacetFilterPatternModel {

   private final Facet facet;
   private final Query query;
   private final FacetFilter facetFilter;
   private Query includeQuery;
   private Query excludeQuery;

   public FacetFilterPatternModel(Facet facet, Query query, FacetFilter facetFilter, Query includeQuery, Query excludeQuery) {
      this.facet = facet;
      this.query = query;
      this.facetFilter = facetFilter;
      this.includeQuery = includeQuery;
      this.excludeQuery = excludeQuery;
   }

   public Facet getFacet() {
      return this.facet;
   }

   public Query getQuery() {
      return this.query;
   }

   public FacetFilter getFacetFilter() {
      return this.facetFilter;
   }

   public Query getIncludeQuery() {
      return this.includeQuery;
   }

   public void setIncludeQuery(Query includeQuery) {
      this.includeQuery = includeQuery;
   }

   public Query getExcludeQuery() {
      return this.excludeQuery;
   }

   public void setExcludeQuery(Query excludeQuery) {
      this.excludeQuery = excludeQuery;
   }

   /**
    * Keeps the same facet and swaps in the other four values; the nested pattern passes null
    * include and exclude queries so they are built again.
    */
   public FacetFilterPatternModel clone(Query query, FacetFilter facetFilter, Query includeQuery, Query excludeQuery) {
      return new FacetFilterPatternModel(facet, query, facetFilter, includeQuery, excludeQuery);
   }

}
