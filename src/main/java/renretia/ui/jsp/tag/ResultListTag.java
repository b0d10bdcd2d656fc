package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.jsp.JspException;

import renretia.html.attr.Attribute;
import renretia.model.Response;
import renretia.model.Result;

/**
 * RenreTia Search Results Tag Library. Render a list of search results from
 * either a {@code Response} object or a {@code List<Result>}
 */
public class ResultListTag extends AbstractListTag<ResultListTag.ItemDTO> {

    /**
     * Shown text for an empty list; nothing in this class reads it.
     */
    private static final String LABEL_NO_RESULTS_FOUND = "Sorry, no results found!";

    private Response response;
    private List<Result> results;
    private int first;
    private int last;
    private String id;
    private Result result;
    private long hitNumber;
    private long position;
    private boolean isFirst;
    private boolean isLast;
    private boolean showEmpty = true;

    /**
     * Set to false before each item is rendered. The first ResultTag that opens for the item sets
     * it to true, and its sibling ResultTags then skip that item.
     */
    boolean resultRendered;
    boolean hasResults;

    public ResultListTag() {
        super("result-list", ResultListTag.class);
    }

    public ResultListTag(String defaultCssClass, Class context) {
        super(defaultCssClass, context);
    }

    @Override
    public void init() {

        // Results set directly win over those from the response. If neither is set, results stays
        // null.
        results = results != null ? results :
                response != null ? response.getResults() : null;

        // && binds tighter than ||, so either condition alone is enough: the response reports more
        // than zero actual hits and a result list is present, or the result list is non-empty.
        hasResults = response != null && results != null &&
                response.getHits().getActual() > 0 || results != null &&
                results.size() > 0;

        // If there's no results, add the empty class so front-end developers
        // will know if there's no results or if there's a problem
        //
        if (!hasResults) {
            // Appends to any existing extra class with a space between. For example, "foo" becomes
            // "foo empty", and null or "" becomes "empty".
            addCssClass = (addCssClass != null && addCssClass.length() > 0) ? addCssClass + " " : "";
            addCssClass += "empty";
        }

    }

    @Override
    public boolean shouldRender() {
        // Because showEmpty defaults to true, the list container is rendered even when there are
        // no results.
        return hasResults || showEmpty;
    }

    @Override
    public void open() throws JspException, IOException {
        container = ol(
                cls(getCssClassAggregator().getAggregated()),
                when(id != null, id(id))
        );
    }

    @Override
    public void prepare(Writer writer) throws JspException, IOException {

        if (hasResults) {

            long offset = response != null && response.getQuery() != null ? response.getQuery().getOffset() : 0;
            // A first value from 1 to results.size() is taken as 1-based and becomes a 0-based
            // index, so first=3 starts at index 2. A first of 0, or one past the list size, is
            // used unchanged.
            first = (first > 0 && first <= results.size()) ? first - 1 : first;
            long hitNumber = 0;

            // To handle the situation where a result list showing all hits is truncated
            // to a smaller number, we need to respect the limit set on the query
            //
            if (results != null && (last == 0 || last > results.size())) {

                // last is an exclusive bound, and 0 or a value past the end means "to the end".
                // The query's results per page then caps it, so 50 results with 10 per page
                // renders 10.
                last = results.size();

                if (response != null && response.getQuery() != null) {
                    if (response.getQuery().getResultsPerPage() > 0 &&
                            response.getQuery().getResultsPerPage() < last) {
                        last = (int) response.getQuery().getResultsPerPage();
                    }
                }

            }

            for (int i = first; i < last; i++) {

                resultRendered = false;
                // position is a field and is incremented after it is read. With offset 20, first 0
                // and position 0, hitNumber is 20 and position becomes 1.
                hitNumber = position++ + first + offset;
                // position now counts from 1. The item at index first is the first, and the one at
                // index last - 1 the last, so first=3 and last=5 mark the 3rd and 5th results.
                isFirst = i == first;
                isLast = i == last - 1;
                // Kept in a field because html() passes this.result, not item.result, to the
                // ResultTag.
                result = results.get(i);

                ItemDTO item = new ItemDTO(
                        result,
                        isFirst,
                        isLast,
                        hitNumber,
                        position,
                        offset
                );

                render(writer, item);

            }

        } else {

            // With no results, the tag body is rendered instead. Invoking it with null writes to
            // the page's current output.
            if (getJspBody() != null) {
                getJspBody().invoke(null);
            }
        }

    }

    @Override
    public void html(Writer writer, ItemDTO item) throws JspException, IOException {
        ResultTag tag = new ResultTag();
        // hitNumber is not passed on to the child tag.
        tag.setResult(this.result);

        tag.setPosition(item.position);
        tag.setOffset(item.offset);

        tag.setFirst(item.first);
        tag.setLast(item.last);

        tag.invokeFrom(this);
    }

    @Override
    public void close() throws JspException, IOException {
        container.close();
    }

    /**
     * The response from the search engine, containing the results, hits, and
     * other relevant data as returned from the search provider. Use this
     * instead of the results field.
     *
     * @param response the response object from the search query
     */
    public void setResponse(Response response) {
        // Replaces any results set earlier whenever the response carries a result list, so the
        // order in which the two properties are set matters.
        this.response = response;
        if (response != null && response.getResults() != null) {
            setResults(response.getResults());
        }
    }

    public Response getResponse() {
        return response;
    }

    /**
     * A list of search results. You can use this, or the response property
     * instead.
     *
     * @return the search results as a List.
     */
    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    /**
     * The index of the first result to render
     *
     * @param first the index of the first result
     */
    public void setFirst(int first) {
        this.first = first;
    }

    /**
     * The index of the last result to render
     *
     * @param last the index of the last result
     */
    public void setLast(int last) {
        this.last = last;
    }

    /**
     * Set this true (default) when the parent element should be rendered
     * even if there are no results available to render
     *
     * @param showEmpty true to always render parent of tag body
     */
    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    /**
     * An optional id attribute for the parent element. This can be useful when
     * rendering multiple result-list tags from a partial response, so
     * JavaScript and CSS hooks are still available.
     *
     * @return the id attribute value
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isResultRendered() {
        return resultRendered;
    }

    public void setResultRendered(boolean resultRendered) {
        this.resultRendered = resultRendered;
    }

    public static class ItemDTO {

        @BodyVariable public Result result;
        @BodyVariable public boolean first;
        @BodyVariable public boolean last;
        @BodyVariable public long hitNumber;
        @BodyVariable public long position;
        @BodyVariable public long offset;

        public ItemDTO(Result result, boolean first, boolean last, long hitNumber, long position, long offset) {
            this.result = result;
            this.first = first;
            this.last = last;
            this.hitNumber = hitNumber;
            this.position = position;
            this.offset = offset;
        }

    }

}
