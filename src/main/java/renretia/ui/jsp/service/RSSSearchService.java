/*
 * Builds a ROME SyndFeed from a search. It resolves the platform named by its "platform"
 * parameter, runs the query, and optionally lets a processor replace the response. Each result
 * becomes an entry whose title, link, date and content are read from result fields whose names are
 * set by parameters. The feed's title, link and description also come from parameters. When the
 * platform cannot be resolved, it logs an error and returns null.
 */
package renretia.ui.jsp.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndFeedImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.platform.Platform;
import renretia.processor.Processor;
import renretia.search.QueryFactory;
import renretia.service.RenreTiaService;
import renretia.util.Encoder;
import renretia.util.html.HTMLCleaner;

@Singleton
public class RSSSearchService extends Parameters implements RenreTiaService {

	private static final Logger logger = LoggerFactory.getLogger(RSSSearchService.class);

	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String LINK = "link";

	public static final String TYPE = "type";

	// Recommended fields for a feed from search
	public static final String TITLE_FIELD = "titleField";
	public static final String URL_FIELD = "urlField";
	public static final String CONTENT_FIELD = "contentField";
	public static final String DATE_FIELD = "dateField";

	@Inject private ConfiguredPlatformProvider provider;
	@Inject private QueryFactory queryFactory;
	@Inject private Encoder encoder;

	/**
	 * Declares "platform" without a value and sets defaults for the feed type and the four field
	 * names. Configuration can replace any of them. The supported feed types are listed only when
	 * debug logging is on.
	 */
	public RSSSearchService() {
		setParameter(new Parameter("platform"));
		setParameterValue(TYPE, "rss_1.0");
		setParameterValue(TITLE_FIELD, "title");
		setParameterValue(URL_FIELD, "url");
		setParameterValue(DATE_FIELD, "date");
		setParameterValue(CONTENT_FIELD, "content");
		if (logger.isDebugEnabled()){
			StringBuilder buf = new StringBuilder();
			for (Object type : new SyndFeedImpl().getSupportedFeedTypes() ) {
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(type);
			}
			logger.debug("Supported feed types: " + buf.toString());
		}
	}

	public SyndFeed search(Query query) {
		return search(query, null);
	}

	public SyndFeed search(Query query, Processor<Response> responseProcessor) {
		logger.debug("Creating RSS feed");

		Platform platform = provider.get(getParameterStringValue("platform"));
		if(platform != null) {
			Response response = platform.search(query);
			if (responseProcessor != null) {
				// The processor's return value replaces the response, so it may return a new
				// object.
				response = responseProcessor.change(response);
			}

			SyndFeed feed = new SyndFeedImpl();
			feed.setFeedType(getParameterStringValue(TYPE));

			// The default title joins the query text and each filter's display value. For example,
			// query "cats" with filter "pets" gives "Search/cats/pets/".
			if(!hasParameter(TITLE)) {
				StringBuffer buf = new StringBuffer();
				if (query.hasValue()) {
					buf.append(query.getValue().getDisplay());
					buf.append("/");
				}

				if(query.getFilters().size() > 0 ) {
					for (Filter f : query.getFilters()) {
						buf.append(f.getValue().getDisplay());
						buf.append("/");
					}
				}

				feed.setTitle("Search/" + buf.toString());
			} else {
				feed.setTitle(getParameterStringValue(TITLE));
			}

			// The query string is decoded from HTML before it is appended to the configured link
			// after "?".
			feed.setLink(getParameterStringValue(LINK) + "?" + encoder.decodeFromHTML(queryFactory.getQueryString(query)));

			if(hasParameter(DESCRIPTION)) {
				feed.setDescription(getParameterStringValue(DESCRIPTION));
			}

			// A raw List is used because ROME's setEntries takes an untyped list.
			List entries = new ArrayList();

			for (Result result : response.getResults() ) {
				SyndEntry entry = new SyndEntryImpl();

				// For each of the four fields, an empty name or an absent field only logs a
				// warning and leaves that property unset. The entry is still added.
				String titleField = getParameterStringValue(TITLE_FIELD);
				if(!titleField.equals("") && result.getFields().containsKey(titleField) )
				{
					entry.setTitle(HTMLCleaner.clean(result.getFields().get(titleField).getValue().getDisplay()));
				} else {
					logger.warn(String.format("Title field [%s] not found!", titleField));
				}

				String urlField = getParameterStringValue(URL_FIELD);
				if(!urlField.equals("") && result.getFields().containsKey(urlField) )
				{
					entry.setLink(result.getFields().get(urlField).getValue().getDisplay());
				} else {
					logger.warn(String.format("URL field [%s] not found!", urlField));
				}

				String dateField = getParameterStringValue(DATE_FIELD);
				// The published date is set only when the field's actual value is a
				// java.util.Date. Any other type is logged as not found.
				if(!dateField.equals("") && result.getFields().containsKey(dateField) && result.getFields().get(dateField).getValue().getActual() instanceof Date) {
					entry.setPublishedDate((Date) result.getFields().get(dateField).getValue().getActual());
				} else {
					logger.warn(String.format("Date field [%s] not found!", dateField));
				}

				String contentField = getParameterStringValue(CONTENT_FIELD);
				if(!contentField.equals("") && result.getFields().containsKey(contentField) )
				{
					SyndContent description = new SyndContentImpl();
					// The content is stripped by HTMLCleaner and marked as plain text.
					description.setType("text/plain");

					description.setValue(HTMLCleaner.clean(result.getFields().get(contentField).getValue().getDisplay()));
					entry.setDescription(description);
				} else {
					logger.warn(String.format("Contents field [%s] not found!", contentField));
				}

				entries.add(entry);
			}

			feed.setEntries(entries);

			return feed;
		} else {
			logger.error(String.format("Platform [%s] not available! Check your service configuration.", getParameterStringValue("platform")));
			return null;	
		}
	}

}
