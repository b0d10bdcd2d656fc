/*
 * Contract for objects that produce a Style on request.
 */
package renretia.ui.jsp.util.style;

public interface StyleFactory {

    Style getStyle();

}
