/*
 * Runs each tag against a shared request context: doTagHtml loads the "renretia" request
 * attribute, merges the tag's own settings into it for the call, runs init and, if shouldRender
 * allows, execute. On every exit it puts the shared context back. Failures are routed by
 * redirectOnError, throwErrors and whether the tag is nested. Helpers cover locale lookup, the
 * current request, scoped attributes and forwarding to the error page.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.RenreTiaApplication;
import renretia.html.helper.HtmlSimpleTagSupport;
import renretia.http.model.RenretiaContext;
import renretia.license.LicenseException;
import renretia.platform.PlatformException;
import renretia.util.DateUtils;
import renretia.util.FormatterImpl;
import renretia.util.Localisation;
import renretia.util.html.Formatter;

/**
 * Base for tags that share the request-wide "renretia" context. It runs init and execute, then
 * turns failures into a skipped page, an error-page forward, a JspException or a log entry.
 */
public abstract class TagSupport extends HtmlSimpleTagSupport {

    private static final Logger logger = LoggerFactory.getLogger(TagSupport.class);

    /**
     * Request-wide context, read from the request attribute "renretia" at the start of every
     * doTagHtml and written back when it ends.
     */
    protected RenretiaContext globalSettings;

    public static enum Scope { DEFAULT, REQUEST }

    /**
     * This tag's own values, such as dynamic attributes and the tag locale; doTagHtml replaces it
     * with the merge result.
     */
    protected RenretiaContext settings = new RenretiaContext();
    protected Locale locale;
    protected Scope scope = Scope.DEFAULT;

    private boolean redirectOnError;
    private boolean throwErrors;
    private String errorPage = "/WEB-INF/tags/widgets/error/error.jsp";

    public TagSupport(Class context) {
        super(context);

        // Members, including @Inject fields declared in subclasses, are injected from the
        // application's injector when the tag is constructed.
        RenreTiaApplication.getInstance().getInjector().injectMembers(this);
    }

    public void init() {

    }

    public boolean shouldRender() {
        return true;
    }

    /**
     * Runs this tag inline inside another: it borrows the parent's JSP context and becomes its
     * child, so getParent is set and failures propagate as JspException.
     */
    public void invokeFrom(TagSupport parentTag) throws JspException, IOException {
        setJspContext(parentTag.getJspContext());
        setParent(parentTag);
        doTag();
    }

    public final void doTagHtml() throws JspException, IOException {
        // Add the localisation
        if (locale != null) {
            // The tag locale is placed in settings before the merge below.
            settings.setLocale(locale);
        }

        logger.trace("Global settings = {}", getJspContext().getAttribute("renretia", PageContext.REQUEST_SCOPE));

        // A missing request attribute yields a new context.
        globalSettings = (getJspContext().getAttribute("renretia", PageContext.REQUEST_SCOPE) != null) ?
                (RenretiaContext)getJspContext().getAttribute("renretia", PageContext.REQUEST_SCOPE) :
                new RenretiaContext();

        if (globalSettings != null) {
            // settings becomes the merge result and is exposed at page scope under "renretia"
            // while init and execute run.
            settings = globalSettings.merge(settings);
        }
        getJspContext().setAttribute("renretia", settings);

        long start = 0;
        // Timing is measured only with trace logging on; otherwise start stays 0 and nothing is
        // printed.
        if (logger.isTraceEnabled()) {
            start = System.nanoTime();
        }

        try {
            // init always runs, and execute runs only if shouldRender then returns true, so
            // shouldRender may rely on what init set up.
            init();

            // Check if we should render the tag
            if (shouldRender()) {
                execute();
            }
        } catch (LicenseException le) {

            logger.error("\n\n\n*************************************************************************" +
                         "\n**                                                                     **" +
                         "\n**                                                                     **" +
                         "\n**      The license is invalid or has expired                          **" +
                         "\n**                                                                     **" +
                         "\n**      Please contact your Acme reseller or support@acme.example      **" +
                         "\n**                                                                     **" +
                         "\n**                                                                     **" +
                         "\n*************************************************************************\n\n\n\n");

            // A license failure either forwards to the error page or becomes a JspException,
            // whether or not the tag is nested.
            if (showErrorPage()) {
                redirectToErrorPage(le);
            } else {
                throw new JspException("The license is invalid or has expired. Please contact your Acme reseller or support@acme.example");
            }
        } catch (Exception e) {
            if (!(e instanceof SkipPageException)) {
                logger.warn("Problem causing error in the user interface!", e);
            } else {
                logger.debug("Page rendering skipped");
            }
            // Skip requests and HaltTagExecutionException always end the page with
            // SkipPageException, bypassing the error settings.
            if (e instanceof SkipPageException || e instanceof HaltTagExecutionException) {
                throw new SkipPageException(e);
            } else {
                if (showErrorPage()) {
                    redirectToErrorPage(e);
                } else {
                    // Nested tags always propagate the error. A top-level tag with throwErrors off
                    // only logs it.
                    if (getParent() != null) {
                        throw new JspException(e);
                    } else if (e instanceof SecurityException) {
                        throw new JspException(e);
                    } else if (throwErrors) {
                        throw new PlatformException(PlatformException.Type.INTERNAL_ERROR, null, e);
                    }
                }
            }
        } finally {
            // Runs on every exit path: the unmerged shared context goes back to request scope, and
            // the page-scope "renretia" attribute is reset from the merged settings to it, so
            // later tags do not see this tag's values.
            getJspContext().setAttribute("renretia", globalSettings, PageContext.REQUEST_SCOPE);
            getJspContext().setAttribute("renretia", globalSettings);
        }

        if (logger.isTraceEnabled()) {
            logger.trace(getClass().getName() + " rendered in " + ((System.nanoTime()-start) / 1000) + " microseconds.");
        }
    }

