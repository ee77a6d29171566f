/*
 * Holds one shared immutable empty set, which stands in for a missing collection.
 */
package collections;

import java.util.Collections;
import java.util.Set;

/**
 * The shared empty set.
 */
public final class EmptySet {
    // Immutable and empty, so one instance serves every element type.
    public static final Set INSTANCE = Collections.EMPTY_SET;

    private EmptySet() {}
}
