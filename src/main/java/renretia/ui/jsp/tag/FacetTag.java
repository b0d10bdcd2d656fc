/*
 * Renders one facet as a container holding a header and a filter list, handing the work to a fresh
 * FacetHeaderTag and a fresh FilterListTag set up from this tag's settings. The facet comes from
 * one of three places: setFacet, a lookup by facetName in init, or, when nested under a
 * FacetListTag, that list's current item read in setParent, which also supplies query and
 * first/last flags. Inside a list it renders as an li and marks the list's current facet as
 * rendered, so later FacetTags for the same item are skipped; standalone it renders as a div.
 * setConf loads settings in bulk from a Fig config.
 */
package renretia.ui.jsp.tag;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fig.Value;
import renretia.html.attr.Attribute;
import renretia.model.Facet;
import renretia.model.Query;
import renretia.model.Response;
import renretia.ui.jsp.util.CssClassAggregator;
import renretia.ui.jsp.util.Functions;
import renretia.util.Encoder;

public class FacetTag extends AbstractTag {

    @Inject
    private Fig fig;
    private Response response;
    private String facetName;
    private Facet facet;
    private Query query;
    private int maxCharacters = 0;
    /**
     * Number of filters passed to FilterListTag; setShow turns "all" into -1.
     */
    private int show = 10;
    private int showMore;
    private String showMoreLabel = FilterListTag.DEFAULT_SHOW_MORE_LABEL;
    private String showLessLabel = FilterListTag.DEFAULT_SHOW_LESS_LABEL;
    private boolean collapsible;
    private boolean collapsedByDefault;
    private boolean showEmpty = false;
    private String displayName;
    private String buttonLabel = "Apply Filters";
    private String action;
    private FacetFilterTag.CountNumber countNumber = FacetFilterTag.CountNumber.FORMATTED;
    private FacetListTag facetListTag;
    private FacetListFormTag facetListFormTag;
    /**
     * Set by setParent when a FacetListTag is found; it picks the li container and turns on the
     * rendered-once checks.
     */
    private boolean isInFacetList = false;
    private FilterFormBuilder.SelectType selectType;
    private boolean first;
    private boolean last;
    private String format;
    @Inject
    private Encoder encoder;

    public FacetTag() {

        super("facet", FacetTag.class);
    }

    @Override
    public void init() {

        // Looks the facet up by facetName only when none was set directly or taken from a parent
        // list; an unknown name leaves facet null, so shouldRender returns false.
        if (facet == null && response != null && facetName != null) {

            facet = response.getFacets().get(facetName);
        }
    }

