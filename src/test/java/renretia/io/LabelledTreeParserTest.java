/*
 * Tests that the JSON and XML parsers turn a document into nested maps and lists and pass each
 * leaf to an overridable wrap along with its path and name.
 */
package renretia.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LabelledTreeParserTest {

    private static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test public void jsonLeavesAreWrappedWithTheirPath() throws Exception {
        JsonParser parser = new JsonParser("/") {
            // The expected output shows the JSON path joined with the "/" given to the
            // constructor. Array items add no index to the path (feed/items/n), and a null leaf is
            // wrapped too.
            @Override protected Object wrap(String path, String name, Object value) {
                return path + "|" + name + "=" + value;
            }
        };
        Object tree = parser.parse(in("{\"feed\":{\"title\":\"T\",\"items\":[{\"n\":1},{\"n\":true}],\"none\":null}}"));
        assertEquals("{feed={title=feed/title|title=T, items=[{n=feed/items/n|n=1}, {n=feed/items/n|n=true}], "
                + "none=feed/none|none=null}}", tree.toString());
    }

    @Test public void xmlRepeatsBecomeListsAndAttributesLeaves() throws Exception {
        // For XML the root element appears neither in the tree nor in the path, and path parts are
        // joined with ".". The repeated item becomes a list, attributes become leaves, and link's
        // text lands under the key "text" next to its attribute.
        XMLParser parser = new XMLParser() {
            @Override protected Object wrap(String path, String name, Object value) {
                return "<" + path + ":" + value + ">";
            }
        };
        Object tree = parser.parse(in("<rss><channel><title>T</title>"
                + "<item id=\"1\"><title>A</title></item><item><title>B</title></item>"
                + "<link href=\"h\">text</link></channel></rss>"));
        assertEquals("{channel={title=<channel.title:T>, item=[{id=<channel.item.id:1>, title=<channel.item.title:A>}, "
                + "{title=<channel.item.title:B>}], link={href=<channel.link.href:h>, text=<channel.link.text:text>}}}",
                tree.toString());
    }
}
