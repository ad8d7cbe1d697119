package com.hihonor.ddmp.file;

import java.util.function.BiConsumer;

import app.devices.watch.ServiceWatcher;

/**
 * Handles one entry per call, so it can be passed to Map.forEach. It stores target as the nodeId
 * of the second argument (kind 2 is the one constructed).
 */
public final class ParcelWriter implements BiConsumer {
    public final int kind;
    public final Object target;

    public ParcelWriter(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        int i = this.kind;
        Object obj3 = this.target;
        switch (i) {
            default:
                ((ServiceWatcher) obj2).nodeId = (String) obj3;
                return;
        }
    }
}
