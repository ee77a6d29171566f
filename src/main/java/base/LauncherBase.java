/*
 * Base of the activity-result launchers, and the permission check that the Bluetooth bridge uses.
 */
package base;

import android.content.Context;

/**
 * A launcher base carrying the kind its subclass passes.
 */
public class LauncherBase {
    public final int kind;

    public LauncherBase(int kind) {
        this.kind = kind;
    }

    // PERMISSION_GRANTED when the permission is granted to this app, PERMISSION_DENIED when not.
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
