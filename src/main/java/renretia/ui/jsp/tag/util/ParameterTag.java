package renretia.ui.jsp.tag.util;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import renretia.ui.jsp.tag.TagSupport;

/**
 * The Class Parameter Tag.
 */
@SuppressWarnings("serial")
public abstract class ParameterTag<T> extends TagSupport {

    private String name;

    private Object value;

    private T target;


    /**
     * The Constructor.
     */
    public ParameterTag() {
        super(ParameterTag.class);
    }

    @Override
    public void execute() throws JspException, IOException {
        // When no target has been set the tag does nothing. Otherwise name and value are passed on
        // unchecked, so setParameter implementations must accept a null name or value.
        if (target != null) {
            setParameter(name, value, target);
        }
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Sets the target.
     *
     * @param target the target
     */
    public void setTarget(T target) {
        this.target = target;
    }

    /**
     * Sets the parameter.
     *
     * @param name the name
     * @param value the value
     * @param target the target
     */
    public abstract void setParameter(String name, Object value, T target);
}