    public abstract void execute() throws JspException, IOException;

    public Formatter getFormatter() {
        return new FormatterImpl(Locale.getDefault(), new DateUtils());
    }

    protected HttpServletRequest getRequest() {
        return (HttpServletRequest)((PageContext)getJspContext()).getRequest();
    }

    public void setRedirectOnError(boolean redirectOnError) {
        this.redirectOnError = redirectOnError;
    }

    public boolean isRedirectOnError() {
        return redirectOnError;
    }

    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

    public void setThrowErrors(boolean throwErrors) {
        this.throwErrors = throwErrors;
    }

    protected Locale getLocale() {
        // Order of preference: tag locale, then settings locale, then request locale, then
        // English.
        if (locale != null) {
            logger.trace("Using tag specified locale [{}]", locale.getLanguage());
            return locale;
        } else if (getSettings() != null && getSettings().getLocale() != null) {
            return getSettings().getLocale();
        } else if (getRequest().getLocale() != null) {
            logger.trace("Using request locale [{}]", getRequest().getLocale().getLanguage());
            return getRequest().getLocale();
        } else {
            logger.trace("Using default locale [{}]", Locale.ENGLISH.getLanguage());
            return Locale.ENGLISH;
        }
    }

    protected boolean showErrorPage() {
        // The error page is used only with redirectOnError on, throwErrors off and a non-empty
        // page path.
        return !throwErrors && redirectOnError && errorPage != null && errorPage.length() > 0;
    }

    protected void redirectToErrorPage(Exception e) throws SkipPageException, IOException {

        PageContext pageContext = (PageContext)getJspContext();
        // Type and message come from the cause if there is one, else from the exception; the
        // message is URL-encoded as UTF-8 and becomes "null" when absent, so an
        // IllegalStateException with message "bad x" and no cause gives
        // "?type=java.lang.IllegalStateException&message=bad+x".
        errorPage = errorPage + "?type=" + (e.getCause() != null ? e.getCause().getClass().getName() : e.getClass().getName()) +
                                        "&message=" + URLEncoder.encode(String.valueOf(e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), "UTF-8");

        RequestDispatcher dispatcher = getRequest().getRequestDispatcher(errorPage);

        try {
            logger.warn("Error - forwarding request to [" + errorPage + "]");
            dispatcher.forward(getRequest(), pageContext.getResponse());
        } catch (ServletException se) {
            // A failed forward is only logged, and the page still ends below.
            logger.error("Failed to forward request", se);
        }

        throw new SkipPageException(e);
    }

    protected Localisation.Orientation getOrientation() {
        return Localisation.getOrientation(getLocale());
    }

    public void setLocale(String locale) {
        // The string is taken as the language alone, so "de" gives German with no country.
        this.locale = new Locale(locale);
    }

    public RenretiaContext getSettings() {
        return settings;
    }

    public void setScope(String scopeName) {
        // Upper-cased first, so "request" selects REQUEST; other names throw
        // IllegalArgumentException.
        this.scope = Scope.valueOf(scopeName.toUpperCase());
    }

    protected void setContextAttribute(String key, Object value) {
        setContextAttribute(key, value, Scope.DEFAULT);
    }
    protected void setContextAttribute(String key, Object value, Scope scope) {

        // REQUEST writes to request scope; every other scope writes to page scope.
        switch (scope) {
            case REQUEST:
                getJspContext().setAttribute(key, value, PageContext.REQUEST_SCOPE);
                break;
            default:
                getJspContext().setAttribute(key, value);
                break;
        }
    }
}
