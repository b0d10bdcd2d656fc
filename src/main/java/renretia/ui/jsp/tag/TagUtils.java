/*
 * Static helpers that check URL syntax and add a leading or trailing slash.
 */
package renretia.ui.jsp.tag;

import java.net.MalformedURLException;
import java.net.URL;

public class TagUtils {
       /**
        * True only when java.net.URL accepts the string, which needs a known protocol, so "/path"
        * gives false.
        */
       public static boolean isURL(String url) {
	      try {
	         new URL(url);
	      } catch (MalformedURLException e) {
	         return false;
	      }
	      return true;
	   }

    public static String trailingSlash(String s) {
        // Null or empty becomes "/"; "a" becomes "a/", and "a/" stays as it is.
        return s == null || s.length() == 0 ? "/" : (s.endsWith("/") ? s : s + "/");
    }

    public static String leadingSlash(String s) {
        return s == null || s.length() == 0 ? "/" : (s.startsWith("/") ? s : "/" + s);
    }
}
