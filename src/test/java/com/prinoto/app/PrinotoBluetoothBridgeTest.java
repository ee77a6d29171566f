/*
 * Robolectric tests for PrinotoBluetoothBridge's static calls (listDevices, open, read, write,
 * close and openSettings), for its permission prompt through MainActivity, and for
 * SessionGenerationFence. setUp builds one Bluetooth setup for every test: CONNECT is granted, the
 * adapter is on, a single bonded device at PI advertises the bridge's SERVICE_UUID, and a
 * MainActivity is started. A session is named by a generation number, and reads, writes and closes
 * only reach the session that open connected under that number. Tests that move bytes take the
 * shadow streams of a socket built for the same device and UUID before they call open, then feed
 * or drain those streams as if they were the device.
 */
package com.prinoto.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrinotoBluetoothBridgeTest {
    /**
     * Granted in setUp and denied in askingCall, so the same tests can run the bridge either
     * without a prompt or through its permission request.
     */
    private static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";
    /**
     * Address of the bonded device that advertises the service; listDevices should report it first
     * and open should accept it.
     */
    private static final String PI = "B8:27:EB:00:00:01";

    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothDevice pi;
    /**
     * Tests reach its activity to see and answer permission requests, and destroy it to make
     * openSettings and a waiting call lose their activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CONNECT);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        pi = adapter.getRemoteDevice(PI);
        shadowOf(pi).setName("raspberrypi");
        shadowOf(pi).setBondState(BluetoothDevice.BOND_BONDED);
        // Advertising SERVICE_UUID is what makes listDevices flag this device as prinoto, while a
        // device with no UUIDs is flagged false.
        shadowOf(pi).setUuids(new ParcelUuid[] {new ParcelUuid(PrinotoBluetoothBridge.INSTANCE.getSERVICE_UUID())});
        // A LinkedHashSet keeps insertion order, so tests can expect this device at index 0 of the
        // list.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(pi)));
        // setup() takes the activity through create, start and resume, so the bridge has a live
        // activity to ask for permissions and to start settings from.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    // The bridge keeps its session state for the whole process, so each session takes a newer generation.
    private static long nextGeneration() {
        // Later calls return larger values within one JVM, so each new session outranks any
        // generation an earlier test already used.
        return System.nanoTime();
    }

    private BluetoothSocket piSocket() throws IOException {
        // Tests depend on this socket's shadow streams being the ones that the bridge's session
        // reads and writes.
        return pi.createRfcommSocketToServiceRecord(PrinotoBluetoothBridge.INSTANCE.getSERVICE_UUID());
    }

    private static String message(Throwable error) {
        // FutureTask.get wraps a failure of the call in an ExecutionException, so the bridge's own
        // message sits on the cause; any other throwable is read directly.
        return error instanceof ExecutionException ? error.getCause().getMessage() : error.getMessage();
    }

    @Test
    public void listDevicesDescribesBondedDevices() throws Exception {
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("phone");
        shadowOf(phone).setAlias("Kitchen radio");
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(pi, phone)));

        // listDevices returns a JSON array as a string, with one object per bonded device in the
        // adapter's order.
        JSONArray devices = new JSONArray(PrinotoBluetoothBridge.listDevices(app));

        assertEquals(2, devices.length());
        JSONObject first = devices.getJSONObject(0);
        JSONObject second = devices.getJSONObject(1);
        assertEquals(PI, first.getString("address"));
        assertEquals("raspberrypi", first.getString("name"));
        assertTrue(first.getBoolean("prinoto"));
        // The name prefers the alias, so the second device is reported as "Kitchen radio" rather
        // than "phone".
        assertEquals("Kitchen radio", second.getString("name"));
        assertFalse(second.getBoolean("prinoto"));

        // With the adapter off, listDevices throws instead of returning an empty list.
        shadowOf(adapter).setEnabled(false);
        Exception off = assertThrows(IllegalStateException.class, () -> PrinotoBluetoothBridge.listDevices(app));
        assertEquals("Turn on Bluetooth, then try again.", off.getMessage());
    }

    @Test
    public void openConnectsAndRejectsBadSessions() throws Exception {
        long generation = nextGeneration();
        // On success open returns the device's name.
        assertEquals("raspberrypi", PrinotoBluetoothBridge.open(app, PI, generation));

        // Generation 0 is rejected as bad input (IllegalArgumentException), while generation - 1,
        // below one that has already begun, is refused as a stale session.
        assertThrows(IllegalArgumentException.class, () -> PrinotoBluetoothBridge.open(app, PI, 0));
        Exception stale = assertThrows(IllegalStateException.class, () -> PrinotoBluetoothBridge.open(app, PI, generation - 1));
        assertEquals("stale session", stale.getMessage());

        // getRemoteDevice works for any well-formed address, so the bond state set here, not the
        // lookup, is what makes open refuse this device.
        BluetoothDevice stranger = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(stranger).setBondState(BluetoothDevice.BOND_NONE);
        Exception notPaired = assertThrows(IllegalStateException.class,
                () -> PrinotoBluetoothBridge.open(app, stranger.getAddress(), nextGeneration()));
        assertTrue(notPaired.getMessage().startsWith("Pair the Raspberry Pi"));
        // A malformed address fails as IllegalStateException, not as IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> PrinotoBluetoothBridge.open(app, "not an address", nextGeneration()));
    }

    @Test
    public void openReportsAnUnreachablePi() throws Exception {
        // Robolectric's socket refuses to connect once it is closed.
        piSocket().close();
        Exception error = assertThrows(IllegalStateException.class, () -> PrinotoBluetoothBridge.open(app, PI, nextGeneration()));
        assertTrue(error.getMessage().startsWith("Cannot reach raspberrypi over Bluetooth."));
    }

    @Test
    public void readHandsOutWhatThePiSentInPieces() throws Exception {
        long generation = nextGeneration();
        // The feeder is taken before open; bytes written to it reach the bridge as if the device
        // had sent them.
        OutputStream fromPi = shadowOf(piSocket()).getInputStreamFeeder();
        PrinotoBluetoothBridge.open(app, PI, generation);

        fromPi.write("hello".getBytes());
        fromPi.flush();
        // "hello" is buffered. A read capped at 3 bytes returns "hel", and the leftover "lo" is
        // kept for the next read even though that read allows 10.
        assertArrayEquals("hel".getBytes(), PrinotoBluetoothBridge.read(generation, 3, 5000));
        assertArrayEquals("lo".getBytes(), PrinotoBluetoothBridge.read(generation, 10, 5000));
        // With nothing left, a read returns an empty array once its wait of 50 runs out, rather
        // than throwing.
        assertEquals(0, PrinotoBluetoothBridge.read(generation, 10, 50).length);
        // A maximum of 0 bytes is invalid input.
        assertThrows(IllegalArgumentException.class, () -> PrinotoBluetoothBridge.read(generation, 0, 50));

        // Closing the feeder ends the stream the bridge reads, and the next read reports that the
        // connection ended.
        fromPi.close();
        Exception closed = assertThrows(IllegalStateException.class, () -> PrinotoBluetoothBridge.read(generation, 10, 5000));
        assertEquals("The Bluetooth connection to the Raspberry Pi ended.", closed.getMessage());
    }

    @Test
    public void writeReachesThePi() throws Exception {
        long generation = nextGeneration();
        // The sink yields what the bridge writes toward the device.
        InputStream toPi = shadowOf(piSocket()).getOutputStreamSink();
        PrinotoBluetoothBridge.open(app, PI, generation);

        PrinotoBluetoothBridge.write(generation, "ping".getBytes());

        byte[] received = new byte[4];
        // A single read of exactly 4 bytes shows that write delivered all of "ping" before it
        // returned.
        assertEquals(4, toPi.read(received));
        assertArrayEquals("ping".getBytes(), received);
    }

    @Test
    public void closeEndsOnlyTheConnectedSession() throws Exception {
        long generation = nextGeneration();
        PrinotoBluetoothBridge.open(app, PI, generation);

        // A close for an older generation leaves the connected session open, so this write still
        // succeeds.
        PrinotoBluetoothBridge.close(generation - 1);
        PrinotoBluetoothBridge.write(generation, new byte[] {1});

        // Closing the connected generation ends the session, and both write and read then fail.
        PrinotoBluetoothBridge.close(generation);
        assertThrows(IllegalStateException.class, () -> PrinotoBluetoothBridge.write(generation, new byte[] {1}));
        assertThrows(IllegalStateException.class, () -> PrinotoBluetoothBridge.read(generation, 1, 50));
    }

    @Test
    public void openSettingsStartsFromTheActivityElseAsANewTask() {
        // While the activity lives, the settings intent is started from it.
        PrinotoBluetoothBridge.openSettings(app);
        Intent fromActivity = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", fromActivity.getAction());

        // Once the activity is destroyed, the bridge falls back to the application context, and
        // Android needs FLAG_ACTIVITY_NEW_TASK for a start from a context that is not an activity.
        controller.pause().stop().destroy();
        PrinotoBluetoothBridge.openSettings(app);
        Intent fromContext = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", fromContext.getAction());
        assertTrue((fromContext.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // Starts a bridge call that has to ask for the permission, and waits until the activity asked Android.
    private FutureTask<String> askingCall(Callable<String> call) throws InterruptedException {
        // Denying the permission forces the bridge to ask for it.
        shadowOf(app).denyPermissions(CONNECT);
        FutureTask<String> task = new FutureTask<>(call);
        // The call runs on its own thread because it waits for the answer while the test keeps the
        // main looper going.
        new Thread(task).start();
        ShadowActivity activity = shadowOf(controller.get());
        // Idling the main looper runs the request the call posted to the activity; the loop stops
        // once the shadow has recorded it.
        while (activity.getLastRequestedPermission() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Only CONNECT is requested.
        assertArrayEquals(new String[] {CONNECT}, activity.getLastRequestedPermission().requestedPermissions);
        return task;
    }

    private void answer(int grant) {
        // The result reuses the activity's request code, so it matches the pending request.
        int requestCode = shadowOf(controller.get()).getLastRequestedPermission().requestCode;
        controller.get().onRequestPermissionsResult(requestCode, new String[] {CONNECT}, new int[] {grant});
    }

    @Test
    public void aGrantedPermissionLetsTheCallGoOn() throws Exception {
        FutureTask<String> task = askingCall(() -> PrinotoBluetoothBridge.listDevices(app));
        // The shadow's permission state and the result passed to the activity both show the grant.
        shadowOf(app).grantPermissions(CONNECT);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(PI, new JSONArray(task.get()).getJSONObject(0).getString("address"));
    }

    @Test
    public void aDeniedPermissionOrADetachFailsTheCall() throws Exception {
        String needed = "Allow Prinoto to use Nearby devices, then try again. If Android no longer asks, allow it in Android Settings, Apps, Prinoto, Permissions.";
        FutureTask<String> denied = askingCall(() -> PrinotoBluetoothBridge.listDevices(app));
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(needed, message(assertThrows(ExecutionException.class, denied::get)));

        // A fresh activity is needed because the first one already holds a recorded request, which
        // would let askingCall return at once without waiting for the new one.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        FutureTask<String> detached = askingCall(() -> PrinotoBluetoothBridge.open(app, PI, nextGeneration()));
        // Destroying the activity while the call waits fails the call with the same message as a
        // denial.
        controller.pause().stop().destroy();
        assertEquals(needed, message(assertThrows(ExecutionException.class, detached::get)));
    }

    @Test
    public void theFenceLetsOnlyTheLatestGenerationConnect() {
        SessionGenerationFence fence = new SessionGenerationFence();
        // begin(4) comes after 5 and is refused, while repeating 5 is accepted, so only lower
        // generations are turned away.
        assertTrue(fence.begin(5));
        assertFalse(fence.begin(4));
        assertTrue(fence.begin(5));
        // isConnected holds only for the generation stored in connected.
        fence.connected = 5;
        assertTrue(fence.isConnected(5));
        assertFalse(fence.isConnected(4));
    }
}
