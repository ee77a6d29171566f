/*
 * Orders Bluetooth sessions by generation. begin accepts a generation no older than the latest one
 * begun and makes it the latest; connected is the generation whose link is open, 0 when none.
 * The bridge writes connected while it holds this object's lock.
 */
package com.prinoto.app;

/**
 * Decides which session generation may connect and use the link.
 */
public final class SessionGenerationFence {
    public long latest;
    public long connected;

    // False when a newer generation has already begun.
    public final synchronized boolean begin(long generation) {
        if (generation < this.latest) return false;
        this.latest = generation;
        return true;
    }

    public final synchronized boolean isConnected(long generation) {
        return generation == this.connected;
    }
}
