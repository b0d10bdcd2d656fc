/*
 * Holds the options for one field render: which field, the fallback default, link sources, element
 * names and display limits. Values are stored as given, except the two element names, which get
 * defaults when null.
 */
package renretia.ui.jsp.tag.html.field;

public class FieldPatternParameters {
    private final String fieldName;
    private final String defaultValue;
    private final String url;
    /**
     * Defaults to h3 for the label and p for the value only when null; an empty string is kept.
     */
    private final String labelElement;
    private final String valueElement;
    private final String toolTip;
    private final String target;
    /**
     * Name of a result field whose value becomes the link URL; it takes precedence over url.
     */
    private final String urlField;
    private final String format;
    /**
     * Only a positive value truncates the display text.
     */
    private final int maxCharacters;

    /**
     * These initial values are replaced by whatever the constructor receives.
     */
    private String prefix = "";
    private String suffix = "";
    /**
     * Negative shows every value, 1 forces single-value output, 0 gives an empty list for
     * multi-valued fields, and any other positive n lists at most n non-empty values.
     */
    private int show = -1;
    /**
     * When true, label and value text are passed through HTMLCleaner before being written.
     */
    private final boolean escape;
    /**
     * Treats the field as multi-valued even when the field itself is not, and lets the separator
     * rebuild such fields.
     */
    private final boolean multivalued;
    private final String separator;

    private String label;

    public FieldPatternParameters(String fieldName, String defaultValue, String url, String labelElement, String valueElement, String toolTip, String target, String urlField, String format, int maxCharacters, boolean escape, String prefix, String suffix, int show, String label, boolean multivalued, String separator) {
        this.fieldName = fieldName;
        this.defaultValue = defaultValue;
        this.url = url;
        this.labelElement = labelElement !=null?labelElement:"h3";
        this.valueElement = valueElement !=null?valueElement:"p";
        this.toolTip = toolTip;
        this.target = target;
        this.urlField = urlField;
        this.format = format;
        this.maxCharacters = maxCharacters;
        this.escape = escape;
        this.prefix = prefix;
        this.suffix = suffix;
        this.show = show;
        this.label = label;
        this.multivalued = multivalued;
        this.separator = separator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getUrl() {
        return url;
    }

    public String getLabelElement() {
        return labelElement;
    }

    public String getValueElement() {
        return valueElement;
    }

    public String getToolTip() {
        return toolTip;
    }

    public String getTarget() {
        return target;
    }

    public String getUrlField() {
        return urlField;
    }

    public String getFormat() {
        return format;
    }

    public int getMaxCharacters() {
        return maxCharacters;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public boolean isEscape() {
        return escape;
    }

    public boolean isMultivalued() {
        return multivalued;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSeparator() {
        return separator;
    }
}
