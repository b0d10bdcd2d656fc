/*
 * Extends JsonParser so that each non-null value read at a path becomes a Field at that path
 * holding one Value. With parse left true, which is the default, the value first goes through
 * StringUtils.parse. A null value is returned as null and is never wrapped.
 */
package renretia.ui.jsp.io;

import renretia.io.JsonParser;
import renretia.model.Field;
import renretia.model.Value;
import renretia.util.StringUtils;

public class JsonFieldParser extends JsonParser {
	
	private boolean parse = true;

    public JsonFieldParser() {
		super();
	}

	/**
	 * The separator is handed to JsonParser. Parsing stays on with this constructor.
	 */
	public JsonFieldParser(String separator) {
		super(separator);
	}

	public JsonFieldParser(boolean parse) {
		super();
		this.parse  = parse;
	}

	@Override protected Object wrap(String path, String name, Object value) {
		return (value != null ? (parse ? new Field(path,  new Value[]{new Value(StringUtils.parse(value))}) : new Field(path,  new Value[]{new Value(value)})) : value);
    }

}
