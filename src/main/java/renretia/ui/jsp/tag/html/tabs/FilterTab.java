/*
 * Builds a tab whose link runs a query narrowed to one field. Given a pipe-separated value, it
 * resets a copy of the passed query through the factory and adds one optional filter per value.
 * Without a value it keeps the query as given. getURL links to that query and falls back to the
 * action string when no query is held.
 */
package renretia.ui.jsp.tag.html.tabs;

import java.io.Serializable;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.search.QueryFactory;

public class FilterTab extends Tab {

    private QueryFactory queryFactory;
    private Query query;
    private String action;

    private boolean active = false;

    /**
     * Leaves query and action unset, so getURL returns null and the tab always reports itself
     * active.
     */
    public FilterTab(String label, boolean alwaysEnabled) {
        super(label, alwaysEnabled);
        this.active = true;
    }

    public FilterTab(QueryFactory queryFactory, Query query, String action, String fieldName, String value, String label, boolean isActive, boolean alwaysEnabled) {
        this(label, alwaysEnabled);
        this.active = isActive;
        this.queryFactory = queryFactory;
        this.action = action;

        if (value != null) {
            this.query = queryFactory.cloneAndReset(query);

            // For example "a|b" yields two filters on fieldName, with values a and b, each marked
            // optional and labelled with the tab label.
            String[] values = value.split("\\|");

            for (String v : values) {
                Filter<Serializable> filter = new Filter(fieldName, v, label);
                filter.setOptional(Filter.Optional.VALUE);
                this.query.addFilter(filter);
            }
        }
        else {
            this.query = query;
        }
    }

    @Override
    public String getURL() {
        return query != null ? queryFactory.getQueryURL(query) : action;
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
