package renretia.model.messages;

import renretia.model.Query;

/**
 * A "did you mean" or completion suggestion: the label is the suggested text, the value an
 * optional description, and the query the one to run for it.
 */
public class QuerySuggestion extends Message<String> {

    private static final long serialVersionUID = 1L;

    /**
     * The type of query suggestion messages.
     */
    public static final String TYPE = "suggestion";

    private final Query query;
    private boolean autoCorrected;

    public QuerySuggestion(String label, Query query) {
        super(TYPE, label, null);
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    /**
     * True when the suggestion was already applied to the query.
     */
    public boolean isAutoCorrected() {
        return autoCorrected;
    }

    public void setAutoCorrected(boolean autoCorrected) {
        this.autoCorrected = autoCorrected;
    }
}
