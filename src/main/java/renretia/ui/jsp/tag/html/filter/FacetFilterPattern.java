/*
 * Renders one facet filter value as an HTML list item or div: its label (a link, a checkbox or
 * plain text), optional count metadata, optional exclude and include links, and a nested ordered
 * list of related filters. html() drives the whole sequence. It first pushes position and count
 * classes into the shared CssClassAggregator, then opens the container from the aggregated
 * classes, so the class steps must run first. The include query from buildFilterQuery feeds both
 * the label and the include link, while the exclude query is built lazily and stored back into the
 * model. Related filters are rendered recursively, with a new pattern per entry built from cloned
 * services, model and parameters.
 */
package renretia.ui.jsp.tag.html.filter;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.html.ContainerTag;
import renretia.html.attr.Attribute;
import renretia.model.FacetFilter;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.search.rewrite.QueryRewriting;
import renretia.ui.jsp.tag.FacetFilterTag;
import renretia.ui.jsp.tag.FilterFormBuilder;
import renretia.ui.jsp.tag.FilterListTag;
import renretia.ui.jsp.tag.html.AbstractPattern;
import renretia.ui.jsp.util.CssClassAggregator;
import renretia.util.ESAPIEncoder;
import renretia.util.html.HTMLCleaner;
import renretia.util.query.QueryUtils;

public class FacetFilterPattern extends AbstractPattern {

   private static final Logger logger = LoggerFactory.getLogger(FacetFilterPattern.class);

   private final Writer writer;
   private final FacetFilterPatternServices services;
   private final FacetFilterPatternModel model;
   private final FacetFilterPatternParameters parameters;

   public FacetFilterPattern(Writer writer, FacetFilterPatternServices facetFilterPatternServices, FacetFilterPatternModel facetFilterPatternModel, FacetFilterPatternParameters facetFilterPatternParameters) {
      super(writer, FacetFilterPattern.class);
      this.writer = writer;
      this.services = facetFilterPatternServices;
      this.model = facetFilterPatternModel;
      this.parameters = facetFilterPatternParameters;
   }

   public void html() throws JspException, IOException {

      // Classes must be added before the container below reads getAggregated(), or they would be
      // missing from its class attribute.
      addFirstOrLastCss();
      addFacetFilterCss();

      ContainerTag html = custom(parameters.isPartOfList() ? "li" : "div", cls(services.getCssClassAggregator().getAggregated()));

      // Uses the same test as addRelatedFilters, so the expand marker appears only when that
      // method will open its nested list.
      if (parameters.getShow() != 0 && model.getFacetFilter().hasRelatedFilters()) {
         html.append(span(cls("expand")).with(text(" ")));
      }

      // Null when the model has neither an include query nor a query; the label then falls back to
      // plain text and no include link is drawn.
      Query fq = buildFilterQuery();

      addFilterDisplay(fq);
      addCountsAsMetadata();

      // Built once and saved into the model, so a later call on the same model reuses it; the
      // filter is copied so that marking it excluded leaves the model's own filter unchanged.
      if (parameters.isEnableExclude() && model.getExcludeQuery() == null && model.getQuery() != null) {
         Filter excludeFilter = model.getFacetFilter().copy();
         excludeFilter.setExclude(true);
         model.setExcludeQuery(QueryRewriting.addFilterAndReset(model.getQuery(), excludeFilter));
      }

      if (parameters.isEnableExclude() && model.getExcludeQuery() != null) {
         // &#8722; and &#43; are the HTML references for the minus and plus signs.
         a(href(services.getUriResolver().resolveHref(model.getExcludeQuery())), cls("exclude"), title(parameters.getExcludeLabel())).with(text("&#8722;"));
      }

      if (parameters.isEnableInclude() && fq != null) {
         a(href(services.getUriResolver().resolveHref(fq)), cls("include"), title(parameters.getIncludeLabel())).with(text("&#43;"));
      }

      addRelatedFilters();

      html.close().validate();
   }

