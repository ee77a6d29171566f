/*
 * A task of the Bluetooth bridge. Kind 0 runs on the activity's UI thread and asks for the
 * Nearby-devices permission. Kind 2 is a Link's reader loop: it puts every read from the socket
 * into the link's queue, and ByteChunkQueue.END once the stream ends or fails.
 */
package com.prinoto.app;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Runs one bridge task on its target: a MainActivity for kind 0, a Link for kind 2.
 */
public final class BridgeTask implements Runnable {
    public final int kind;
    public final Object target;

    public BridgeTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PrinotoBluetoothBridge.requestBluetoothPermission((MainActivity) this.target);
                break;
            case 2:
                PrinotoBluetoothBridge.Link link = (PrinotoBluetoothBridge.Link) this.target;
                byte[] buffer = new byte[1024];
                try {
                    InputStream input = link.socket.getInputStream();
                    for (int count; (count = input.read(buffer)) != -1; ) {
                        if (count > 0) link.queue.chunks.add(Arrays.copyOf(buffer, count));
                    }
                } catch (IOException e) {
                    // A failed read ends the stream like a closed one.
                }
                link.queue.chunks.add(ByteChunkQueue.END);
                break;
        }
    }
}
