/*
 * Wraps each non-null value that XMLParser reads as a Field at its path with a single Value. The
 * value goes through StringUtils.parse unless the parser was built with parse set to false. A null
 * value comes back unchanged.
 */
package renretia.ui.jsp.io;

import renretia.io.XMLParser;
import renretia.model.Field;
import renretia.model.Value;
import renretia.util.StringUtils;

public class XMLFieldParser extends XMLParser {
	
	private boolean parse = true;
	
	public XMLFieldParser() {
		super();
	}
	
	public XMLFieldParser(boolean parse) {
		super();
		this.parse  = parse;
	}
	
	@Override protected Object wrap(String path, String name, Object value) {
		return (value != null ? (parse ? new Field(path,  new Value[]{new Value(StringUtils.parse(value))}) : new Field(path,  new Value[]{new Value(value)})) : value);
    }

}
