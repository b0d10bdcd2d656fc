/*
 * Renders one field of a search result as HTML, either from an explicit Field or by looking up
 * fieldName in a Result. setParent picks up the result, offset and position from the nearest
 * ResultTag, or else from the current item of the nearest ResultListTag. Setters and setConf fill
 * the display attributes. html then packs the services, model and parameters into a FieldPattern
 * and lets it write the markup. setConf applies its config values at the moment it is called, so
 * it overwrites attributes set before it and is overwritten by setters called after it.
 */
package renretia.ui.jsp.tag;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.JspTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fig.Value;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Result;
import renretia.ui.jsp.tag.html.field.FieldPattern;
import renretia.ui.jsp.tag.html.field.FieldPatternModel;
import renretia.ui.jsp.tag.html.field.FieldPatternParameters;
import renretia.ui.jsp.tag.html.field.FieldPatternServices;
import renretia.ui.jsp.util.DefaultURLDecorator;
import renretia.ui.jsp.util.RequestURIResolver;
import renretia.ui.jsp.util.URLDecorator;

/**
 * Generates HTML for a field or sub-field within the Result
 * being rendered in a search results list.
 */
public class FieldTag extends AbstractTag {

    private static final Logger logger = LoggerFactory.getLogger(FieldTag.class);

    /**
     * readValuesFromConfig dereferences this without a null check, so injection must have happened
     * before setConf runs.
     */
    @Inject
    private Fig fig;

    /**
     * When no binding exists this stays null, and html falls back to a new DefaultURLDecorator on
     * each render.
     */
    @Inject(optional = true)
    URLDecorator urlDecorator;

    private Result result;
    /**
     * Offset and position stay -1 when setParent finds no enclosing result. FieldPatternModel
     * receives them unchanged.
     */
    private long resultOffset = -1;
    private long resultPosition = -1;
    private Field field;
    private String fieldName;
    private Query query;
    private Filter filter;
    /**
     * Passed to FieldPatternParameters as is; it stays -1 unless setShow or a config "show" value
     * changes it.
     */
    private int show = -1;
    private String label;
    private String defaultValue;
    /**
     * Prefix and suffix start empty rather than null; config can only replace them with non-empty
     * strings.
     */
    private String prefix = "";
    private String suffix = "";
    private String action;
    private String urlField;
    private String url;
    private String labelElement;
    private String valueElement;
    private String target;
    private String separator;
    private String format;
    private String tooltip;
    private int maxCharacters;
    /**
     * Escaping is on unless setEscape(false) or a config "escape" value turns it off.
     */
    private boolean escape = true;
    private boolean multivalued = false;

    public FieldTag() {
        super("field", FieldTag.class);
    }

    @Override
    public boolean shouldRender() {
        // A field name alone is not enough; it needs a result to look it up in. For example,
        // fieldName "title" with no enclosing result and no field renders nothing.
        return (field != null) || (fieldName != null && result != null);
    }

    @Override
    public void html(Writer writer) throws JspException, IOException {

        // The request URI resolver is built around the action attribute, so a null action is
        // passed straight through to it.
        FieldPatternServices services = new FieldPatternServices(getLocalizer(), getFormatter(), getCssClassAggregator(), queryFactory,
                urlDecorator == null ? new DefaultURLDecorator() : urlDecorator, new RequestURIResolver(getRequest(), action));

        // The tag itself goes into the model, so the pattern can reach back to it.
        FieldPatternModel model = new FieldPatternModel(query, filter, result, resultPosition, resultOffset, field, this);

        FieldPatternParameters parameters = new FieldPatternParameters(fieldName, defaultValue, url, labelElement, valueElement, tooltip, target,
                urlField, format, maxCharacters, escape, prefix, suffix, show, label, multivalued, separator);

        FieldPattern pattern = new FieldPattern(writer, services, model, parameters);
        pattern.render();
    }

