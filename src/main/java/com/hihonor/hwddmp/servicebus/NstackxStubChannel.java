/*
 * Represents one bus channel that is rebuilt from a parcel. readFromParcel restores the ids, the
 * session key and a JSON property string, and unpackChannelProp turns that string into the peer
 * and local fields and enables the channel; a shared-memory descriptor follows in the parcel when
 * SHMSIZE is positive. Outgoing data goes through read and onData, which hand StubMessage objects
 * to NearbyInterface.sendNstackxMessage keyed by channelId, splitting large type-2 messages into
 * chunks of at most 16336 bytes or into prefixed slices. Incoming bytes arrive in send, which
 * reassembles packets with 16-byte headers across calls in packetBuffer, or prefixed slices per
 * priority in sliceBuffers, and passes each complete packet to processData. getState and
 * getPriority set and clear a reservation flag that type-2 sends require, and configure disables
 * the channel, optionally closes it on the data bus, releases shared memory and zeroes the session
 * key.
 */
package com.hihonor.hwddmp.servicebus;

import app.channel.BaseChannel;
import app.channel.DataBuffer;
import app.channel.IDataBus;
import app.channel.Packet;
import app.channel.listener.NearbyInterface;
import app.channel.listener.SessionImpl;
import app.log.LogUtil;
import app.log.MaskUtil;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances start empty and are filled by readFromParcel; channelId stays -1 and isConnected stays
 * false until a parcel with a valid channelProp has been read.
 */
public class NstackxStubChannel extends BaseChannel implements Parcelable {
    private static final String LOG_TAG = "NstackxStubChannel";

    // Size of a packet header and of a slice header.
    private static final int PACKET_HEADER_LEN = 16;

    /**
     * Largest payload put in one outgoing chunk or slice; with the 16-byte slice header a full
     * slice is 16352 bytes.
     */
    private static final int PACKET_MAX_DATA_LEN = 16336;

    /**
     * Number of priority indexes (0 to 5); sizes the per-priority lock and slice-buffer arrays and
     * bounds the priority read from a slice header.
     */
    private static final int PRIORITY_COUNT = 6;

    /**
     * Builds a fresh channel and fills it with readFromParcel, so fields must arrive in the order
     * writeToParcel writes them.
     */
    public static final Creator<NstackxStubChannel> CREATOR =
            new Creator<NstackxStubChannel>() {
                @Override
                public NstackxStubChannel createFromParcel(Parcel parcel) {
                    NstackxStubChannel channel = new NstackxStubChannel();
                    channel.readFromParcel(parcel);
                    return channel;
                }

                @Override
                public NstackxStubChannel[] newArray(int size) {
                    return new NstackxStubChannel[size];
                }
            };

    /**
     * Final and set to 1 by the constructor, so onData and read always take their case 1 branch.
     */
    public final int mode;

    /**
     * Key for every NearbyInterface and data-bus call; -1 until read from a parcel, and a negative
     * value makes getTag and configure skip the remote call.
     */
    public long channelId = -1;

    /**
     * JSON text carried in the parcel and parsed by unpackChannelProp.
     */
    public String channelProp = null;

    public Context context = null;
    public long peerChannelId = -1;
    public String peerDeviceId = null;
    public String peerBusName = null;
    public String myBusName = null;
    public String groupId = null;
    public int busVersion = 0;
    public int routeType = 0;
    public String peerIp = null;
    public String myIp = null;
    /**
     * Decoded from TOKEN; attached as extra to messages sent by onData and by the non-type-2 path
     * of read.
     */
    public byte[] tokenBytes = null;
    /**
     * From CHANNEL_TYPE, default 4; the value 2 sends onData to the base class and read to its
     * chunked or sliced path.
     */
    public int channelType = 0;
    /**
     * From SHMSIZE; a positive value tells readFromParcel that a file descriptor follows the fixed
     * fields.
     */
    public long shmSize;
    /**
     * Set only on API 33 and later; closed and cleared by configure.
     */
    public SharedMemory sharedMemory = null;

    /**
     * From IS_RECONNECT, default false; returned by isReady.
     */
    public boolean reconnecting = false;

    /**
     * From IS_FORST, default true; returned by isEncrypted.
     */
    public boolean forst = true;

    /**
     * Reservation flag set by getState and cleared by getPriority; the type-2 path of read refuses
     * to send while it is false.
     */
    public final AtomicBoolean reserved = new AtomicBoolean(false);

    /**
     * Holds a partial non-priority packet between send calls; created and grown by ensureBuffer.
     */
    public DataBuffer packetBuffer;

    /**
     * Reassembly state for one priority index; slices must arrive in sequence order, and anything
     * out of order resets it.
     */
    public final class SliceBuffer {
        /**
         * Slice count announced by the first slice; later slices must carry the same count.
         */
        public int sliceCount = 0;
        /**
         * Also the sequence number expected next, since slices must arrive in order.
         */
        public int receivedSlices = 0;
        /**
         * Sum of payload bytes so far, slice headers excluded.
         */
        public int dataLength = 0;

        /**
         * Whole slice arrays with headers included; the join step skips the first 16 bytes of
         * each.
         */
        public final ArrayList<byte[]> slices = new ArrayList<>();

