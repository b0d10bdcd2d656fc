/*
 * Stand-in for the query suggestion service of the search engine server, which is not part of
 * this project. It completes the typed text from the words of the same JSON documents that
 * DocumentPlatform searches (the parameter "documents" names the resource in both).
 */
package renretia.platform.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.messages.Group;
import renretia.model.messages.QuerySuggestion;
import renretia.platform.stub.DocumentPlatform.Document;
import renretia.search.service.QuerySuggestionService;
import renretia.util.QueryFactoryImpl;

/**
 * Suggests the phrases of the documents' titles, contents and tags that start with the query's
 * text: as many words as typed, or one more. Phrases found in more documents come first.
 * Parameters read: documents.
 */
public class DocumentSuggestionService extends Parameters implements QuerySuggestionService {

    private static final long serialVersionUID = 1L;

    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList("a", "an", "and", "are", "as", "at", "be",
            "by", "for", "from", "how", "in", "is", "it", "its", "of", "on", "or", "s", "the", "to", "when", "which",
            "will", "with", "you", "your"));

    @Override
    public List<Group<QuerySuggestion>> suggest(Query query) {
        Group<QuerySuggestion> group = new Group<>("", null);
        List<Group<QuerySuggestion>> groups = new ArrayList<>();
        groups.add(group);

        List<String> typed = DocumentPlatform.words(query.getValue().getDisplay());
        if (typed.isEmpty()) {
            return groups;
        }
        String text = String.join(" ", typed);

        // Phrase -> the documents it occurs in, in order of first occurrence
        Map<String, Set<Integer>> phrases = new LinkedHashMap<>();
        for (Document document : DocumentPlatform.documents(this)) {
            List<List<String>> texts = new ArrayList<>();
            texts.add(DocumentPlatform.words(document.text("title")));
            texts.add(DocumentPlatform.words(document.text("content")));
            for (Object tag : document.values("tags")) {
                texts.add(DocumentPlatform.words(tag.toString()));
            }
            for (List<String> words : texts) {
                for (int start = 0; start < words.size(); start++) {
                    for (int length = typed.size(); length <= typed.size() + 1 && start + length <= words.size(); length++) {
                        String last = words.get(start + length - 1);
                        String phrase = String.join(" ", words.subList(start, start + length));
                        if (phrase.startsWith(text) && (phrase.equals(text) || !STOP_WORDS.contains(last))) {
                            phrases.computeIfAbsent(phrase, p -> new HashSet<>()).add(document.index);
                        }
                    }
                }
            }
        }

        List<String> ranked = new ArrayList<>(phrases.keySet());
        ranked.sort((a, b) -> phrases.get(b).size() != phrases.get(a).size() ? phrases.get(b).size() - phrases.get(a).size() : a.compareTo(b));
        QueryFactoryImpl queryFactory = new QueryFactoryImpl();
        for (String phrase : ranked) {
            Query suggestionQuery = queryFactory.cloneAndReset(query);
            suggestionQuery.setValue(phrase);
            QuerySuggestion suggestion = new QuerySuggestion(phrase, suggestionQuery);
            int count = phrases.get(phrase).size();
            suggestion.setValue(count + (count == 1 ? " document" : " documents"));
            group.getValues().add(suggestion);
        }
        return groups;
    }
}
