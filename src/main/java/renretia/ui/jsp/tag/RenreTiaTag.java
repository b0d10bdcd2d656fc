/*
 * Publishes the current user and locale in the request-wide "renretia" context, runs the tag body,
 * and then can run all queued response tags at once on a thread pool. Each tag passed to
 * addResponseTag is wrapped in a ResponseTagCommand so an executor can run it. The queue is worked
 * off only when parallel is set, and only after the body has run, so tags added while the body
 * runs are included. Undeclared tag attributes go into the tag's own settings, which TagSupport
 * merges with the request context before execute.
 */
package renretia.ui.jsp.tag;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.security.SecurityProvider;
import renretia.ui.jsp.tag.platform.ResponseTag;

public class RenreTiaTag extends TagSupport implements DynamicAttributes {

    private static final Logger logger = LoggerFactory.getLogger(RenreTiaTag.class);

    /**
     * Optional injection: with no binding the field stays null and execute leaves the user unset.
     */
    @Inject(optional = true) private SecurityProvider securityProvider;

    private boolean parallel;
    private List<ResponseTagCommand> responseTags = new ArrayList<ResponseTagCommand>();

    public RenreTiaTag() {
        super(RenreTiaTag.class);
    }

    @Override
    public void execute() throws JspException, IOException {

        // Add the security provider if available
        if (securityProvider != null) {

            if (logger.isTraceEnabled() && securityProvider.getUser() != null) {
                logger.trace("Setting user: {}", securityProvider.getUser().getId());
            }

            // The user goes into globalSettings, the request-wide context later tags read; a null
            // user is stored as well.
            globalSettings.setUser(securityProvider.getUser());
        }
        // Store the localisation if it has had an explicit setting or has none
        if (globalSettings.getLocale() == null || locale != null) {
            // Runs when no locale is stored yet or this tag set one explicitly, and the context is
            // written back to request scope at once so tags in the body see the locale.
            logger.trace("Setting locale globally to: {}", getLocale().getLanguage());
            globalSettings.setLocale(getLocale());
            getJspContext().setAttribute("renretia", globalSettings, PageContext.REQUEST_SCOPE);
        }

        // Invoke the body
        if (getJspBody() != null) {
            // The body runs before the parallel step so that tags it registers through
            // addResponseTag are in the list by then.
            getJspBody().invoke(null);
        }

        if (isParallel() && responseTags.size() > 0) {
            // One thread per queued command, so all of them run at the same time; three queued
            // tags get a three-thread pool.
            ExecutorService executor = Executors.newFixedThreadPool(responseTags.size());

            try {
                // invokeAll blocks until every command has finished; get rethrows a command's
                // failure as ExecutionException, which becomes an IOException, so the first
                // failing tag in list order ends the loop.
                for (Future<ResponseTag> res : executor.invokeAll(responseTags)) {
                    if (res != null) {
                        res.get();
                    }
                }
            } catch (InterruptedException e) {
                throw new IOException("Parallel execution of ResponseTag failed", e);
            } catch (ExecutionException e) {
                throw new IOException("Parallel execution of ResponseTag failed", e);
            } finally {
                // Shut down on success and failure alike; otherwise the pool's threads would
                // outlive the request.
                executor.shutdown();
            }

            logger.trace("Done executing all ResponseTags");
        }
    }

    public boolean isParallel() {
        return parallel;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }

    public void addResponseTag(ResponseTag responseTag) {
        // Tags are only queued here; nothing runs until execute reaches the parallel step, and
        // without parallel this class never runs the queue.
        responseTags.add(new ResponseTagCommand(responseTag));
    }

    @Override
    public void setDynamicAttribute(String uri, String name, Object value)
            throws JspException {
        // Every undeclared attribute is kept by name in this tag's settings; the namespace uri is
        // ignored, so equal names from different namespaces overwrite each other.
        settings.put(name, value);
    }

    public final static class ResponseTagCommand implements Callable<ResponseTag> {

        private ResponseTag tag;

        public ResponseTagCommand(ResponseTag tag) {
            this.tag = tag;
        }

        @Override
        public ResponseTag call() throws Exception {
            logger.trace("Parallel execution of ResponseTag [" + tag.getClass() + "]");
            // The tag runs through its execute(true) overload and is returned so the Future
            // carries it.
            tag.execute(true);
            return tag;
        }
    }
}
