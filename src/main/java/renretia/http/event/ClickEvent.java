package renretia.http.event;

/**
 * Posted on the EventBus when a user follows a result link through the redirect service.
 */
public class ClickEvent {

    private final String url;

    public ClickEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
