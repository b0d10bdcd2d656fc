/*
 * Builds a Style whose class string prefixes each non-empty space-separated token with "tk-stl-".
 */
package renretia.ui.jsp.util.style;

public class TagStyleFactory extends AbstractStyleFactory{

    public TagStyleFactory(String attribute) {
        super(attribute);
    }

    public Style getStyle() {
        Style style = new Style();
        // A null attribute returns a Style with no class set.
        if (components != null) {
            StringBuilder buf = new StringBuilder();
            for(String id : components) {
                // Skips the empty tokens that repeated or leading spaces produce, so "a  b" gives
                // "tk-stl-a tk-stl-b".
                if(id.length() > 0){
                    if (buf.length() > 0) {
                        buf.append(" ");
                    }
                    buf.append("tk-stl-").append(id);
                }
            }
            style.setCls(buf.toString());
        }
        return style;
    }

}
