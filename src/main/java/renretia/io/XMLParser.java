package renretia.io;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses XML into a labelled tree rooted at the document element (whose own name is left out of the
 * labels): an element with child elements or attributes becomes a map of its attributes and children,
 * a repeated child becomes a list, and a text-only element is a leaf that goes through
 * {@link #wrap(String, String, Object)}. The text of a mapped element sits under {@value #TEXT}.
 */
public class XMLParser extends LabelledTreeParser {

    private static final String TEXT = "text";

    @Override public Object parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setExpandEntityReferences(false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return convert(builder.parse(in).getDocumentElement(), "");
    }

    protected Object convert(Element element, String path) {
        NamedNodeMap attributes = element.getAttributes();
        NodeList children = element.getChildNodes();
        StringBuilder text = new StringBuilder();
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            add(map, attr.getName(), wrap(path(path, attr.getName()), attr.getName(), attr.getValue()));
        }
        boolean hasElements = false;
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                hasElements = true;
                String name = child.getNodeName();
                add(map, name, convert((Element) child, path(path, name)));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }

        String value = text.toString().trim();
        if (!hasElements && map.isEmpty()) {
            return wrap(path, element.getNodeName(), value);
        }
        if (!value.isEmpty()) {
            add(map, TEXT, wrap(path(path, TEXT), TEXT, value));
        }
        return map;
    }
}
