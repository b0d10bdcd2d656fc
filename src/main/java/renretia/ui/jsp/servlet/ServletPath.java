/*
 * A runtime-visible type annotation that gives a servlet's path; the servlet base class reads it
 * during init and appends it to its prefix.
 */
package renretia.ui.jsp.servlet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServletPath {
  String path();
}
