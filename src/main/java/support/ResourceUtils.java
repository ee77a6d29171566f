/*
 * Closes resources for app.util.CloseableRegistry, which wraps what a close throws.
 */
package support;

/**
 * Resource helpers.
 */
public final class ResourceUtils {

    private ResourceUtils() {}

    // Closes the resource; whatever close throws reaches the caller unchanged.
    public static void closeResource(AutoCloseable resource) throws Exception {
        resource.close();
    }
}
