/*
 * Links a message to a URL held in its own field; the constructor leaves the inherited payload
 * value null.
 */
package renretia.model.messages;

/**
 * A message that links to a URL.
 */
public class URLMessage extends Message<String> {

    private static final long serialVersionUID = 1L;

    private final String url;

    public URLMessage(String type, String label, String url) {
        super(type, label, null);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
