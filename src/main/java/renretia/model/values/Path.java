package renretia.model.values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A hierarchical value, e.g. "products/books/fiction", as a list of segments from the root.
 */
public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SEPARATOR = "/";

    private final List<String> segments = new ArrayList<>();

    /**
     * @param path segments separated by "/"; empty segments are skipped
     */
    public Path(String path) {
        if (path != null) {
            for (String segment : path.split(SEPARATOR)) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
    }

    public List<String> getSegments() {
        return Collections.unmodifiableList(segments);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && segments.equals(((Path) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    /**
     * The segments joined by "/".
     */
    @Override
    public String toString() {
        return String.join(SEPARATOR, segments);
    }
}