   private void addFilterDisplay(Query fq) throws IOException {

      if (parameters.getFormat() != null) {
         services.getFormatter().format(model.getFacetFilter().getValue(), parameters.getFormat());
      }

      String display = services.getLocalizer().getLocalized(model.getFacetFilter().getValue().getDisplay());
      // The title is cleaned and taken before truncation, so the tooltip keeps the full text even
      // when the visible label is cut to maxCharacters.
      Attribute.Title title = title(HTMLCleaner.clean(display));

      // Zero or a negative value leaves the label at full length.
      if (parameters.getMaxCharacters() > 0) {
         display = services.getFormatter().limitLength(display, parameters.getMaxCharacters());
      }

      if (fq != null) {
         if (parameters.getSelectType() == FilterFormBuilder.SelectType.CHECKBOX) {

            // Looks up whether the current query already carries a filter on the same field and
            // actual value; the result decides the optional mode, group and checked state below.
            Filter filterFromQuery = QueryUtils.getFilter(model.getQuery().getFilters(), model.getFacetFilter().getField(), model.getFacetFilter().getValue().getActual());
            Filter multiSelectFilter = model.getFacetFilter().copy();

            // The copy is made optional (VALUE) unless the query already holds this value as a
            // filter with optional NONE, in which case the copy keeps the facet filter's own
            // setting.
            if (filterFromQuery == null
                    || (filterFromQuery != null && filterFromQuery.getOptional() != Filter.Optional.NONE)) {
               multiSelectFilter.setOptional(Filter.Optional.VALUE);
            }

            // Outside grouping queries the copy takes the group of the filter already in the
            // query.
            if (filterFromQuery != null && !model.getQuery().isGrouping()) {
               multiSelectFilter.setGroup(filterFromQuery.getGroup());
            }

            // Each checkbox is named f and carries the HTML-encoded string form of the copied
            // filter as its value; it is checked only when the query already holds this facet
            // filter with the same exclude and hidden flags and the query is not grouping.
            custom("label", cls("label"), title)
                    .with(checkbox(cls("checkbox"), attr("name", "f"), attr("value", new ESAPIEncoder().encodeForHTML(multiSelectFilter.toString())),
                            (model.getQuery().hasFilter(model.getFacetFilter(), model.getFacetFilter().isExclude(), model.getFacetFilter().isHidden())) && !model.getQuery().isGrouping() ? attr("checked", "") : null),
                            text(display));
         } else {
            String hrefValue = services.getUriResolver().resolveHref(fq);
            a(href(hrefValue), cls("label"), title).with(text(display));
            logger.trace("FacetFilterPattern built facet filter link with HREF value: {}", hrefValue);
         }
      } else {
         text(display);
      }
   }

   private void addRelatedFilters() throws IOException, JspException {
      // A show of zero turns the related list off entirely.
      if (parameters.getShow() != 0 && model.getFacetFilter().hasRelatedFilters()) {
         ContainerTag rel = ol(cls("filter-list"));
         Query relatedQuery = model.getQuery();

         // When inheriting, related entries link from a query that already contains this filter;
         // otherwise they start from the same query as this entry.
         if (parameters.isRelatedInheritFilter()) {
            relatedQuery = QueryRewriting.addFilter(model.getQuery(), model.getFacetFilter());
         }

         int position = 0;
         List<FacetFilter> relatedFilters = model.getFacetFilter().getRelatedFilters();

         // Sorted before slicing, so show and showMore apply to the ordered list.
         FilterListTag.sortFilters(relatedFilters, parameters.getOrder(), parameters.isWeight());

         // Example: show 5, showMore 3 and 6 related filters gives 8, clipped to 6; index 5 is
         // beyond show, so that entry is marked as more.
         int calculatedShow = parameters.getShow();

         if (parameters.getShowMore() > 0) {
            calculatedShow += parameters.getShowMore();
         }

         if (calculatedShow > relatedFilters.size()) {
            calculatedShow = relatedFilters.size();
         }

         boolean hasMore = false;

         for (int i = 0; i < calculatedShow; i++) {
            FacetFilter related = relatedFilters.get(i);
            logger.trace("FacetFilterPattern processing related filter: {}", related.getValue());

            // Once set, hasMore stays true, so every later entry also gets the more class, and the
            // more link is appended after the loop.
            if (i >= parameters.getShow()) {
               hasMore = true;
            }

            // Entries with a zero count or an empty actual value are skipped unless showEmpty is
            // set; position counts only rendered entries, so first and even follow what appears on
            // the page.
            if ((related.getCount() > 0 && !related.getValue().getActualAsString().equals("")) || parameters.isShowEmpty()) {
               position++;

               // Each related filter is rendered as a nested pattern
               CssClassAggregator cssAggregator = new CssClassAggregator("filter", hasMore ? "more" : "", "");
               // A fresh aggregator per entry keeps each nested entry's classes apart from this
               // entry's classes.
               FacetFilterPatternServices relatedServices = services.clone(cssAggregator);
               // Include and exclude queries are passed as null so each nested pattern builds them
               // from its own filter and relatedQuery.
               FacetFilterPatternModel relatedModel = model.clone(relatedQuery, related, null, null);
               // last marks the final entry of the loop, unless the more link follows and is last.
               // A skipped final entry leaves none marked.
               FacetFilterPatternParameters relatedParameters = parameters.clone(true, position % 2 == 0, position == 1, !hasMore && i == calculatedShow - 1);

               new FacetFilterPattern(writer, relatedServices, relatedModel, relatedParameters).html();
            }
         }

         if (hasMore) {
            li(cls("more-link", "last")).with(
                    a(href("#"), cls("label"), data("show-more-text", parameters.getShowMoreLabel()), data("show-less-text", parameters.getShowLessLabel())).with(text(parameters.getShowMoreLabel())));
         }

         rel.close().validate();
      }
   }

