/*
 * Groups the helpers a facet filter pattern uses: localizer, formatter, URI resolver, query
 * factory and a CSS class aggregator. Only the aggregator is per-entry state; clone swaps in a new
 * one and passes the other helpers on to nested patterns.
 */
package renretia.ui.jsp.tag.html.filter;

import renretia.search.QueryFactory;
import renretia.ui.jsp.util.CssClassAggregator;
import renretia.ui.jsp.util.RequestURIResolver;
import renretia.util.html.Formatter;
import renretia.util.html.Localizer;

public class FacetFilterPatternServices {

   private final QueryFactory queryFactory;
   private final Localizer localizer;
   private final Formatter formatter;
   private final RequestURIResolver uriResolver;
   /**
    * Collects the classes the pattern adds before it reads them for the container's class
    * attribute.
    */
   private final CssClassAggregator cssClassAggregator;

   public FacetFilterPatternServices(QueryFactory queryFactory, Localizer localizer, Formatter formatter, RequestURIResolver uriResolver, CssClassAggregator cssClassAggregator) {
      this.queryFactory = queryFactory;
      this.localizer = localizer;
      this.formatter = formatter;
      this.uriResolver = uriResolver;
      this.cssClassAggregator = cssClassAggregator;
   }

   public QueryFactory getQueryFactory() {
      return queryFactory;
   }

   public Localizer getLocalizer() {
      return localizer;
   }

   public Formatter getFormatter() {
      return formatter;
   }

   public RequestURIResolver getUriResolver() {
      return uriResolver;
   }

   public CssClassAggregator getCssClassAggregator() {
      return cssClassAggregator;
   }

   /**
    * The nested entry gets the given aggregator while reusing the same localizer, formatter,
    * resolver and factory references.
    */
   public FacetFilterPatternServices clone(CssClassAggregator cssClassAggregator) {
      return new FacetFilterPatternServices(queryFactory, localizer, formatter, uriResolver, cssClassAggregator);
   }

}
