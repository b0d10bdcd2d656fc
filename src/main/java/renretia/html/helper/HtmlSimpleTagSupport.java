/*
 * An abstract JSP simple tag whose subclasses write markup in doTagHtml through helper methods
 * that forward to one HtmlCapabilityImpl. That instance is an anonymous subclass whose getWriter
 * falls back to the page's current JspWriter when no writer was given. doTag first puts the
 * constructor's writer back into it and then runs doTagHtml, so subclasses implement only
 * doTagHtml.
 */
package renretia.html.helper;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import renretia.html.Code;
import renretia.html.Condition;
import renretia.html.ContainerTag;
import renretia.html.Content;
import renretia.html.HtmlCapabilityImpl;
import renretia.html.Text;
import renretia.html.attr.Attribute;

/**
 * A simple tag that writes HTML with the helpers of {@link HtmlCapabilityImpl}. Output goes to the
 * writer given to the constructor or, without one, to the page's current writer.
 */
public abstract class HtmlSimpleTagSupport extends SimpleTagSupport {

    /**
     * The writer given to the constructor, or null to write to the page; doTag reinstates it on
     * every run.
     */
    private final Writer fixedWriter;
    private final HtmlCapabilityImpl out;

    protected HtmlSimpleTagSupport(Class<?> context) {
        // A null writer here means output goes to the JSP context's current out.
        this(null, context);
    }

    protected HtmlSimpleTagSupport(Writer writer, Class<?> context) {
        this.fixedWriter = writer;
        // The page writer is looked up at each write: no JSP context exists yet while the tag is
        // constructed, and invokeFrom hands in the parent's.
        this.out = new HtmlCapabilityImpl(writer, context) {
            @Override
            public Writer getWriter() {
                Writer w = super.getWriter();
                // Only a null writer falls back, and getJspContext().getOut() is read on every
                // call, so writing needs the container to have set the JSP context first, as it
                // does before calling doTag.
                return w != null ? w : getJspContext().getOut();
            }
        };
    }

    @Override
    public void doTag() throws JspException, IOException {
        // Starts without conditions left open by an earlier run.
        out.setWriter(fixedWriter);
        // Running after the reset, doTagHtml writes through fixedWriter, or through the page
        // writer when that is null.
        doTagHtml();
    }

    /**
     * Subclasses build their HTML here with the helpers below; the container calls doTag, which
     * calls this.
     */
    public abstract void doTagHtml() throws JspException, IOException;

    /**
     * Every helper from here to the end of the class forwards its arguments unchanged to out and
     * returns its result, so all of them share its writer and state.
     */
    public ContainerTag div(Attribute... attributes) throws IOException {
        return out.div(attributes);
    }

    public ContainerTag span(Attribute... attributes) throws IOException {
        return out.span(attributes);
    }

    public ContainerTag li(Attribute... attributes) throws IOException {
        return out.li(attributes);
    }

    public ContainerTag ol(Attribute... attributes) throws IOException {
        return out.ol(attributes);
    }

    public ContainerTag ul(Attribute... attributes) throws IOException {
        return out.ul(attributes);
    }

    public ContainerTag a(Attribute... attributes) throws IOException {
        return out.a(attributes);
    }

    public ContainerTag p(Attribute... attributes) throws IOException {
        return out.p(attributes);
    }

    public ContainerTag h3(Attribute... attributes) throws IOException {
        return out.h3(attributes);
    }

    public ContainerTag form(Attribute... attributes) throws IOException {
        return out.form(attributes);
    }

    public ContainerTag fieldset(Attribute... attributes) throws IOException {
        return out.fieldset(attributes);
    }

    public ContainerTag legend(Attribute... attributes) throws IOException {
        return out.legend(attributes);
    }

    public ContainerTag input(Attribute... attributes) throws IOException {
        return out.input(attributes);
    }

    public ContainerTag checkbox(Attribute... attributes) throws IOException {
        return out.checkbox(attributes);
    }

    public ContainerTag custom(String name, Attribute... attributes) throws IOException {
        return out.custom(name, attributes);
    }

    public Text text(String text) throws IOException {
        return out.text(text);
    }

    public Content exec(Code code) throws IOException {
        return out.exec(code);
    }

    public Condition when(boolean condition) {
        return out.when(condition);
    }

    public Attribute when(boolean condition, Attribute attribute) {
        return out.when(condition, attribute);
    }

    public Attribute.Class cls(String... values) {
        return out.cls(values);
    }

    public Attribute id(String id) {
        return out.id(id);
    }

    public Attribute href(String href) {
        return out.href(href);
    }

    public Attribute target(String target) {
        return out.target(target);
    }

    public Attribute.Title title(String title) {
        return out.title(title);
    }

    public Attribute attr(String name, String value) {
        return out.attr(name, value);
    }

    public Attribute data(String name, String value) {
        return out.data(name, value);
    }
}
