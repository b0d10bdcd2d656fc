package renretia.platform;

import java.io.Serializable;
import java.util.Collection;

import renretia.model.Content;
import renretia.model.Query;
import renretia.model.Response;

/**
 * A search platform: runs queries and loads content. Implementations are created by class name
 * (GenericPlatformTag) or from the configuration (ConfiguredPlatformProvider) and set up through parameters.
 */
public interface Platform {

    /** Runs the query; failures are reported as a {@link PlatformException}. */
    Response search(Query query) throws PlatformException;

    /** Loads one document by its id. */
    Content load(String uuid) throws PlatformException;

    String getName();

    void setName(String name);

    /** Sets a platform parameter (host, port, defaultFacets, expandQuery, pageLimit, ...). */
    void setParameterValue(String name, Serializable value);

    /** The value of a parameter as text, or null when it is not set (e.g. field aliases). */
    String getParameterStringValue(String name);

    /** The names of the fields the platform's documents carry. */
    Collection<String> getFields();
}