        /**
         * Drops any partial message; called on a new first slice, after a join, and on any
         * out-of-order slice.
         */
        public final void Reset() {
            slices.clear();
            sliceCount = 0;
            receivedSlices = 0;
            dataLength = 0;
        }
    }

    public final HashMap extraMap = new HashMap<>();

    public int sessionId = -1;

    /**
     * Written to the parcel as int 1 or 0; returned by isClosed.
     */
    public boolean serverSide;

    public int flags;
    /**
     * Raw number of the duplicated shared-memory descriptor, -1 when none; writeToParcel appends a
     * descriptor only when it is above 0.
     */
    public int fd;
    /**
     * Guards the close and clearing of sharedMemory in configure.
     */
    public final Object closeLock;
    /**
     * Set by a successful unpackChannelProp and cleared by configure; backs isConnected.
     */
    public final AtomicBoolean enabled;

    /**
     * Serializes whole non-priority type-2 sends so their chunks do not interleave.
     */
    public final ReentrantLock sendLock = new ReentrantLock();
    /**
     * One lock per priority index, so slices of one priority stay in order while other priorities
     * send.
     */
    public final ReentrantLock[] sendLocks = new ReentrantLock[PRIORITY_COUNT];
    /**
     * One reassembly buffer per priority index, indexed by the priority in each slice header.
     */
    public final SliceBuffer[] sliceBuffers = new SliceBuffer[PRIORITY_COUNT];

    /**
     * Creates one lock and one slice buffer per priority index before any send or receive can use
     * them.
     */
    public NstackxStubChannel() {
        super();
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new ConditionVariable(false);
        new ConditionVariable(false);
        closeLock = new Object();
        sessionKey = null;
        enabled = new AtomicBoolean(false);
        mode = 1;
        flags = -1;
        fd = -1;
        shmSize = 0;

        for (int i = 0; i < PRIORITY_COUNT; i++) {
            sendLocks[i] = new ReentrantLock();
            sliceBuffers[i] = new SliceBuffer();
        }
    }

    /**
     * Creates packetBuffer lazily at the requested capacity and grows it only when it is too
     * small; returns 0 when no resize is needed, else the resize result, where a negative value
     * means failure and is logged.
     */
    public final int ensureBuffer(int capacity) {
        if (packetBuffer == null) {
            packetBuffer = new DataBuffer(capacity);
        }

        if (packetBuffer.capacity >= capacity) {
            return 0;
        }

        int ret = packetBuffer.resize(capacity);
        if (ret < 0) {
            LogUtil.logError(LOG_TAG, "allocateBuf: resize failed ret=" + ret);
        }
        return ret;
    }

    /**
     * Accepts only lengths for which PACKET_HEADER_LEN + dataLength cannot overflow an int; the
     * largest allowed is Integer.MAX_VALUE - 16.
     */
    private static boolean isValidDataLength(Packet head) {
        return head.dataLength >= 0 && head.dataLength <= Integer.MAX_VALUE - PACKET_HEADER_LEN;
    }

    /**
     * Appends length bytes of buf from offset to the used end of packetBuffer and advances its
     * dataLength. packetBuffer must already exist, so callers run ensureBuffer first; returns -1
     * without copying when the range is out of bounds or would exceed capacity, else 0.
     */
    public final int copyToBuffer(byte[] buf, int offset, int length) {
        // The negative-sum check catches int overflow, for example offset 10 with length
        // Integer.MAX_VALUE.
        if (buf == null || offset < 0 || length < 0 || length > buf.length || (offset + length) < 0 ||
                (offset + length) > buf.length) {
            LogUtil.logError(LOG_TAG, "copyDataToBuf: invalid param");
            return -1;
        }

        byte[] dst = packetBuffer.getArray();
        if (dst == null) {
            LogUtil.logError(LOG_TAG, "copyDataToBuf: buf is null");
            return -1;
        }

        int used = packetBuffer.dataLength;
        int size = packetBuffer.capacity;
        if (used + length > size) {
            LogUtil.logError(LOG_TAG, "copyDataToBuf: buf overflow, used=" + used +
                    " length=" + length + " size=" + size);
            return -1;
        }

        System.arraycopy(buf, offset, dst, used, length);
        packetBuffer.dataLength = used + length;
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, then parses channelProp;
     * shmSize comes from that parse, so it must run before the descriptor check.
     */
    public final void readFromParcel(Parcel parcel) {
        if (parcel == null) {
            return;
        }

        channelId = parcel.readLong();
        sessionId = parcel.readInt();
        serverSide = parcel.readInt() != 0;
        sessionKey = parcel.createByteArray();
        channelProp = parcel.readString();
        flags = parcel.readInt();

        unpackChannelProp();

        // A descriptor is read only when SHMSIZE is positive, so the writer must have appended one
        // in exactly that case; writeToParcel appends one when fd is above 0.
        if (shmSize > 0) {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.CREATOR.createFromParcel(parcel);
            if (pfd != null) {
                try {
                    ParcelFileDescriptor dupPfd;
                    try {
                        // The duplicate is kept and the parcel's own descriptor is closed in
                        // finally, so only dupPfd stays open and fd holds its raw number.
                        dupPfd = pfd.dup();
                    } finally {
                        pfd.close();
                    }
                    fd = dupPfd.getFd();
                    // SharedMemory.fromFileDescriptor needs API 33; on older devices only fd is
                    // set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        sharedMemory = SharedMemory.fromFileDescriptor(dupPfd);
                    }
                } catch (IllegalStateException | IOException e) {
                    LogUtil.logError(LOG_TAG, "read or dup pfd failed");
                }
            }
        }
    }

