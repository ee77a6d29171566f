/*
 * String tests used by the Bluetooth bridge.
 */
package strings;

/**
 * Checks the contents of strings.
 */
public final class StringChecks {

    private StringChecks() {}

    // True when the string is empty or holds only whitespace.
    public static boolean isBlank(String value) {
        return value.isBlank();
    }
}
