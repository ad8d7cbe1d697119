/*
 * Stand-in for nearby's DeviceMonitorService (action com.hihonor.hwddmp.DeviceMonitorService in
 * com.hihonor.nearby, binder com.hihonor.hwddmp.service.IDeviceMonitorService), which is not in
 * this code. It answers device-info queries from the data-bus stand-in's peer table and keeps
 * the change listeners it is given. Transaction codes as the app's proxy uses them: 42 query,
 * 11 add device-change listener, 36 add node-change listener, 37 remove node-change listener.
 */
package com.hihonor.nearby;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceMonitorService extends Binder {
    public static final String DESCRIPTOR = "com.hihonor.hwddmp.service.IDeviceMonitorService";

    private final DdmpDataBusService bus;
    public final Set<IBinder> listeners = new CopyOnWriteArraySet<>();

    public DeviceMonitorService(DdmpDataBusService bus) {
        this.bus = bus;
    }

    /** Fills each key of the query with the peer's value; an unknown peer or key gets "". */
    String queryDeviceInfo(String deviceId, String query) throws JSONException {
        DdmpDataBusService.Peer peer = bus.peers.get(deviceId);
        JSONObject keys = new JSONObject(query);
        JSONObject answer = new JSONObject();
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String key = it.next();
            String value = "";
            if (peer != null && "PRODUCT_NAME".equals(key)) {
                value = peer.productName;
            } else if (peer != null && "PRODUCT_VERSION".equals(key)) {
                value = peer.productVersion;
            }
            answer.put(key, value);
        }
        return answer.toString();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 42 && code != 11 && code != 36 && code != 37) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        if (code == 42) {
            String deviceId = data.readString();
            String query = data.readString();
            try {
                String answer = queryDeviceInfo(deviceId, query);
                reply.writeNoException();
                reply.writeString(answer);
            } catch (JSONException e) {
                reply.writeException(new IllegalArgumentException(e.getMessage()));
            }
            return true;
        }
        IBinder listener = data.readStrongBinder();
        boolean changed = code == 37 ? listeners.remove(listener) : listeners.add(listener);
        reply.writeNoException();
        if (code == 37) {
            reply.writeInt(changed ? 1 : 0);
        }
        return true;
    }
}
