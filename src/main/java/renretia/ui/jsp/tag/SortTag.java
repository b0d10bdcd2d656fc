package renretia.ui.jsp.tag;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import renretia.html.ContainerTag;
import renretia.html.Content;
import renretia.html.attr.Attribute;
import renretia.model.Query;
import renretia.model.Sort;
import renretia.model.Sort.Order;
import renretia.ui.jsp.util.Functions;

/**
 * RenreTia Search Results Tag Library. Render a list of result sorting options.
 * Each option is displayed as a link from which the user can change the sort of
 * the current query.
 * <p/>
 * The {@code fields} property specifies what fields should be displayed.
 * Optionally, you can define a display name per field, or separate ascending
 * and descending labels. For example, "price=Price, date=Oldest|Newest".
 * <p/>
 * By default, a selected sort option replaces any existing sort on the query.
 * To add multi-level sorts, so that the query contains more than one sort,
 * set multi-level-sorting to true. If the value of default-label is an empty
 * string, the default sort option will not be displayed.
 */
public class SortTag extends AbstractTag {

    private Query query;
    private String fields;
    private String defaultLabel = "relevance";
    private boolean multiLevelSorting = false;
    private Order defaultOrder = Order.ASCENDING;
    private boolean deselectable = false;
    private boolean toggle = true;

    public SortTag() {
        super("sort", SortTag.class, true);
        // The default style is "toggle".
        setStyle("toggle");
    }

    @Override
    public boolean shouldRender() {
        // Nothing is rendered without a non-empty field list and a query.
        return fields != null && fields.length() > 0 && query != null;
    }

    @Override
    public void open() throws JspException, IOException {
        container = ul(
                cls(getCssClassAggregator().getAggregated())
        );
    }

    @Override
    public void html() throws JspException, IOException {

        // An empty label hides the default option. It is a link only when the query has sorts to
        // reset, and otherwise it is plain text.
        if (!defaultLabel.equals("")) {

            Attribute.Class defaultSortTagClass = cls("sort-field", "default", "first");
            if (query.isDefaultSort()) {
                defaultSortTagClass.add("active");
            }

            ContainerTag defaultSortTag = li(defaultSortTagClass);

            if (query.getSorts() != null && query.getSorts().size() > 0) {
                Query defaultQuery = queryFactory.cloneAndReset(query);
                defaultQuery.addSort(Sort.getDefault());
                defaultSortTag.with(
                        a(href(queryFactory.getQueryString(defaultQuery))).with(text(defaultLabel))
                );
            } else {
                defaultSortTag.with(
                        text(defaultLabel)
                );
            }

            container.append(defaultSortTag);

        }

        // For "price=Price, date=Oldest|Newest", price is labelled "Price", and date gets "Oldest"
        // for ascending and "Newest" for descending. Each entry is trimmed, and text after a
        // second "=" is ignored.
        String[] sortFields = fields.split(",");

        int counter = 0;

        for (String sortField : sortFields) {

            String[] sortFieldAndLabel = sortField.trim().split("=");

            String field = sortFieldAndLabel[0];
            String label = field;
            String ascendingLabel = null;
            String descendingLabel = null;

            if (sortFieldAndLabel.length > 1) {
                label = sortFieldAndLabel[1];
                if (label.contains("|")) {
                    String[] labels = label.split("\\|");
                    ascendingLabel = labels[0];
                    descendingLabel = labels[1];
                }
            }

            counter++;
            // "last" marks the final entry in fields. "first" goes to the first field only when
            // the default option is hidden, since otherwise that option carries it.
            boolean isLast = counter == sortFields.length;
            boolean isFirst = defaultLabel.equals("") && counter == 1;
            boolean sortIsSelected = query.hasSort(field);

            // Used only by single-label fields. Selecting the field again toggles it as
            // createSortQuery(String, boolean) describes.
            Query sortQuery = createSortQuery(field, sortIsSelected);

            if (ascendingLabel == null && descendingLabel == null) {

                Attribute.Class fieldSortTagClass = cls("sort-field", field);

                if (isFirst) {
                    fieldSortTagClass.add("first");
                }

                if (isLast) {
                    fieldSortTagClass.add("last");
                }

                if (sortIsSelected) {

                    Order currentOrder = query.getSort(field).getOrder();

                    fieldSortTagClass.add("active");
                    fieldSortTagClass.add(currentOrder == Order.DESCENDING ? "desc" : "asc");

                }

                container.append(
                        li(fieldSortTagClass).with(
                                span(cls("arrow")).close(),
                                a(href(queryFactory.getQueryString(sortQuery))).with(text(label))
                        )
                );

            } else {

                Attribute.Class fieldSortTagClass = cls("sort-field", field);

                // A two-label field renders two items. The ascending item gets a copy of the base
                // class, and the descending item extends the base instance itself, so each item's
                // added classes stay separate.
                Attribute ascendingClass = fieldSortTagClass.clone();
                ascendingClass.add(Functions.formatAsCssName(ascendingLabel));
                if (isFirst) {
                    ascendingClass.add("first");
                }

                Attribute.Class descendingClass = fieldSortTagClass;
                descendingClass.add(Functions.formatAsCssName(descendingLabel));
                if (isLast) {
                    descendingClass.add("last");
                }

                if (sortIsSelected) {
                    if (query.getSort(field).getOrder() == Order.ASCENDING) {
                        ascendingClass.add("active");
                    } else {
                        descendingClass.add("active");
                    }
                }

                // Each direction is a link unless it is the active order, in which case it is
                // shown as plain text.
                container.append(

                        li(ascendingClass).with(
                                when(
                                        !sortIsSelected ||
                                                query.getSort(field).getOrder() == Order.DESCENDING
                                ).use(
                                        a(href(queryFactory.getQueryString(createSortQuery(field, Order.ASCENDING)))).with(text(ascendingLabel))
                                ).otherwise(
                                        text(ascendingLabel)
                                )
                        ),

                        li(descendingClass).with(
                                when(
                                        !sortIsSelected ||
                                                query.getSort(field).getOrder() == Order.ASCENDING
                                ).use(
                                        a(href(queryFactory.getQueryString(createSortQuery(field, Order.DESCENDING)))).with(text(descendingLabel))
                                ).otherwise(
                                        text(descendingLabel)
                                )
                        )

                );

            }

        }
    }

