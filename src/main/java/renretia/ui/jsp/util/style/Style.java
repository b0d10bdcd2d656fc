package renretia.ui.jsp.util.style;

import java.io.Serializable;

/**
 * The CSS class a style directive stands for, e.g. "tabs" gives "tk-stl-tabs".
 */
public class Style implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cls = "";

    /**
     * Never null: a null or empty directive gives a style with an empty class.
     */
    public static Style from(String directive) {
        return new TagStyleFactory(directive).getStyle();
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }
}
