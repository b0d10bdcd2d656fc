package renretia.ui.jsp.tag.util;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.ui.jsp.tag.AbstractTag;

/**
 * The Class TimerTag calculates wrapped content rendering.
 */
@SuppressWarnings("serial")
public class TimerTag extends AbstractTag {

    /**
     * The constant logger
     */
    private static final Logger logger = LoggerFactory.getLogger(TimerTag.class);

    /**
     * The time at which the tag started for duration
     * calculation.
     */
    private long startTime;
    
    /**
     * The tag label. Useful for combined with other
     * TimerTag usages in the same template.
     */
    protected String label;


    /**
     * The Constructor.
     */
    public TimerTag() {
        super("timer", TimerTag.class);
    }

    @Override
    public boolean shouldRender() {
        // Always true, so the timer never suppresses the content it wraps.
        return true;
    }

    @Override
    public void open() throws JspException, IOException {
        // The clock is read only when trace logging is on. close checks the same flag, so with
        // trace off no time is taken or logged.
        if (logger.isTraceEnabled()) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void close() throws JspException, IOException {
        if (logger.isTraceEnabled()) {
            // Wall-clock milliseconds: a start of 1000 and an end of 1250 logs 250 ms. A null
            // label is logged as null.
            long renderTime = System.currentTimeMillis() - startTime;
            logger.trace("{} rendered in {} ms.", label, renderTime);
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
