/*
 * When run, hands one received message and its sequence id to SessionManager.onDataAvailable and
 * logs the integer that call returns at debug level.
 */
package app.channel.listener;

import app.log.LogUtil;
import app.quavovik.DccEventUtils;

/**
 * 处理消息，分发到上层应用
 */
public final class MessageReceivedRunnable implements Runnable {
    private final long seqId;

    private final byte[] message;

    public MessageReceivedRunnable(long seqId, byte[] message) {
        this.seqId = seqId;
        this.message = message;
    }

    @Override
    public final void run() {
        int ret = SessionManager.getInstance().onDataAvailable(seqId, message);
        LogUtil.logDebug("NearbyInterface", DccEventUtils.concat("onMessageReceived ret: ", ret));
    }
}
