/*
 * Serves files from the web application's own resources for GET requests under a versioned URL.
 * The version segment is only logged, while the path is normalized, screened, streamed back as the
 * body and labelled with a content type guessed from its name; a refused or absent path gives 404.
 */
package renretia.ui.jsp.ws;

import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;
import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path(StaticResource.SERVICE_URL)
public class StaticResource {

    private static final Logger logger = LoggerFactory.getLogger(StaticResource.class);
    public static final String SERVICE_URL = "/static";

    @Context
    private ServletContext context;

    @GET
    @Path("/{version}/{path: .+}")
    public Response resource(@PathParam("version") String version, @PathParam("path") String resourcePath) {

        logger.trace("Requesting static file: {}", SERVICE_URL + "/" + version + "/" + resourcePath);

        // The path is kept inside the web application, and out of its protected WEB-INF and META-INF folders.
        String path = FilenameUtils.normalize("/" + resourcePath, true);
        // normalize returns null when ".." climbs above the root, so "../x" becomes null and is
        // refused. Uppercasing first makes the folder check case-insensitive, so "/web-inf/a" is
        // refused too.
        InputStream resource = path == null || path.toUpperCase().matches("/(WEB|META)-INF(/.*)?") ? null : context.getResourceAsStream(path);

        if(resource == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        Response.ResponseBuilder rb = Response.ok().entity(resource);

        try {
            Tika tika = new Tika();
            // Detection uses only the name, so "css/site.css" is typed by its extension without
            // reading the stream.
            String contentType = tika.detect(resourcePath);
            logger.trace("Content type detected for {} is {}", resourcePath, contentType);
            rb.header("Content-Type", contentType);
        } catch (IllegalStateException e) {
            logger.error("Could not determine content type of static resource {}, using default", resourcePath);
        }

        return rb.build();
    }

}