    @Override
    public void setParent(JspTag parent) {
        super.setParent(parent);

        boolean resultFound = false;

        // The direct parent counts only if it is itself a result or result-list tag; otherwise the
        // nearest ResultTag ancestor is searched for, and a ResultTag takes priority over a list.
        if (parent != null && !(parent instanceof ResultTag) && !(parent instanceof ResultListTag)) {
            parent = findAncestorWithClass(this, ResultTag.class);
        }

        // Taking result context here overwrites any result set through setResult before this call;
        // setResult called afterwards replaces it again.
        if (parent != null && parent instanceof ResultTag) {
            ResultTag resultTag = (ResultTag) parent;
            this.result = resultTag.getResult();
            this.resultOffset = resultTag.getOffset();
            this.resultPosition = resultTag.getPosition();
            resultFound = true;
        }

        if (!resultFound) {
            if (getParent() != null && !(parent instanceof ResultListTag)) {
                parent = findAncestorWithClass(this, ResultListTag.class);
            }

            // A ResultListTag that is not on an item (getCurrentItem null) contributes nothing,
            // leaving result null and offset and position at -1 unless set elsewhere.
            if (parent != null && parent instanceof ResultListTag && ((ResultListTag) parent).getCurrentItem() != null) {
                ResultListTag.ItemDTO dto = ((ResultListTag) parent).getCurrentItem();
                this.result = dto.result;
                this.resultOffset = dto.offset;
                this.resultPosition = dto.position;
            }
        }
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlField(String urlField) {
        this.urlField = urlField;
    }

    public void setLabelElement(String labelElement) {
        this.labelElement = labelElement;
    }

    public void setValueElement(String valueElement) {
        this.valueElement = valueElement;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setEscape(boolean escape) {
        this.escape = escape;
    }

    /**
     * Loads attribute values from the named config immediately, rather than storing the name.
     */
    public void setConf(String conf) {
        readValuesFromConfig(conf);
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setMultivalued(boolean multivalued) {
        this.multivalued = multivalued;
    }

    /**
     * Retrieve the values to use from config, using the specified name
     *
     * @param name dot-separated name of the config
     */
    private void readValuesFromConfig(String name) {
        // The dot-separated name becomes path segments, e.g. "fields.title" becomes ["fields",
        // "title"]. A missing config yields null and changes nothing.
        Config configs = fig.get(name.split("\\."));
        if (configs != null) {
            logger.trace("Retrieving tag attributes from config {}", name);
            for (Value v : configs.values()) {
                // Null or empty strings are skipped, so config cannot blank an attribute. The
                // check also applies to int and boolean entries through their string form.
                if (v.as_string() != null && v.as_string().length() > 0) {
                    String label = v.label();
                    // Labels are matched exactly and case-sensitively; unknown labels are ignored.
                    // urlField, fieldName and the object-valued attributes have no config label
                    // here.
                    if (label.equals("label")) {
                        setLabel(v.as_string());
                    } else if (label.equals("defaultValue")) {
                        setDefaultValue(v.as_string());
                    } else if (label.equals("prefix")) {
                        setPrefix(v.as_string());
                    } else if (label.equals("suffix")) {
                        setSuffix(v.as_string());
                    } else if (label.equals("action")) {
                        setAction(v.as_string());
                    } else if (label.equals("url")) {
                        setUrl(v.as_string());
                    } else if (label.equals("labelElement")) {
                        setLabelElement(v.as_string());
                    } else if (label.equals("valueElement")) {
                        setValueElement(v.as_string());
                    } else if (label.equals("target")) {
                        setTarget(v.as_string());
                    } else if (label.equals("separator")) {
                        setSeparator(v.as_string());
                    } else if (label.equals("format")) {
                        setFormat(v.as_string());
                    } else if (label.equals("tooltip")) {
                        setTooltip(v.as_string());
                    } else if (label.equals("maxCharacters")) {
                        setMaxCharacters(v.as_int());
                    } else if (label.equals("escape")) {
                        setEscape(v.as_boolean());
                    } else if (label.equals("show")) {
                        setShow(v.as_int());
                    } else if (label.equals("multivalued")) {
                        setMultivalued(v.as_boolean());
                    }
                }
            }
        }
    }
}
