/*
 * Stand-in for the nearby data bus, the system service "DdmpDataBusService" of com.hihonor.nearby
 * (binder interface com.hihonor.hwddmp.servicebus.IDataBus), which is not in this code. It keeps
 * the app's channel listener, opens channels to the peers of its table, and carries bytes both
 * ways. The peer is a second endpoint in this class: it takes the frames the app sends apart the
 * way the app's channels build them (slices or a stream of 16-byte-headed packets, AES-GCM under
 * the channel's session key), and answers each command with the same command. Calls to the app
 * go through the listener's binder transactions, on the bus's own thread, in order. A direct
 * channel is handed over as the write end of a pipe, whose read end the peer reads (its answers
 * have no way back: the app would read a direct channel through the native layer's callbacks, which
 * it does not have); a file channel carries no bytes; a sheer channel is one the peer opens and
 * sends bytes on. When the app closes an nstackx or file channel, the bus calls that channel's
 * close callback, as for a close from the peer. This phone is 192.168.49.1 in the P2P group and
 * each peer gets its own address there (.2, .3, ...) on its first link. Transaction 13 removes
 * the app's channel listener.
 */
package com.hihonor.nearby;

import static com.hihonor.ddmp.shadows.ShadowNetworkSynergyUtils.P2P_SUBNET;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.channel.IChannelListener;
import app.channel.IDataBus;
import app.channel.Packet;

