package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import renretia.model.messages.Message;

/**
 * A platform's answer to a query. A new Response is empty and safe to render: no hits, results,
 * facets or messages.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private Query query;
    private Value<Long> hits = new Value<>(0L);
    private final List<Result> results = new ArrayList<>();
    private final Map<String, Facet> facets = new LinkedHashMap<>();
    private final Facts facts = new Facts();
    private final List<Message> messages = new ArrayList<>();

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * The total number of hits. Never null.
     */
    public Value<Long> getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits = new Value<>(hits);
    }

    /**
     * The live list of this page's results.
     */
    public List<Result> getResults() {
        return results;
    }

    /**
     * The live map of facets by id, in display order.
     */
    public Map<String, Facet> getFacets() {
        return facets;
    }

    public Facts getFacts() {
        return facts;
    }

    /**
     * The current 1-based page: the query's page, 1 without a query.
     */
    public long getPage() {
        return query != null ? query.getPage() : 1;
    }

    /**
     * The last page the hits fill (at least 1).
     */
    public long getLastPage() {
        long rpp = query != null ? query.getResultsPerPage() : 0;
        if (rpp <= 0) {
            return 1;
        }
        long total = hits.getActual() != null ? hits.getActual() : 0;
        return Math.max(1, (total + rpp - 1) / rpp);
    }

    /**
     * The live list of all messages.
     */
    public List<Message> getMessages() {
        return messages;
    }

    /**
     * The messages whose type is one of the given types (surrounding blanks ignored), in order.
     */
    public List<Message> getMessages(String... types) {
        List<Message> selected = new ArrayList<>();
        for (Message message : messages) {
            if (Arrays.stream(types).anyMatch(type -> type.trim().equals(message.getType()))) {
                selected.add(message);
            }
        }
        return selected;
    }

    public boolean hasMessages() {
        return !messages.isEmpty();
    }

    public boolean hasMessages(String type) {
        return !getMessages(type).isEmpty();
    }

    public void addMessage(Message message) {
        messages.add(message);
    }
}
