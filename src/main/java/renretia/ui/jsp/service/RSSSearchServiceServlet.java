/*
 * Serves an RSS feed for the service named in the {service} path segment. It resolves the
 * RSSSearchService through the provider, runs the request's query, and writes the feed with
 * SyndFeedOutput.
 */
package renretia.ui.jsp.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedOutput;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.ConfiguredServiceProvider;
import renretia.fig.Config;
import renretia.fig.annotation.Configure;
import renretia.model.Query;
import renretia.ui.jsp.servlet.ServletPath;
import renretia.ui.jsp.servlet.RenreTiaServlet;

@Singleton
@ServletPath(path = "/platform/rss/{service}")
public class RSSSearchServiceServlet extends RenreTiaServlet {

	private static final Logger logger = LoggerFactory.getLogger(RSSSearchServiceServlet.class);

	@Configure.Value
	private String service;

	@Inject private ConfiguredServiceProvider provider;

	@Override protected void doGet(HttpServletRequest req, HttpServletResponse resp, Query query, Config conf) throws ServletException, IOException {

		// The cast assumes that the configured service is an RSSSearchService.
		RSSSearchService service = (RSSSearchService) provider.get(this.service);

		// The content type is set before the checks, so when there is no service or no feed the
		// reply is an empty body with this type.
		resp.setContentType("application/rss+xml");
		if (service != null) {
			logger.trace("Got RSSSearchService");
		} else {
			logger.error("No RSSSearchService");
		}
		SyndFeed feed = service != null ? service.search(query) : null;
		if(feed != null)
		{
			SyndFeedOutput output = new SyndFeedOutput();
			try {
				output.output(feed, resp.getWriter());
			} catch (FeedException e) {
				logger.error("Failed to write RSS Feed", e);
				// A feed that cannot be serialized is logged and reported as 500.
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to write RSS Feed");
			}
		}
	}

}
