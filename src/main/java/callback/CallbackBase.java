/*
 * Base of the contracts that parse activity results and of the font-load callbacks. Type 1 is the
 * permission contract: parseResult gives Boolean.TRUE when the first grant result that
 * MainActivity put under GRANT_RESULTS is PERMISSION_GRANTED. Any other type gives the raw
 * ActivityResult. The font calls do nothing here; ChipFontCallback overrides them.
 */
package callback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import app.activityresult.ActivityResult;

/**
 * A result contract and font callback.
 */
public class CallbackBase {
    // The extra that holds the int[] grant results of a permission request.
    public static final String GRANT_RESULTS = "com.prinoto.app.extra.GRANT_RESULTS";

    // 1 for the permission contract.
    public final int type;

    public CallbackBase(int type) {
        this.type = type;
    }

    public Object parseResult(Intent intent, int resultCode) {
        if (this.type != 1) {
            return new ActivityResult(intent, resultCode);
        }
        int[] grants = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getIntArrayExtra(GRANT_RESULTS);
        return grants != null && grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED;
    }

    public void onFontRetrieved(Typeface typeface, boolean isFallback) {}

    public void onFontRetrievalFailed(int reason) {}
}
