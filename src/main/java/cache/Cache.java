/*
 * A least-recently-used map with a fixed number of entries, as app.util.CloseableRegistry keeps.
 */
package cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries, dropping the one used longest ago.
 */
public final class Cache extends LinkedHashMap {
    // The number of entries kept.
    public final int maxSize;

    public Cache(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > this.maxSize;
    }
}