    @Override
    public void close() throws JspException, IOException {
        container.close();
    }

    /**
     * A field that is not yet sorted gets defaultOrder. A sorted field flips its order. When
     * deselectable, the order cycles through default, then opposite, then none, so with
     * defaultOrder ascending it goes asc, desc, then removed.
     */
    private Query createSortQuery(String field, boolean sortIsSelected) throws IOException {
        Query sortQuery = queryFactory.cloneAndReset(query);
        Sort sort;
        if (sortIsSelected) {
            sort = sortQuery.getSort(field);

            if (deselectable) {

                if (defaultOrder == Order.ASCENDING) {
                    if (sort.getOrder() == Order.ASCENDING) {
                        sort.setOrder(Order.DESCENDING);
                    } else {
                        sort = null;
                    }
                } else {
                    if (sort.getOrder() == Order.DESCENDING) {
                        sort.setOrder(Order.ASCENDING);
                    } else {
                        sort = null;
                    }
                }

            } else {
                if (sort.getOrder() == Order.ASCENDING) {
                    sort.setOrder(Order.DESCENDING);
                } else {
                    sort.setOrder(Order.ASCENDING);
                }
            }

        } else {
            sort = new Sort(field);
            sort.setOrder(defaultOrder);
        }
        // Without multi-level sorting, the new sort replaces all existing ones. A deselected
        // (null) sort is dropped, so without multi-level sorting the query is left unsorted.
        if (!multiLevelSorting) {
            sortQuery.getSorts().clear();
        }
        if (sort != null) {
            sortQuery.addSort(sort);
        } else {
            sortQuery.getSorts().remove(sortQuery.getSort(field));
        }
        return sortQuery;
    }

    /**
     * Sets an explicit order, reusing the field's existing sort on the copy if there is one. The
     * sort is added only when the query has no sort on that field.
     */
    private Query createSortQuery(String field, Order order) {
        Query sortQuery = queryFactory.cloneAndReset(query);
        Sort sort = sortQuery.getSort(field);
        if (sort == null) {
            sort = new Sort(field);
        }
        sort.setOrder(order);
        if (!multiLevelSorting) {
            sortQuery.getSorts().clear();
        }
        if (!sortQuery.hasSort(field)) {
            sortQuery.addSort(sort);
        }
        return sortQuery;
    }

    /**
     * A reference to the query from the current Response object.
     */
    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * A comma separated list of fields to sort on, each optionally followed by
     * "=label" or "=ascendingLabel|descendingLabel".
     */
    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * The label for the default sort, representing the relevance sort. Defaults
     * to "relevance". Set this to an empty string ("") to hide this option.
     */
    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    /**
     * Set this to true to allow the user to sort on multiple fields. When
     * false, the previous sort is cleared before adding the sort.
     */
    public void setMultiLevelSorting(boolean multiLevelSorting) {
        this.multiLevelSorting = multiLevelSorting;
    }

    /**
     * The default order to apply to un-ordered sort fields. Should be either
     * 'asc' or 'desc'. Defaults to 'asc'.
     */
    public void setDefaultOrder(String defaultOrder) {
        // Only the exact string "desc" means descending, and anything else, including "DESC",
        // means ascending. The value must not be null.
        this.defaultOrder = defaultOrder.equals("desc") ? Order.DESCENDING : Order.ASCENDING;
    }

    /**
     * When true, selecting an already re-ordered field a further time removes its sort.
     */
    public void setDeselectable(boolean deselectable) {
        this.deselectable = deselectable;
    }
}
