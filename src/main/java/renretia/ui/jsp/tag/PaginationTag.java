/*
 * Renders page navigation for a search response as an ordered list. In order it holds a previous
 * link, an optional link to page 1 with an ellipsis, a sliding window of at most
 * maximumNumberOfPages numbered links, an optional ellipsis with a last-page link, and a next
 * link. The current page appears as plain text rather than a link. init falls back to the
 * response's query, whose results per page sets the page count. Every link is the query's query
 * string with its page parameter replaced, and a positive pageLimit caps the window, the last link
 * and the next link.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import renretia.html.ContainerTag;
import renretia.model.Query;
import renretia.model.Response;

public class PaginationTag extends AbstractTag {

    private Response response;
    private Query query;
    private int maximumNumberOfPages = 10;
    private String firstLabel = "1";
    private String previousLabel = "previous";
    private String nextLabel = "next";
    private boolean showLast = false;
    /**
     * A value of 0 or less means no limit.
     */
    private long pageLimit;

    public PaginationTag() {
        super("pagination", PaginationTag.class);
        setStyle("pagination-arrows");
    }

    @Override
    public void init() {
        if (query == null && response != null) {
            query = response.getQuery();
        }
    }

    @Override
    public boolean shouldRender() {
        return response != null && query != null;
    }

    @Override
    public void html() throws JspException, IOException {

        ContainerTag ol = ol(
                cls(getCssClassAggregator().getAggregated())
        );

        long resultsPerPage = query.getResultsPerPage();
        long firstPage = 1;
        // Ceiling division: 95 hits at 10 per page gives 9, and the remainder then raises it to 10
        // pages.
        long pagesToShow = response.getHits().getActual() / resultsPerPage;
        long currentPage = response.getPage();

        // Determine the number of pages that we will need to show
        if (response.getHits().getActual() % resultsPerPage > 0) {
            pagesToShow++;
        }

        // Determine the first page that we will need to show (if we
        // have many more pages than that required to be shown)
        if (pagesToShow > maximumNumberOfPages && currentPage > (maximumNumberOfPages/2)+1) {

            // Centres the window on the current page: with a maximum of 10, current page 20 of 50
            // gives a window of 15 to 24.
            firstPage = currentPage - (maximumNumberOfPages/2);

            // A start of 2 would fail the firstPage > 2 test below and drop the link to page 1.
            // For example, current page 7 with a maximum of 10 gives 2, which is raised to 3.
            if (firstPage < 3) {
                firstPage = 3;
            }

            // Near the end the window is pinned to the last pages, still after page 1. With max 10
            // and 50 pages, current 48 gives firstPage 41. The loop stops after page 50.
            if (currentPage > (pagesToShow - ( (maximumNumberOfPages % 2  == 0) ? maximumNumberOfPages/2 : (maximumNumberOfPages/2)+1 ))) {
                firstPage = Math.max(3, pagesToShow - maximumNumberOfPages + 1);
            }
        }

        // Build up the list of page links for the given response
        Query offsetQuery = queryFactory.cloneAndReset(query);
        // Built once from a reset clone; each link only swaps the page parameter in this string.
        String url = queryFactory.getQueryString(offsetQuery);

        if (currentPage > 1) {
            ol.append(
                    li(cls("page","previous")).with(
                            a(href(queryFactory.setParameter(url, Query.QueryParameter.PAGE.toString(), Long.toString(response.getPage() - 1)))).with(
                                    text(previousLabel)
                            )
                    ));
        }

        if (firstPage > 2) {
            ol.append(
                    li(cls("page","first-page")).with(
                            a(href(queryFactory.setParameter(url,Query.QueryParameter.PAGE.toString(),"1"))).with(
                                    text(firstLabel)
                            )
                    ));
            ol.append(
                    li(cls("page","ellipsis")).with(
                            text("...")
                    ));
        }

        // Stops early at the last page or past a positive pageLimit, so fewer than the maximum
        // number of links may appear.
        for (long i = 0; i < maximumNumberOfPages; i++) {

            long pageNumber = i + firstPage;
            boolean pageIsSelected;

            if (pageLimit > 0 && pageNumber > pageLimit) {
                break;
            }

            if (pageNumber > pagesToShow) {
                break;
            }

            pageIsSelected = pageNumber == response.getPage();

            if (pageIsSelected) {
                ol.append(
                        li(cls("page","active")).with(
                                text(Long.toString(pageNumber))
                        ));
            } else {
                ol.append(
                        li(cls("page")).with(
                                a(href(queryFactory.setParameter(url,Query.QueryParameter.PAGE.toString(), Long.toString(pageNumber)))).with(
                                        text(Long.toString(pageNumber))
                                )
                        ));
            }

        }

        if (showLast) {

            // The last page comes from the response and is capped by pageLimit. It is shown
            // whenever it lies beyond the window of page links.
            long lastPage = response.getLastPage();

            if (pageLimit > 0 && pageLimit <= lastPage) {
                lastPage = pageLimit;
            }

            // With a window of 15 to 24 (start 15, maximum 10), a last page of 50 passes because
            // 50 >= 25. A last page of 24 already lies in the window and is not repeated.
            if (lastPage >= firstPage + maximumNumberOfPages) {

                ol.append(
                        li(cls("page","ellipsis")).with(
                                text("...")
                        ));

                ol.append(
                        li(cls("page","last")).with(
                                a(href(queryFactory.setParameter(url,Query.QueryParameter.PAGE.toString(), Long.toString(lastPage)))).with(
                                        text(Long.toString(lastPage))
                                )
                        ));

            }

        }

        // Append the "next" hyperlink to the page list
        if (currentPage < pagesToShow && (!(pageLimit > 0) || response.getPage() < pageLimit)) {
            ol.append(
                    li(cls("page","next")).with(
                            a(href(queryFactory.setParameter(url, Query.QueryParameter.PAGE.toString(), Long.toString(response.getPage() + 1)))).with(
                                    text(nextLabel)
                            ))
            );
        }

        ol.close();
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setMaximumNumberOfPages(int maximumNumberOfPages) {
        this.maximumNumberOfPages = maximumNumberOfPages;
    }

    public void setFirstLabel(String firstLabel) {
        this.firstLabel = firstLabel;
    }

    public void setPreviousLabel(String previousLabel) {
        this.previousLabel = previousLabel;
    }

    public void setNextLabel(String nextLabel) {
        this.nextLabel = nextLabel;
    }

    public void setShowLast(boolean showLast) {
        this.showLast = showLast;
    }

    public void setPageLimit(long pageLimit) {
        this.pageLimit = pageLimit;
    }
}