   /**
    * With NONE the metadata span is still emitted but holds no count; in the other modes a +
    * follows the count when the facet's count-minimum parameter is true.
    */
   private void addCountsAsMetadata() throws IOException {
      if (parameters.isEnableMetadata()) {
         ContainerTag metadataSpan = span(cls("metadata"));
         if (parameters.getCountNumber() == FacetFilterTag.CountNumber.ROUNDED) {
            metadataSpan.append(span(cls("count")).with(text(services.getFormatter().toRoundedString(model.getFacetFilter().getCount())), when(model.getFacet().getParameters().getParameterBooleanValue("count-minimum")).use(text("+")).otherwise()));
         } else if (parameters.getCountNumber() == FacetFilterTag.CountNumber.FORMATTED) {
            metadataSpan.append(span(cls("count")).with(text(services.getFormatter().formatNumber(model.getFacetFilter().getCount(), "integer")), when(model.getFacet().getParameters().getParameterBooleanValue("count-minimum")).use(text("+")).otherwise()));
         } else if (parameters.getCountNumber() != FacetFilterTag.CountNumber.NONE) {
            metadataSpan.append(span(cls("count")).with(text(Long.toString(model.getFacetFilter().getCount())), when(model.getFacet().getParameters().getParameterBooleanValue("count-minimum")).use(text("+")).otherwise()));
         }
         metadataSpan.close().validate();
      }
   }

   /**
    * A preset include query wins; otherwise the facet filter is added to the current query with
    * addFilterAndReset, and with no query at all the result is null.
    */
   private Query buildFilterQuery() {
      Query fq = null;

      if (model.getIncludeQuery() != null) {
         fq = model.getIncludeQuery();
      } else if (model.getQuery() != null) {
         logger.trace("building filter query with facet filter: {}", model.getFacetFilter());
         fq = QueryRewriting.addFilterAndReset(model.getQuery(), model.getFacetFilter());
      }

      return fq;
   }

   /**
    * Needs both the filter and the facet; otherwise no has-rel or f- class is added.
    */
   private void addFacetFilterCss() {
      if (model.getFacetFilter() != null && model.getFacet() != null) {

         if (model.getFacetFilter().hasMoreRelatedFilters()) {
            services.getCssClassAggregator().addDynamicCssClass("has-rel");
         }

         // The f- class buckets the count relative to the facet's maximum by rounding: count 37 of
         // max 100 gives 3.7 + 0.5 = 4.2, so f-4; count 100 gives f-10; a zero count gives f-0
         // without dividing.
         services.getCssClassAggregator().addDynamicCssClass("f-" + ((model.getFacetFilter().getCount() > 0) ? ((int) (((double) model.getFacetFilter().getCount() / model.getFacet().getMaxCount()) * 10.0 + 0.5)) : 0));
      }
   }

   /**
    * First and last are applied only when the entry is rendered as a list item; the flags come
    * from the parent's clone call.
    */
   private void addFirstOrLastCss() {
      if (parameters.isPartOfList()) {
         if (parameters.isFirst()) {
            services.getCssClassAggregator().addCssClass("first");
         }

         if (parameters.isLast()) {
            services.getCssClassAggregator().addCssClass("last");
         }
      }
   }

}