import com.hihonor.hwddmp.servicebus.FileChannel;
import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.hwddmp.servicebus.StubMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class DdmpDataBusService extends IDataBus.Stub {
    public static final String NAME = "DdmpDataBusService";

    /** openChannel's answer for a peer that is not online (the bus's own codes are not known). */
    public static final int ERR_PEER_OFFLINE = -4;

    private static final int MAGIC = -1161889074;
    private static final int HEAD = 16;
    private static final int MAX_SLICE_DATA = 16336;
    private static final int FLAG_COMMAND = 10;

    /** How a peer answers an open. */
    public enum Kind { STUB, STUB_SLICED, NSTACKX, SILENT, FILE, DIRECT }

    /** One device of the peer table. */
    public static final class Peer {
        public final String deviceId;
        public final Kind kind;
        public final String productName;
        public final String productVersion;
        public volatile boolean online = true;
        /** The peer's app, given each command the app sends it; null: the peer echoes it. */
        public volatile java.util.function.BiConsumer<Long, byte[]> onCommand;

        public Peer(String deviceId, Kind kind, String productName, String productVersion) {
            this.deviceId = deviceId;
            this.kind = kind;
            this.productName = productName;
            this.productVersion = productVersion;
        }
    }

    /** One open channel, as the peer end keeps it. */
    private static final class Link {
        final long id;
        final Peer peer;
        final byte[] key = new byte[16];
        int peerSeq = 1;
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final ByteArrayOutputStream slices = new ByteArrayOutputStream();
        volatile boolean open = true;
        volatile boolean reconnected;
        /** A direct channel's pipe: what the app writes to its end, the peer reads here. */
        ParcelFileDescriptor pipe;
        Future<?> reader;
        volatile long sendBytes;
        volatile long recvBytes;

        Link(long id, Peer peer) {
            this.id = id;
            this.peer = peer;
            new SecureRandom().nextBytes(key);
        }
    }

    public final Map<String, Peer> peers = new ConcurrentHashMap<>();
    private final Map<Long, Link> links = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    /** Each peer's address in the P2P group, given on its first link; this device is .1. */
    private final Map<String, String> peerIps = new ConcurrentHashMap<>();
    /** Traffic a peer's network forwarded to this device over the P2P link, outside the channels. */
    private final AtomicLong forwarded = new AtomicLong();
    /** What the bus carries to the app arrives this long after it was sent, as over a real link. */
    private static final long LINK_LATENCY_MS = 20;

    private final ScheduledExecutorService busThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "DdmpDataBus");
        thread.setDaemon(true);
        return thread;
    });
    private volatile IChannelListener listener;
    private volatile String sessionName;

    public void addPeer(Peer peer) {
        peers.put(peer.deviceId, peer);
    }

    public boolean isOpen(long channelId) {
        Link link = links.get(channelId);
        return link != null && link.open;
    }

    @Override
    public int registerListener(String ownName, String peerName, IChannelListener channelListener) {
        this.listener = channelListener;
        this.sessionName = peerName;
        return 0;
    }

    @Override
    public int subscribe(String ownName, String peerName, String json, IChannelListener channelListener) {
        return channelListener == null ? -1 : 0;
    }

    @Override
    public int preOpenSessionParam(String json, long requestId) {
        return json == null ? -1 : 0;
    }

    @Override
    public long openChannel(String peerDeviceId, SessionAttribute attributes) {
        Peer peer = peers.get(peerDeviceId);
        if (peer == null || !peer.online) {
            return ERR_PEER_OFFLINE;
        }
        Link link = new Link(nextId.getAndIncrement(), peer);
        links.put(link.id, link);
        if (peer.kind != Kind.SILENT) {
            busThread.execute(() -> announce(link));
        }
        return link.id;
    }

    /** Tells the app of the opened channel, as the bus does: a channel parcel in an open callback. */
    private void announce(Link link) {
        JSONObject prop = new JSONObject();
        try {
            prop.put("PEER_DEVICE_ID", link.peer.deviceId).put("PEER_BUS_NAME", sessionName)
                    .put("PEER_UID", 1000).put("PEER_PID", 1).put("MY_BUS_NAME", sessionName)
                    .put("GROUP_ID", "").put("BUS_VERSION", 1).put("ROUTE_TYPE", link.peer.kind == Kind.DIRECT ? 2 : 1)
                    .put("MY_IP", P2P_SUBNET + 1).put("PEER_CHANNEL_ID", link.id)
                    .put("PEER_IP", peerIps.computeIfAbsent(link.peer.deviceId, id -> P2P_SUBNET + (peerIps.size() + 2)))
                    .put("PEER_PKG_NAME", "com.hihonor.ddmp").put("PEER_PORT", 0)
                    .put("HAS_PRIORITY", link.peer.kind == Kind.STUB_SLICED).put("IS_RECONNECT", link.reconnected);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(IChannelListener.DESCRIPTOR);
        data.writeLong(link.id);
        data.writeInt(1);
        if (link.peer.kind == Kind.NSTACKX) {
            data.writeLong(link.id);
            data.writeInt((int) link.id);
            data.writeInt(0);
            data.writeByteArray(link.key);
            data.writeString(prop.toString());
            data.writeInt(8);
            call(15, data);
        } else if (link.peer.kind == Kind.FILE) {
            data.writeLong(link.id);
            data.writeInt(0);
            data.writeByteArray(link.key);
            data.writeString(prop.toString());
            call(8, data);
        } else if (link.peer.kind == Kind.DIRECT) {
            try {
                ParcelFileDescriptor[] ends = ParcelFileDescriptor.createPipe();
                link.pipe = ends[0];
                data.writeInt(1);
                ends[1].writeToParcel(data, 0);
                ends[1].close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            data.writeInt(0);
            data.writeByteArray(link.key);
            data.writeString(prop.toString());
            data.writeInt(0);
            data.writeInt(-1);
            link.reader = busThread.scheduleWithFixedDelay(() -> readPipe(link), LINK_LATENCY_MS, LINK_LATENCY_MS,
                    TimeUnit.MILLISECONDS);
            call(1, data);
        } else {
            data.writeLong(link.id);
            data.writeInt(0);
            data.writeByteArray(link.key);
            data.writeString(prop.toString());
            data.writeInt(0);
            data.writeInt(0);
            call(3, data);
        }
    }

    /** Calls the app's listener; with none registered the call is dropped. */
    private void call(int code, Parcel data) {
        IChannelListener current = listener;
        Parcel reply = Parcel.obtain();
        try {
            if (current != null) {
                IBinder binder = current.asBinder();
                binder.transact(code, data, reply, 0);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private void post(int code, Object... args) {
        busThread.schedule(() -> {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(IChannelListener.DESCRIPTOR);
            for (Object arg : args) {
                if (arg instanceof Long) {
                    data.writeLong((Long) arg);
                } else if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof byte[]) {
                    data.writeByteArray((byte[]) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            call(code, data);
        }, LINK_LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    /** The app sends over a stub channel: the peer takes the frames apart. */
    @Override
    public int sendMessageWithFlags(long channelId, StubMessage message, int flags) {
        Link link = links.get(channelId);
        if (link == null || !link.open) {
            return -1;
        }
        byte[] bytes = Arrays.copyOfRange(message.data, message.offset, message.offset + message.length);
        synchronized (link) {
            link.sendBytes += bytes.length;
            if (link.peer.kind == Kind.STUB_SLICED) {
                ByteBuffer head = ByteBuffer.wrap(bytes, 0, HEAD).order(ByteOrder.LITTLE_ENDIAN);
                head.getInt();
                int count = head.getInt();
                int index = head.getInt();
                link.slices.write(bytes, HEAD, bytes.length - HEAD);
                if (index == count - 1) {
                    byte[] packet = link.slices.toByteArray();
                    link.slices.reset();
                    receivePacket(link, packet, 0);
                }
            } else {
                receiveStream(link, bytes, bytes.length);
            }
        }
        return 0;
    }

    /** Bytes of a stream of packets: the peer takes each whole packet and keeps the rest. */
    private void receiveStream(Link link, byte[] bytes, int count) {
        link.stream.write(bytes, 0, count);
        byte[] buffered = link.stream.toByteArray();
        int offset = 0;
        while (buffered.length - offset >= HEAD) {
            int length = ByteBuffer.wrap(buffered, offset + 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (buffered.length - offset - HEAD < length) {
                break;
            }
            receivePacket(link, buffered, offset);
            offset += HEAD + length;
        }
        link.stream.reset();
        link.stream.write(buffered, offset, buffered.length - offset);
    }

    /** The peer reads what the app has written to a direct channel's pipe since the last read. */
    private void readPipe(Link link) {
        byte[] buf = new byte[4096];
        FileInputStream in = new FileInputStream(link.pipe.getFileDescriptor());
        try {
            synchronized (link) {
                for (int count = in.read(buf); count > 0; count = in.read(buf)) {
                    link.sendBytes += count;
                    receiveStream(link, buf, count);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One whole packet at offset: the peer decrypts it and answers a command with the same one. */
    private void receivePacket(Link link, byte[] buf, int offset) {
        Packet head = Packet.parseHead(buf, offset, HEAD);
        if (head == null) {
            return;
        }
        byte[] plain = open(link.key, buf, offset + HEAD, head.dataLength);
        if (plain != null && head.flag == FLAG_COMMAND && link.peer.onCommand != null) {
            link.peer.onCommand.accept(link.id, plain);
        } else if (plain != null && head.flag == FLAG_COMMAND) {
            peerSendsCommand(link.id, plain);
        }
    }

    /** The app sends over an nstackx channel: a command arrives whole and is answered the same. */
    @Override
    public int sendNstackxMessage(long channelId, StubMessage message) {
        Link link = links.get(channelId);
        if (link == null || !link.open) {
            return -1;
        }
        byte[] bytes = Arrays.copyOfRange(message.data, message.offset, message.offset + message.length);
        link.sendBytes += bytes.length;
        int transId = (int) (message.timestamp & 0x7fffffff);
        post(16, channelId, transId, 0);
        if (link.peer.onCommand != null) {
            link.peer.onCommand.accept(link.id, bytes);
        } else {
            post(17, channelId, transId, bytes);
        }
        return 0;
    }

    public void peerSendsCommand(long channelId, byte[] command) {
        peerSendsCommand(channelId, command, 1);
    }

    /**
     * The peer sends a command to the app: framed, encrypted and, on a sliced channel, cut in
     * slices of at most 16336 bytes; on an nstackx channel as it is. On a stream channel the
     * packet goes in the given number of messages.
     */
    public void peerSendsCommand(long channelId, byte[] command, int pieces) {
        Link link = links.get(channelId);
        if (link.peer.kind == Kind.NSTACKX) {
            link.recvBytes += command.length;
            post(17, channelId, 0, command);
            return;
        }
        byte[] sealed = seal(link.key, link.peerSeq, command);
        ByteBuffer packet = ByteBuffer.allocate(HEAD + sealed.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(MAGIC).putInt(link.peerSeq++).putInt(FLAG_COMMAND).putInt(sealed.length).put(sealed);
        byte[] bytes = packet.array();
        if (link.peer.kind != Kind.STUB_SLICED) {
            for (int i = 0; i < pieces; i++) {
                peerSendsRaw(channelId, Arrays.copyOfRange(bytes, bytes.length * i / pieces,
                        bytes.length * (i + 1) / pieces));
            }
            return;
        }
        int count = (bytes.length + MAX_SLICE_DATA - 1) / MAX_SLICE_DATA;
        for (int i = 0; i < count; i++) {
            int from = i * MAX_SLICE_DATA;
            int length = Math.min(MAX_SLICE_DATA, bytes.length - from);
            ByteBuffer slice = ByteBuffer.allocate(HEAD + length).order(ByteOrder.LITTLE_ENDIAN);
            slice.putInt(3).putInt(count).putInt(i).putInt(0).put(bytes, from, length);
            peerSendsRaw(channelId, slice.array());
        }
    }

    /** The peer's bytes reach the app as they are, in one message-received callback. */
    public void peerSendsRaw(long channelId, byte[] bytes) {
        Link link = links.get(channelId);
        if (link != null) {
            link.recvBytes += bytes.length;
        }
        post(5, channelId, bytes);
    }

    /** The peer opens a sheer channel to the app; returns the channel's id. */
    public long peerOpensSheerChannel(String deviceId) {
        Link link = new Link(nextId.getAndIncrement(), peers.get(deviceId));
        links.put(link.id, link);
        post(12, link.id, 1, link.id, deviceId, sessionName, sessionName, "");
        return link.id;
    }

    /** The peer's bytes on a sheer channel reach the app as they are. */
    public void peerSendsSheerData(long channelId, byte[] bytes) {
        post(14, channelId, bytes);
    }

    /** The peer closes the channel: the bus calls the app's close callback of the given code. */
    public void peerClosesChannel(long channelId, int code) {
        closeAndTell(channelId, code);
    }

    /** The peer leaves: the bus tells the app the device went offline. */
    public void peerGoesOffline(String deviceId) {
        Peer peer = peers.get(deviceId);
        if (peer != null) {
            peer.online = false;
        }
        for (Link link : links.values()) {
            if (link.peer.deviceId.equals(deviceId)) {
                link.open = false;
            }
        }
        post(6, deviceId);
    }

    /** The channel's link dropped: the bus tells the app it is reconnecting, for the reason given. */
    public void linkReconnecting(long channelId, int reason) {
        post(32, channelId, reason);
    }

    /** The bus gave up reconnecting the channel, for the reason given. */
    public void linkReconnectFailed(long channelId, int reason) {
        post(33, channelId, reason);
    }

    /**
     * The bus got the channel's link back: it opens the same channel to the app again, marked as
     * a reconnect (the mark travels in the channel properties, which only nstackx channels read).
     */
    public void linkReconnected(long channelId) {
        Link link = links.get(channelId);
        link.reconnected = true;
        busThread.schedule(() -> announce(link), LINK_LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    /** The peer's network forwards traffic to this device over the P2P link, outside the channels. */
    public void forwardOverLink(long bytes) {
        forwarded.addAndGet(bytes);
    }

    /** The bytes the P2P link carried to (received) or from this device: every channel's, and forwarded traffic. */
    public long linkBytes(boolean received) {
        long bytes = received ? forwarded.get() : 0;
        for (Link link : links.values()) {
            bytes += received ? link.recvBytes : link.sendBytes;
        }
        return bytes;
    }

    /** Waits until the bus has made every call to the app posted so far. */
    public void drain() {
        try {
            busThread.schedule(() -> { }, LINK_LATENCY_MS, TimeUnit.MILLISECONDS).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] seal(byte[] key, int seq, byte[] plain) {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        ByteBuffer.wrap(iv).putInt(seq);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            return ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] open(byte[] key, byte[] buf, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(128, buf, offset, 12));
            return cipher.doFinal(buf, offset + 12, length - 12);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private int close(long channelId) {
        Link link = links.get(channelId);
        if (link == null) {
            return -1;
        }
        link.open = false;
        if (link.reader != null) {
            link.reader.cancel(false);
        }
        return 0;
    }

    @Override
    public int closeProxyChannel(long channelId) {
        return close(channelId);
    }

    /** Closes the link and, if it was open, calls the app's close callback of the given code. */
    private int closeAndTell(long channelId, int code) {
        boolean open = isOpen(channelId);
        int result = close(channelId);
        if (open) {
            post(code, channelId);
        }
        return result;
    }

    @Override
    public int closeNstackxChannel(long channelId) {
        return closeAndTell(channelId, 18);
    }

    @Override
    public int closeSheerChannel(long channelId) {
        return close(channelId);
    }

    @Override
    public int closeFileChannel(FileChannel channel) {
        return channel == null ? -1 : closeAndTell(channel.getTimestamp(), 9);
    }

    @Override
    public int closeChannel(String myBusName, String peerDeviceId) {
        links.values().stream().filter(link -> link.peer.deviceId.equals(peerDeviceId)).forEach(link -> close(link.id));
        return peers.containsKey(peerDeviceId) ? 0 : -1;
    }

    @Override
    public int closeThirdChannel(String peerDeviceId) {
        return peers.containsKey(peerDeviceId) ? 0 : -1;
    }

    @Override
    public void sendDFileRate(long channelId) {
    }

    @Override
    public String getThroughPut(long channelId) {
        Link link = links.get(channelId);
        return link == null ? "" : "{\"SendBytes\":" + link.sendBytes + ",\"RecvBytes\":" + link.recvBytes + "}";
    }

    @Override
    public int setNstackxChannelLeaseTime(long channelId) {
        return isOpen(channelId) ? 0 : -1;
    }

    @Override
    public int setProxyChannelLeaseTime(long channelId) {
        return isOpen(channelId) ? 0 : -1;
    }

    /** The app removes its channel listener: 0, or -1 when it had none. */
    @Override
    public int getReadyState() {
        if (listener == null) {
            return -1;
        }
        listener = null;
        return 0;
    }

    @Override
    public int unbindService() {
        listener = null;
        return 0;
    }
}
