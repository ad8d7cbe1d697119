/*
 * Stand-in for the network-synergy app of a peer device (the same service on the other phone),
 * on a peer of the data-bus stand-in. It speaks the other role's JSON commands: as the sharing
 * side it answers a borrowing app's start command, flow queries and stop; as the borrowing side
 * it connects to this phone, asks it to share, confirms, queries flow and stops. What it forwarded
 * is what forward() was told; it answers flow in MiB from that. Every command it got is kept.
 */
package com.hihonor.nearby;

import com.hihonor.android.app.HiTraceId;
import com.hihonor.hwddmp.servicebus.SessionAttribute;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class SynergyPeer {
    private final DdmpDataBusService bus;
    private final DdmpDataBusService.Peer peer;
    private final boolean sharing;
    private final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private volatile long channelId = -1;
    private volatile long mobileBytes;
    private volatile long wifiBytes;
    /** Whether it answers at all (a sharing peer that hangs). */
    public volatile boolean answering = true;

    /**
     * @param sharing true: the peer shares its network (this phone is the borrowing client);
     *                false: the peer borrows this phone's (this phone is the sharing server)
     */
    public SynergyPeer(DdmpDataBusService bus, String deviceId, boolean sharing) {
        this.bus = bus;
        this.peer = bus.peers.get(deviceId);
        this.sharing = sharing;
        peer.onCommand = this::onCommand;
    }

    /** Traffic the peer forwarded for the borrower, mobile and Wi-Fi bytes, over the P2P link. */
    public void forward(long mobile, long wifi) {
        mobileBytes += mobile;
        wifiBytes += wifi;
        bus.forwardOverLink(mobile + wifi);
    }

    /** The next command the peer got, waiting up to 10 s; null if none came. */
    public JSONObject next() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    /** Borrowing peer: opens a session to this phone and asks it to share. */
    public void connect(boolean invalidNetSuccess) throws JSONException {
        channelId = bus.openChannel(peer.deviceId, new SessionAttribute());
        bus.drain();
        send(new JSONObject().put("VERSION", 3).put("CMD_TYPE", 1).put("NETWORKTYPE", 3)
                .put("INVALID_NET_SUCCESS_FLAG", invalidNetSuccess));
    }

    /** The P2P link to the peer drops and the bus reconnects it; givesUp: the bus fails to. */
    public void linkDrops(int reason, boolean givesUp) {
        bus.linkReconnecting(channelId, reason);
        if (givesUp) {
            bus.linkReconnectFailed(channelId, reason);
        } else {
            bus.linkReconnected(channelId);
        }
    }

    /** Sends a command, e.g. {"CMD_TYPE":0} to stop. */
    public void send(JSONObject command) {
        byte[] json = command.toString().getBytes(StandardCharsets.UTF_8);
        bus.peerSendsCommand(channelId, Arrays.copyOf(json, json.length + HiTraceId.BYTES));
    }

    private void onCommand(long channel, byte[] command) {
        channelId = channel;
        try {
            JSONObject json = new JSONObject(new String(command, 0, command.length - HiTraceId.BYTES, StandardCharsets.UTF_8));
            received.add(json);
            if (answering) {
                JSONObject answer = sharing ? answerAsServer(json) : answerAsClient(json);
                if (answer != null) {
                    send(answer);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answerAsServer(JSONObject json) throws JSONException {
        int mobile = (int) (mobileBytes / 1048576L);
        int wifi = (int) (wifiBytes / 1048576L);
        switch (json.optInt("CMD_TYPE", -1)) {
            case 1:
                return new JSONObject().put("VERSION", 3).put("NOTIFY_TYPE", 1).put("RESULT", 1).put("ERRCODE", 0)
                        .put("NETWORKTYPE", wifiBytes > mobileBytes ? 1 : 2);
            case 2:
                return new JSONObject().put("NOTIFY_TYPE", 2).put("FLOW_TRAFFIC", mobile + "#" + mobile);
            case 3:
                return new JSONObject().put("VERSION", 3).put("NOTIFY_TYPE", 3).put("FLOW_NETSWITCH", mobile + "#0#0");
            case 4:
                return new JSONObject().put("VERSION", 3).put("NOTIFY_TYPE", 5).put("EXTRA_DATA", mobile + "#" + wifi);
            default:
                return null;
        }
    }

    private JSONObject answerAsClient(JSONObject json) throws JSONException {
        if (json.optInt("NOTIFY_TYPE", -1) == 1 && json.optInt("RESULT", -1) == 1) {
            return new JSONObject().put("NOTIFY_TYPE", 1).put("RESULT", 0).put("ERRCODE", json.optInt("ERRCODE"));
        }
        return null;
    }
}
