/*
 * Base for tags that render a sequence of items of type T. A subclass's prepare walks its items
 * and calls render for each one. render either exposes the item's @BodyVariable fields to the JSP
 * body or calls the subclass's html for that item.
 */
package renretia.ui.jsp.tag;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspException;

public abstract class AbstractListTag<T> extends AbstractTag {

  private T currentItem;

  protected AbstractListTag(final String defaultCssClass, final Class context) {
    this(defaultCssClass, context, true);
  }

  protected AbstractListTag(final String defaultCssClass, final Class context, final boolean displayTitle) {
    this(defaultCssClass, context, displayTitle, true);
  }

  protected AbstractListTag(final String defaultCssClass, final Class context, final boolean displayTitle, final boolean invokeBody) {
    super(defaultCssClass, context, displayTitle);
    // The superclass's three-argument constructor sets invokeBody to true, so this line applies
    // the caller's value afterward.
    this.invokeBody = invokeBody;
  }

  @Override
  public abstract void prepare(final Writer writer) throws JspException, IOException;

  public void render(final Writer writer, final T item) throws JspException, IOException {

    // The item is remembered so that body code or subclasses can read it through getCurrentItem
    // while it renders.
    this.currentItem = item;

    if (getJspBody() != null && invokeBody) {
      setVariables(item);
    } else {
      html(writer, item);
    }
  }

  public T getCurrentItem() {
    return currentItem;
  }

  public abstract void html(final Writer writer, final T item) throws JspException, IOException;

}
