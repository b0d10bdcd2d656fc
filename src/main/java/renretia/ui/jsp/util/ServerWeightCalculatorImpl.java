/*
 * Turns facet filter counts into display weights using an opencloud Cloud, which keeps at most
 * maxTags tags and scales weights up to 10. Each surviving tag is matched back to its filter by a
 * lowercased field-value key, given the tag's weight, and returned. Filters the cloud drops are
 * not returned.
 */
package renretia.ui.jsp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mcavallo.opencloud.Cloud;
import org.mcavallo.opencloud.Tag;

import renretia.model.Facet;
import renretia.model.FacetFilter;

public class ServerWeightCalculatorImpl implements WeightCalculator {

    private int maxTags;

    public ServerWeightCalculatorImpl(int maxTags) {
        this.maxTags = maxTags;
    }


    @Override
    public List<FacetFilter> addWeight(Facet facet) {
        return addWeight(facet.getField(), facet.getFilters());
    }

    @Override
    public List<FacetFilter> addWeight(String field, List<FacetFilter> filters) {
        Cloud cloud = new Cloud();
        cloud.setTagCase(Cloud.Case.PRESERVE_CASE);
        cloud.setMaxWeight(10);
        cloud.setMaxTagsToDisplay(maxTags);
        // Keys are lowercased, so values differing only in case collapse, and the last filter
        // wins.
        Map<String, FacetFilter> filterMap = new HashMap<>(filters.size());
        for (FacetFilter ff : filters) {
            filterMap.put((ff.getField() + "-" + ff.getValue().getActualAsString()).toLowerCase(), ff);
        }
        List<FacetFilter> filterList = new ArrayList<>();
        for (FacetFilter filter : filters) {
            cloud.addTag(new Tag(filter.getValue().getActualAsString(), filter.getCount()));
        }
        for (Tag tag : cloud.tags()) {
            // The lookup uses the field argument, so it only finds filters whose own field equals
            // it ignoring case.
            FacetFilter f = filterMap.get((field + "-" + tag.getName()).toLowerCase());
            f.setWeight(tag.getWeightInt());
            filterList.add(f);
        }
        return filterList;
    }

}
