/*
 * Builds a Style whose class string prefixes each space-separated token with "tk-bl-", so "a b"
 * gives "tk-bl-a tk-bl-b".
 */
package renretia.ui.jsp.util.style;

public class BlockStyleFactory extends AbstractStyleFactory {

    public BlockStyleFactory(String attribute) {
        super(attribute);
    }

    public Style getStyle() {
        Style style = new Style();
        if (components != null) {
            StringBuilder buf = new StringBuilder();
            // Empty tokens from repeated spaces are kept, which yields a bare "tk-bl-".
            for (String id : components) {
                if (buf.length() > 0) {
                    buf.append(" ");
                }
                buf.append("tk-bl-").append(id);
            }
            style.setCls(buf.toString());
        }
        return style;
    }

}
