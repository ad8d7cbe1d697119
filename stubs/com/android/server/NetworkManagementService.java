/*
 * Stand-in for the platform's network_management system service (INetworkManagementService),
 * with only the two raw transactions the network-synergy server sends: 1144 adds (1) or deletes
 * (0) the forwarding rule for a peer address on an exit interface; 1129 answers the forwarding
 * table, one rule a line in nine columns "n packets bytes all -- exitIface * 0.0.0.0/0 peerIp".
 * The traffic of a rule is what count() was told passed through it.
 */
package com.android.server;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkManagementService extends Binder {
    public static final String SERVICE_NAME = "network_management";
    private static final String DESCRIPTOR = "android.os.INetworkManagementService";

    /** rule "peerIp iface" → {packets, bytes} */
    private final Map<String, long[]> rules = new ConcurrentHashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1144) {
            data.enforceInterface(DESCRIPTOR);
            boolean add = data.readInt() != 0;
            String key = data.readString() + " " + data.readString();
            if (add) {
                rules.putIfAbsent(key, new long[2]);
            } else if (rules.remove(key) == null) {
                reply.writeException(new IllegalStateException("no forwarding rule " + key));
                return true;
            }
            reply.writeNoException();
            return true;
        }
        if (code == 1129) {
            data.enforceInterface(DESCRIPTOR);
            StringBuilder table = new StringBuilder();
            int n = 0;
            for (Map.Entry<String, long[]> rule : rules.entrySet()) {
                String[] ipAndIface = rule.getKey().split(" ");
                table.append(++n).append(' ').append(rule.getValue()[0]).append(' ').append(rule.getValue()[1])
                        .append(" all -- ").append(ipAndIface[1]).append(" * 0.0.0.0/0 ").append(ipAndIface[0]).append('\n');
            }
            reply.writeNoException();
            reply.writeString(table.toString());
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /** Traffic of a peer passed through its forwarding rules; false when the peer has none. */
    public boolean count(String peerIp, int packets, long bytes) {
        for (Map.Entry<String, long[]> rule : rules.entrySet()) {
            if (rule.getKey().startsWith(peerIp + " ")) {
                rule.getValue()[0] += packets;
                rule.getValue()[1] += bytes;
                return true;
            }
        }
        return false;
    }
}
