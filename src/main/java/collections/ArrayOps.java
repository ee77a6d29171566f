/*
 * Array helpers used by the Bluetooth bridge.
 */
package collections;

import java.util.Arrays;

/**
 * Copies parts of arrays.
 */
public final class ArrayOps {

    private ArrayOps() {}

    // Returns a new array holding array[from] up to, but not including, array[to].
    public static byte[] copyOfRange(byte[] array, int from, int to) {
        return Arrays.copyOfRange(array, from, to);
    }
}
