/*
 * Renders a search response's facets as a ul, one FacetTag per facet that has at least one filter.
 * prepare chooses the facets: all of them, or only those named in facetNames, with optional
 * display-name overrides. Each chosen facet is rendered as an ItemDTO carrying even, first and
 * last flags. html builds a fresh FacetTag from this tag's settings and invokes it. When nested
 * directly in a FacetListFormTag, prepare hands that form the query and facet list for its close
 * step. setResponse also takes the response's query unless one is already set.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;

import renretia.model.Facet;
import renretia.model.Query;
import renretia.model.Response;
import renretia.ui.jsp.util.Functions;
import renretia.util.AttributeUtils;

public class FacetListTag extends AbstractListTag<FacetListTag.ItemDTO> {

    public static final String FACET = "facet";
    public static final String RESPONSE = "response";
    public static final String EVEN = "even";
    public static final String FIRST = "first";
    public static final String LAST = "last";
    private Response response;
    private Query query;
    private String facetNames;
    private int maxCharacters = 0;
    private FacetListFormTag facetListFormTag;
    private FilterFormBuilder.SelectType selectType = FilterFormBuilder.SelectType.CLICK;
    private String format;
    private String action;
    /**
     * Reset before each facet and set true by a FacetTag's open, so FacetTags in the body can tell
     * whether the current facet was already rendered.
     */
    private boolean facetRendered;

    public FacetListTag() {
        super("facet-list", FacetListTag.class);

        setStyle("advanced");
    }

    @Override
    public void setParent(JspTag parent) {

        super.setParent(parent);

        // Only a direct FacetListFormTag parent is recorded; no search is made further up the tag
        // tree.
        if (parent != null && parent instanceof FacetListFormTag) {
            this.facetListFormTag = (FacetListFormTag) parent;
        }
    }

    @Override
    public boolean shouldRender() {
        // Without a response or its facet map nothing renders, which also keeps prepare from
        // dereferencing a null response.
        return response != null && response.getFacets() != null;
    }

    @Override
    public void open() throws JspException, IOException {
        container = ul(cls(getCssClassAggregator().getAggregated()));
    }

    @Override
    public void prepare(Writer writer) throws JspException, IOException {

        Map<String, String> displayNames = null;
        List<Facet> facetsToOutput;

        // Without facetNames every facet in the response map is output in the map's iteration
        // order. Otherwise AttributeUtils selects the named facets, and parseKeyValuePairs reads
        // id=label pairs such as color=Colour,brand=Maker to use as display names.
        if (facetNames == null) {
            facetsToOutput = new ArrayList<Facet>(response.getFacets().values());
        } else {

            facetsToOutput = new AttributeUtils().namedListFromCollection(facetNames, response.getFacets());
            displayNames = Functions.parseKeyValuePairs(facetNames, ",", "=");
        }

        Iterator<Facet> facetIterator = facetsToOutput.iterator();
        int numberOfFacetsToOutput = facetsToOutput.size();
        int position = 0;

        // Facets without filters are not rendered and do not count towards the last flag.
        for (Facet facet : facetsToOutput) {
            if (facet.getFilters().size() == 0) numberOfFacetsToOutput--;
        }

        while (facetIterator.hasNext()) {

            Facet facet = facetIterator.next();

            // A label equal to the facet id, ignoring case, is not applied, so color=color keeps
            // the facet's existing display name; other labels change the Facet object held by the
            // response.
            if (displayNames != null && displayNames.containsKey(facet.getId()) && !displayNames.get(facet.getId()).equalsIgnoreCase(facet.getId())) {

                facet.setDisplayName(displayNames.get(facet.getId()));
            }

            // Cleared per facet so the FacetTag rendered for this item can claim it in its open.
            facetRendered = false;

            // Facets without filters do not advance the position. Example: [A empty, B, C, D
            // empty] gives B first (1) and C last (2 == 4 - 2).
            if (facet.getFilters().size() > 0) {

                position++;
                // even is position % 2 == 0, so the second, fourth and later even-numbered facets
                // with filters get even=true.
                render(writer, new ItemDTO(facet, query, (position % 2 == 0), position == 1, position == numberOfFacetsToOutput));

            }
        }

        if (facetListFormTag != null) {

            // Set a reference to the query and facets at the form level
            facetListFormTag.setQuery(query);
            // The form receives the full facetsToOutput list, including facets skipped above for
            // having no filters.
            facetListFormTag.setFacets(facetsToOutput);
        }
    }

    @Override
    public void html(Writer writer, ItemDTO item) throws JspException, IOException {

        // A new FacetTag per item. When its parent resolves to this list, FacetTag.setParent
        // copies facet, query, first and last from getCurrentItem().
        FacetTag tag = new FacetTag();
        tag.setResponse(response);
        tag.setFacet(item.facet);
        tag.setQuery(item.query);
        tag.setMaxCharacters(maxCharacters);
        tag.setSelectType(selectType);
        tag.setFormat(format);
        tag.setAction(action);
        tag.invokeFrom(this);
    }

    @Override
    public void close() throws JspException, IOException {
        container.close();
    }

    public void setResponse(Response response) {
        this.response = response;

        // Check query not already set
        if (query == null && response != null && response.getQuery() != null) {
            query = response.getQuery();
        }
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    public void setFacetNames(String facetNames) {
        this.facetNames = facetNames;
    }

    public boolean isFacetRendered() {
        return facetRendered;
    }

    public void setFacetRendered(boolean facetRendered) {
        this.facetRendered = facetRendered;
    }

    public FilterFormBuilder.SelectType getSelectType() {
        return selectType;
    }

    public void setSelectType(FilterFormBuilder.SelectType selectType) {
        this.selectType = selectType;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public FacetListFormTag getFacetListFormTag() {
        return facetListFormTag;
    }

    public static class ItemDTO {

        @BodyVariable
        protected Facet facet;
        @BodyVariable(var = "facetQuery")
        protected Query query;
        @BodyVariable
        protected boolean even;
        @BodyVariable
        protected boolean first;
        @BodyVariable
        protected boolean last;

        public ItemDTO(Facet facet, Query query, boolean even, boolean first, boolean last) {
            this.facet = facet;
            this.query = query;
            this.even = even;
            this.first = first;
            this.last = last;
        }
    }
}
