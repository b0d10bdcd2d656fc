/*
 * Renders one search-result field as an HTML block: a div with CSS classes, an optional localized
 * label, then a default value, a list of values or a single value. Each value is written as plain
 * text or as a link whose URL comes from another result field, a fixed URL or a filter added to
 * the current query. The constructor must run first, because it resolves and may rebuild the field
 * in the shared model that render and the helpers read afterwards.
 */
package renretia.ui.jsp.tag.html.field;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.html.ContainerTag;
import renretia.html.Content;
import renretia.html.attr.Attribute;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Result;
import renretia.model.Value;
import renretia.search.rewrite.QueryRewriting;
import renretia.ui.jsp.tag.html.AbstractPattern;
import renretia.ui.jsp.util.CssClassAggregator;
import renretia.ui.jsp.util.FieldSummariser;
import renretia.ui.jsp.util.Functions;
import renretia.ui.jsp.util.RequestURIResolver;
import renretia.ui.jsp.util.URLDecorator;
import renretia.util.FieldUtils;
import renretia.util.html.HTMLCleaner;
import renretia.util.html.Localizer;

public class FieldPattern extends AbstractPattern {

    private final static Logger logger = LoggerFactory.getLogger(FieldPattern.class);

    private final FieldPatternServices fieldPatternServices;
    private final FieldPatternModel fieldPatternModel;
    private final FieldPatternParameters fieldPatternParameters;

    public FieldPattern(Writer writer, FieldPatternServices fieldPatternServices,
                        FieldPatternModel fieldPatternModel, FieldPatternParameters fieldPatternParameters) {
        super(writer, FieldPattern.class);
        this.fieldPatternServices = fieldPatternServices;
        this.fieldPatternModel = fieldPatternModel;
        this.fieldPatternParameters = fieldPatternParameters;
        // When no field was passed in, it is looked up in the result's field map by the configured
        // name; a name that is not in the map leaves the field null.
        if(fieldPatternModel.getField()==null && fieldPatternModel.getResult() != null && StringUtils.isNotBlank(fieldPatternParameters.getFieldName())) {
            fieldPatternModel.setField(fieldPatternModel.getResult().getFields().get(fieldPatternParameters.getFieldName()));
        }
        // This runs after the lookup because isMultiValueField reads the model's field. A
        // non-blank separator rebuilds a field that has a value through FieldUtils.fromField,
        // unless the field already counts as multi-valued while the multivalued parameter is off.
        if((!isMultiValueField() || fieldPatternParameters.isMultivalued()) && StringUtils.isNotBlank(fieldPatternParameters.getSeparator())) {
            if (this.fieldPatternModel.getField() != null) {
                if (this.fieldPatternModel.getField().hasValue()) {
                    this.fieldPatternModel.setField(FieldUtils.fromField(fieldPatternModel.getField(), fieldPatternParameters.getSeparator()));
                }
            }
        }
    }

