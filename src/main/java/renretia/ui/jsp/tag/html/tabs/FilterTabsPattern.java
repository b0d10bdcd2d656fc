/*
 * Writes a list of filter tabs as li elements: an optional "all" entry, then one entry per
 * comma-separated item of the filters string. Each item's pipe-separated values are matched by
 * display text against the facet's filters, and unmatched values become new filters on the given
 * field. An entry's filters are added to a reset copy of the link query to form its URL, and their
 * counts are summed for its metadata. The applied filter decides which entry is active, and
 * getCount formats counts as countNumber selects.
 */
package renretia.ui.jsp.tag.html.tabs;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import renretia.html.ContainerTag;
import renretia.html.attr.Attribute;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Value;
import renretia.search.QueryFactory;
import renretia.ui.jsp.tag.FacetFilterTag;
import renretia.ui.jsp.tag.html.AbstractPattern;
import renretia.ui.jsp.util.RequestURIResolver;
import renretia.util.html.Formatter;

public class FilterTabsPattern extends AbstractPattern {
    private final RequestURIResolver uriResolver;
    private final Query queryForLinks;
    private final QueryFactory queryFactory;
    private final Formatter formatter;
    private final String allLabel;
    private final String filters;
    private final String fieldName;
    private final FacetFilterTag.CountNumber countNumber;
    private final boolean facetIsApplied;
    private final long allResultCount;
    private Filter appliedFilter;
    private final List<FacetFilter> facetFilters;
    private final Facet facet;
    private final List<String> alwaysEnabledFilters;
    private final boolean clickToRemove;
    private final boolean validate;

    public FilterTabsPattern(Writer writer, Query queryForLinks, QueryFactory queryFactory, Formatter formatter, FacetFilterTag.CountNumber countNumber, String allLabel, String fieldName, String filters, boolean facetIsApplied, long allResultCount, Filter appliedFilter, List<FacetFilter> facetFilters, Facet facet, boolean clickToRemove, List<String> alwaysEnabledFilters, boolean validate, RequestURIResolver uriResolver) {
        super(writer, FilterTabsPattern.class);
        this.queryForLinks = queryForLinks;
        this.queryFactory = queryFactory;
        this.formatter = formatter;
        this.allLabel = allLabel;
        this.countNumber = countNumber;
        this.filters = filters;
        this.fieldName = fieldName;
        this.facetIsApplied = facetIsApplied;
        this.allResultCount = allResultCount;
        this.appliedFilter = appliedFilter;
        this.facetFilters = facetFilters;
        this.facet = facet;
        this.alwaysEnabledFilters = alwaysEnabledFilters;
        this.clickToRemove = clickToRemove;
        this.validate = validate;
        this.uriResolver = uriResolver;
    }

