/*
 * Connects the app to a paired Bluetooth device offering one RFCOMM service UUID, keeping at most
 * one static Link at a time. listDevices returns bonded devices as a JSON array, and open connects
 * a socket for a positive session generation. read and write run only while the generation fence
 * reports their generation as connected, and close acts only for the generation recorded as
 * connected. open checks its generation again after the blocking connect, so a session begun
 * meanwhile wins and the late socket is closed. Calls that need the connect permission block on
 * one shared future, which onPermissionResult completes.
 */
package com.prinoto.app;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import base.LauncherBase;

import collections.ArrayOps;
import collections.EmptySet;

import dispatch.DispatchTask;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringChecks;

public final class PrinotoBluetoothBridge {
    // UUID of the Prinoto serial service on the Raspberry Pi; used to connect
    // and to mark bonded devices that offer the service.
    private static final UUID SERVICE_UUID =
        UUID.fromString("6a1d3b52-8f0e-4c57-9b3e-2f6d7c1a9e04");
    private static final String TAG = "PrinotoBluetoothBridge";

    private static final String BLUETOOTH_OFF = "Turn on Bluetooth, then try again.";
    private static final String NO_BLUETOOTH = "This device has no Bluetooth.";
    private static final String NOT_PAIRED =
        "Pair the Raspberry Pi in Android's Bluetooth settings first.";
    private static final String PERMISSION_NEEDED =
        "Allow Prinoto to use Nearby devices, then try again. If Android no longer asks, allow it in Android Settings, Apps, Prinoto, Permissions.";
    private static final String LINK_CLOSED = "The Bluetooth connection to the Raspberry Pi ended.";

    // The permission is only requested when a Bluetooth call needs it. The activity is
    // weakly referenced; a pending request waits for its result for up to the timeout.
    private static final long PERMISSION_TIMEOUT_S = 120L;
    /**
     * permissionLock guards permissionRequest, so at most one request is pending and
     * onPermissionResult can take and clear it in one step.
     */
    private static final Object permissionLock = new Object();
    /**
     * The field is volatile so Bluetooth calling threads see the latest attach or detach, and the
     * weak reference does not keep a finished activity alive.
     */
    private static volatile WeakReference<MainActivity> activity;
    private static CompletableFuture<Boolean> permissionRequest;

    public static final PrinotoBluetoothBridge INSTANCE = new PrinotoBluetoothBridge();

    private PrinotoBluetoothBridge() {}

    public final void attach(MainActivity owner) {
        activity = new WeakReference<>(owner);
    }

