package renretia.search.service;

import java.util.List;

import renretia.model.Query;
import renretia.model.messages.Group;
import renretia.model.messages.QuerySuggestion;
import renretia.service.RenreTiaService;

/**
 * Suggests queries for the text typed so far, in named groups.
 */
public interface QuerySuggestionService extends RenreTiaService {

    List<Group<QuerySuggestion>> suggest(Query query);

    boolean hasParameter(String name);

    int getParameterIntegerValue(String name);
}
