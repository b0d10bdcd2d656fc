/*
 * Renders one facet filter by bundling services, the facet model and display parameters and
 * handing them to FacetFilterPattern, which writes the markup. Facet, filter, query, order, weight
 * and select type come from the current item of a directly enclosing FilterListTag, or from
 * setters. Nothing renders without a filter.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Query;
import renretia.ui.jsp.tag.html.filter.FacetFilterPattern;
import renretia.ui.jsp.tag.html.filter.FacetFilterPatternModel;
import renretia.ui.jsp.tag.html.filter.FacetFilterPatternParameters;
import renretia.ui.jsp.tag.html.filter.FacetFilterPatternServices;
import renretia.ui.jsp.util.RequestURIResolver;

public class FacetFilterTag extends AbstractTag {

	/**
	 * Count display mode, chosen by setCountNumber and passed on to the pattern; FORMATTED is the
	 * default.
	 */
	public static enum CountNumber {
		PLAIN,
		FORMATTED,
		ROUNDED,
		NONE
	}
	
	private boolean enableExclude = false;
	private boolean enableInclude = false;
	private boolean enableMetadata = true;
	private String excludeLabel = "";
	private String includeLabel = "";
	private int maxCharacters = 0;
	private int relatedToShow = -1;
	private boolean relatedInheritFilter = false;
	private CountNumber countNumber = CountNumber.FORMATTED;
    private FilterFormBuilder.SelectType selectType;
    private String format;
	protected String action;
	private String order;
	private boolean weight;
	
	private FacetFilter facetFilter;
	private Query query;
	private Facet facet;
	
	public FacetFilterTag() {
		super("filter", FacetFilterTag.class);
		setBodyVariableName("filter");
	}

	@Override
	public boolean shouldRender() {
		return facetFilter != null;
	}

	protected RequestURIResolver getRequestURIResolver() {
		return new RequestURIResolver(getRequest(), action);
	}
	
	@Override
	public void html(Writer writer) throws JspException, IOException {

        // A new request URI resolver is built for each render, using the optional action.
        FacetFilterPatternServices services = new FacetFilterPatternServices(queryFactory, getLocalizer(), getFormatter(), getRequestURIResolver(), getCssClassAggregator());
        FacetFilterPatternModel model = new FacetFilterPatternModel(facet, query, facetFilter, null, null);
        // Arguments are positional and must follow the FacetFilterPatternParameters constructor
        // order. The literal nulls, flags and zero are fixed for this tag; only the named fields
        // come from attributes or the parent list.
        FacetFilterPatternParameters parameters = new FacetFilterPatternParameters(null,relatedInheritFilter, countNumber, selectType, maxCharacters, false, false, false, isHtml(), true, excludeLabel, includeLabel, enableMetadata, enableExclude, enableInclude, true, weight, order, format, relatedToShow, 0, null);

        new FacetFilterPattern(writer, services, model, parameters).html();
	}
	
	@Override
	public void setParent(JspTag parent) {
		super.setParent(parent);
		// Only a direct FilterListTag parent is read, not one further up. JSP sets tag attributes
		// after setParent, so an explicit facetFilter or query attribute replaces the value taken
		// from the list.
		if (parent instanceof FilterListTag) {
			this.facet = ((FilterListTag)parent).getCurrentItem().facet;
			this.facetFilter = ((FilterListTag)parent).getCurrentItem().filter;
			this.query = ((FilterListTag)parent).getCurrentItem().query;
			this.order = ((FilterListTag)parent).getCurrentItem().order;
            this.weight = ((FilterListTag)parent).getCurrentItem().weight;
			this.selectType = ((FilterListTag)parent).getCurrentItem().selectType;
		}
	}

	public void setFacetFilter(FacetFilter facetFilter) {
		this.facetFilter = facetFilter;
	}
	
	public void setQuery(Query query) {
		this.query = query;
	}

    public void setEnableExclude(boolean enableExclude) {
		this.enableExclude = enableExclude;
	}
	
	public void setEnableInclude(boolean enableInclude) {
		this.enableInclude = enableInclude;
	}

	public void setExcludeLabel(String excludeLabel) {
		this.excludeLabel = excludeLabel;
	}
	
	public void setIncludeLabel(String includeLabel) {
		this.includeLabel = includeLabel;
	}
	
	public int getMaxCharacters() {
		return maxCharacters;
	}

	public void setMaxCharacters(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}
	
	public void setRelatedToShow(int relatedToShow) {
		this.relatedToShow = relatedToShow;
	}
	
	public void setRelatedInheritFilter(boolean relatedInheritFilter) {
		this.relatedInheritFilter = relatedInheritFilter;
	}
	
	public void setCountNumber(String countNumber) {
		// Accepts any case and surrounding spaces, so " rounded " selects ROUNDED; a name outside
		// the enum makes valueOf throw IllegalArgumentException.
		this.countNumber = CountNumber.valueOf(countNumber.trim().toUpperCase());
	}
	
	public void setEnableMetadata(boolean enableMetadata) {
		this.enableMetadata = enableMetadata;
	}

	public void setFormat (String format) { this.format = format; }

    public void setAction(String action) {
		this.action = action;
	}
	
}
