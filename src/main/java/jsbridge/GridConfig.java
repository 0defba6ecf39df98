/*
 * Reads grid.properties from the classpath beside GridConfig once, when the class initialises, and
 * serves its values as longs.
 */
package jsbridge;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Data grid settings, read from grid.properties beside this class.
 */
public class GridConfig {

    /**
     * Shared by every caller and filled only by the static block.
     */
    private static final Properties settings = new Properties();

    static {
        try (InputStream in = GridConfig.class.getResourceAsStream("grid.properties")) {
            settings.load(in);
        } catch (final IOException e) {
            // An IOException becomes an IllegalStateException, which fails class initialisation,
            // so GridConfig cannot be used afterwards.
            throw new IllegalStateException("Can not read grid.properties", e);
        }
    }

    public static long getLongValue(final String key) {
        // A missing key makes getProperty return null, which Long.parseLong rejects with
        // NumberFormatException; a stored "12" gives 12.
        return Long.parseLong(settings.getProperty(key));
    }
}
