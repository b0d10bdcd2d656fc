/*
 * Fetches a resource over HTTP with RestfulWebServiceClient and stores its content in the page
 * context under var, in the tag's scope. execute picks a parser from the type, then configures the
 * client with the optional user name, password, proxy and headers before calling get. The tag runs
 * only when both url and var are set. Dynamic attributes are collected into a map by name.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.io.LabelledTreeParser;
import renretia.ui.jsp.io.JsonFieldParser;
import renretia.ui.jsp.io.XMLFieldParser;
import renretia.ui.jsp.util.http.RestfulWebServiceClient;

public class RestfulWebserviceTag extends AbstractTag implements DynamicAttributes {

    private static final Logger logger = LoggerFactory.getLogger(RestfulWebserviceTag.class);

    /**
     * Each constant's toString is its lower-case value, which setType(String) compares against.
     */
    public enum Type {
        UNFORMATTED("unformatted"),
        XML("xml"),
        JSON("json");

        private final String value;

        Type(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public RestfulWebserviceTag() {
        super("restful-webservice", RestfulWebserviceTag.class);
        attributes = new HashMap<String, Object>();
    }

    protected String url;

    protected String proxy;
    protected String userName;
    protected String password;
    protected String var;
    protected String headers;

    /**
     * Defaults to XML, so the parse flag applies unless another type is set.
     */
    protected Type type = Type.XML;

    protected Map<String, Object> attributes;

    /**
     * Passed only to the XML parser.
     */
    protected boolean parse = true;
    protected LabelledTreeParser parser;

    @Override
    public void execute() throws JspException, IOException {

        // Only XML and JSON assign a parser here; UNFORMATTED assigns none.
        if (type == Type.XML) {
            parser = new XMLFieldParser(parse);
        } else if (type == Type.JSON) {
            // The JSON parser always gets false, whatever parse holds.
            parser = new JsonFieldParser(false);
        }

        RestfulWebServiceClient client = new RestfulWebServiceClient(url,parser);

        client.setUserName(userName);
        client.setPassword(password);
        client.setProxy(proxy);
        client.setHeaders(headers);

        setContextAttribute(var, client.get().getContent(), scope);

    }

    @Override
    public boolean shouldRender() {
        return url != null && var != null;
    }

    /**
     * The namespace uri is not used, and a repeated name replaces the earlier value.
     */
    public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
        attributes.put(name, value);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setType(String type) {
        // "json" or "unformatted", in any case, selects that type. Every other value selects XML.
        this.type = type.equalsIgnoreCase(Type.JSON.toString()) ? Type.JSON
                : type.equalsIgnoreCase(Type.UNFORMATTED.toString()) ? Type.UNFORMATTED : Type.XML;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public void setParse(boolean parse) {
        this.parse = parse;
    }
}
