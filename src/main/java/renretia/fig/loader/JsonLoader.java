/*
 * Loads a class-path JSON resource into a Config tree by walking its fields recursively. Object
 * fields go into child sections, and other non-null fields become text values. Loading into a root
 * that earlier loaders already filled merges the two trees.
 */
package renretia.fig.loader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import renretia.fig.Config;

/**
 * Reads a JSON file from the class path: objects become sections, scalars values (as text).
 */
public class JsonLoader implements Loader {

    private static final Logger logger = LoggerFactory.getLogger(JsonLoader.class);

    private final String resource;

    public JsonLoader(String resource) {
        this.resource = resource;
    }

    @Override public void load(Config root) throws IOException {
        try (InputStream in = JsonLoader.class.getClassLoader().getResourceAsStream(resource)) {
            // A missing resource becomes an IOException, which Fig.getInstance logs before moving
            // on to the next loader.
            if (in == null) throw new FileNotFoundException("Configuration " + resource + " not found on the class path");
            logger.info("Reading configuration {}", resource);
            load(new ObjectMapper().readTree(in), root);
        }
    }

    private static void load(JsonNode node, Config config) {
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> e = fields.next();
            if (e.getValue().isObject()) {
                // addChild reuses a section of the same name, so a section read earlier is
                // extended rather than replaced.
                load(e.getValue(), config.addChild(e.getKey()));
            } else if (!e.getValue().isNull()) {
                // set overwrites an existing key, so the value from the latest loader wins, and
                // JSON nulls leave an earlier value untouched.
                config.set(e.getKey(), e.getValue().asText());
            }
        }
    }

    @Override public String toString() {
        return "classpath:" + resource;
    }
}
