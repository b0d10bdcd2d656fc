package renretia.ui.jsp.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import renretia.ui.jsp.util.style.Style;

/**
 * The class CssClassAggregator allows you to provide
 * an aggregated css class attribute ay the template,
 * for instance, a field tag that requires a static
 * content value to a "class" attribute while at the
 * same time, having its own dynamic "class" attribute.
 *
 * By allowing an instance of this class to be cached
 * in a stateful tag, it would be handed a copy and
 * would compute its aggregated "class" attribute.
 * 
 */
@SuppressWarnings("serial")
public class CssClassAggregator implements Serializable {

    /**
     * The base content to include in the "class" attribute.
     */
    protected String cssClass;

    /**
     * Additional "class" attribute values passed
     * by the calling code, for instance, from a field
     * tag.
     */
    protected List<String> addCssClasses;

    /**
     * Additional dynamic "class" attribute values passed
     * by the calling code, for instance, from a field
     * tag.
     */
    protected List<String> dynamicCssClasses;

    /**
     * An optional style directive.
     */
    protected Style style;


    /**
     * Instantiates a new Css class aggregator.
     * For use with property setters.
     */
    public CssClassAggregator() {
        this.addCssClasses = new ArrayList<String>();
        this.dynamicCssClasses = new ArrayList<String>();
    }

    /**
     * Instantiates a new Css class aggregator.
     *
     * @param cssClass the inner class
     * @param addCssClass the outer class to forward
     * @param addDynamicCssClass the dynamic outer class
     */
    public CssClassAggregator(String cssClass, String addCssClass, String addDynamicCssClass) {
        // Passes no style, so getAggregated adds no style class.
        this(cssClass, addCssClass, addDynamicCssClass, null);
    }

    /**
     * Instantiates a new Css class aggregator.
     *
     * @param cssClass the inner class
     * @param addCssClass the outer class to forward
     * @param addDynamicCssClass the dynamic outer class
     * @param style an optional style directive.
     */
    public CssClassAggregator(String cssClass, String addCssClass, String addDynamicCssClass, Style style) {
        this.cssClass = cssClass;
        // The lists must exist before the add calls, which write into them. Null or empty
        // arguments are skipped, so the lists may stay empty.
        this.addCssClasses = new ArrayList<String>();
        this.addCssClass(addCssClass);
        this.dynamicCssClasses = new ArrayList<String>();
        this.addDynamicCssClass(addDynamicCssClass);
        this.style = style;
    }

    /**
     * Instantiates a new Css class aggregator.
     *
     * Private constructor allows for deep copy via {@link #copy()} method.
     *
     * @param cssClass the inner class
     * @param addCssClasses all outer class to forward
     * @param dynamicCssClasses all dynamic outer class
     * @param style an optional style directive.
     */
    private CssClassAggregator(String cssClass, List<String> addCssClasses, List<String> dynamicCssClasses, Style style) {
        this.cssClass = cssClass;
        // The lists are kept as passed, not copied. copy() hands in fresh ArrayLists so that
        // copies do not share them.
        this.addCssClasses = addCssClasses;
        this.dynamicCssClasses = dynamicCssClasses;
        this.style = style;
    }

    /**
     * Create a copy of this instance.
     *
     * @return a copy of this instance.
     */
    public CssClassAggregator copy() {
        // Both lists are copied, so adding classes to the copy leaves this instance unchanged.
        // cssClass and the Style reference are shared.
        return new CssClassAggregator(
                this.cssClass,
                new ArrayList<String>(this.addCssClasses),
                new ArrayList<String>(this.dynamicCssClasses),
                this.style
        );
    }

    /**
     * Get aggregated class string.
     *
     * @return the aggregated css class string.
     */
    public String getAggregated() {
        // Order is base class, added classes, dynamic classes, then the style class, separated by
        // single spaces with no leading space. For example "btn", added "wide" and dynamic "on"
        // give "btn wide on".
        StringBuilder buf = new StringBuilder();
        if (cssClass != null && cssClass.length() > 0) {
            buf.append(cssClass);
        }

        for (String css : addCssClasses) {
            if (buf.length() > 0) buf.append(" ");
            buf.append(css);
        }

        for (String css : dynamicCssClasses) {
            if (buf.length() > 0) buf.append(" ");
            buf.append(css);
        }

        // A style whose class is empty contributes nothing.
        if (style != null && style.getCls().length() > 0) {
            if (buf.length() > 0) buf.append(" ");
            buf.append(style.getCls());
        }

        return buf.toString();
    }

    /**
     * Sets an override for the css class.
     * @param cssClass The css class string.
     */
    public void setCssClass(String cssClass) {
        // Replaces only the base class; added and dynamic classes are kept.
        this.cssClass = cssClass;
    }

    /**
     * Gets the css class attribute forced by the parent tag.
     * @return The css class attribute forced by the parent tag.
     */
    public String getCssClass() {
        return cssClass;
    }

    /**
     * Adds class string to aggregated list.
     * @param css the class string.
     */
    public void addCssClass(String css) {
        // Null and empty strings are ignored. Duplicates are kept and appear twice in the
        // aggregated string.
        if (css != null && !css.isEmpty()) {
            addCssClasses.add(css);
        }
    }

    /**
     * Gets added class strings as a string.
     * @return Added class strings.
     */
    public String getAggregatedAddedCssClasses() {
        // Only the added classes, space-separated. The base, dynamic and style classes are left
        // out.
        StringBuilder buf = new StringBuilder();
        for (String css : addCssClasses) {
            if (buf.length() > 0) buf.append(" ");
            buf.append(css);
        }
        return buf.toString();
    }

    /**
     * Checks if there are additional added class strings.
     * @return True or false.
     */
    public boolean hasAddedCssClasses() {
        return !addCssClasses.isEmpty();
    }

    /**
     * Adds class string to aggregated list.
     * @param css the class string.
     */
    public void addDynamicCssClass(String css) {
        // Same rule as addCssClass: null and empty strings are ignored and duplicates are kept.
        if (css != null && !css.isEmpty()) {
            dynamicCssClasses.add(css);
        }
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
