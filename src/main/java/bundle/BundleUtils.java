/*
 * Bundle helpers for the activity-result registry.
 */
package bundle;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Reads values out of a Bundle.
 */
public final class BundleUtils {

    private BundleUtils() {}

    // The Parcelable stored under key, or null when there is none.
    @SuppressWarnings("deprecation")
    public static Parcelable getParcelable(Bundle bundle, String key) {
        return bundle.getParcelable(key);
    }
}
