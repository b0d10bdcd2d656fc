/*
 * Builds web-service URLs of the form prefix + "/renretia/api" + resource path. The prefix comes
 * from the "web-services-prefix" key of the "renretia" config section, or from the request's
 * context path when that value is blank.
 */
package renretia.ui.jsp.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import renretia.fig.Fig;
import renretia.fig.Value;
import renretia.fig.loader.Loader;
import renretia.util.FigUtils;

public class WebServicesUtils {

  public static final String API_URL = "/renretia/api";
  
  public static String getWebServiceURL(String prefix, String resourcePath) {
    
    // A null prefix gives a root-relative URL; getWebServiceURL("/ctx", "/search") gives
    // "/ctx/renretia/api/search".
    String localPrefix = prefix == null ? "" : prefix; 
        
    return localPrefix + API_URL + resourcePath;
  
  }
  
  public static String getWebServiceURL(String resourcePath) {
    
    return getWebServiceURL(null, resourcePath);
    
  }
  
  public static String getWebServicesPrefix(final HttpServletRequest request) {
    
    // Each call builds a Fig from the application loader, so the configuration is read again every
    // time.
    String prefix = getWebServicesPrefix(Fig.getInstance(new Loader[]{FigUtils.getApplicationLoader()}));
    
    // A blank value, including one of only spaces, falls back to the servlet context path.
    if (prefix == null || prefix.trim().length() == 0) {
      
      prefix = request.getContextPath();
      
    }
    
    return prefix;

  }

  public static String getWebServicesPrefix(final Fig fig) {
   
    // A missing Fig, section or map gives "" instead of throwing.
    return fig != null && fig.get("renretia") != null && fig.get("renretia").map() != null ?
        getWebServicesPrefix(fig.get("renretia").map()) : "";

  }

  public static String getWebServicesPrefix(final Map<String, Value> conf) {
   
    // An absent key gives "", which the request-taking overloads treat as blank.
    return conf != null && conf.containsKey("web-services-prefix") ? conf.get("web-services-prefix").as_string() : "";
  
  }

  public static String getWebServicesPrefix(final Map<String, Value> conf, final HttpServletRequest request) {
   
    String prefix = getWebServicesPrefix(conf); 
  
    if (prefix == null || prefix.trim().length() == 0) {
      
      prefix = request.getContextPath();
      
    }
    
    return prefix;
  
  }

}