    public void render() throws IOException {
        Field field = fieldPatternModel.getField();
        String defaultValue = fieldPatternParameters.getDefaultValue();
        // With no field and a non-null but blank default, this check passes, yet only the div and
        // the label are written.
        if((field != null && field.hasValue()) || defaultValue != null) {
            final CssClassAggregator cssClassAggregator = fieldPatternServices.getCssClassAggregator();
            // The field's own name, lower-cased, wins over the configured name, which is used
            // without lower-casing.
            if (field != null) {
                cssClassAggregator.addCssClass(Functions.formatAsCssName(field.getName().toLowerCase()));
            } else {
                if (fieldPatternParameters.getFieldName() != null) {
                    cssClassAggregator.addCssClass(Functions.formatAsCssName(fieldPatternParameters.getFieldName()));
                }
            }
            ContainerTag div = div(cls(cssClassAggregator.getAggregated()));

            if(StringUtils.isNotBlank(fieldPatternParameters.getLabel())) {
                // Write the field label
                div.append(
                    custom(fieldPatternParameters.getLabelElement(), cls("label"))
                        .with(
                            text(fieldPatternServices.getLocalizer().getLocalized(fieldPatternParameters.getLabel()),
                                fieldPatternParameters.isEscape())
                        )
                );
            }

            String valueElement = fieldPatternParameters.getValueElement();
            String toolTip = fieldPatternParameters.getToolTip();
            // The default applies only when it is non-blank and the field is missing or empty; the
            // filter check uses the raw default, while the shown text is its localized form.
            if(StringUtils.isNotBlank(defaultValue) && (field == null || !field.hasValue())) {
                boolean presentInFilter = queryHasFilter(new Value(defaultValue));

                // write the default value
                div.append(
                  custom(valueElement, cls("value", "default"))
                     .with(getValueAsLink(new Value(fieldPatternServices.getLocalizer().getLocalized(defaultValue)),toolTip, presentInFilter))
                );
            }
            // Write out all of the values
            else if (isMultiValueField()){
                Iterator<Value<Serializable>> values = field.getValues().iterator();
                ContainerTag ul = ul(cls("value"));
                int i = 0;
                // A negative show means no limit; otherwise the loop stops once show values have
                // been written. Null or empty values are skipped and not counted, so with show 2
                // and values a, empty, b, c only a and b appear.
                while(values.hasNext() && (fieldPatternParameters.getShow() < 0 || i < fieldPatternParameters.getShow())){
                    Value<Serializable> value = values.next();
                    boolean present = queryHasFilter(value);
                    if(value != null && value.getDisplay().length() > 0) {
                        i++;
                        ul.append(
                                li().with(
                                        custom(valueElement).with(getValueAsLink(value, toolTip, present))
                                )
                        );
                    }
                }
                ul.close();
            }
            else {
                // Reached for single-valued fields and whenever show is 1, which isMultiValueField
                // turns into single-value output.
                if(field != null && field.hasValue()) {
                    custom(valueElement, cls("value")).with(getValueAsLink(field.getValue(),toolTip,queryHasFilter(field.getValue())));
                }
            }
            div.close();
        }
    }

    /**
     * False when there is no query; the check uses the configured field name, not the resolved
     * field's name.
     */
    private boolean queryHasFilter(Value value) {
        return fieldPatternModel.getQuery()!=null && fieldPatternModel.getQuery().hasFilter(fieldPatternParameters.getFieldName(), value);
    }

    /**
     * True only when a field exists, the field itself or the parameters mark it multi-valued, and
     * show is not 1.
     */
    private boolean isMultiValueField() {
        return fieldPatternModel.getField()!=null &&
            (fieldPatternModel.getField().isMultiValued()
                || fieldPatternParameters.isMultivalued()) && fieldPatternParameters.getShow() != 1;
    }

    private Content getValueAsLink(Value value, String tooltip, boolean present) throws IOException {

        String url = getURL(value);
        // A value already among the query's filters, or one with no URL, is written as plain text
        // rather than a link.
        if (present || url == null) {
            return text(getDisplayValue(value), fieldPatternParameters.isEscape());
        }

        Attribute[] attributes = getAttributesForLinkContainer(url, tooltip);
        return a(attributes).with(text(getDisplayValue(value), fieldPatternParameters.isEscape()));

    }

    private Attribute[] getAttributesForLinkContainer(String url, String tooltip) {
        Attribute[] additionalAttributes = fieldPatternServices.getUrlDecorator().getContainerAttributes(url,
                fieldPatternModel.getResult(),
                fieldPatternModel.getResultPosition(),
                fieldPatternModel.getResultOffset()
        );

        // Sized for the decorator's attributes plus four: with two decorator attributes the array
        // holds six, with href at index 2, target at 3, title at 4 and class at 5.
        Attribute[] attributes = new Attribute[additionalAttributes.length + 4];
        int i = 0;
        for(Attribute attribute: additionalAttributes) {
            attributes[i] = attribute;
            i++;
        }
        attributes[additionalAttributes.length] = href(url);
        attributes[additionalAttributes.length+1] = target(fieldPatternParameters.getTarget());
        attributes[additionalAttributes.length+2] = title(tooltip);
        // The class is track only when the decorator supplied at least one attribute; otherwise an
        // empty class is set.
        attributes[additionalAttributes.length+3] = cls((additionalAttributes.length >0?"track":""));
        return attributes;
    }

