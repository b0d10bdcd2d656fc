/*
 * Splits an attribute string on single spaces when constructed, so that subclasses can build a
 * Style from the pieces.
 */
package renretia.ui.jsp.util.style;

public abstract class AbstractStyleFactory implements StyleFactory{

    protected String[] components;

    protected AbstractStyleFactory(String attribute) {
        parse(attribute);
    }

    private void parse(String exp) {
        // A null attribute leaves components null.
        if (exp != null) {
            components = exp.split(" ");
        }
    }

}
