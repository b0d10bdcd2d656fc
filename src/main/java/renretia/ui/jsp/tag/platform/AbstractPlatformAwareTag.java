package renretia.ui.jsp.tag.platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Content;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.platform.PlatformException;
import renretia.ui.jsp.tag.AbstractTag;

/**
 * A tag that is Platform-aware. I.e. it provides for the ability to interact with
 * a Platform and includes the logic to access the Platform and services that sit
 * on top of it.
 *
 */
public abstract class AbstractPlatformAwareTag extends AbstractTag {

  private static final Logger logger = LoggerFactory.getLogger(AbstractPlatformAwareTag.class);
  private Platform platform;

  /**
   * Create a new {@link renretia.ui.jsp.tag.platform.AbstractPlatformAwareTag} instance.
   *
   * @param context The tag implementation context.
   */
  public AbstractPlatformAwareTag(Class context) {
    this(null, context);
  }

  /**
   * Create a new {@link AbstractPlatformAwareTag} instance.
   *
   * @param defaultCssClass The default CSS class of the tag.
   * @param context         The tag implementation context.
   */
  public AbstractPlatformAwareTag(String defaultCssClass, Class context) {
    super(defaultCssClass, context);
  }

  /**
   * Performs a search of the Platform.
   *
   * @param query The {@link renretia.model.Query} to perform.
   * @return A {@link renretia.model.Response} object of the search result.
   * @throws PlatformException
   */
  public Response search(Query query) throws PlatformException {
    // A null query yields null. With no platform set, the caller still gets an empty Response that
    // carries the query.
    if (query != null) {
      Response response = new Response();
      response.setQuery(query);

      if (this.platform != null) {
        // The platform's Response replaces the placeholder, so the query set on the placeholder is
        // discarded here.
        response = this.platform.search(query);
      }

      return response;
    }

    return null;
  }

  /**
   * Performs a load of a Content item from the Platform.
   *
   * @param uuid The unique ID of the Content item to load from the Platform.
   * @return A {@link renretia.model.Content} object loaded from the underlying Platform.
   * @throws PlatformException
   */
  public Content load(String uuid) throws PlatformException {
    // Unlike search, this returns null when no platform is set, as well as when uuid is null.
    if (uuid != null && this.platform != null) {
      return platform.load(uuid);
    }

    return null;
  }

  /*
   * Getters and Setters
   */

  /**
   * Get the underlying {@link renretia.platform.Platform} instance.
   *
   * @return The underlying {@link renretia.platform.Platform} instance.
   */
  public Platform getPlatform() {
    return platform;
  }

  /**
   * Set the underlying {@link renretia.platform.Platform} instance.
   *
   * @param platform {@link renretia.platform.Platform} instance.
   */
  public void setPlatform(Platform platform) {
    this.platform = platform;
  }
}
