/*
 * Stand-in for the search engine server behind renretia.platform.Platform, which is not part of
 * this project. It searches a small JSON file of documents in-process (the class path resource
 * named by the parameter "documents", by default renretia/platform/stub/documents.json): free text
 * over title and content, filters, facets with counts, sorts, paging, load by id and a
 * "did you mean" suggestion for a single misspelled term.
 */
package renretia.platform.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Content;
import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Sort;
import renretia.model.Value;
import renretia.model.messages.QuerySuggestion;
import renretia.model.values.Path;
import renretia.model.values.Range;
import renretia.platform.Platform;
import renretia.platform.PlatformException;
import renretia.util.QueryFactoryImpl;

/**
 * An in-process {@link Platform} over the documents of a JSON file. Parameters read: documents,
 * defaultQuery, defaultFacets, resultIDField, spellCheck and autoCorrect.
 */
public class DocumentPlatform extends Parameters implements Platform {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(DocumentPlatform.class);

    private static final Map<String, List<Document>> CACHE = new ConcurrentHashMap<>();

    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Collection<String> getFields() {
        Set<String> fields = new LinkedHashSet<>();
        for (Document document : documents(this)) {
            fields.addAll(document.fields.keySet());
        }
        return fields;
    }

    @Override
    public Content load(String uuid) throws PlatformException {
        String idField = hasParameter("resultIDField") ? getParameterStringValue("resultIDField") : "id";
        for (Document document : documents(this)) {
            if (document.values(idField).stream().anyMatch(id -> id.toString().equals(uuid))) {
                Content content = new Content(uuid);
                content.getFields().putAll(document.toFields(null));
                return content;
            }
        }
        return null;
    }

    @Override
    public Response search(Query query) throws PlatformException {
        List<Document> documents = documents(this);

        String defaultQuery = getParameterStringValue("defaultQuery");
        if (!query.hasValue() && defaultQuery != null) {
            query.setValue(defaultQuery);
        }
        query.setDefaultQuery(defaultQuery != null && defaultQuery.equals(query.getValue().getActualAsString()));

        Response response = new Response();
        response.setQuery(query);

        List<String> terms = terms(query.getValue().getActualAsString());
        Map<Document, Integer> scores = score(documents, terms);
        if (scores.isEmpty() && terms.size() == 1 && (!hasParameter("spellCheck") || getParameterBooleanValue("spellCheck"))) {
            String correction = correct(documents, terms.get(0));
            if (correction != null) {
                QuerySuggestion suggestion = new QuerySuggestion(correction, new QueryFactoryImpl().cloneAndReset(query));
                suggestion.getQuery().setValue(correction);
                if (getParameterBooleanValue("autoCorrect")) {
                    query.setValue(correction);
                    query.setAutoCorrected(true);
                    suggestion.setAutoCorrected(true);
                    scores = score(documents, terms(correction));
                }
                response.addMessage(suggestion);
            }
        }

        List<Document> hits = new ArrayList<>();
        for (Document document : scores.keySet()) {
            if (matches(document, query, null)) {
                hits.add(document);
            }
        }
        hits.sort(comparator(query.getSorts(), scores));
        response.setHits(hits.size());

        long limit = query.getMaxResults() > 0 ? Math.min(hits.size(), query.getMaxResults()) : hits.size();
        if (query.getResultsPerPage() > 0) {
            long from = Math.min(query.getOffset(), limit);
            long to = Math.min(query.getOffset() + query.getResultsPerPage(), limit);
            for (Document document : hits.subList((int) from, (int) to)) {
                Result result = new Result();
                result.getFields().putAll(document.toFields(query.getFields()));
                response.getResults().add(result);
            }
        }

        if (query.isFacetsEnabled()) {
            List<String> facetNames = new ArrayList<>(query.getFacets());
            if (facetNames.isEmpty() && hasParameter("defaultFacets")) {
                for (String facetName : getParameterStringValue("defaultFacets").split(",")) {
                    if (!facetName.trim().isEmpty()) {
                        facetNames.add(facetName.trim());
                    }
                }
            }
            for (String facetName : facetNames) {
                response.getFacets().put(facetName, facet(facetName, scores.keySet(), query));
            }
        }
        return response;
    }

    /**
     * The facet of a field over the documents that match the query's filters. The field's own
     * alternatives (value-optional or grouped filters) are left out, so that they keep their counts.
     */
    private static Facet facet(String field, Collection<Document> documents, Query query) {
        Map<String, FacetFilter> byValue = new LinkedHashMap<>();
        for (Document document : documents) {
            if (matches(document, query, field)) {
                for (Object actual : new LinkedHashSet<>(document.values(field))) {
                    FacetFilter filter = byValue.computeIfAbsent(new Value<>(actual).getActualAsString(),
                            key -> new FacetFilter(field, new Value<>(actual), 0));
                    filter.setCount(filter.getCount() + 1);
                }
            }
        }
        Facet facet = new Facet(field, field);
        facet.getFilters().addAll(byValue.values());
        facet.getFilters().sort(FacetFilter.getCountComparator().thenComparing(FacetFilter.getAlphabeticalComparator()));
        return facet;
    }