    public void html() throws IOException {

        // Resolved once from queryForLinks unchanged; it is used by the "all" entry and by an
        // active entry when clickToRemove is set.
        String urlWithAppliedFilterRemoved = this.uriResolver.resolveHref(queryForLinks);

        // The all entry is written only for a non-empty allLabel and is a link only while a facet
        // is applied. Its count is always written, even for NONE, because getCount then falls back
        // to plain digits.
        if (allLabel != null && allLabel.length() > 0) {
            Attribute.Class aClass = cls("filter", "all");
            if (!facetIsApplied) aClass.add("active");

            ContainerTag li = li(aClass);

            if (facetIsApplied) {
                li.append(span(cls("label")).with(a(href(urlWithAppliedFilterRemoved)).with(text(allLabel))));
            }
            else {
                li.append(span(cls("label")).with(text(allLabel)));
            }
            li.append(span(cls("metadata")).with(text(getCount(allResultCount))));

            li.close().validate();
        }

        // Each item has the form values or values=display, with values separated by pipes. For
        // example "a|b=Both" gives actual values a and b shown as "Both", while "a|b" is shown as
        // "a/b". The filters string must be non-null.
        for (final String fieldCombination : filters.split(",")) {
            String[] valueCombinationArray = fieldCombination.split("=");
            String[] actualValues = valueCombinationArray[0].split("\\|");
            String actualValue = "";
            String displayValue = "";

            if (valueCombinationArray.length > 1) {
                displayValue = valueCombinationArray[1];
            } else {
                for (final String v : actualValues) {
                    if (actualValue.length() > 0) {
                        actualValue += "/";
                        displayValue += "/";
                    }

                    actualValue += v;
                    displayValue += v;
                }
            }

            // Holds one filter per actual value. hasFilters turns true once any value matches a
            // facet filter or is listed in alwaysEnabledFilters.
            List<FacetFilter> entryFilters = new ArrayList();
            boolean hasFilters = false;

            for (String actual : actualValues) {
                boolean foundMatchingFilterForValue = false;
                // does this value exist in the facet filters?
                if (facetFilters != null && facet != null) {
                    for (FacetFilter fi : facetFilters) {
                        // Compares the facet value's display text with the raw value, ignoring
                        // case; the first match is taken as a copy.
                        if (fi.getValue().getDisplay().equalsIgnoreCase(actual)) {
                            entryFilters.add(fi.copy());
                            foundMatchingFilterForValue = true;
                            hasFilters = true;
                            break;
                        }
                    }
                }

                if (foundMatchingFilterForValue == false) {
                    // A value with no facet match still gets a filter, on fieldName, else the
                    // facet's field, else an empty field name. Its raw value is kept and the whole
                    // entry's display text is used as its display.
                    final FacetFilter unrepresentedFilter = new FacetFilter();
                    // Work out which field this filter belongs to

                    unrepresentedFilter.setField(fieldName != null ? fieldName :
                            (facet != null ? facet.getField() : ""));

                    unrepresentedFilter.setValue(new Value(actual, displayValue));

                    // Determine if this filter is always enabled
                    if (alwaysEnabledFilters != null && alwaysEnabledFilters.contains(actual)) {
                        // Under validation, only this list lets an unmatched value make the entry
                        // linkable.
                        hasFilters = true;
                    }

                    entryFilters.add(unrepresentedFilter);
                }
            }

            boolean isActiveFilter = false;

            // Active means the applied filter's display equals this entry's display exactly, case
            // included, e.g. "Both" for "a|b=Both".
            if (entryFilters != null && appliedFilter != null) {
                isActiveFilter = appliedFilter.getValue().getDisplay().equals(displayValue);
            }

            String url = null;
            long totalCount = 0;
            String metadata = "0";

            // add filters
            if (entryFilters != null && entryFilters.size() > 0 && queryForLinks != null) {

                // With validate set, an entry whose values matched nothing and are not always
                // enabled gets no URL and keeps the count "0". With validate off, the entry is
                // linked whenever queryForLinks is set.
                if (hasFilters || !validate) {

                    Query fq = queryFactory.cloneAndReset(queryForLinks);

                    // Values on an entry with several values are all marked optional; a single
                    // value is left as it is.
                    boolean optional = entryFilters.size() > 1;
                    for (FacetFilter f : entryFilters) {
                        if (optional) {
                            f.setOptional(Filter.Optional.VALUE);
                        }

                        // This sets the display on copies, so the FacetFilter objects of
                        // facetFilters keep theirs for later entries.
                        f.getValue().setDisplay(displayValue);

                        fq.addFilter(f);
                        // The entry's count is the sum over its filters, e.g. matched counts 12
                        // and 5 give 17.
                        totalCount += f.getCount();
                    }

                    // The active entry gets no URL of its own and is linked only through
                    // clickToRemove.
                    if (!isActiveFilter && fq != null) {
                        url = this.uriResolver.resolveHref(fq);
                    }

                    metadata = this.getCount(totalCount);
                }
            }

            // The entry's CSS class comes from its display text via formatAsCssName.
            Attribute.Class aClass = cls("filter", formatter.formatAsCssName(displayValue));

            if (isActiveFilter) {
                aClass.add("active");
            } else if (entryFilters == null || entryFilters.size() == 0 || totalCount < 1){
                aClass.add("inactive");
            }

            ContainerTag li = li(aClass);

            // Without a URL, skip the anchor unless click-to-remove links the active entry
            if (url == null && !(isActiveFilter && clickToRemove)) {
                li.append(span(cls("label")).with(text(displayValue)));
            }
            else {
                // Reached when url is set or the entry is active with clickToRemove. In the second
                // case the link drops the applied filter.
                li.append(span(cls("label")).with(a(href(isActiveFilter && clickToRemove ? urlWithAppliedFilterRemoved : url)).with(text(displayValue))));
            }

            // Unlike the all entry, an entry's count is left out when countNumber is NONE.
            if (this.countNumber != FacetFilterTag.CountNumber.NONE) {
                li.append(span(cls("metadata")).with(text(metadata)));
            }

            li.close().validate();

        }
    }

    /**
     * Rounded, formatted as an integer, or plain digits for any other setting, NONE included.
     */
    private String getCount(long count) {
        if (this.countNumber == FacetFilterTag.CountNumber.ROUNDED) {
            return this.formatter.toRoundedString(count);
        }
        else if (this.countNumber == FacetFilterTag.CountNumber.FORMATTED) {
            return this.formatter.formatNumber(count, "integer");
        }
        return Long.toString(count);
    }

}
