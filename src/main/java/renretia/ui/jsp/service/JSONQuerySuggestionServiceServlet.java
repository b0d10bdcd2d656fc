/*
 * Serves query suggestions as JSON, or as JSONP when a callback parameter is given. The service
 * field holds a comma-separated list of suggestion service names. Each name is resolved through
 * ConfiguredServiceProvider, asked to suggest for the request's query, and its groups are appended
 * to one JSON array. The JSON is written by hand, with every label passed through format. The
 * number of values per group comes from the service's "max" parameter, a request "max" overrides
 * it, and 0 means no limit.
 */
package renretia.ui.jsp.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.ConfiguredServiceProvider;
import renretia.fig.Config;
import renretia.fig.annotation.Configure;
import renretia.model.Query;
import renretia.model.messages.Group;
import renretia.model.messages.QuerySuggestion;
import renretia.search.QueryFactory;
import renretia.search.service.QuerySuggestionService;
import renretia.ui.jsp.servlet.ServletPath;
import renretia.ui.jsp.servlet.RenreTiaServlet;

@Singleton
@ServletPath(path = "/query-suggestion-service/{service}")
public class JSONQuerySuggestionServiceServlet extends RenreTiaServlet {

	private static final Logger logger = LoggerFactory.getLogger(JSONQuerySuggestionServiceServlet.class);

	public static final String APPLICATION_JSON = "application/json";

	@Inject private QueryFactory queryFactory;

	@Inject private ConfiguredServiceProvider serviceProvider;

	@Configure.Value
	private String service;

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp, Query query, Config conf) throws ServletException, IOException {

		// For example, "a,b" queries service a and then service b, and writes the groups of both
		// into the same array.
		String[] services = this.service.split(",");

		resp.setContentType(APPLICATION_JSON);
		resp.setCharacterEncoding("UTF-8");

		PrintWriter writer = resp.getWriter();

		boolean hasCallback = req.getParameter("callback") != null;

		// A callback is written into the script as it is, so only a plain function name is taken
		if (hasCallback && !req.getParameter("callback").matches("[\\w$.]+")) {
			// Nothing has been written to the response yet at this point, so the error status can
			// still be sent.
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "The callback is not a function name.");
			return;
		}

		if (hasCallback) {
			writer.write(req.getParameter("callback"));
			writer.write("(");
		}

		writer.write("[");
		int sCount = 0;
		for (String service : services) {

			// The cast assumes that every configured name resolves to a QuerySuggestionService.
			QuerySuggestionService suggestionService = (QuerySuggestionService)serviceProvider.get(service);

			List<Group<QuerySuggestion>> suggestionGroups = suggestionService.suggest(query);

			Iterator<Group<QuerySuggestion>> i = suggestionGroups.iterator();

			// Starts at 0, which means no limit. The service setting applies first and the request
			// parameter overrides it. A non-numeric request value makes Integer.parseInt throw
			// NumberFormatException.
			int max = 0;
			if (suggestionService.hasParameter("max")) {
				max = suggestionService.getParameterIntegerValue("max");
				logger.debug("Getting max config: {}", max);
			}

			if (req.getParameter("max") != null) {
				max = Integer.parseInt(req.getParameter("max"));
				logger.debug("Using max request parameter: {}", max);
			}

			logger.debug("Max suggestions: {}", max);

			// A service with no groups writes nothing, so the separator only follows one that wrote some
			if (i.hasNext() && sCount++ > 0) writer.write(", ");

			while (i.hasNext()) {

				Group<QuerySuggestion> group = i.next();

				// A group with an empty name is labelled with the name of the service that
				// produced it.
				if (group.getName().equals("")) group.setName(service);

				writer.write("{\"name\":\"" + format(group.getName()) + "\"");
				writer.write(", \"title\":\"" + (group.getTitle() != null ? format(group.getTitle()) : "") + "\"");
				writer.write(", \"values\":[");

				if (group.getValues().size() > 0) {

					Iterator<QuerySuggestion> suggestions = group.getValues().iterator();

					// For example, with max 2 and five suggestions, only the first two are
					// written. With max 0, all five are written.
					for (int count = 0; suggestions.hasNext() && (max == 0 || count < max); count++) {

						QuerySuggestion suggestion = suggestions.next();

						writer.write("{");
						writer.write("\"value\":\"");
						writer.write(format(suggestion.getLabel()));
						writer.write("\",");
						writer.write("\"highlighting\":\"");
						// The query text is matched literally, not as a regular expression
						String highlighting = suggestion.getLabel().toLowerCase().replaceFirst(Pattern.quote(query.getValue().getDisplay().toLowerCase()), Matcher.quoteReplacement("<em>" + query.getValue().getDisplay().toLowerCase() + "</em>"));
						writer.write(format(highlighting));
						writer.write("\",");
						writer.write("\"label\":\"");
						String label = (suggestion.getValue() != null ? suggestion.getValue().toString() : "");
						writer.write(format(label));
						writer.write("\",");
						writer.write("\"parameters\":\"");
						writer.write(queryFactory.getQueryURL(suggestion.getQuery()));
						writer.write("\"");

						writer.write("}");

						// A comma is written only if another entry will follow. With max 2, the
						// entry at count 1 gets none, because 2 < 2 is false.
						if (suggestions.hasNext() && (max == 0 || count + 1 < max)) writer.write(",");

					}

				}

				writer.write("]");
				writer.write("}");

				// Separates the groups of one service. The separator between services is written
				// at the top of the service loop.
				if (i.hasNext()) writer.write(", ");
			}

		}
		writer.write("]");

		if (hasCallback) writer.write(")");

	}

	/**
	 * Format the characters so that they will parse by JSON.
	 * 
	 * @param string The string to format
	 * @return The formatted string
	 */
	private String format(String string) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for each quote
        // is not doubled again. Control characters become spaces, apostrophes become &#39;, and
        // runs of whitespace collapse to a single space. For example, "a\tb  'c'" becomes "a b
        // &#39;c&#39;".
        return string.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\0-\u001f]", " ").replaceAll("'", "&#39;").replaceAll("\\s+", " ").replace("\n","");
	}

}