    /**
     * Zeroes sessionKey in place, so every holder of the same array sees zeros; tokenBytes is left
     * as it is.
     */
    public final void wipeToken() {
        byte[] key = sessionKey;
        if (key != null) {
            Arrays.fill(key, (byte) 0);
        }
    }

    /**
     * Parses channelProp as JSON into the peer and local fields and marks the channel enabled;
     * returns -1 and leaves enabled unchanged when the string is empty or not valid JSON. Missing
     * keys fall back to the opt defaults: 0 or an empty string, CHANNEL_TYPE 4, HAS_PRIORITY
     * false, IS_RECONNECT false, IS_FORST true.
     */
    @Override
    public final int unpackChannelProp() {
        if (TextUtils.isEmpty(channelProp)) {
            LogUtil.logError(LOG_TAG, "unpackChannelProp: invalid channelProp");
            return -1;
        }

        try {
            JSONObject obj = new JSONObject(channelProp);

            peerChannelId = obj.optLong("PEER_CHANNEL_ID");
            peerDeviceId = obj.optString("PEER_DEVICE_ID");
            obj.optString("PEER_PKG_NAME");
            peerBusName = obj.optString("PEER_BUS_NAME");
            obj.optInt("PEER_UID");
            obj.optInt("PEER_PID");
            obj.optString("PEER_CERT", "");

            myBusName = obj.optString("MY_BUS_NAME");
            groupId = obj.optString("GROUP_ID");
            busVersion = obj.optInt("BUS_VERSION");
            routeType = obj.optInt("ROUTE_TYPE");
            myIp = obj.optString("MY_IP");
            obj.optInt("MY_TCPPORT");
            obj.optInt("MY_UDPPORT");

            peerIp = obj.optString("PEER_IP");
            obj.optInt("PEER_TCPPORT");
            obj.optInt("PEER_UDPPORT");

            obj.optInt("NETWORK_TYPE");
            shmSize = obj.optLong("SHMSIZE");
            // TOKEN holds Base64 text; when it is absent or empty, tokenBytes keeps its previous
            // value.
            final String token = obj.optString("TOKEN", "");
            if (!TextUtils.isEmpty(token)) {
                tokenBytes = Base64.decode(token, Base64.DEFAULT);
            }
            channelType = obj.optInt("CHANNEL_TYPE", 4);
            // hasPriority selects the sliced framing in both send and read.
            hasPriority = obj.optBoolean("HAS_PRIORITY", false);

            reconnecting = obj.optBoolean("IS_RECONNECT", false);
            forst = obj.optBoolean("IS_FORST", true);
            obj.optBoolean("IS_BW_AVL", true);
            obj.optBoolean("IS_OVER_QOS_SPEC", false);
            obj.optBoolean("IS_REUSE_CONN", true);
        } catch (JSONException e) {
            LogUtil.logError(LOG_TAG, "unpackChannelProp:" + e.getMessage());
            return -1;
        }

        enabled.set(true);
        return 0;
    }

    /**
     * Returns channelId.
     */
    @Override
    public final long getTimestamp() {
        return channelId;
    }

