/*
 * Writes a one-line summary of which results the page shows, as a div with the aggregated CSS
 * classes. When the total hits are fewer than the results per page, it shows the showing-all label
 * with the total. Otherwise it shows the current page's 1-based range and the total, each
 * formatted with numberFormat.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import renretia.model.Response;

public class ResponseStatisticsTag extends AbstractTag {

    private Response response;
    private String showingAllLabel = "Showing all ";
    private String showingLabel = "Showing ";
    private String toLabel = "-";
    private String ofLabel = " of ";
    private String numberFormat = "#,##0.###";

    public ResponseStatisticsTag() {
        super("response-statistics", ResponseStatisticsTag.class);
    }

    @Override
    public boolean shouldRender() {
        return response != null && response.getQuery() != null;
    }

    @Override
    public void html() throws JspException, IOException {
        // Equal counts take the range branch: 10 hits at 10 per page show the range 1 to 10 of 10.
        if (response.getHits().getActual() < response.getQuery().getResultsPerPage()) {

            // The total here comes from getActualAsString, not from numberFormat.
            div(
                    cls(getCssClassAggregator().getAggregated())
            ).with(
                    text(showingAllLabel),
                    text(response.getHits().getActualAsString())
            );

        } else {

            // lower is the offset plus 1, and upper is the offset plus results per page, capped at
            // the total. For example, 25 hits at 10 per page with offset 20 gives 21 to 25.
            long lower = response.getQuery().getOffset() + 1;
            long upper;

            if ((response.getQuery().getResultsPerPage() + response.getQuery().getOffset()) < response.getHits().getActual()) {
                upper = response.getQuery().getResultsPerPage() + response.getQuery().getOffset();
            } else {
                upper = response.getHits().getActual();
            }

            div(
                    cls(getCssClassAggregator().getAggregated())
            ).with(
                    text(showingLabel),
                    text(getFormatter().formatNumber(lower, numberFormat)),
                    text(toLabel),
                    text(getFormatter().formatNumber(upper, numberFormat)),
                    text(ofLabel),
                    text(getFormatter().formatNumber(response.getHits().getActual(), numberFormat))
            );

        }
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public void setShowingAllLabel(String showingAllLabel) {
        this.showingAllLabel = showingAllLabel;
    }

    public void setShowingLabel(String showingLabel) {
        this.showingLabel = showingLabel;
    }

    public void setToLabel(String toLabel) {
        this.toLabel = toLabel;
    }

    public void setOfLabel(String ofLabel) {
        this.ofLabel = ofLabel;
    }

    public void setNumberFormat(String numberFormat) {
        this.numberFormat = numberFormat;
    }
}