    /**
     * This method should get the value ready for print
     *
     * Localize, format and limit length
     *
     */
    private String getDisplayValue(Value value) {
        // Yields an empty string for a null or empty value. The value is formatted with the
        // configured format before localization, and prefix and suffix sit outside both.
        StringBuffer buf = new StringBuffer();
        if(value != null && value.getDisplay().length() > 0) {
            buf.append(fieldPatternParameters.getPrefix());
            buf.append(fieldPatternServices.getLocalizer().getLocalized(fieldPatternServices.getFormatter().format(value,fieldPatternParameters.getFormat())));
            buf.append(fieldPatternParameters.getSuffix());
        }
        // A positive maxCharacters cleans the text with HTMLCleaner and then limits its length,
        // prefix and suffix included; zero or less returns it untouched. For example, prefix ( and
        // suffix ) around abc give five characters counted against the limit.
        if(fieldPatternParameters.getMaxCharacters() > 0) {
            return FieldSummariser.limitLength(
                HTMLCleaner.clean(buf.toString(), new String[]{"em"}),  fieldPatternParameters.getMaxCharacters());
        } else {
            return buf.toString();
        }
    }

    /**
     * Picks a URL by precedence: the urlField parameter, then the fixed url parameter, then a
     * filter link on the current query; null means the value is rendered as text.
     */
    private String getURL(Value value) {
        URLDecorator urlDecorator = fieldPatternServices.getUrlDecorator();
        RequestURIResolver uriResolver = fieldPatternServices.getUriResolver();
        // A configured urlField wins even when url is also set; if the result lacks that field,
        // the method falls through and returns null without a warning.
        if(fieldPatternParameters.getUrlField() != null) {
            Result result = fieldPatternModel.getResult();
            if(result == null)
                logger.warn("Field [{}] to use as URL for [{}] was not found",fieldPatternParameters.getUrlField(),fieldPatternModel.getField() != null ? fieldPatternModel.getField().getName() : fieldPatternParameters.getFieldName());
            else {
                Map<String, Field> fields = result.getFields();
                if (fields.containsKey(fieldPatternParameters.getUrlField()))
                    return urlDecorator.rewrite(fields.get(fieldPatternParameters.getUrlField()).getValue().getActualAsString(), result, fieldPatternModel.getResultPosition(), fieldPatternModel.getResultOffset(), uriResolver.getServletRequest(), fieldPatternModel.getFieldTag());
            }
        } else if(fieldPatternParameters.getUrl() != null && fieldPatternModel.getResult() != null) {
            return urlDecorator.rewrite(fieldPatternParameters.getUrl(),
                    fieldPatternModel.getResult(),
                    fieldPatternModel.getResultPosition(),
                    fieldPatternModel.getResultOffset(),
                    uriResolver.getServletRequest(),
                    fieldPatternModel.getFieldTag());
        } else if (fieldPatternModel.getQuery() != null && fieldPatternModel.getField() != null && fieldPatternModel.getField().hasValue()) {
            Localizer localizer = fieldPatternServices.getLocalizer();
            return uriResolver.resolveHref(
                    getFilterQuery(value.getActual(), localizer.getLocalized(value.getDisplay()))
            );
        }
        return null;
    }

    /**
     * Returns null without a query or display text. A filter preset in the model is used as it is,
     * ignoring both arguments; otherwise a new filter is built on the resolved field's name, which
     * the caller has checked is non-null.
     */
    private Query getFilterQuery(Object filterValue, String displayValue) {

        if(fieldPatternModel.getQuery() != null && displayValue != null) {
            Filter fieldFilter = fieldPatternModel.getFilter();
            if(fieldFilter==null) {
                fieldFilter = new Filter();
                fieldFilter.setField(fieldPatternModel.getField().getName());
                fieldFilter.setValue(new Value(filterValue, displayValue));
            }
            // The current query and the chosen filter go to QueryRewriting.addFilterAndReset,
            // whose returned query becomes the link target.
            return QueryRewriting.addFilterAndReset(fieldPatternModel.getQuery(), fieldFilter);
        }
        return null;
    }
}
