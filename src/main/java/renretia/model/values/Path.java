package renretia.model.values;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * A hierarchical value, e.g. "products/books/fiction": segments from the root.
 */
public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SEPARATOR = "/";

    private final String path;

    /**
     * @param path segments separated by "/"; empty segments are skipped
     */
    public Path(String path) {
        this.path = path == null ? "" : Arrays.stream(path.split(SEPARATOR)).filter(s -> !s.isEmpty())
                .collect(Collectors.joining(SEPARATOR));
    }

    /**
     * The segments joined by "/".
     */
    @Override
    public String toString() {
        return path;
    }
}
