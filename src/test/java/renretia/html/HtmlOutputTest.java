/*
 * Tests HtmlCapabilityImpl writing HTML into a StringWriter. when/use/otherwise writes only the
 * branch that is taken, even inside another condition. Container tags stay open for raw output
 * until they are closed. Attributes merge, drop null parts and escape without double encoding, and
 * a tag support subclass writes through doTag.
 */
package renretia.html;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.jsp.JspException;

import org.junit.Test;

import renretia.html.attr.Attribute;
import renretia.html.helper.HtmlSimpleTagSupport;

public class HtmlOutputTest {

    private final StringWriter out = new StringWriter();
    private final HtmlCapabilityImpl html = new HtmlCapabilityImpl(out, HtmlOutputTest.class);

    /** Tab's metadata shape: a condition nested in the taken or the skipped branch of another. */
    private String metadata(boolean hasCount, boolean minimum) throws IOException {
        // Clearing the shared buffer makes each call return only its own markup.
        out.getBuffer().setLength(0);
        // Trace: with hasCount false the span and its "5" are skipped, giving "<li>!</li>". With
        // minimum false only the "+" is dropped.
        html.li().with(
                html.when(hasCount).use(
                        html.span(html.cls("metadata")).with(
                                html.text("5"),
                                html.when(minimum).use(html.text("+")).otherwise())
                ).otherwise(),
                html.text("!"));
        return out.toString();
    }

    @Test
    public void whenWritesOnlyTheBranchTakenNestedToo() throws IOException {
        assertEquals("<li><span class=\"metadata\">5+</span>!</li>", metadata(true, true));
        assertEquals("<li><span class=\"metadata\">5</span>!</li>", metadata(true, false));
        assertEquals("<li>!</li>", metadata(false, true));

        out.getBuffer().setLength(0);
        // The false condition skips the link, and otherwise writes its own argument instead.
        html.span().with(html.when(false).use(html.a(html.href("/x")).with("News")).otherwise(html.text("News")));
        assertEquals("<span>News</span>", out.toString());
    }

    @Test
    public void containerStaysOpenForLaterOutputUntilClosed() throws IOException {
        // The ol is left open here, so the raw writes and the exec output below land inside it.
        ContainerTag ol = html.ol(html.cls("list"));
        out.write("<li>body</li>");
        html.exec(new Code() {
            @Override
            public void run() throws IOException {
                out.write("<li>code</li>");
            }
        });
        // Code given to a false condition is never run, so "never" is absent from the output.
        html.when(false).use(html.exec(new Code() {
            @Override
            public void run() throws IOException {
                out.write("never");
            }
        })).otherwise();
        ContainerTag item = html.li().with(html.text("x"));
        ol.append(item).close().close();
        // A plain string passed to with is written unescaped.
        html.p().with("<b>raw</b>");
        // An empty element such as input is closed in self-closing form.
        html.input(html.attr("type", "submit")).close();
        assertEquals("<ol class=\"list\"><li>body</li><li>code</li><li>x</li></ol><p><b>raw</b></p>"
                + "<input type=\"submit\" />", out.toString());
    }

    @Test
    public void attributesMergeSkipNullAndEscapeWithoutDoubleEncoding() throws IOException {
        // The null and empty class names are dropped, leaving only "sort-field".
        Attribute.Class base = html.cls("sort-field", null, "");
        // The clone is independent: copy later gets only "newest" and base only "oldest".
        Attribute copy = base.clone();
        copy.add("newest");
        base.add("oldest");
        // when(true, …) merges "active" into the existing class attribute, and when(false, …) adds
        // nothing. A null target is left out, but an empty id is kept as id="". In data-hint,
        // quotes and angle brackets are escaped and a bare & becomes &amp;, while the existing
        // &#34; and &amp; stay as they are.
        html.li(base, html.when(true, html.cls("active")), html.when(false, html.cls("disabled")),
                html.target(null), html.id(""), html.data("hint", "a \"b\" <c> & &#34;d&#34; &amp;")).close();
        html.li(copy).close();
        // The null attribute is skipped, and type="checkbox" is written before the given name.
        html.checkbox(html.attr("name", "f"), null);
        assertEquals("<li class=\"sort-field oldest active\" id=\"\" "
                + "data-hint=\"a &quot;b&quot; &lt;c&gt; &amp; &#34;d&#34; &amp;\"></li>"
                + "<li class=\"sort-field newest\"></li><input type=\"checkbox\" name=\"f\" />", out.toString());
    }

    @Test
    public void tagWritesThroughDoTagToItsWriter() throws JspException, IOException {
        // doTag runs doTagHtml, and its markup reaches the writer given to the constructor.
        new HtmlSimpleTagSupport(out, HtmlOutputTest.class) {
            @Override
            public void doTagHtml() throws IOException {
                div(cls("x")).with(when(true).use(text("in")).otherwise());
            }
        }.doTag();
        assertEquals("<div class=\"x\">in</div>", out.toString());
    }
}
