/*
 * Exposes the Tuckey URL rewrite filter unchanged, with Guice keeping one instance.
 */
package renretia.ui.jsp.servlet;

import com.google.inject.Singleton;

import org.tuckey.web.filters.urlrewrite.UrlRewriteFilter;

@Singleton
public class RenreTiaUrlRewriteFilter extends UrlRewriteFilter {
}