    /**
     * Consumes incoming bytes. Without hasPriority the input is a stream of packets, each a
     * 16-byte header parsed by Packet.parseHead followed by dataLength payload bytes; a packet may
     * be split across calls, so a partial one waits in packetBuffer and is finished first on the
     * next call. With hasPriority each call carries one slice with its own 16-byte header,
     * reassembled per priority in sliceBuffers.
     */
    @Override
    public final int send(SessionImpl session, byte[] data) {
        if (!hasPriority) {
            int total;
            DataBuffer dataBuffer = packetBuffer;
            // A leftover from the previous call must be completed before the new bytes can be
            // scanned as packets.
            if (dataBuffer != null && dataBuffer.dataLength > 0) {
                int used = dataBuffer.dataLength;
                pending:
                {
                    // Example: with 14 bytes buffered and 30 arriving, 2 bytes finish the header,
                    // so total becomes 2.
                    if (used < PACKET_HEADER_LEN) {
                        // Complete the buffered packet header first.
                        total = PACKET_HEADER_LEN - used;
                        if (total < 0) {
                            total = 0;
                        } else {
                            if (total > data.length) {
                                total = data.length;
                            }
                            int copyRet = copyToBuffer(data, 0, total);
                            if (copyRet < 0) {
                                LogUtil.logError(LOG_TAG, "copyPktHeadToBuf: failed ret=" + copyRet);
                                total = copyRet;
                            }
                        }
                        // Stop on a copy failure, when the input is used up, or when the header is
                        // still short; the outcome is then decided after the block.
                        if (total < 0 || total == data.length
                                || packetBuffer.dataLength < PACKET_HEADER_LEN) {
                            break pending;
                        }
                    } else {
                        // The header is already complete, so no input has been consumed yet.
                        total = 0;
                    }

                    Packet parsedHead = Packet.parseHead(packetBuffer.getArray(), 0, packetBuffer.dataLength);
                    if (parsedHead == null || !isValidDataLength(parsedHead)) {
                        total = -1;
                    } else {
                        int packetLen = PACKET_HEADER_LEN + parsedHead.dataLength;
                        int buffered = packetBuffer.dataLength;
                        // Buffer plus unused input still falls short of the packet, so all
                        // remaining input is appended and the whole call counts as consumed.
                        if (buffered + data.length - total < packetLen) {
                            int ret = ensureBuffer(packetLen);
                            if (ret != 0) {
                                total = ret;
                            } else {
                                total = copyToBuffer(data, total, data.length - total);
                                if (total == 0) {
                                    total = data.length;
                                }
                            }
                        } else if (buffered > PACKET_HEADER_LEN) {
                            // Some payload is already buffered, so only the missing bytes are
                            // copied and the packet is processed from the buffer. Example: 16 + 20
                            // = 36 needed with 24 buffered gives need = 12 bytes taken from data
                            // at total.
                            int ret = ensureBuffer(packetLen);
                            if (ret != 0) {
                                total = ret;
                            } else {
                                int need = packetLen - packetBuffer.dataLength;
                                ret = copyToBuffer(data, total, need);
                                if (ret != 0) {
                                    total = ret;
                                } else if (processData(session, packetBuffer.getArray(),
                                        PACKET_HEADER_LEN, parsedHead) < 0) {
                                    total = -1;
                                } else {
                                    total += need;
                                    packetBuffer.dataLength = 0;
                                }
                            }
                        } else if (processData(session, data, total, parsedHead) < 0) {
                            total = -1;
                        } else {
                            // Only the header was buffered and the whole payload is in data, so it
                            // is processed in place from offset total; with 2 header bytes used
                            // and dataLength 20, total becomes 22.
                            total += parsedHead.dataLength;
                            packetBuffer.dataLength = 0;
                        }
                    }
                }

                // Negative means failure; total equal to data.length means every byte went into
                // the buffer or into the finished packet.
                if (total < 0) {
                    return -1;
                }
                if (total == data.length) {
                    return 0;
                }
            } else {
                total = 0;
            }

            // Starts at one header length so the leftover buffer holds at least 16 bytes even when
            // the loop parses nothing.
            int packetLen = PACKET_HEADER_LEN;
            // Needs more than 16 bytes left, so a remainder of 16 bytes or fewer is buffered
            // instead of parsed. Example: 40 bytes whose first header has dataLength 10 process 26
            // bytes, then 14 bytes are left for the buffer.
            while (total + PACKET_HEADER_LEN < data.length) {
                Packet parsedHead = Packet.parseHead(data, total, data.length - total);
                if (parsedHead == null) {
                    LogUtil.logError(LOG_TAG, "processNoPriorityPackets parseHead failed");
                    return -1;
                }
                if (!isValidDataLength(parsedHead)) {
                    LogUtil.logError(LOG_TAG, "processNoPriorityPackets invalid data length");
                    return -1;
                }
                packetLen = PACKET_HEADER_LEN + parsedHead.dataLength;
                // A packet that runs past the input ends the scan; its length stays in packetLen
                // so the buffer is sized for the whole packet.
                if (packetLen + total > data.length) {
                    break;
                }
                int ret = processData(session, data,
                        total + PACKET_HEADER_LEN, parsedHead);
                if (ret < 0) {
                    return -1;
                }
                total += parsedHead.dataLength;
                total += PACKET_HEADER_LEN;
            }

            if (total != data.length) {
                // Keep the incomplete packet until the rest arrives.
                if (ensureBuffer(packetLen) < 0) {
                    return -1;
                }
                return copyToBuffer(data, total, data.length - total);
            }

            return 0;
        } else {
            int ret = -1;
            // Priority input must hold the 16-byte slice header plus at least one byte.
            if (data.length <= PACKET_HEADER_LEN) {
                LogUtil.logError(LOG_TAG, "processPackets: invalid data length " + data.length);
            } else {
                // Slice header: priority, slice number, slice sequence, reserved.
                ByteBuffer byteBuffer = ByteBuffer.wrap(data, 0, PACKET_HEADER_LEN);
                // Slice header ints are little-endian, the same layout read writes.
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                int priority = byteBuffer.getInt();
                if (priority < 0 || priority >= PRIORITY_COUNT) {
                    LogUtil.logError(LOG_TAG, "processPackets: invalid index " + priority);
                } else {
                    int sliceNumber = byteBuffer.getInt();
                    if (sliceNumber <= 0) {
                        LogUtil.logError(LOG_TAG, "processPackets: invalid slice number " + sliceNumber);
                    } else {
                        int sliceSeq = byteBuffer.getInt();
                        // Sequence numbers run from 0 to sliceNumber - 1.
                        if (sliceSeq < 0 || sliceSeq >= sliceNumber) {
                            LogUtil.logError(LOG_TAG, "processPackets: invalid slice sequence "
                                    + sliceSeq + ", slice number " + sliceNumber);
                        } else {
                            // A single-slice message holds a whole packet after the slice header,
                            // with the packet header at 16 and its payload at 32.
                            if (sliceNumber == 1) {
                                Packet parsedHead = Packet.parseHead(data,
                                        PACKET_HEADER_LEN,
                                        data.length - PACKET_HEADER_LEN);
                                if (parsedHead == null) {
                                    LogUtil.logError(LOG_TAG, "processPackets: parseHead failed");
                                } else if (processData(session, data,
                                        PACKET_HEADER_LEN * 2, parsedHead) < 0) {
                                    LogUtil.logError(LOG_TAG, "processPackets: processData failed");
                                } else {
                                    ret = 0;
                                }
                            } else {
                                SliceBuffer sliceBuffer = sliceBuffers[priority];
                                ArrayList<byte[]> slices = sliceBuffer.slices;
                                // A first slice always starts a new message for this priority and
                                // discards any unfinished one.
                                if (sliceSeq == 0) {
                                    if (sliceBuffer.receivedSlices > 0) {
                                        LogUtil.logError(LOG_TAG, "firstSliceProcess: uncomplete slices dropped");
                                    }
                                    sliceBuffer.Reset();
                                    sliceBuffer.sliceCount = sliceNumber;
                                    sliceBuffer.receivedSlices = 1;
                                    // dataLength counts payload only, so the joined buffer
                                    // excludes every slice header.
                                    sliceBuffer.dataLength = data.length - PACKET_HEADER_LEN;
                                    slices.add(data);
                                    ret = 0;
                                } else if (sliceNumber == sliceSeq + 1) {
                                    // Last slice: accepted only when the count matches the first
                                    // slice and every earlier sequence number has arrived, that
                                    // is, receivedSlices equals sliceSeq.
                                    if (sliceNumber == sliceBuffer.sliceCount &&
                                            sliceSeq == sliceBuffer.receivedSlices) {
                                        // Example: slices of 16352, 16352 and 7344 bytes give
                                        // dataLen 16336 + 16336 + 7328 = 40000.
                                        int dataLen = sliceBuffer.dataLength + data.length -
                                                PACKET_HEADER_LEN;
                                        slices.add(data);
                                        byte[] joinedBuf = new byte[dataLen];
                                        int off = 0;
                                        boolean dataErr = false;
                                        for (byte[] s : slices) {
                                            // Stops the copy before a slice payload could run past
                                            // dataLen.
                                            if (off + s.length - PACKET_HEADER_LEN > dataLen) {
                                                LogUtil.logError(LOG_TAG, "lastSliceProcess: data length error");
                                                dataErr = true;
                                                break;
                                            }
                                            System.arraycopy(s, PACKET_HEADER_LEN, joinedBuf, off,
                                                    s.length - PACKET_HEADER_LEN);
                                            off += s.length - PACKET_HEADER_LEN;
                                        }
                                        // State is reset before parsing, so a parse or processing
                                        // failure leaves no stale slices for the next message.
                                        sliceBuffer.Reset();
                                        if (!dataErr) {
                                            // The joined bytes form one packet, with its header at
                                            // 0 and its payload at 16.
                                            Packet parsedHead = Packet.parseHead(joinedBuf, 0, dataLen);
                                            if (parsedHead == null) {
                                                LogUtil.logError(LOG_TAG, "lastSliceProcess: parseHead failed");
                                            } else {
                                                int res = processData(session, joinedBuf,
                                                        PACKET_HEADER_LEN, parsedHead);
                                                if (res < 0) {
                                                    LogUtil.logError(LOG_TAG, "lastSliceProcess: processData failed");
                                                } else {
                                                    ret = 0;
                                                }
                                            }
                                        }
                                    } else {
                                        LogUtil.logError(LOG_TAG, "lastSliceProcess: unmatched last slice received");
                                        sliceBuffer.Reset();
                                    }
                                } else {
                                    // Middle slice: must carry the same count and the next
                                    // expected sequence, else the partial message is dropped.
                                    if (sliceNumber == sliceBuffer.sliceCount && sliceSeq == sliceBuffer.receivedSlices) {
                                        sliceBuffer.receivedSlices++;
                                        sliceBuffer.dataLength += data.length - PACKET_HEADER_LEN;
                                        slices.add(data);
                                        ret = 0;
                                    } else {
                                        LogUtil.logError(LOG_TAG, "normalSliceProcess: unmatched normal slice received");
                                        sliceBuffer.Reset();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // In the priority path the result is only logged as a warning; the method returns 0
            // after it.
            if (ret != 0) {
                LogUtil.logWarn(LOG_TAG, "processPackets failed, result=" + ret);
            }
        }

        return 0;
    }

    /**
     * Returns forst, parsed from IS_FORST with default true.
     */
    @Override
    public final boolean isEncrypted() {
        return forst;
    }

    /**
     * Asks NearbyInterface to set the lease time of this channel and returns that call's result,
     * or -1 when no NearbyInterface instance exists.
     */
    @Override
    public final int getErrorCode() {
        LogUtil.logInfo(LOG_TAG, "channelId = " + channelId + " sessionId = " + sessionId + " set lease time 10 minitues");
        NearbyInterface nearbyInterface = NearbyInterface.getInstance();
        return nearbyInterface == null ? -1 : nearbyInterface.setNstackxChannelLeaseTime(channelId);
    }

    /**
     * Returns myBusName from channelProp.
     */
    @Override
    public final String getHost() {
        return myBusName;
    }

    /**
     * Returns channelType, parsed from CHANNEL_TYPE with default 4.
     */
    @Override
    public final int getPort() {
        return channelType;
    }

    @Override
    @Nullable
    public final void getRootDir() {
    }

    /**
     * Non-null only on API 33 and later after a descriptor was read, and null again after
     * configure.
     */
    @Override
    public final SharedMemory getSharedMemory() {
        return sharedMemory;
    }

    /**
     * Returns routeType from ROUTE_TYPE.
     */
    @Override
    public final int getType() {
        return routeType;
    }

    /**
     * Returns peerIp from PEER_IP.
     */
    @Override
    public final String getName() {
        return peerIp;
    }

    /**
     * Returns peerDeviceId from PEER_DEVICE_ID.
     */
    @Override
    public final String getAddress() {
        return peerDeviceId;
    }

    /**
     * Returns myIp from MY_IP.
     */
    @Override
    public final String getToken() {
        return myIp;
    }

    @Override
    public final String getGroupId() {
        return groupId;
    }

    /**
     * Returns peerBusName from PEER_BUS_NAME.
     */
    @Override
    public final String getDescription() {
        return peerBusName;
    }

    /**
     * Claims the reservation: returns 0 only when the channel is enabled and reserved was false,
     * setting it true atomically; a second call returns -1 until getPriority clears it.
     */
    @Override
    public final int getState() {
        if (!isConnected()) {
            return -1;
        }

        if (reserved.getAndSet(true)) {
            return -1;
        }

        return 0;
    }

    /**
     * Releases the reservation: returns 0 only when the channel is enabled and reserved was true,
     * clearing it atomically; otherwise -1.
     */
    @Override
    public final int getPriority() {
        if (!isConnected()) {
            return -1;
        }

        if (!reserved.getAndSet(false)) {
            return -1;
        }

        return 0;
    }

    /**
     * Returns reconnecting, parsed from IS_RECONNECT.
     */
    @Override
    public final boolean isReady() {
        return reconnecting;
    }

    @Override
    public final void init(Context context) {
        this.context = context;
    }

    /**
     * Sends data as one message. For channelType 2 the base class handles it; otherwise the bytes
     * go to sendNstackxMessage with flags 8 and tokenBytes as extra when non-empty, and the result
     * is -1 when NearbyInterface is unavailable, else that call's result.
     */
    @Override
    public final int onData(byte[] data) {
        LogUtil.logInfo(LOG_TAG, "sendCommand: channelId=" + channelId + " sessionId=" + sessionId);
        if (channelType == 2) {
            return super.onData(data);
        }

        int ret = -1;
        switch (mode) {
            case 0: {
                LogUtil.logInfo(LOG_TAG, "sendCommand: Unsupported Operation");
                break;
            }

            case 1: {
                NearbyInterface nearbyInterface = NearbyInterface.getInstance();
                StubMessage msg = new StubMessage();
                msg.data = data;
                msg.length = data.length;
                msg.flags = 8;
                if (tokenBytes != null && tokenBytes.length > 0) {
                    msg.extra = tokenBytes;
                }
                ret = nearbyInterface == null ? -1 : nearbyInterface.sendNstackxMessage(channelId, msg);
                break;
            }

            default: {
                LogUtil.logDebug(LOG_TAG, "sendCommand: channlId" + channelId + " Mode=" + mode);
                break;
            }
        }
        LogUtil.logDebug(LOG_TAG, "sendCommand: data_len=" + data.length + " ret=" + ret);
        return ret;
    }

    /**
     * True after a successful unpackChannelProp and until configure runs.
     */
    @Override
    public final boolean isConnected() {
        return enabled.get();
    }

    /**
     * Fetches the throughput string for channelId from the data bus; returns an empty string when
     * NearbyInterface or the bus is missing, channelId is negative, or the remote call throws.
     */
    @Override
    public final String getTag() {
        NearbyInterface nearbyInterface = NearbyInterface.getInstance();
        String throughPut = "";
        if (nearbyInterface == null) {
            LogUtil.logError(LOG_TAG, "getThroughPut: get serverManager failed");
            return "";
        }
        long id = channelId;
        if (id >= 0) {
            IDataBus dataBus = nearbyInterface.getDataBus();
            if (dataBus == null) {
                LogUtil.logError("NearbyInterface", "getThroughPut: binder is null");
            } else {
                // The calling identity is cleared so the binder call carries this process's
                // identity, and it is restored in finally even when the call throws.
                long identity = Binder.clearCallingIdentity();
                try {
                    throughPut = dataBus.getThroughPut(id);
                } catch (RemoteException e) {
                    LogUtil.logError("NearbyInterface", "getThroughPut RemoteException:" + e.getMessage());
                } finally {
                    Binder.restoreCallingIdentity(identity);
                }
            }
        } else {
            LogUtil.logError("NearbyInterface", "getThroughPut: invalid param");
        }
        return throughPut;
    }

    /**
     * Returns serverSide.
     */
    @Override
    public final boolean isClosed() {
        return serverSide;
    }

    /**
     * Shuts the channel down; only the first call after enabling gets past the enabled check, and
     * later calls return -1. When close is true it also asks the data bus to close channelId, and
     * remote failures are only logged without stopping the local cleanup; returns 0.
     */
    @Override
    public final int configure(boolean close) {
        LogUtil.logInfo(LOG_TAG, "closeNstackxStubChannel channelId=" + channelId);
        if (!enabled.getAndSet(false)) {
            LogUtil.logInfo(LOG_TAG, "already closed");
            return -1;
        }

        getPriority();

        if (close) {
            NearbyInterface nearbyInterface = NearbyInterface.getInstance();
            long id = channelId;
            if (id < 0) {
                LogUtil.logError("NearbyInterface", "closeNstackxChannel: invalid param");
            } else {
                IDataBus dataBus = nearbyInterface == null ? null : nearbyInterface.getDataBus();
                if (dataBus == null) {
                    LogUtil.logError("NearbyInterface", "closeNstackxChannel: binder is null");
                } else {
                    long identity = Binder.clearCallingIdentity();
                    try {
                        int ret = dataBus.closeNstackxChannel(id);
                        if (ret < 0) {
                            LogUtil.logError("NearbyInterface", "closeNstackxChannel failed ret=" + ret);
                        }
                    } catch (RemoteException e) {
                        LogUtil.logError("NearbyInterface", "closeNstackxChannel RemoteException:" + e.getMessage());
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                }
            }
        }

        // The field is cleared after closing so getSharedMemory no longer hands out the closed
        // region.
        synchronized (closeLock) {
            SharedMemory memory = sharedMemory;
            if (memory != null) {
                memory.close();
            }

            sharedMemory = null;
        }
        wipeToken();
        return 0;
    }

    /**
     * Sends the first msgLength bytes of mMsg. On channelType 2 the channel must be reserved by
     * getState and the result is a byte count or an error code; other types send one copied
     * message and return the sendNstackxMessage result.
     */
    @Override
    public final int read(byte[] mMsg, int msgLength, int flags) {
        LogUtil.logInfo(LOG_TAG, "send: channlId" + channelId + " msg count=" + msgLength + ",type:" +
                channelType);
        int ret = -1;
        if (channelType == 2) {
            // Rejects empty arrays, non-positive lengths and lengths past the end of the array.
            if (mMsg.length == 0 || mMsg.length < 0 || msgLength <= 0 || (0 + msgLength) > mMsg.length) {
                LogUtil.logError(LOG_TAG, "send: invalid param");
                return ret;
            }

            // Sending on type 2 requires the reservation taken by getState.
            if (!reserved.get()) {
                LogUtil.logError(LOG_TAG, "send: already disabled");
                return ret;
            }
            if (!hasPriority) {
                NearbyInterface nearbyInterface = NearbyInterface.getInstance();
                if (nearbyInterface == null) {
                    LogUtil.logError(LOG_TAG, "noPrioritySend: get serverManager failed");
                    return ret;
                }
                // Held for the whole message so that chunks of concurrent non-priority sends do
                // not interleave.
                sendLock.lock();
                try {
                    // One StubMessage is reused, and each chunk only moves offset and length over
                    // mMsg without copying. Example: 40000 bytes go out as 16336, 16336 and 7328;
                    // the result is the byte count sent before any failure, so a failed first
                    // chunk returns 0.
                    StubMessage msg = new StubMessage();
                    msg.data = mMsg;
                    ret = 0;
                    int totalLen = msgLength;
                    int offset = 0;
                    while (totalLen > 0) {
                        int payloadLen = totalLen > PACKET_MAX_DATA_LEN ? PACKET_MAX_DATA_LEN : totalLen;
                        msg.offset = offset;
                        msg.length = payloadLen;
                        msg.flags = 2;
                        int stubRet = nearbyInterface.sendNstackxMessage(channelId, msg);
                        if (stubRet != 0) {
                            LogUtil.logError(LOG_TAG, "noPrioritySend: sendProxyMessage failed, ret=" + stubRet);
                            break;
                        }
                        ret += payloadLen;
                        totalLen -= payloadLen;
                        offset += payloadLen;
                    }
                } finally {
                    sendLock.unlock();
                }
            } else {
                NearbyInterface nearbyInterface = NearbyInterface.getInstance();
                if (nearbyInterface == null) {
                    LogUtil.logError(LOG_TAG, "send: get serverManager failed");
                    return ret;
                }
                // Map the message flags to a priority index.
                int priority;
                // The flags argument, which shadows the field, picks the index: 1 gives 0, 2 gives
                // 1, 8 gives 3, 16 gives 4, 32 gives 5, and any other value gives 2.
                if (flags == 1) {
                    priority = 0;
                } else if (flags == 2) {
                    priority = 1;
                } else if (flags == 8) {
                    priority = 3;
                } else if (flags == 16) {
                    priority = 4;
                } else if (flags == 32) {
                    priority = 5;
                } else {
                    priority = 2;
                }
                // Holding the lock of this priority keeps its slices in order while other
                // priorities may send at the same time.
                ReentrantLock lock = sendLocks[priority];
                lock.lock();
                try {
                    ByteBuffer byteBuffer;
                    // Ceiling division: 20000 bytes give (20000 + 16335) / 16336 = 2 slices of
                    // 16336 and 3664 bytes.
                    int sliceNumber = (msgLength + PACKET_MAX_DATA_LEN - 1) / PACKET_MAX_DATA_LEN;
                    int offset = 0;
                    for (int i = 0; i < sliceNumber; i++) {
                        int payloadLen = i == sliceNumber - 1 ? msgLength - (i *
                                PACKET_MAX_DATA_LEN) : PACKET_MAX_DATA_LEN;
                        // Each slice gets its own array: a little-endian header of priority, slice
                        // count, sequence and 0, then the payload, the layout the priority path of
                        // send reads back.
                        byteBuffer = ByteBuffer.allocate(PACKET_HEADER_LEN + payloadLen);
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        byteBuffer.putInt(priority);
                        byteBuffer.putInt(sliceNumber);
                        byteBuffer.putInt(i);
                        byteBuffer.putInt(0);
                        System.arraycopy(mMsg, offset, byteBuffer.array(), PACKET_HEADER_LEN, payloadLen);
                        StubMessage msg = new StubMessage();
                        msg.data = byteBuffer.array();
                        int totalDataLength = PACKET_HEADER_LEN + payloadLen;
                        msg.length = totalDataLength;
                        msg.flags = flags;
                        // A nonzero result stops the loop and is returned, after the earlier
                        // slices have already gone out.
                        ret = nearbyInterface.sendNstackxMessage(channelId, msg);
                        if (ret != 0) {
                            LogUtil.logError(LOG_TAG, "send: sendProxyMessage failed, ret=" + ret);
                            return ret;
                        }
                        offset += payloadLen;
                    }
                    // On success the result is the total payload sent, which equals msgLength.
                    ret = offset;
                } finally {
                    lock.unlock();
                }
            }
            return ret;
        }
        // Other channel types send a copy of exactly msgLength bytes as one message with the
        // caller's flags.
        byte[] toSend = new byte[msgLength];
        System.arraycopy(mMsg, 0, toSend, 0, msgLength);
        int error = -1;
        switch (mode) {
            case 0: {
                LogUtil.logInfo(LOG_TAG, "send: Unsupported Operation");
                break;
            }

            case 1: {
                NearbyInterface nearbyInterface = NearbyInterface.getInstance();
                StubMessage msg = new StubMessage();
                msg.data = toSend;
                msg.length = msgLength;
                msg.flags = flags;
                if (tokenBytes != null && tokenBytes.length > 0) {
                    msg.extra = tokenBytes;
                }
                error = nearbyInterface == null ? -1 : nearbyInterface.sendNstackxMessage(channelId, msg);
                break;
            }

            default: {
                LogUtil.logDebug(LOG_TAG, "send: channlId" + channelId + " Mode=" + mode);
                break;
            }
        }
        LogUtil.logDebug(LOG_TAG, "send: data_len=" + msgLength + " ret=" + error);
        return error;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes the fixed fields in the order readFromParcel reads them; a file descriptor is
     * appended only when fd is above 0.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        if (parcel == null) {
            return;
        }

        parcel.writeLong(channelId);
        parcel.writeInt(sessionId);
        parcel.writeInt(serverSide ? 1 : 0);
        parcel.writeByteArray(sessionKey);
        parcel.writeString(channelProp);
        parcel.writeInt(this.flags);

        if (fd > 0) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // fromFd duplicates fd, so the duplicate is closed after writing while this object
                // keeps its own fd open.
                parcelFileDescriptor = ParcelFileDescriptor.fromFd(fd);
            } catch (IOException e) {
                LogUtil.logError(LOG_TAG, "dup pfd failed");
            }
            if (parcelFileDescriptor == null) {
                LogUtil.logError(LOG_TAG, "adopt pfd is null");
            } else {
                parcelFileDescriptor.writeToParcel(parcel, flags);
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    LogUtil.logError(LOG_TAG, "close pfd failed");
                }
            }
        }
    }

    /**
     * peerDeviceId is passed through MaskUtil before being added; the other fields appear as they
     * are.
     */
    @Override
    public final String toString() {
        String nstackxStubChannelInfo = "[NstackxStubChannel]" + "id=" + channelId + " peerChannelId="
                + peerChannelId + " serverSide=" + serverSide + " " + "sessionId=" + sessionId
                + " myBusName=" + myBusName + " busVersion=" + busVersion
                + " groupId=" + groupId + " routeType=" + routeType
                + " peerDeviceId=" + MaskUtil.maskString(peerDeviceId);

        return nstackxStubChannelInfo;
    }
}
