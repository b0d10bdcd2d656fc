/*
 * Serves as the base for a tab rendered as one li element. Subclasses supply the link and active
 * state, while this class holds the label, count and tooltip settings and builds the markup in
 * html(). The li carries the label's CSS name plus active, disabled and tooltip classes. The label
 * is linked only when a URL exists and either the count is not zero or the tab is always enabled.
 * A positive count appears in a metadata span, formatted per countNumber, with a "+" when it is a
 * minimum.
 */
package renretia.ui.jsp.tag.html.tabs;

import java.io.IOException;
import java.util.Locale;

import renretia.html.ContainerTag;
import renretia.html.HtmlCapabilityImpl;
import renretia.ui.jsp.tag.FacetFilterTag;
import renretia.util.DateUtils;
import renretia.util.FormatterImpl;
import renretia.util.html.Formatter;

public abstract class Tab extends HtmlCapabilityImpl {

    public static final String METADATA_CLASS = "metadata";
    public static final String LABEL_CLASS = "label";
    public static final String ACTIVE_CLASS = "active";
    public static final String DISABLED_CLASS = "disabled";

    /**
     * Uses the JVM default locale for CSS names and number formatting.
     */
    private Formatter formatter = new FormatterImpl(Locale.getDefault(), new DateUtils());

    private String label;
    /**
     * -1 means no count was set. Such a tab is never disabled and shows no metadata, because those
     * checks need a count of exactly 0 or above 0.
     */
    private long count = -1;
    private boolean countIsMinimum;
    private boolean alwaysEnabled = false;
    private String tooltip = null;
    private String tooltipClass = "hint--top";
    private FacetFilterTag.CountNumber countNumber = FacetFilterTag.CountNumber.FORMATTED;

    public Tab(String label) {
        this(label, false);
    }

    public Tab(String label, boolean alwaysEnabled) {
        this.label = label;
        this.alwaysEnabled = alwaysEnabled;
    }

    public void setCount(long count) {
        this.count = count;
    }

    /**
     * html() calls this only for a positive count when countNumber is not NONE.
     */
    private String getFormattedCount() {
        if (this.countNumber == FacetFilterTag.CountNumber.ROUNDED) {
            return this.formatter.toRoundedString(count);
        }
        else if (this.countNumber == FacetFilterTag.CountNumber.FORMATTED) {
            return this.formatter.formatNumber(this.count, "integer");
        }
        
        return Long.toString(count);

    }

    public void setCountIsMinimum(boolean countIsMinimum) {
        this.countIsMinimum = countIsMinimum;
    }

    public void setCountNumber(FacetFilterTag.CountNumber countNumber) {
        this.countNumber = countNumber;
    }

    public void setTooltip(String text) {
        this.tooltip = text;
    }

    public void setTooltipClass(String text) {
        this.tooltipClass = text;
    }

    public boolean hasTooltip(){
        return this.tooltip != null && !this.tooltip.isEmpty();
    }

    public abstract String getURL();

    public abstract boolean isActive();

    /**
     * getURL is called twice, once for the link test and once for the href. Disabled styling and
     * the plain-text label both depend on a count of exactly 0 without alwaysEnabled.
     */
    public ContainerTag html() throws IOException {

        return li(
            // CSS Classes
            cls(formatter.formatAsCssName(this.label)),
            when(isActive(),cls(ACTIVE_CLASS)),
            when((this.count == 0)&& !this.alwaysEnabled,cls(DISABLED_CLASS)),
            when(this.hasTooltip(),cls(this.tooltipClass)),
            when(this.hasTooltip(), attr("data-hint",this.tooltip)
            )
        ).with(
            // Filter label
            span(cls(LABEL_CLASS)).with(
                    when(
                            (this.getURL() != null) && ((count != 0) || this.alwaysEnabled)
                    ).use(
                            a(href(getURL())).with(
                                    this.label
                            )
                    ).otherwise(
                            text(this.label)
                    )
            ),
            // Metadata
            when(
                    this.count > 0 && this.countNumber != FacetFilterTag.CountNumber.NONE
            ).use(
                    span(cls(METADATA_CLASS)).with(
                            text(getFormattedCount()),
                            when(this.countIsMinimum).use(
                                    text("+")
                            ).otherwise()
                    )
            ).otherwise()
        );
    }
}
