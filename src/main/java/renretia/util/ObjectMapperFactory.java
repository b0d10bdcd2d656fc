package renretia.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The shared Jackson mapper for turning model objects into JSON.
 */
public class ObjectMapperFactory {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    /**
     * The shared, thread-safe mapper. Callers must not reconfigure it.
     */
    public static ObjectMapper get() {
        return MAPPER;
    }
}