    public final void detach(MainActivity owner) {
        WeakReference<MainActivity> current = activity;
        // Only the currently attached activity can detach. An older activity torn down after a
        // newer one attached leaves the newer reference in place.
        boolean wasActive = (current != null ? current.get() : null) == owner;
        if (wasActive) {
            activity = null;
            // Completing any pending request with false wakes threads blocked in ensurePermission
            // at once, instead of after the timeout.
            onPermissionResult(false);
        }
    }
    @SuppressLint("MissingPermission")
    public static String listDevices(Context context) throws JSONException {
        // The adapter lookup runs before the permission check, so a device without Bluetooth fails
        // with NO_BLUETOOTH and is never asked for permission.
        BluetoothAdapter adapter = PrinotoBluetoothBridge.INSTANCE.adapter(context);
        PrinotoBluetoothBridge.INSTANCE.ensurePermission(context);
        if (!adapter.isEnabled()) throw new IllegalStateException(BLUETOOTH_OFF);
        JSONArray result = new JSONArray();
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded == null) bonded = EmptySet.INSTANCE;
        for (BluetoothDevice device : bonded) {
            JSONObject item = new JSONObject()
                .put("address", device.getAddress())
                .put("name", PrinotoBluetoothBridge.INSTANCE.displayName(device));
            // Mark the device when its cached service UUIDs include the Prinoto service.
            boolean prinoto = false;
            // A null UUID array leaves the flag false. Objects.equals tolerates a null getUuid
            // result.
            ParcelUuid[] uuids = device.getUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    if (Objects.equals(uuid.getUuid(), PrinotoBluetoothBridge.SERVICE_UUID)) {
                        prinoto = true;
                        break;
                    }
                }
            }
            result.put(item.put("prinoto", prinoto));
        }
        return result.toString();
    }

    @SuppressLint("MissingPermission")
    public static String open(Context context, String address, long generation) throws IOException {
        // Only positive generations are accepted, and close uses 0 as the connected value once a
        // session ends.
        if (generation <= 0L) throw new IllegalArgumentException("invalid session generation");
        // The fence's begin must accept this generation before any link is touched; otherwise the
        // call fails as stale.
        if (!generations.begin(generation)) throw new IllegalStateException("stale session");
        synchronized (linkLock) {
            // The old link is closed before connecting, so a new open ends the previous session
            // even if the new connection then fails.
            INSTANCE.closeCurrent();
        }
        BluetoothAdapter adapter = PrinotoBluetoothBridge.INSTANCE.adapter(context);
        PrinotoBluetoothBridge.INSTANCE.ensurePermission(context);
        if (!adapter.isEnabled()) throw new IllegalStateException(BLUETOOTH_OFF);
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new IllegalStateException(NOT_PAIRED);
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // A device whose bond state is not BOND_BONDED gets the not-paired message, the same one a
        // malformed address gets.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) throw new IllegalStateException(NOT_PAIRED);
        String name = PrinotoBluetoothBridge.INSTANCE.displayName(device);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
        // connect blocks until it succeeds or throws. On failure the socket is closed, the cause
        // is logged, and the exception carries a message naming the device.
        try {
            socket.connect();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
            Log.w(TAG, "connect to " + address + " failed", e);
            throw new IllegalStateException(
                "Cannot reach " + name + " over Bluetooth. Check that the Raspberry Pi is on and nearby, and that its Prinoto installation is up to date."
            );
        }
        Link link = new Link(socket);
        synchronized (linkLock) {
            boolean accepted;
            synchronized (generations) {
                // generations is locked inside linkLock here and in close, always in that order.
                // Only the latest generation may claim connected.
                accepted = generation == generations.latest;
                if (accepted) generations.connected = generation;
            }
            // A newer open began during connect, so this socket is closed and never published.
            if (!accepted) {
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
                throw new IllegalStateException("session superseded while connecting");
            }
            PrinotoBluetoothBridge.link = link;
            // Publishing the link and starting its reader thread both happen under linkLock, so
            // close cannot run between the two.
            link.readerThread.start();
        }
        Log.i(TAG, "connected to " + address);
        return name;
    }

    public static byte[] read(long generation, int maxLen, int timeoutMs)
        throws InterruptedException {
        // The link is read once here. The check after waiting compares against this same object to
        // detect a reconnect.
        Link link = PrinotoBluetoothBridge.link;
        if (link == null || !generations.isConnected(generation)) {
            throw new IllegalStateException(LINK_CLOSED);
        }
        ByteChunkQueue queue = link.queue;
        long timeout = timeoutMs;
        byte[] data = null;
        synchronized (queue) {
            if (maxLen <= 0) throw new IllegalArgumentException("maxLen must be positive");
            byte[] chunk = queue.pending;
            // Leftover bytes from an earlier chunk are served first, without waiting, and a queue
            // already marked ended is not polled again.
            if (chunk == null && !queue.ended) {
                // A negative timeout becomes 0, so poll returns at once. A timeout yields an empty
                // array, which callers can tell apart from the exception thrown for a closed link.
                byte[] polled = queue.chunks.poll(timeout < 0L ? 0L : timeout, TimeUnit.MILLISECONDS);
                if (polled == null) {
                    // Timed out without data.
                    data = new byte[0];
                } else if (polled == ByteChunkQueue.END) {
                    // End of stream marker: the link has closed.
                    queue.ended = true;
                } else {
                    chunk = polled;
                }
            }
            if (chunk != null) {
                // Hand out at most maxLen bytes and keep the rest of the chunk for the next read.
                int count = Math.min(maxLen, chunk.length - queue.offset);
                int start = queue.offset;
                data = ArrayOps.copyOfRange(chunk, start, start + count);
                queue.offset += count;
                if (queue.offset >= chunk.length) {
                    queue.pending = null;
                    queue.offset = 0;
                } else {
                    queue.pending = chunk;
                }
            }
        }
        // data is still null only when the end marker has been seen, now or on an earlier call, so
        // this reports the closed link.
        if (data == null) throw new IllegalStateException(LINK_CLOSED);
        // If the session changed while waiting, the bytes are dropped with an error instead of
        // being returned to the old generation.
        if (!generations.isConnected(generation) || PrinotoBluetoothBridge.link != link) {
            throw new IllegalStateException("stale session completed after reconnect");
        }
        return data;
    }

    public static void write(long generation, byte[] data) {
        Link link = PrinotoBluetoothBridge.link;
        if (link == null || !generations.isConnected(generation)) {
            throw new IllegalStateException(LINK_CLOSED);
        }
        try {
            OutputStream output = link.output;
            // Locking the output stream keeps concurrent writes from interleaving, and each buffer
            // is flushed as one unit.
            synchronized (output) {
                link.output.write(data);
                link.output.flush();
            }
        } catch (IOException e) {
            // An IO failure is reported with the closed-link message and keeps the IOException as
            // its cause.
            throw new IllegalStateException(LINK_CLOSED, e);
        }
    }

    public static void close(long generation) {
        synchronized (linkLock) {
            boolean current;
            synchronized (generations) {
                // Only the connected generation may close, so a late close from an earlier session
                // leaves a newer link open.
                current = generation == generations.connected;
                if (current) generations.connected = 0L;
            }
            if (current) INSTANCE.closeCurrent();
        }
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        WeakReference<MainActivity> owner = activity;
        MainActivity current = owner == null ? null : owner.get();
        // With a live attached activity, the intent is started on that activity's UI thread.
        // Otherwise it is started from the given context with an added launch flag.
        if (current != null) {
            current.runOnUiThread(new DispatchTask(2, current, intent));
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static final void openSettingsOnActivity(MainActivity owner, Intent intent) {
        owner.startActivity(intent);
    }

    public static void startSettingsOnActivity(MainActivity owner, Intent intent) {
        openSettingsOnActivity(owner, intent);
    }

    public static void requestBluetoothPermission(MainActivity owner) {
        requestBluetoothConnectPermission(owner);
    }

    private static final void requestBluetoothConnectPermission(MainActivity owner) {
        // Below API 31, or when the activity is finishing or destroyed, nothing is launched and
        // any waiting request is completed with false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || owner.isFinishing() || owner.isDestroyed()) {
            INSTANCE.onPermissionResult(false);
            return;
        }
        // The launcher's result must reach onPermissionResult; otherwise waiting threads stay
        // blocked until the timeout.
        owner.permissionLauncher.launch("android.permission.BLUETOOTH_CONNECT");
    }

    public final void onPermissionResult(boolean granted) {
        CompletableFuture<Boolean> request;
        synchronized (permissionLock) {
            // The request is taken and cleared under the lock but completed outside it. Each
            // future is completed once, and later calls find nothing to complete.
            request = permissionRequest;
            permissionRequest = null;
        }
        if (request != null) request.complete(granted);
    }

    private void closeCurrent() {
        // Every caller holds linkLock. Errors from closing the socket are ignored, and link is
        // cleared either way.
        Link old = link;
        if (old != null) {
            try {
                old.socket.close();
            } catch (Throwable ignored) {
            }
        }
        link = null;
    }

    @SuppressLint("MissingPermission")
    private String displayName(BluetoothDevice device) {
        // The alias is preferred on API 30 and later, then the device name, then the address. Null
        // values and values that StringChecks.isBlank rejects are skipped.
        String alias = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? device.getAlias() : null;
        if (alias != null && !StringChecks.isBlank(alias)) return alias;
        String name = device.getName();
        if (name != null && !StringChecks.isBlank(name)) return name;
        return device.getAddress();
    }

    private void ensurePermission(Context context) {
        if (hasPermission(context)) return;
        WeakReference<MainActivity> activityRef = activity;
        MainActivity owner = activityRef == null ? null : activityRef.get();
        // Without a live attached activity nothing can ask the user, so the call fails at once.
        if (owner == null) throw new IllegalStateException(PERMISSION_NEEDED);
        CompletableFuture<Boolean> request;
        synchronized (permissionLock) {
            request = permissionRequest;
            // Concurrent callers share one future, and only the first one posts a task to the UI
            // thread.
            if (request == null) {
                request = new CompletableFuture<>();
                permissionRequest = request;
                owner.runOnUiThread(new BridgeTask(0, owner));
            }
        }
        boolean allowed;
        try {
            // The wait lasts up to PERMISSION_TIMEOUT_S seconds. A timeout, an interruption or any
            // other exception counts as denied.
            Boolean value = request.get(PERMISSION_TIMEOUT_S, TimeUnit.SECONDS);
            allowed = Boolean.TRUE.equals(value);
        } catch (Exception e) {
            synchronized (permissionLock) {
                // The shared slot is cleared only if it still holds this request, so a newer
                // request started by another thread is kept.
                if (permissionRequest == request) permissionRequest = null;
            }
            allowed = false;
        }
        // Permission is checked again even after a true result, so the call fails unless the
        // permission is actually held now.
        if (!allowed || !hasPermission(context)) {
            throw new IllegalStateException(PERMISSION_NEEDED);
        }
    }

    private boolean hasPermission(Context context) {
        // Before API 31 no runtime check is made and access is assumed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
            || LauncherBase.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    private BluetoothAdapter adapter(Context context) {
        Object service = context.getApplicationContext().getSystemService("bluetooth");
        BluetoothManager manager = service instanceof BluetoothManager ? (BluetoothManager) service : null;
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) throw new IllegalStateException(NO_BLUETOOTH);
        return adapter;
    }

    /**
     * generations decides which session may connect, read, write or close. link is volatile so
     * read and write see the current Link without taking linkLock, while linkLock serializes
     * replacing and closing it.
     */
    private static final SessionGenerationFence generations = new SessionGenerationFence();
    private static volatile Link link;
    private static final Object linkLock = new Object();

    public final UUID getSERVICE_UUID() {
        return SERVICE_UUID;
    }

    public static final class Link {
        public final BluetoothSocket socket;
        public final ByteChunkQueue queue;
        public final OutputStream output;
        public final Thread readerThread;

        public Link(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            this.queue = new ByteChunkQueue();
            this.output = socket.getOutputStream();
            // The reader thread runs a BridgeTask built with this link. It is only created here
            // and is started by open after the session is accepted.
            Thread thread = new Thread(
                new BridgeTask(
                    2,
                    this
                ),
                "prinoto-bluetooth-reader"
            );
            thread.setDaemon(true);
            this.readerThread = thread;
        }
    }
}
