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
 * Reads a JSON file from the class path: objects become sections, scalars values (as text), arrays of
 * scalars comma-separated values.
 */
public class JsonLoader implements Loader {

    private static final Logger logger = LoggerFactory.getLogger(JsonLoader.class);

    private final String resource;

    public JsonLoader(String resource) {
        this.resource = resource;
    }

    @Override public void load(Config root) throws IOException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = JsonLoader.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(resource)) {
            if (in == null) throw new FileNotFoundException("Configuration " + resource + " not found on the class path");
            logger.info("Reading configuration {}", resource);
            load(new ObjectMapper().readTree(in), root);
        }
    }

    protected void load(JsonNode node, Config config) {
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> e = fields.next();
            JsonNode value = e.getValue();
            if (value.isObject()) {
                load(value, config.addChild(e.getKey()));
            } else if (value.isArray()) {
                StringBuilder joined = new StringBuilder();
                for (JsonNode item : value) {
                    if (item.isContainerNode()) {
                        logger.warn("Skipping nested structure in array {} of {}", e.getKey(), resource);
                        continue;
                    }
                    if (joined.length() > 0) joined.append(',');
                    joined.append(item.asText());
                }
                config.set(e.getKey(), joined.toString());
            } else if (!value.isNull()) {
                config.set(e.getKey(), value.asText());
            }
        }
    }

    @Override public String toString() {
        return "classpath:" + resource;
    }
}