    /**
     * Required filters must all match; of the alternatives at least one must: per field for
     * value-optional filters, per refinement group for grouped filters (when the query groups),
     * and in all for field-optional ones. Alternatives on ignoreField are skipped.
     */
    private static boolean matches(Document document, Query query, String ignoreField) {
        Map<String, Boolean> anyOf = new HashMap<>();
        for (Filter filter : query.getFilters()) {
            boolean match = matches(document, filter);
            String field = String.valueOf(filter.getField());
            boolean grouped = query.isGrouping() && filter.getGroup() >= 0;
            if (grouped || filter.getOptional() == Filter.Optional.VALUE) {
                if (!field.equals(ignoreField)) {
                    anyOf.merge(grouped ? "group " + filter.getGroup() : "field " + field, match, Boolean::logicalOr);
                }
            } else if (filter.getOptional() == Filter.Optional.FIELD) {
                anyOf.merge("fields", match, Boolean::logicalOr);
            } else if (!match) {
                return false;
            }
        }
        return !anyOf.containsValue(false);
    }

    private static boolean matches(Document document, Filter filter) {
        Object wanted = filter.getValue() != null ? filter.getValue().getActual() : null;
        boolean found = false;
        for (Object actual : document.values(filter.getField())) {
            String value = new Value<>(actual).getActualAsString();
            if (wanted instanceof Range) {
                found = inRange(actual, (Range) wanted);
            } else if (wanted instanceof Path) {
                String path = wanted.toString().toLowerCase();
                found = value.toLowerCase().equals(path) || value.toLowerCase().startsWith(path + "/");
            } else {
                found = value.equalsIgnoreCase(new Value<>(wanted).getActualAsString());
            }
            if (found) {
                break;
            }
        }
        return found != filter.isExclude();
    }

    /**
     * True when the value lies between the bounds, both included; an empty bound is open. A bound
     * that cannot be read as the value's type (number, or date yyyy-MM-dd) matches nothing.
     */
    private static boolean inRange(Object actual, Range range) {
        try {
            return (range.isFromEmpty() || compareValues(actual, toType(actual, range.getFrom()), Sort.Order.ASCENDING) >= 0)
                    && (range.isToEmpty() || compareValues(actual, toType(actual, range.getTo()), Sort.Order.ASCENDING) <= 0);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Object toType(Object actual, Object bound) {
        if (actual instanceof Number && !(bound instanceof Number)) {
            return Double.valueOf(bound.toString().trim());
        } else if (actual instanceof Date && !(bound instanceof Date)) {
            return toDate(bound.toString().trim());
        }
        return bound;
    }

    /**
     * The sorts in turn, relevance (best first) when there are none. Ties keep file order.
     */
    private static Comparator<Document> comparator(List<Sort> sorts, Map<Document, Integer> scores) {
        Comparator<Document> relevance = (a, b) -> Integer.compare(scores.get(b), scores.get(a));
        Comparator<Document> comparator = sorts.isEmpty() ? relevance : (a, b) -> 0;
        for (Sort sort : sorts) {
            if (Sort.DEFAULT_FIELD.equals(sort.getField())) {
                comparator = comparator.thenComparing(sort.getOrder() == Sort.Order.DESCENDING ? relevance : relevance.reversed());
            } else {
                comparator = comparator.thenComparing((a, b) -> compareValues(a.first(sort.getField()), b.first(sort.getField()), sort.getOrder()));
            }
        }
        return comparator;
    }

    /**
     * Numbers and dates by their order, other values as text ignoring case. Documents without the
     * field come last in either order.
     */
    private static int compareValues(Object a, Object b, Sort.Order order) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        int compared;
        if (a instanceof Number && b instanceof Number) {
            compared = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Date && b instanceof Date) {
            compared = ((Date) a).compareTo((Date) b);
        } else {
            compared = String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
        }
        return order == Sort.Order.DESCENDING ? -compared : compared;
    }

    /**
     * The documents with every term in their title or content, with their score (title
     * occurrences count three times). No terms match every document with score 0.
     */
    private static Map<Document, Integer> score(List<Document> documents, List<String> terms) {
        Map<Document, Integer> scores = new LinkedHashMap<>();
        for (Document document : documents) {
            int score = 0;
            for (String term : terms) {
                int termScore = 3 * Collections.frequency(document.titleTerms, term) + Collections.frequency(document.contentTerms, term);
                if (termScore == 0) {
                    score = -1;
                    break;
                }
                score += termScore;
            }
            if (score >= 0) {
                scores.put(document, score);
            }
        }
        return scores;
    }

    /**
     * The document word closest to the term (edit distance 1, or 2 for terms longer than four
     * letters), the more frequent one on a tie, then the first in alphabetical order; null when there
     * is none.
     */
    private static String correct(List<Document> documents, String term) {
        if (term.length() < 3) {
            return null;
        }
        Map<String, Integer> frequencies = new TreeMap<>();
        for (Document document : documents) {
            for (String word : new LinkedHashSet<>(document.words)) {
                frequencies.merge(word, 1, Integer::sum);
            }
        }
        String best = null;
        int bestDistance = term.length() > 4 ? 3 : 2;
        for (Map.Entry<String, Integer> word : frequencies.entrySet()) {
            int distance = distance(term, word.getKey());
            if (distance < bestDistance || distance == bestDistance && best != null && word.getValue() > frequencies.get(best)) {
                best = word.getKey();
                bestDistance = distance;
            }
        }
        return best;
    }

    /** The Levenshtein distance. */
    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }

    /**
     * The lower-case words of a text; "*" and other punctuation give none.
     */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * The words with a plural "s" dropped, so that "panel" finds "panels".
     */
    private static List<String> terms(String text) {
        List<String> terms = words(text);
        terms.replaceAll(word -> word.length() > 3 && word.endsWith("s") && !word.endsWith("ss") ? word.substring(0, word.length() - 1) : word);
        return terms;
    }

    /**
     * The documents of the resource named by the parameter "documents", read once.
     */
    static List<Document> documents(Parameters parameters) {
        String resource = parameters.hasParameter("documents") ? parameters.getParameterStringValue("documents") : "renretia/platform/stub/documents.json";
        return CACHE.computeIfAbsent(resource, DocumentPlatform::read);
    }

    private static List<Document> read(String resource) {
        try (InputStream in = DocumentPlatform.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new PlatformException(PlatformException.Type.NOT_FOUND, "No documents at [" + resource + "] on the class path");
            }
            List<Document> documents = new ArrayList<>();
            for (Map<String, Object> item : new ObjectMapper().readValue(in, new TypeReference<List<Map<String, Object>>>() { })) {
                documents.add(new Document(documents.size(), item));
            }
            logger.info("Read {} documents from [{}]", documents.size(), resource);
            return documents;
        } catch (IOException e) {
            throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, "Cannot read documents from [" + resource + "]", e);
        }
    }

    /** A date yyyy-MM-dd, at the start of that day in the default time zone. */
    private static Date toDate(String s) {
        return Date.from(LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * One document: its fields with typed values (texts yyyy-MM-dd become Dates, whole numbers
     * Longs), and the words of its title and content.
     */
    static class Document {

        final int index;
        final Map<String, List<Object>> fields = new LinkedHashMap<>();
        final List<String> words;
        final List<String> titleTerms;
        final List<String> contentTerms;

        Document(int index, Map<String, Object> item) {
            this.index = index;
            for (Map.Entry<String, Object> entry : item.entrySet()) {
                List<Object> values = new ArrayList<>();
                for (Object value : entry.getValue() instanceof List ? (List<?>) entry.getValue() : Collections.singletonList(entry.getValue())) {
                    if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
                        values.add(toDate((String) value));
                    } else if (value instanceof Integer || value instanceof Long) {
                        values.add(((Number) value).longValue());
                    } else if (value != null) {
                        values.add(value instanceof Number || value instanceof Boolean ? value : value.toString());
                    }
                }
                fields.put(entry.getKey(), values);
            }
            String title = text("title");
            String content = text("content");
            words = words(title + " " + content);
            titleTerms = terms(title);
            contentTerms = terms(content);
        }

        List<Object> values(String field) {
            return fields.getOrDefault(field, Collections.emptyList());
        }

        Object first(String field) {
            List<Object> values = values(field);
            return values.isEmpty() ? null : values.get(0);
        }

        String text(String field) {
            StringBuilder text = new StringBuilder();
            for (Object value : values(field)) {
                text.append(value).append(' ');
            }
            return text.toString();
        }

        /**
         * The fields as model fields, only the given ones when the list is not empty.
         */
        Map<String, Field> toFields(List<String> only) {
            Map<String, Field> result = new LinkedHashMap<>();
            for (Map.Entry<String, List<Object>> entry : fields.entrySet()) {
                if (only == null || only.isEmpty() || only.contains(entry.getKey())) {
                    List<Value<?>> values = new ArrayList<>();
                    for (Object value : entry.getValue()) {
                        values.add(new Value<>((Serializable) value));
                    }
                    result.put(entry.getKey(), new Field(entry.getKey(), values.toArray(new Value<?>[0])));
                }
            }
            return result;
        }
    }
}
