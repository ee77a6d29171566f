/*
 * The bytes a Link's reader thread received and the bridge's read has not handed out yet. chunks
 * holds whole reads from the socket, ending with END when the stream ends; pending is the chunk
 * being handed out from offset, and ended is set once END has been taken.
 */
package com.prinoto.app;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Received byte chunks and the read position in the current one.
 */
public final class ByteChunkQueue {
    // The end-of-stream marker, compared by identity.
    public static final byte[] END = new byte[0];

    public final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
    public byte[] pending;
    public int offset;
    public boolean ended;
}
