/*
 * Checks CloseableRegistry.closeQuietly on three inputs: a closeable that succeeds is closed, an
 * IOException comes back as a RuntimeException whose cause is that same exception, and null passes
 * without throwing.
 */
package app.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class CloseableRegistryTest {

    @Test
    public void closeQuietlyClosesWrapsFailuresAndIgnoresNull() {
        // A one-element array lets the lambda set the flag, because a lambda can only capture
        // effectively final locals.
        boolean[] closed = {false};
        CloseableRegistry.closeQuietly(() -> closed[0] = true);
        assertTrue(closed[0]);

        IOException failure = new IOException("disk gone");
        try {
            CloseableRegistry.closeQuietly(() -> {
                throw failure;
            });
            fail("a failed close must come back");
        } catch (RuntimeException e) {
            assertSame(failure, e.getCause());
        }

        CloseableRegistry.closeQuietly(null);
    }
}
