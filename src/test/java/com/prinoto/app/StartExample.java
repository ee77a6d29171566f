/*
 * One Robolectric test that prints a run of every bridge call. It grants CONNECT, starts
 * MainActivity, and sets up a bonded device that advertises SERVICE_UUID, with an echo thread on
 * that device's socket streams. A single background executor then calls listDevices, open, write,
 * read, close and openSettings in order under generation 1. The test then prints the started
 * settings intent, and finally builds a Chip with a close icon and prints its accessibility
 * virtual views.
 */
package com.prinoto.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;

import com.google.android.material.chip.Chip;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The start: Robolectric, as the host, runs MainActivity on a phone paired with a Raspberry Pi
 * that echoes what it receives, and the app's other layer calls the bridge from a background
 * thread. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission before the activity starts lets the calls run without a prompt.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice pi = adapter.getRemoteDevice("B8:27:EB:12:34:56");
        shadowOf(pi).setName("raspberrypi");
        shadowOf(pi).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(pi).setUuids(new ParcelUuid[] {new ParcelUuid(PrinotoBluetoothBridge.INSTANCE.getSERVICE_UUID())});
        shadowOf(adapter).setBondedDevices(Set.of(pi));

        // The Pi's end of the RFCOMM socket sends back every byte it receives.
        ShadowBluetoothSocket socket = shadowOf(pi.createRfcommSocketToServiceRecord(PrinotoBluetoothBridge.INSTANCE.getSERVICE_UUID()));
        Thread echo = new Thread(() -> {
            // The sink carries what the bridge writes and the feeder carries what it reads; read
            // returns -1 once the phone's side ends, and then both streams close.
            try (InputStream received = socket.getOutputStreamSink(); OutputStream reply = socket.getInputStreamFeeder()) {
                byte[] buffer = new byte[256];
                for (int count; (count = received.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, count);
                    reply.flush();
                }
            } catch (Exception ended) {
                // The phone closed the link.
            }
        });
        // A daemon thread cannot keep the JVM alive if the link never closes.
        echo.setDaemon(true);
        echo.start();

        ExecutorService appLayer = Executors.newSingleThreadExecutor();
        // get() waits for the whole sequence and rethrows any bridge failure wrapped in an
        // ExecutionException, which fails the test.
        appLayer.submit(() -> {
            System.out.println("listDevices: " + PrinotoBluetoothBridge.listDevices(app));
            // Generation 1 names this one session for every later call; open would reject 0.
            System.out.println("open: " + PrinotoBluetoothBridge.open(app, pi.getAddress(), 1));
            PrinotoBluetoothBridge.write(1, "hello pi".getBytes());
            System.out.println("write: hello pi");
            // The read allows up to 64 bytes and waits up to 5000 for the 8-byte echo of "hello
            // pi".
            System.out.println("read: " + new String(PrinotoBluetoothBridge.read(1, 64, 5000)));
            PrinotoBluetoothBridge.close(1);
            System.out.println("close: done");
            PrinotoBluetoothBridge.openSettings(app);
            return null;
        }).get();
        // Idling runs any main-thread work queued during the calls before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("openSettings started: " + shadowOf(activity).getNextStartedActivity());

        Chip chip = new Chip(activity);
        chip.setText("Pi 4");
        // At 240 by 48, getCloseIconTouchBoundsInt gives the square (192, 0, 240, 48) at the
        // chip's end.
        chip.layout(0, 0, 240, 48);
        // A visible close icon makes hasCloseIcon true, and a listener is set for it.
        chip.chipDrawable.closeIconVisible = true;
        chip.onCloseIconClickListener = view -> { };
        AccessibilityNodeProvider provider = chip.getAccessibilityNodeProvider();
        // Asking for View.NO_ID gives the host node, whose child count is the number of virtual
        // views.
        System.out.println("chip virtual views: " + provider.createAccessibilityNodeInfo(View.NO_ID).getChildCount());
        // Prints the content description of virtual views 0 and 1.
        for (int id = 0; id < 2; id++) {
            System.out.println("chip view " + id + ": '" + provider.createAccessibilityNodeInfo(id).getContentDescription() + "'");
        }
    }
}
