package renretia.event;

import renretia.http.model.RenretiaContext;
import renretia.model.Query;
import renretia.model.Response;

/**
 * Posted on the EventBus after a search has returned a response.
 */
public class ResponseEvent {

    private final RenretiaContext context;
    private final Response response;
    private final Query query;

    public ResponseEvent(RenretiaContext context, Response response, Query originalQuery) {
        this.context = context;
        this.response = response;
        this.query = originalQuery;
    }
}
