/*
 * Static factory for the Jackson 1 ObjectMapper that parses server JSON. Each call builds a new
 * mapper, so changing the configuration of one does not affect the others.
 */
package de.elvetec.deerberg_shopping_app.remote;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Creates the mapper that parses the server's answers into the Remote* beans.
 */
public final class ObjectMapperFactory {

    private ObjectMapperFactory() {
    }

    /**
     * The beans declare only the fields the app reads, so other fields are skipped.
     */
    public static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Without this setting, any JSON property missing from the target bean would make
        // readValue throw.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }
}
