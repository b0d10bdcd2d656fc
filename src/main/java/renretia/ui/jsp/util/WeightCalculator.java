/*
 * Assigns weights to facet filters, from a whole facet or from a field and its filters.
 */
package renretia.ui.jsp.util;

import java.util.List;

import renretia.model.Facet;
import renretia.model.FacetFilter;

public interface WeightCalculator {
    List<FacetFilter> addWeight(Facet facet);

    List<FacetFilter> addWeight(String field, List<FacetFilter> filters);


}
