/*
 * Bundles the collaborators a FieldPattern needs, so they can be passed as one argument; it only
 * stores them and returns them.
 */
package renretia.ui.jsp.tag.html.field;

import renretia.search.QueryFactory;
import renretia.ui.jsp.util.CssClassAggregator;
import renretia.ui.jsp.util.RequestURIResolver;
import renretia.ui.jsp.util.URLDecorator;
import renretia.util.html.Formatter;
import renretia.util.html.Localizer;

public class FieldPatternServices {
    private final Localizer localizer;
    /**
     * FieldPattern formats values with this formatter, not with the default-locale one that
     * AbstractPattern builds.
     */
    private final Formatter formatter;
    /**
     * The same instance is handed out on each call; FieldPattern adds its field's class to it and
     * then reads the aggregated list for the wrapper div.
     */
    private final CssClassAggregator cssClassAggregator;
    private final QueryFactory queryFactory;
    /**
     * Used both to rewrite link URLs and to supply extra attributes for the link element.
     */
    private final URLDecorator urlDecorator;
    private final RequestURIResolver uriResolver;

    public FieldPatternServices(Localizer localizer, Formatter formatter, CssClassAggregator cssClassAggregator, QueryFactory queryFactory, URLDecorator urlDecorator, RequestURIResolver uriResolver) {
        this.localizer = localizer;
        this.formatter = formatter;
        this.cssClassAggregator = cssClassAggregator;
        this.queryFactory = queryFactory;
        this.urlDecorator = urlDecorator;
        this.uriResolver = uriResolver;
    }

    public Localizer getLocalizer() {
        return localizer;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public CssClassAggregator getCssClassAggregator() {
        return cssClassAggregator;
    }

    public QueryFactory getQueryFactory() {
        return queryFactory;
    }

    public URLDecorator getUrlDecorator() {
        return urlDecorator;
    }

    public RequestURIResolver getUriResolver() {
        return uriResolver;
    }
}
