/*
 * Wraps a ClientInfo built from a node id, the caller's package name, the fixed value 3 and a
 * listener whose type derives from ClientWatcher.ClientWatcherStub.
 */
package com.hihonor.ddmp.file;

import android.content.Context;

import com.hihonor.ddmp.file.entity.ClientInfo;

/**
 * 客户端信息的持有类
 *
 * @see ClientWatcher
 */
public final class ClientInfoHolder {
    /**
     * 包含客户端信息的实例
     */
    public final ClientInfo clientInfo;

    public ClientInfoHolder(Context context, String nodeId, ClientCallbackStub oceanListener) {
        clientInfo = new ClientInfo(nodeId, context.getPackageName(), 3, oceanListener);
    }

    /**
     * Stub类
     *
     * @see ClientWatcher.ClientWatcherStub
     */
    public static abstract class ClientCallbackStub extends ClientWatcher.ClientWatcherStub {
    }
}
