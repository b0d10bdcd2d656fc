package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;

import renretia.html.Content;
import renretia.html.attr.Attribute;
import renretia.model.Query;
import renretia.ui.jsp.servlet.RenreTiaServlet;

/**
 * RenreTia Search Form Tag Library. Render a search input form.
 */
@Deprecated
public class SearchFormTag extends AbstractTag {

    private Query query;
    private String action;
    /**
     * Default submit label. It can be overridden with setButtonLabel.
     */
    private String buttonLabel = "Search";
    private String placeholderText;
    private String suggest;
    private String serviceUrl;
    private String addCssId;
    private String addInputCssClass;
    private String addButtonCssClass;

    public SearchFormTag() {
        super("search-form", SearchFormTag.class);
    }

    @Override
    public void html(Writer writer) throws JspException, IOException {

        // Double quotes in the displayed query are written as &#34;. With no query, or a query
        // without a value, the input starts empty.
        String queryValue = query != null && query.hasValue() ?
                query.getValue().getDisplay().replace("\"", "&#34;") : "";

        // A missing id or action is written as an empty string. The "suggest" class and
        // data-service-id are set only when a suggestion service id is given, but data-service-url
        // is always set.
        form(id(!isEmpty(addCssId) ? addCssId : ""),
                cls(getCssClassAggregator().getAggregated()),
                attr("action", isEmpty(action) ? "" : action),
                attr("method", "get"))
                .with(
                        fieldset().with(
                                legend().with(text(placeholderText)),
                                input(attr("type", "text"),
                                        attr("name", "q"),
                                        cls("query", addInputCssClass, isEmpty(suggest) ? "" : "suggest"),
                                        attr("data-service-url", getServiceUrl()),
                                        attr("data-service-id", isEmpty(suggest) ? "" : suggest),
                                        attr("placeholder", placeholderText),
                                        attr("value", queryValue),
                                        attr("autocomplete", "off")).close()
                        ),
                        input(
                                attr("type", "submit"),
                                attr("value", buttonLabel),
                                cls("submit", addButtonCssClass)).close()
                );

    }

    /**
     * The text for the button. Defaults to Search.
     */
    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    /**
     * The placeholder text to use for the input element. This is displayed
     * before the user has entered any value.
     */
    public String getPlaceholderText() {
        return placeholderText;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }

    /**
     * The ID of the suggestions service to use.
     */
    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    /**
     * The query object returned in the response from the search provider.
     */
    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * The URL that the form should submit to when the user submits the query.
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The URL of the service that provides auto-complete suggestion data. This
     * is typically '/renretia/services/query-suggestion-service/'.
     */
    public String getServiceUrl() {
        // Falls back to the context path plus the default service path. For example, context
        // "/app" gives "/app/renretia/services/query-suggestion-service/". This needs a current
        // request.
        return serviceUrl != null && !serviceUrl.isEmpty() ?
                serviceUrl : getRequest().getContextPath() +
                RenreTiaServlet.PATH_PREFIX +
                "/query-suggestion-service/";
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getAddButtonCssClass() {
        return addButtonCssClass;
    }

    public void setAddButtonCssClass(String addButtonCssClass) {
        this.addButtonCssClass = addButtonCssClass;
    }

    public String getAddInputCssClass() {
        return addInputCssClass;
    }

    public void setAddInputCssClass(String addInputCssClass) {
        this.addInputCssClass = addInputCssClass;
    }

    public String getAddCssId() {
        return addCssId;
    }

    public void setAddCssId(String addCssId) {
        this.addCssId = addCssId;
    }

}
