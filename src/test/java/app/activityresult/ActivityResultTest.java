/*
 * Drives a ResultRegistry inside a Robolectric MainActivity, using a lifecycle the test owns, so
 * each test decides when the "camera" callback is started. The key is registered with the
 * permission contract, type 1, and every parsed result is collected in results. launchAndAnswer
 * launches the permission request, then answers it through onRequestPermissionsResult, which wraps
 * the grants and calls dispatch. The tests cover delivery to a started callback, results held
 * while the owner is stopped, unregistering on destroy, and parcel round trips of both
 * activity-result parcelables.
 */
package app.activityresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.IntentSender;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import callback.CallbackBase;

import com.prinoto.app.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import registry.ResultRegistry;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {
    private static final String CAMERA = "android.permission.CAMERA";

    private MainActivity activity;
    private ResultRegistry registry;
    // LifecycleRegistry holds its owner weakly, so the test keeps it.
    private final LifecycleOwner owner = () -> this.lifecycle;
    /**
     * The owner lambda reads this field only when it is called, which is after construction, so
     * declaring owner first is fine.
     */
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(owner);
    private final List<Object> results = new ArrayList<>();
    private ActivityResultLauncher launcher;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        registry = activity.registry;
        // MainActivity.onCreate already registered "bluetooth_connect" and took request code 1, so
        // "camera" gets 2 from nextRequestCode.
        launcher = registry.register("camera", owner,
                new CallbackBase(1), results::add);
        // Only ON_CREATE happens here; each test moves to ON_START itself.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    // Launches, then answers the permission request as Android would.
    private void launchAndAnswer(int grant) {
        launcher.launch(CAMERA);
        assertTrue(registry.launchedKeys.contains("camera"));
        // dispatch matches this code against keyToRequestCode, so the answer must reuse the code
        // that the launch requested.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[] {CAMERA}, new int[] {grant});
    }

    @Test
    public void aResultReachesAStartedCallback() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        launchAndAnswer(PackageManager.PERMISSION_GRANTED);
        // The grant at index 0 is PERMISSION_GRANTED, so the type 1 contract parses it to true.
        assertEquals(List.of(true), results);
        assertFalse(registry.launchedKeys.contains("camera"));
    }

    @Test
    public void resultsForAStoppedOwnerWaitForTheNextStart() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // The callback is not in keyToCallback while the owner is stopped, so dispatch stores the
        // raw ActivityResult in pendingResultsBundle.
        assertFalse(registry.keyToCallback.containsKey("camera"));
        launchAndAnswer(PackageManager.PERMISSION_DENIED);
        // This is put after the answer because dispatch removes the key's parsed entry; putting it
        // earlier would lose it.
        registry.parsedPendingResults.put("camera", "parsed earlier");
        assertTrue(results.isEmpty());

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // The entry parsed earlier is expected first, then the stored raw result, which the
        // contract parses to false because the grant was denied.
        assertEquals(List.of("parsed earlier", false), results);
        assertTrue(registry.parsedPendingResults.isEmpty());
        assertNull(registry.pendingResultsBundle.get("camera"));
    }

    @Test
    public void destroyUnregistersAndAnUnregisteredLaunchThrows() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Destroying the owner is expected to unregister the key, removing its request code.
        assertFalse(registry.keyToRequestCode.containsKey("camera"));

        // A launch for a key without a request code is expected to throw and leave launchedKeys
        // empty.
        assertThrows(IllegalStateException.class, () -> launcher.launch(CAMERA));
        assertTrue(registry.launchedKeys.isEmpty());
    }

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start so the creator reads the fields from where writeToParcel began.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void resultsAndRequestsComeBackFromAParcel() {
        ActivityResult ok = roundTrip(new ActivityResult(new Intent("done").putExtra("page", 3), Activity.RESULT_OK), ActivityResult.CREATOR);
        assertEquals(Activity.RESULT_OK, ok.resultCode);
        assertEquals("done", ok.data.getAction());
        assertEquals(3, ok.data.getIntExtra("page", 0));
        // toString is expected to spell the result code by its name.
        assertEquals("ActivityResult{resultCode=RESULT_OK, data=" + ok.data + "}", ok.toString());

        // A null Intent is expected to come back as null.
        ActivityResult canceled = roundTrip(new ActivityResult(null, Activity.RESULT_CANCELED), ActivityResult.CREATOR);
        assertNull(canceled.data);
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}", canceled.toString());

        // The IntentSender is built on a Binder so that it can be written to the parcel and
        // compared afterwards.
        IntentSender sender = new IntentSender(new Binder());
        IntentSenderRequest request = roundTrip(
                new IntentSenderRequest(sender, new Intent("fill"), 4, 5), IntentSenderRequest.CREATOR);
        assertEquals(sender, request.intentSender);
        assertEquals("fill", request.fillInIntent.getAction());
        assertEquals(4, request.flagsMask);
        assertEquals(5, request.flagsValues);

        IntentSenderRequest bare = roundTrip(
                new IntentSenderRequest(sender, null, 0, 0), IntentSenderRequest.CREATOR);
        assertNull(bare.fillInIntent);
    }
}
