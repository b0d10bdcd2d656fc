package renretia.html;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renretia.html.attr.Attribute;
import renretia.util.html.Formatter;

/**
 * Writes HTML straight to a writer, in program order. An element factory writes the start tag at
 * once and returns a {@link ContainerTag} whose with(...) or close() writes the end tag, so anything
 * written to the same writer in between (text, nested elements, JSP bodies, other tags) lands
 * inside the element. Inside a branch of {@link #when(boolean)} that is not taken, nothing is
 * written.
 */
public class HtmlCapabilityImpl {

    /** An ampersand that does not start a character or entity reference. */
    private static final Pattern BARE_AMPERSAND = Pattern.compile("&(?!#[0-9]+;|#[xX][0-9a-fA-F]+;|[A-Za-z][A-Za-z0-9]*;)");

    private Writer writer;
    private final Class<?> context;
    private final Deque<Condition> conditions = new ArrayDeque<Condition>();

    public HtmlCapabilityImpl() {
        this(null, null);
    }

    public HtmlCapabilityImpl(Writer writer, Class<?> context) {
        this.writer = writer;
        this.context = context;
    }

    public Writer getWriter() {
        return writer;
    }

    /**
     * Sets the writer and drops any condition left open by an earlier, failed rendering.
     */
    public void setWriter(Writer writer) {
        this.writer = writer;
        conditions.clear();
    }

    /**
     * No formatter by default; subclasses that format values provide one.
     */
    public Formatter getFormatter() {
        return null;
    }

    // Elements

    public ContainerTag div(Attribute... attributes) throws IOException {
        return element("div", false, attributes);
    }

    public ContainerTag span(Attribute... attributes) throws IOException {
        return element("span", false, attributes);
    }

    public ContainerTag li(Attribute... attributes) throws IOException {
        return element("li", false, attributes);
    }

    public ContainerTag ol(Attribute... attributes) throws IOException {
        return element("ol", false, attributes);
    }

    public ContainerTag ul(Attribute... attributes) throws IOException {
        return element("ul", false, attributes);
    }

    public ContainerTag a(Attribute... attributes) throws IOException {
        return element("a", false, attributes);
    }

    public ContainerTag p(Attribute... attributes) throws IOException {
        return element("p", false, attributes);
    }

    public ContainerTag h3(Attribute... attributes) throws IOException {
        return element("h3", false, attributes);
    }

    public ContainerTag form(Attribute... attributes) throws IOException {
        return element("form", false, attributes);
    }

    public ContainerTag fieldset(Attribute... attributes) throws IOException {
        return element("fieldset", false, attributes);
    }

    public ContainerTag legend(Attribute... attributes) throws IOException {
        return element("legend", false, attributes);
    }

    /**
     * A complete input element; close() and with(...) add nothing to it.
     */
    public ContainerTag input(Attribute... attributes) throws IOException {
        return element("input", true, attributes);
    }

    /**
     * An input of type checkbox, complete once created.
     */
    public ContainerTag checkbox(Attribute... attributes) throws IOException {
        Attribute[] all = new Attribute[attributes.length + 1];
        all[0] = attr("type", "checkbox");
        System.arraycopy(attributes, 0, all, 1, attributes.length);
        return element("input", true, all);
    }

    public ContainerTag custom(String name, Attribute... attributes) throws IOException {
        return element(name, false, attributes);
    }

    // Content

    /**
     * Writes the text as it is: callers pass HTML-ready strings, such as character references.
     */
    public Text text(String text) throws IOException {
        if (text != null) {
            write(text);
        }
        return new Text();
    }

    /**
     * Runs the code here, unless output is suppressed.
     */
    public Content exec(Code code) throws IOException {
        if (isWriting()) {
            code.run();
        }
        return code;
    }

    /**
     * Starts a condition: see {@link Condition}.
     */
    public Condition when(boolean condition) {
        Condition frame = new Condition(this, condition, isWriting());
        conditions.push(frame);
        return frame;
    }

    /**
     * The attribute if the condition holds, otherwise none.
     */
    public Attribute when(boolean condition, Attribute attribute) {
        return condition ? attribute : null;
    }

    // Attributes

    public Attribute.Class cls(String... values) {
        return new Attribute.Class(values);
    }

    public Attribute id(String id) {
        return new Attribute("id", id);
    }

    public Attribute href(String href) {
        return new Attribute("href", href);
    }

    public Attribute target(String target) {
        return new Attribute("target", target);
    }

    public Attribute.Title title(String title) {
        return new Attribute.Title(title);
    }

    public Attribute attr(String name, String value) {
        return new Attribute(name, value);
    }

    public Attribute data(String name, String value) {
        return new Attribute("data-" + name, value);
    }

    // Output

    void write(String s) throws IOException {
        if (isWriting()) {
            getWriter().write(s);
        }
    }

    boolean isWriting() {
        Condition current = conditions.peek();
        return current == null || current.isWriting();
    }

    void endCondition(Condition condition) {
        // Frames left above this one by an unfinished chain are dropped with it.
        if (conditions.contains(condition)) {
            Condition top;
            do {
                top = conditions.pop();
            } while (top != condition);
        }
    }

    String getContextName() {
        return context != null ? context.getName() : getClass().getName();
    }

    /**
     * Writes the start tag (the whole tag for a void element). Attributes of the same name are
     * merged, their values joined by a space; null attributes and attributes without a value are
     * left out.
     */
    private ContainerTag element(String name, boolean empty, Attribute... attributes) throws IOException {
        boolean writing = isWriting();
        if (writing) {
            Map<String, String> merged = new LinkedHashMap<String, String>();
            if (attributes != null) {
                for (Attribute attribute : attributes) {
                    String value = attribute != null ? attribute.getValue() : null;
                    if (value != null) {
                        merged.merge(attribute.getName(), value, (a, b) -> a + " " + b);
                    }
                }
            }
            StringBuilder buf = new StringBuilder("<").append(name);
            for (Map.Entry<String, String> attribute : merged.entrySet()) {
                buf.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
            }
            buf.append(empty ? " />" : ">");
            write(buf.toString());
        }
        return new ContainerTag(this, name, empty, !writing);
    }

    /**
     * Escapes an attribute value for a double-quoted attribute. Character and entity references
     * are kept, since callers often pass values that are already encoded.
     */
    static String escape(String value) {
        Matcher m = BARE_AMPERSAND.matcher(value);
        String s = m.find() ? m.replaceAll("&amp;") : value;
        return s.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