    @Override
    public boolean shouldRender() {

        if (facet != null) {

            // Inside a list, this tag renders only if no earlier FacetTag claimed the current
            // item. When facetName is given, the facet id must also match one of its
            // comma-separated names, ignoring case, and the facet must have filters. E.g.
            // facetName "color,size" with current facet id Size and some filters renders; with
            // facet id brand it does not.
            if (isInFacetList) {

                if (!facetListTag.isFacetRendered()) {

                    if (facetName != null) {

                        String[] useFor = facetName.split(",");

                        for (String f : useFor) {

                            if (f.equalsIgnoreCase(facet.getId())) {

                                return !facet.getFilters().isEmpty();
                            }
                        }

                        return false;
                    }

                    // Without facetName a listed facet renders even with no filters, though
                    // FacetListTag only passes items that have filters.
                    return true;
                }

                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public void open() throws JspException, IOException {

        /**
         * The facet list tag decides when to run the child facet tag render
         * methods, if we mark the facet list tag as rendered here (now that we
         * know that we are definitely going to render child filters) then the
         * facet list tag can then proceed to iterate other facets or call the
         * container close() method.
         */
        if (isInFacetList) {

            facetListTag.setFacetRendered(true);
        }

        // A display name from the attribute or from config takes precedence over the facet's own.
        if (displayName == null) {

            displayName = facet.getDisplayName();
        }

        CssClassAggregator css = getCssClassAggregator();

        if (first) {

            css.addCssClass("first");
        }

        if (last) {

            css.addCssClass("last");
        }

        // collapsed-facet is added only together with collapsible; collapsedByDefault alone has no
        // effect.
        if (collapsible) {
            css.addCssClass("collapsible");

            if (collapsedByDefault) {
                css.addCssClass("collapsed-facet");
            }
        }

        // Adds a second class built by formatAsCssName from "facet-" plus the display name.
        Attribute.Class aClass = new Attribute.Class(css.getAggregated(), Functions.formatAsCssName("facet-" + displayName));

        if (isInFacetList) {
            container = li(aClass);
        } else {
            container = div(aClass);
        }
    }

    @Override
    public void html(Writer writer) throws JspException, IOException {

        // Render the facet header using its own tag
        FacetHeaderTag facetHeaderTag = new FacetHeaderTag();
        // The header gets the same bundle name so its localized display name is looked up in the
        // same bundle.
        facetHeaderTag.setBundleName(bundleName);
        facetHeaderTag.setCollapsible(collapsible);
        facetHeaderTag.setDisplayName(displayName);
        facetHeaderTag.invokeFrom(this);

        FilterListTag tag = new FilterListTag();
        tag.setFacet(facet);
        tag.setQuery(query);
        tag.setMaxCharacters(maxCharacters);
        tag.setShow(show);
        tag.setShowMore(showMore);
        tag.setShowMoreLabel(showMoreLabel);
        tag.setShowLessLabel(showLessLabel);
        tag.setSelectType(selectType);
        tag.setButtonLabel(buttonLabel);
        tag.setShowEmpty(showEmpty);
        tag.setBundleName(bundleName);
        // The enum is passed by name; FilterListTag receives the string form.
        tag.setCountNumber(countNumber.toString());
        tag.setFormat(format);
        tag.setAction(action);

        // The locale is passed on only when one is set, as its string form.
        if (getLocale() != null) {
            tag.setLocale(getLocale().toString());
        }

        tag.invokeFrom(this);
    }

    @Override
    public void close() throws JspException, IOException {
        container.close();
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public void setFacetName(String facetName) {
        this.facetName = facetName;
    }

    public Facet getFacet() {
        return this.facet;
    }

    public void setFacet(Facet facet) {
        this.facet = facet;
    }

    public Query getQuery() {
        return this.query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    /**
     * "all" in any case maps to -1. Any other text must parse as an int or NumberFormatException
     * propagates, and a null argument throws NullPointerException.
     */
    public void setShow(String show) {
        this.show = show.equalsIgnoreCase("all") ? -1 : Integer.parseInt(show);
    }

    public void setShowMore(int showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreLabel(String showMoreLabel) {
        this.showMoreLabel = showMoreLabel;
    }

    public void setShowLessLabel(String showLessLabel) {
        this.showLessLabel = showLessLabel;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setCollapsedByDefault(boolean collapsedByDefault) {
        this.collapsedByDefault = collapsedByDefault;
    }

    public void setSelect(String select) {
        setSelectType(FilterListTag.getSelectType(select));
    }

    public FilterFormBuilder.SelectType getSelectType() {
        return selectType;
    }

    public void setSelectType(FilterFormBuilder.SelectType selectType) {
        this.selectType = selectType;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setCountNumber(String countNumber) {
        // Trimmed and upper-cased before valueOf, so " formatted " gives FORMATTED; an unknown
        // name throws IllegalArgumentException.
        this.countNumber = FacetFilterTag.CountNumber.valueOf(countNumber.trim().toUpperCase());
    }

    @Override
    public void setParent(JspTag parent) {

        // super receives the direct parent. If that isn't a FacetListTag, the nearest FacetListTag
        // ancestor is searched for, and only the local variable is replaced.
        super.setParent(parent);

        if (parent != null && !(parent instanceof FacetListTag)) {
            parent = findAncestorWithClass(this, FacetListTag.class);
        }

        if (parent != null && parent instanceof FacetListTag) {

            isInFacetList = true;
            facetListTag = (FacetListTag) parent;
            facetListFormTag = facetListTag.getFacetListFormTag();
            // Copies facet, query and first/last from the list's current ItemDTO, replacing any
            // values already set on this tag.
            this.facet = facetListTag.getCurrentItem().facet;
            this.query = facetListTag.getCurrentItem().query;
            this.first = facetListTag.getCurrentItem().first;
            this.last = facetListTag.getCurrentItem().last;
        }
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Config values are applied at the moment this setter runs, so setters called after it
     * override them and earlier ones are overridden.
     */
    public void setConf(String conf) {
        readValuesFromConfig(conf);
    }

    private void readValuesFromConfig(String name) {

        // The dotted name is split into path segments, e.g. facets.color gives [facets, color]; a
        // missing config changes nothing.
        Config config = fig.get(name.split("\\."));

        if (config != null) {
            for (Value v : config.values()) {

                // Values whose string form is null or empty are skipped, keeping the current
                // setting, and labels not listed below are ignored.
                if (v.as_string() != null && v.as_string().length() > 0) {

                    String label = v.label();

                    if (label.equals("maxCharacters")) {
                        setMaxCharacters(v.as_int());
                    } else if (label.equals("show")) {
                        setShow(v.as_string());
                    } else if (label.equals("showMore")) {
                        setShowMore(v.as_int());
                    } else if (label.equals("showMoreLabel")) {
                        setShowMoreLabel(v.as_string());
                    } else if (label.equals("showLessLabel")) {
                        setShowLessLabel(v.as_string());
                    } else if (label.equals("collapsible")) {
                        setCollapsible(v.as_boolean());
                    } else if (label.equals("collapsedByDefault")) {
                        setCollapsedByDefault(v.as_boolean());
                    } else if (label.equals("showEmpty")) {
                        setShowEmpty(v.as_boolean());
                    } else if (label.equals("displayName")) {
                        setDisplayName(v.as_string());
                    } else if (label.equals("buttonLabel")) {
                        setButtonLabel(v.as_string());
                    } else if (label.equals("select")) {
                        setSelect(v.as_string());
                    } else if (label.equals("format")) {
                        setFormat(v.as_string());
                    } else if (label.equals("action")) {
                        setAction(v.as_string());
                    }
                }
            }
        }
    }

    public FacetListFormTag getFacetListFormTag() {
        return facetListFormTag;
    }
}
