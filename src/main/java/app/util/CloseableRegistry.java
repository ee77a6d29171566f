/*
 * Holds shared state for closing resources: a volatile closed flag that other threads can read, a
 * cache, an insertion-ordered map and set, and a static helper that closes one AutoCloseable.
 */
package app.util;

import cache.Cache;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import support.ResourceUtils;

/**
 * Holds a closed flag, a cache and collections of entries.
 */
public final class CloseableRegistry {

    // Status indicating whether the registry has been closed.
    public volatile boolean closed;

    public final Cache cache = new Cache(20);
    /**
     * LinkedHashMap and LinkedHashSet iterate in insertion order, so entries and keys come back in
     * the order they were added.
     */
    public final LinkedHashMap entries = new LinkedHashMap();
    public final LinkedHashSet keys = new LinkedHashSet();

    // Closes a resource if it is not null; a failure is rethrown as a RuntimeException.
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            // Wrapping the exception in a RuntimeException means callers need no throws clause,
            // yet they still see every close failure.
            try {
                // Attempt to close the resource.
                ResourceUtils.closeResource(closeable);
            } catch (Exception e) {
                // If an exception occurs during closing, wrap it in a RuntimeException.
                throw new RuntimeException(e);
            }
        }
    }
}
