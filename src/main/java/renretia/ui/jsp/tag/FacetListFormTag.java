/*
 * Wraps facet filter lists in a GET form whose data attributes carry the hit-count service URL and
 * the check-result-count flag. open builds the form. close then adds a submit button and, when
 * counts are shown, hidden status paragraphs holding templates for one, many or zero hits. Last,
 * it passes the query, facets and excluded filters to FilterFormBuilder.addQueryToFilterListForm.
 * A child FacetListTag supplies query and facets through setQuery and setFacets, so they must be
 * set before close reads them. addVisibleCheckboxFilters gathers the filters to exclude.
 */
package renretia.ui.jsp.tag;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Fig;
import renretia.html.ContainerTag;
import renretia.model.Facet;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.ui.jsp.service.WebServicesUtils;

public class FacetListFormTag extends AbstractTag {

    private static final Logger logger = LoggerFactory.getLogger(FacetListFormTag.class);
    private String platformName;
    private Collection<Filter> excludedFilters;
    private Collection<Facet> facets;
    private Query query;
    private String pluralMessage = "<span class=\"hits\">{{ hits | format }}</span> results for your selected criteria.";
    private String singularMessage = "<span class=\"hits\">1</span> result for your selected criteria.";
    private String noResultsMessage = "No results for your selected criteria.";
    private String buttonLabel = "Apply Filters";
    private boolean checkResultCount = true;
    private String webServicesPrefix;
    private Boolean showCounts;
    @Inject
    private Fig fig;

    public FacetListFormTag() {

        super("facet-list-form", FacetListFormTag.class);

        webServicesPrefix = WebServicesUtils.getWebServicesPrefix(fig);

        // A set, so a filter added twice is kept once, as decided by Filter's equals and hashCode.
        excludedFilters = new HashSet<Filter>();
    }

    @Override
    public void open() throws JspException, IOException {

        // Turns a null showCounts into true; close tests it as a boolean and would throw on a null
        // Boolean.
        setShowCounts(showCounts);

        // A null or empty prefix falls back to the request's context path.
        String prefix = webServicesPrefix != null && !webServicesPrefix.isEmpty() ? webServicesPrefix : getRequest().getContextPath();

        // Without a platform name the data-service-url attribute is empty. Otherwise the hits path
        // ends with the name, e.g. platform web gives /core/services/platform/hits/web joined to
        // the prefix by getWebServiceURL.
        String serviceUrl = platformName == null ? "" : WebServicesUtils.getWebServiceURL(prefix, "/core/services/platform/hits/" + platformName);

        container = form(cls("filter-list-form"), attr("method", "GET"), attr("data-service-url", serviceUrl), attr("data-check-result-count", String.valueOf(checkResultCount)));
    }

    /**
     * Writes nothing; the form's content comes from nested tags and from close.
     */
    @Override
    public void html(Writer writer) throws JspException, IOException {
    }

    @Override
    public void close() throws JspException, IOException {

        // All output is skipped when open has not set container.
        if (container != null) {

            // The builder writes straight to the JSP output and gets queryFactory for building
            // filter fields.
            FilterFormBuilder builder = new FilterFormBuilder(getJspContext().getOut(), this.getClass(), queryFactory);

            // Opened before the button and status paragraphs and closed after them, so that order
            // of calls places them inside this div.
            ContainerTag applyFiltersContainer = div(cls("apply-filters-container"));

            // A null or empty label leaves out the submit button.
            if (buttonLabel != null && !buttonLabel.equals("")) {
                builder.addSubmitButton(buttonLabel);
            }

            if (showCounts) {
                // Joins both messages into one template, e.g. {% if hits == 1 %}singular{% else
                // %}plural{% endif %}; the {{ hits | format }} placeholder in the plural message
                // is filled later from the hit count.
                StringBuffer templateBody = new StringBuffer();
                templateBody.append("{% if hits == 1 %}");
                templateBody.append(singularMessage);
                templateBody.append("{% else %}");
                templateBody.append(pluralMessage);
                templateBody.append("{% endif %}");

                // Both status paragraphs start hidden with display:none and are marked with a
                // data-template attribute.
                p(cls("status results"), attr("style", "display:none;"), data("template", "")).with(templateBody.toString());
                // The no-results paragraph also carries data-if-hits=0, tying it to a zero hit
                // count.
                p(cls("status no-results"), attr("style", "display:none;"), data("template", ""), data("if-hits", "0")).with(noResultsMessage);
            }

            applyFiltersContainer.close();

            // Hidden filter fields are added only when some query was set, for example by a child
            // FacetListTag's prepare.
            if (query != null) {
                builder.addQueryToFilterListForm(query, facets, excludedFilters);
            }

            container.close();
        }
    }

    /**
     * Adds to the filters collected so far; nothing in this class ever clears excludedFilters.
     */
    public void addVisibleCheckboxFilters(Collection<Filter> filters) {

        // The per-filter logging loop runs only at trace level, logging each filter's field,
        // display value and actual value.
        if (logger.isTraceEnabled()) {
            logger.trace("Adding visible checkbox filters that should be excluded:");
            for (Filter f : filters) {
                logger.trace("\t{} = {} [{}]", new Object[]{f.getField(), f.getValue().getDisplay(), f.getValue().getActualAsString()});
            }
        }

        excludedFilters.addAll(filters);
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public String getPluralMessage() {
        return pluralMessage;
    }

    public void setPluralMessage(String pluralMessage) {
        this.pluralMessage = pluralMessage;
    }

    public String getSingularMessage() {
        return singularMessage;
    }

    public void setSingularMessage(String singularMessage) {
        this.singularMessage = singularMessage;
    }

    public String getNoResultsMessage() {
        return noResultsMessage;
    }

    public void setNoResultsMessage(String noResultsMessage) {
        this.noResultsMessage = noResultsMessage;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public boolean isCheckResultCount() {
        return checkResultCount;
    }

    public void setCheckResultCount(boolean checkResultCount) {
        this.checkResultCount = checkResultCount;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public Collection<Facet> getFacets() {
        return facets;
    }

    public void setFacets(Collection<Facet> facets) {
        this.facets = facets;
    }

    /**
     * A null value means true.
     */
    public void setShowCounts(Boolean showCounts) {
        this.showCounts = showCounts == null ? true : showCounts;
    }
}
