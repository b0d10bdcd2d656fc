package renretia.html;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An element whose start tag was written when it was created. Whatever is written to the same
 * writer until {@link #close()} or {@link #with} ends up inside it.
 */
public class ContainerTag implements Content {

    private static final Logger logger = LoggerFactory.getLogger(ContainerTag.class);

    private final HtmlCapabilityImpl owner;
    private final String name;
    /** A void element (input) is complete once created and has no end tag. */
    private final boolean empty;
    /** Created inside a branch that is not taken: nothing of it is written. */
    private final boolean suppressed;
    private boolean closed;

    ContainerTag(HtmlCapabilityImpl owner, String name, boolean empty, boolean suppressed) {
        this.owner = owner;
        this.name = name;
        this.empty = empty;
        this.suppressed = suppressed;
        this.closed = empty;
    }

    /**
     * The children were written while the arguments were evaluated; this writes the end tag.
     */
    public ContainerTag with(Content... children) throws IOException {
        return close();
    }

    /**
     * Writes the string as it is (it is taken to be HTML already), then the end tag.
     */
    public ContainerTag with(String raw) throws IOException {
        if (!suppressed && !closed && raw != null) {
            owner.write(raw);
        }
        return close();
    }

    /**
     * The children are already written inside this element; the element stays open.
     */
    public ContainerTag append(Content... children) {
        return this;
    }

    /**
     * Writes the end tag, once.
     */
    public ContainerTag close() throws IOException {
        if (!closed) {
            closed = true;
            if (!suppressed) {
                owner.write("</" + name + ">");
            }
        }
        return this;
    }

    /**
     * Logs an element that is still open, for instance one whose start tag was written but whose
     * end tag never was.
     */
    public ContainerTag validate() {
        if (!closed) {
            logger.warn("Element <{}> written by {} was not closed", name, owner.getContextName());
        }
        return this;
    }
}
