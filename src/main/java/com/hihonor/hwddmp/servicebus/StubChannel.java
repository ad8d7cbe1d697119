/*
 * Handles both directions of a proxy channel. Outgoing bytes are cut into StubMessage chunks and
 * sent through NearbyInterface. Incoming bytes are rebuilt into packets and passed to processData.
 * The inherited hasPriority flag chooses the mode. Without priority, incoming data is a stream of
 * 16-byte headers and payloads that may be cut anywhere, so partial packets wait in buffer until
 * later calls complete them. With priority, every message starts with a 16-byte little-endian
 * slice header, and a SliceBuffer for each level joins the slices of one payload. getState enables
 * sending, read sends, and configure closes the channel once.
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

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class StubChannel extends BaseChannel implements Parcelable {
    public static final Parcelable.Creator<StubChannel> CREATOR = new Parcelable.Creator<StubChannel>() {
        @Override
        public StubChannel createFromParcel(Parcel source) {
            // Reads the fields in the same order writeToParcel writes them: id, connected flag,
            // session key, channel property string, reuse flag, last status.
            StubChannel channel = new StubChannel();
            if (source != null) {
                channel.channelId = source.readLong();
                channel.connected = source.readInt() != 0;
                byte[] sessionKey = source.createByteArray();
                if (sessionKey == null) {
                    LogUtil.logError("Channel", "setSessionKey null");
                } else {
                    // The key is kept in a separate array held by this channel. configure later
                    // fills that array with zeros.
                    channel.sessionKey = new byte[sessionKey.length];
                    System.arraycopy(sessionKey, 0, channel.sessionKey, 0, sessionKey.length);
                }
                channel.channelProp = source.readString();
                // channelProp must already hold the string just read when unpackChannelProp is
                // called.
                channel.unpackChannelProp();
                channel.opened.set(true);
                channel.reuseConn = source.readInt() != 0;
                channel.lastStatus = source.readInt();
            }

            return channel;
        }

        @Override
        public StubChannel[] newArray(int size) {
            return new StubChannel[size];
        }
    };

    /**
     * Every stream packet and every slice starts with a 16-byte header. In priority mode, a
     * single-slice message has a 16-byte slice header followed by the packet header, so its
     * payload starts at byte 32.
     */
    private static final int SLICE_HEADER_SIZE = 16;
    /**
     * This is the largest payload per outgoing message, so a full priority slice is 16 + 16336 =
     * 16352 bytes.
     */
    private static final int MAX_USER_DATA_LENGTH = 16336;
    /**
     * There is one SliceBuffer and one send lock per priority level, indexes 0 to 5. The level
     * index is the first int of a slice header.
     */
    private static final int MAX_PRI_LEVEL = 6;
    /**
     * opened is true from unparceling until configure. sendEnabled is switched by getState and
     * getPriority only while opened is true, and read refuses to send while sendEnabled is false.
     */
    public final AtomicBoolean opened = new AtomicBoolean(false);
    public final AtomicBoolean sendEnabled = new AtomicBoolean(false);
    /**
     * This lock is used only by sendNoPriorityMessages, so the chunks of two concurrent calls are
     * not interleaved.
     */
    public final ReentrantLock sendLock = new ReentrantLock();
    /**
     * Holds the reassembly state for multi-slice payloads, one entry per level. Slices of
     * different levels can arrive interleaved without mixing.
     */
    public final SliceBuffer[] slices = new SliceBuffer[MAX_PRI_LEVEL];
    public final ReentrantLock[] priorityLocks = new ReentrantLock[MAX_PRI_LEVEL];
    public long channelId = -1;
    /**
     * Holds an incomplete no-priority packet between send calls. ensureBuffer creates it on first
     * need. dataLength counts its valid bytes and is set back to 0 once a buffered packet is
     * handled.
     */
    public DataBuffer buffer;

    /**
     * Tracks one payload being rebuilt. totalSlices is the count announced by slice 0.
     * receivedSlices is also the sequence number expected next. bufferedLength sums the slice
     * bodies without their headers, and slicePackets keeps the raw slices, headers included.
     */
    public final class SliceBuffer {
        public int totalSlices = 0;
        public int receivedSlices = 0;
        public int bufferedLength = 0;
        public final ArrayList slicePackets = new ArrayList<byte[]>();

        /**
         * Called for each new first slice, for any mismatched slice and after a last slice, so a
         * broken sequence is dropped as a whole.
         */
        public final void reset() {
            slicePackets.clear();
            totalSlices = 0;
            receivedSlices = 0;
            bufferedLength = 0;
        }
    }

    {
        // This initializer fills all six levels for every instance, so slices and priorityLocks
        // never hold null entries.
        for (int i = 0; i < MAX_PRI_LEVEL; ++i) {
            priorityLocks[i] = new ReentrantLock();
            slices[i] = new SliceBuffer();
        }
    }

    /**
     * Creates buffer on first use. Returns 0 when the capacity already fits length. Otherwise it
     * returns the result of resize, which is negative on failure.
     */
    public final int ensureBuffer(int length) {
        if (buffer == null) {
            buffer = new DataBuffer(length);
        }
        if (buffer.capacity >= length) {
            return 0;
        }
        int ret = buffer.resize(length);
        if (ret < 0) {
            LogUtil.logError("StubChannel", "allocateBuf: resize failed ret=" + ret);
        }
        return ret;
    }

    /**
     * Copies length bytes from buf at offset to the end of the buffer's valid data and advances
     * dataLength. buffer must already exist, and it is never grown here: the call returns -1 if
     * the bytes would pass capacity. The offset + length < 0 test catches int overflow. For
     * example, 2147483000 + 1000 wraps to a negative value.
     */
    public final int appendToBuffer(byte[] buf, int offset, int length) {
        if (buf == null ||
            offset < 0 || length < 0 || length > buf.length || (offset + length < 0) ||
            (offset + length > buf.length)) {
            LogUtil.logError("StubChannel", "copyDataToBuf: invalid param");
            return -1;
        }

        byte[] inner = buffer.getArray();
        if (inner == null) {
            LogUtil.logError("StubChannel", "copyDataToBuf: buf is null");
            return -1;
        }

        int used = buffer.dataLength;
        if (used + length > buffer.capacity) {
            LogUtil.logError(
                "StubChannel",
                "copyDataToBuf: buf overflow"
                    + ", used=" + used
                    + " length=" + length
                    + " size=" + buffer.capacity);
            return -1;
        }

        System.arraycopy(buf, offset, inner, used, length);
        buffer.dataLength = used + length;

        return 0;
    }

    /**
     * 返回通道id.
     *
     * @return 通道id
     */
    @Override
    public final long getTimestamp() {
        return this.channelId;
    }

    /**
     * 返回连接状态.
     *
     * @return boolean类型
     */
    @Override
    public final boolean isConnected() {
        return opened.get();
    }

    /**
     * Describe contents.
     *
     * @return int
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * 处理收到的数据.
     *
     * @param session 处理数据的session
     * @param data 收到的数据
     * @return 0成功，-1失败
     */
    @Override
    public final int send(SessionImpl session, byte[] data) {

        if (!hasPriority) {
            return processNoPriorityPackets(session, data);
        } else {
            return processPriorityPackets(session, data);
        }
    }

    /**
     * Treats data as the next part of a stream of 16-byte headers and payloads. Bytes left over
     * from earlier calls are completed first. Then whole packets are taken from data in turn, and
     * any unfinished tail is kept in buffer. offset counts the bytes of data already consumed, and
     * a negative offset marks failure. Returns 0, or -1 on a bad header, a buffer error or a
     * processData failure.
     */
    private int processNoPriorityPackets(SessionImpl session, byte[] data) {
        int offset = 0;
        int pktLength = SLICE_HEADER_SIZE;

        if (buffer != null && buffer.dataLength > 0) {
            bufferedPacket:
            {
                // If even the header is incomplete, only enough bytes are taken to make it 16. For
                // example, 10 buffered bytes need 6 more. If data runs out first or the copy
                // fails, the labelled block is left early.
                if (buffer.dataLength < SLICE_HEADER_SIZE) {
                    // 先补齐缓存中不完整的包头
                    offset = SLICE_HEADER_SIZE - buffer.dataLength;
                    if (offset < 0) {
                        offset = 0;
                    } else {
                        if (offset > data.length) {
                            offset = data.length;
                        }
                        int ret = appendToBuffer(data, 0, offset);
                        if (ret < 0) {
                            LogUtil.logError("StubChannel", "copyPktHeadToBuf: failed ret=" + ret);
                            offset = ret;
                        }
                    }
                    // Leaving with offset equal to data.length returns 0, and the partial header
                    // stays buffered for the next call.
                    if (offset < 0 || offset == data.length || buffer.dataLength < SLICE_HEADER_SIZE) {
                        break bufferedPacket;
                    }
                }
                // The header is now complete in the first 16 bytes of the buffer. The dataLength
                // limit keeps dataLength + 16 from overflowing int.
                Packet packet = Packet.parseHead(buffer.getArray(), 0, buffer.dataLength);
                if (packet != null && packet.dataLength >= 0
                    && packet.dataLength <= Integer.MAX_VALUE - SLICE_HEADER_SIZE) {
                    int fullLength = packet.dataLength + SLICE_HEADER_SIZE;
                    int used = buffer.dataLength;
                    // Not enough bytes yet for the whole packet, so the buffer grows to full size,
                    // everything is kept, and the call returns. For example, 16 bytes buffered, a
                    // 100-byte payload and 40 new bytes give 40 + 16 - 0 = 56, which is less than
                    // 116.
                    if (data.length + used - offset < fullLength) {
                        int ret = ensureBuffer(fullLength);
                        if (ret != 0) {
                            offset = ret;
                        } else {
                            offset = appendToBuffer(data, offset, data.length - offset);
                            if (offset == 0) {
                                offset = data.length;
                            }
                        }
                    } else if (used > SLICE_HEADER_SIZE) {
                        int ret = ensureBuffer(fullLength);
                        if (ret == 0) {
                            int length = fullLength - buffer.dataLength;
                            ret = appendToBuffer(data, offset, length);
                            if (ret == 0) {
                                if (processData(session, buffer.getArray(), SLICE_HEADER_SIZE, packet) < 0) {
                                    offset = -1;
                                } else {
                                    offset = offset + length;
                                    // Setting dataLength to 0 empties the buffer, so the next
                                    // packet starts fresh.
                                    buffer.dataLength = 0;
                                }
                            } else {
                                offset = ret;
                            }
                        } else {
                            offset = ret;
                        }
                    } else if (processData(session, data, offset, packet) < 0) {
                        offset = -1;
                    } else {
                        offset = offset + packet.dataLength;
                        buffer.dataLength = 0;
                    }
                } else {
                    offset = -1;
                }
            }
            if (offset < 0) {
                return -1;
            }
            if (offset == data.length) {
                return 0;
            }
        }

        // Each pass needs more than a header's worth of bytes left. A packet whose payload runs
        // past the end of data stops the loop. For example, with 40 bytes holding one packet with
        // a 10-byte payload, the first pass handles bytes 16 to 25 and moves offset to 26. Then 26
        // + 16 is not below 40, so 14 bytes are left over.
        while (offset + SLICE_HEADER_SIZE < data.length) {
            Packet packet = Packet.parseHead(data, offset, data.length - offset);
            if (packet == null) {
                LogUtil.logError("StubChannel", "processNoPriorityPackets parseHead failed");
                return -1;
            }
            if (packet.dataLength < 0 || packet.dataLength > Integer.MAX_VALUE - SLICE_HEADER_SIZE) {
                LogUtil.logError("StubChannel", "processNoPriorityPackets invalid data length " + packet.dataLength);
                return -1;
            }
            pktLength = packet.dataLength + SLICE_HEADER_SIZE;
            if (offset + pktLength > data.length) {
                break;
            }
            if (processData(
                    session, data, offset + SLICE_HEADER_SIZE, packet)
                < 0) {
                return -1;
            }
            offset = offset + packet.dataLength + SLICE_HEADER_SIZE;
        }
        // The buffer is empty here, and the leftover bytes number at most pktLength, which is
        // never below 16. So ensureBuffer(pktLength) leaves room for them. In the example above,
        // 14 bytes go into a buffer of at least 26.
        if (offset != data.length) {
            if (ensureBuffer(pktLength) < 0) {
                return -1;
            }
            return appendToBuffer(data, offset, data.length - offset);
        }

        return 0;
    }

    /**
     * Reads the slice header and checks the level, slice count and sequence. A single-slice
     * message is handled at once, and any other slice goes to processSlicePackets. Every path
     * returns 0; result only decides whether a warning is logged.
     */
    private int processPriorityPackets(SessionImpl session, byte[] data) {
        int result = -1;
        // At least one byte must follow the 16-byte slice header. The reserved fourth int is never
        // read.
        if (data.length > SLICE_HEADER_SIZE) {
            ByteBuffer headerBuffer = ByteBuffer.wrap(data, 0, SLICE_HEADER_SIZE);
            headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // int index 0 or 1 or 2 or 3 or 4 or 5
            int index = headerBuffer.getInt();
            if (index >= 0 && index < MAX_PRI_LEVEL) {
                int sliceNumber = headerBuffer.getInt();
                if (sliceNumber <= 0) {
                    LogUtil.logError("StubChannel",
                        "processPackets: invalid slice number " + sliceNumber);
                } else {
                    int sliceSequence = headerBuffer.getInt();
                    if (sliceSequence >= 0 && sliceSequence < sliceNumber) {
                        // A single-slice message bypasses SliceBuffer: the packet header starts at
                        // byte 16 and the payload at byte 32.
                        if (sliceNumber == 1) {
                            Packet packet = Packet.parseHead(
                                data, SLICE_HEADER_SIZE, data.length - SLICE_HEADER_SIZE);
                            if (packet != null) {
                                if (processData(session, data, SLICE_HEADER_SIZE * 2, packet) < 0) {
                                    LogUtil.logError("StubChannel",
                                        "processPackets: processData failed");
                                } else {
                                    result = 0;
                                }
                            } else {
                                LogUtil.logError("StubChannel",
                                    "processPackets: parseHead failed");
                            }
                        } else {
                            result = processSlicePackets(index, sliceNumber, sliceSequence, session, data);
                        }
                    } else {
                        LogUtil.logError("StubChannel",
                            "processPackets: invalid slice sequence " + sliceSequence
                                + ", slice number " + sliceNumber);
                    }
                }
            } else {
                LogUtil.logError("StubChannel", "processPackets: invalid index " + index);
            }
        } else {
            LogUtil.logError("StubChannel",
                "processPackets: invalid data length " + data.length);
        }

        if (result != 0) {
            LogUtil.logWarn("StubChannel",
                "processPackets failed, result=" + result);
        }

        return 0;
    }

    /**
     * Chooses the handler by position: sequence 0 starts a payload, sequence sliceNumber - 1 ends
     * it, and anything else is a middle slice. For 3 slices, sequences 0, 1 and 2 go to the first,
     * normal and last handlers.
     */
    private int processSlicePackets(int index, int sliceNumber, int sliceSequence,
                                    SessionImpl session, byte[] data) {
        SliceBuffer slice = slices[index];
        ArrayList slicePackets = slice.slicePackets;
        if (sliceSequence == 0) {
            return firstSliceProcess(slice, sliceNumber, slicePackets, data);
        } else if (sliceNumber == sliceSequence + 1) {
            return lastSliceProcess(slice, sliceNumber, sliceSequence,
                slicePackets, session, data);
        } else {
            return normalSliceProcess(slice, sliceNumber, sliceSequence,
                slicePackets, data);
        }
    }

    /**
     * Starts a new payload on this level and drops any unfinished one. Afterwards receivedSlices
     * is 1, the sequence expected next, and bufferedLength counts the body without its 16-byte
     * header. The array itself is stored, not copied.
     */
    private int firstSliceProcess(SliceBuffer slice, int sliceNumber,
                                  ArrayList slicePackets, byte[] data) {
        if (slice.receivedSlices > 0) {
            LogUtil.logError("StubChannel",
                "firstSliceProcess: uncomplete slices dropped");
        }
        slice.reset();
        slice.totalSlices = sliceNumber;
        slice.receivedSlices = 1;
        slice.bufferedLength = data.length - SLICE_HEADER_SIZE;
        slicePackets.add(data);

        return 0;
    }

    private int lastSliceProcess(SliceBuffer slice, int sliceNumber, int sliceSequence,
                                 ArrayList slicePackets, SessionImpl session, byte[] data) {
        int result = -1;
        // The last slice is accepted only if it has the announced count and comes right after the
        // slices seen so far. For example, sequence 2 of 3 is accepted once receivedSlices has
        // reached 2.
        if (sliceNumber == slice.totalSlices
            && sliceSequence == slice.receivedSlices) {
            // Rejects a total body length that would pass Integer.MAX_VALUE, before the addition
            // is made.
            if (slice.bufferedLength > Integer.MAX_VALUE - (data.length - SLICE_HEADER_SIZE)) {
                LogUtil.logError("StubChannel",
                    "lastSliceProcess: data length error");
                slice.reset();
                return result;
            }
            int totalDataLength = slice.bufferedLength + data.length - SLICE_HEADER_SIZE;
            slicePackets.add(data);
            byte[] fullData = new byte[totalDataLength];
            int offset = 0;
            boolean isError = false;
            // Copies the body of each stored slice in arrival order, skipping its 16-byte header.
            // For bodies of 16336 and 100 bytes, fullData is 16436 bytes.
            for (Object object : slicePackets) {
                byte[] slice_data = (byte[]) object;
                if (offset + slice_data.length - SLICE_HEADER_SIZE > totalDataLength) {
                    LogUtil.logError("StubChannel",
                        "lastSliceProcess: data length error");
                    slice.reset();
                    isError = true;
                    break;
                }
                System.arraycopy(
                    slice_data, SLICE_HEADER_SIZE, fullData, offset,
                    slice_data.length - SLICE_HEADER_SIZE);
                offset = offset + slice_data.length - SLICE_HEADER_SIZE;
            }
            if (!isError) {
                slice.reset();
                // The joined bytes start with the packet header, so the payload for processData
                // begins at 16. The SliceBuffer is reset before parsing, so a failure here still
                // frees the level for the next payload.
                Packet packet = Packet.parseHead(fullData, 0, totalDataLength);
                if (packet != null) {
                    if (processData(session, fullData, SLICE_HEADER_SIZE, packet) < 0) {
                        LogUtil.logError("StubChannel",
                            "lastSliceProcess: processData failed");
                    } else {
                        result = 0;
                    }
                } else {
                    LogUtil.logError("StubChannel",
                        "lastSliceProcess: parseHead failed");
                }
            }
        } else {
            LogUtil.logError("StubChannel",
                "lastSliceProcess: unmatched last slice received");
            slice.reset();
        }

        return result;
    }

    /**
     * Adds a middle slice only when it matches the announced count and the expected sequence, and
     * then advances receivedSlices by one. A mismatch drops the whole partial payload. Later
     * slices of that payload then fail too, because totalSlices is 0, until a new sequence 0
     * arrives.
     */
    private int normalSliceProcess(SliceBuffer slice, int sliceNumber, int sliceSequence,
                                   ArrayList slicePackets, byte[] data) {
        int result = -1;
        if (sliceNumber == slice.totalSlices
            && sliceSequence == slice.receivedSlices) {
            if (slice.bufferedLength > Integer.MAX_VALUE - (data.length - SLICE_HEADER_SIZE)) {
                LogUtil.logError("StubChannel",
                    "normalSliceProcess: data length error");
                slice.reset();
                return result;
            }
            slice.receivedSlices++;
            slice.bufferedLength += data.length - SLICE_HEADER_SIZE;
            slicePackets.add(data);
            result = 0;
        } else {
            LogUtil.logError("StubChannel",
                "normalSliceProcess: unmatched normal slice received");
            slice.reset();
        }

        return result;
    }

    /**
     * 允许发送.
     *
     * @return 0成功，-1失败
     */
    @Override
    public final int getState() {
        if (!isConnected()) {
            return -1;
        }
        // Sending can be turned on only while the channel is open and only when it is off. A
        // second call returns -1.
        if (sendEnabled.getAndSet(true)) {
            return -1;
        }
        return 0;

    }

    /**
     * 关闭通道.
     *
     * @param sendClosedMsg 是否通知服务端关闭代理通道
     * @return 0成功，-1失败
     */
    @Override
    public final int configure(boolean sendClosedMsg) {

        // Only the first call after opening does the work, and later calls return -1. The service
        // is asked to close the proxy channel only when sendClosedMsg is true. Its result is only
        // logged, so this path returns 0 whatever the service answers. channelId keeps its value
        // when reuseConn is set.
        if (!opened.getAndSet(false)) {
            LogUtil.logError("StubChannel", "already closed " + this.toString());
            return -1;
        }

        getPriority();
        if (sendClosedMsg) {
            NearbyInterface serverManager = NearbyInterface.getInstance();
            if (serverManager == null) {
                LogUtil.logError("StubChannel", "close: get serverManager failed");
            } else if (channelId < 0) {
                LogUtil.logError("NearbyInterface", "closeProxyChannel: invalid param");
            } else {
                IDataBus service = serverManager.getDataBus();
                if (service == null) {
                    LogUtil.logError("NearbyInterface", "closeProxyChannel: binder is null");
                } else {
                    long identity = Binder.clearCallingIdentity();
                    try {
                        int ret = service.closeProxyChannel(channelId);
                        if (ret < 0) {
                            LogUtil.logError("NearbyInterface", "closeProxyChannel failed ret=" + ret);
                        }
                    } catch (RemoteException e) {
                        LogUtil.logError("NearbyInterface",
                            "closeProxyChannel RemoteException:" + e.getMessage());
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                }
            }
        }

        if (!reuseConn) {
            channelId = -1;
        }
        clearPendingPackets();
        if (sessionKey != null) {
            LogUtil.logError("Channel", "clearSessionKey");
            // The session key is zeroed in place, so every holder of this array sees zeros
            // afterwards.
            Arrays.fill(sessionKey, (byte) 0);
        }

        return 0;

    }

    /**
     * 禁止发送.
     *
     * @return 0成功，-1失败
     */
    @Override
    public final int getPriority() {
        if (!isConnected()) {
            return -1;
        }
        if (!sendEnabled.getAndSet(false)) {
            return -1;
        }
        return 0;

    }

    /**
     * 发送数据.
     *
     * @param data 字节数据
     * @param length 数据长度
     * @param transprotLimit 传输优先级类型
     * @return 已发送的长度，失败返回负值
     */
    @Override
    public final int read(byte[] data, int length, int transprotLimit) {

        // Requires 0 < length <= data.length and sending enabled through getState. Only the first
        // length bytes of data are sent, starting at index 0.
        if (data.length == 0 || data.length < 0 || length <= 0 || 0 + length > data.length) {
            LogUtil.logError("StubChannel", "send: invalid param");
            return -1;
        }
        if (!sendEnabled.get()) {
            LogUtil.logError("StubChannel", "send: already disabled");
            return -1;
        }

        if (!hasPriority) {
            return sendNoPriorityMessages(data, length);
        } else {
            return sendPriorityMessages(data, length, transprotLimit);
        }
    }

    /**
     * Sends data[0, length) as chunks of at most 16336 bytes with transport argument 2. One
     * StubMessage is reused, and its offset and length move along the array. For example, 20000
     * bytes go out as 16336 and then 3664. The loop stops at the first failed chunk and returns
     * the bytes sent before it, so a failure on the first chunk returns 0. -1 comes only when
     * there is no NearbyInterface instance.
     */
    private int sendNoPriorityMessages(byte[] data, int length) {
        int sendLength = -1;

        NearbyInterface serverManager = NearbyInterface.getInstance();
        if (serverManager == null) {
            LogUtil.logError("StubChannel", "noPrioritySend: get serverManager failed");
            return sendLength;
        }

        sendLock.lock();
        int ret;
        try {
            StubMessage msg = new StubMessage();
            msg.data = data;
            sendLength = 0;
            while (length > 0) {
                int curLength;
                if (length <= MAX_USER_DATA_LENGTH) {
                    curLength = length;
                } else {
                    curLength = MAX_USER_DATA_LENGTH;
                }
                msg.offset = sendLength;
                msg.length = curLength;
                ret = serverManager.sendProxyMessage(
                    channelId, msg, 2);
                if (ret != 0) {
                    LogUtil.logError(
                        "StubChannel",
                        "noPrioritySend: sendProxyMessage failed, ret="
                            + ret);
                    break;
                }
                length -= curLength;
                sendLength += curLength;
            }
        } finally {
            sendLock.unlock();
        }

        return sendLength;
    }

    private int sendPriorityMessages(byte[] data, int length, int transprotLimit) {
        int sendLength = 0;
        int ret;

        NearbyInterface serverManager
            = NearbyInterface.getInstance();
        if (serverManager == null) {
            LogUtil.logError("StubChannel", "send: get serverManager failed");
            return -1;
        }

        // Maps the transport limit flag to a level: 1 to 0, 2 to 1, 8 to 3, 16 to 4, 32 to 5, and
        // any other value to 2. The receiver reads this level from the slice header to choose its
        // SliceBuffer.
        int index = 2;
        switch (transprotLimit) {
            case 1: {
                index = 0;
            }
            break;
            case 2: {
                index = 1;
            }
            break;
            case 8: {
                index = 3;
            }
            break;
            case 16: {
                index = 4;
            }
            break;
            case 32: {
                index = 5;
            }
            break;
            default:
                break;
        }
        // The lock for each level keeps the slices of one payload from mixing with another payload
        // of the same level. The receiver's sequence checks would reject such a mix.
        ReentrantLock sendLock = priorityLocks[index];
        sendLock.lock();
        try {
            // Ceiling division: 40000 bytes give (40000 + 16335) / 16336 = 3 slices, and the last
            // one carries 40000 - 2 * 16336 = 7328 bytes.
            final int sliceNumber
                = (length + MAX_USER_DATA_LENGTH - 1) / MAX_USER_DATA_LENGTH;
            int curLength;
            for (int sliceSequence = 0; sliceSequence < sliceNumber;
                 ++sliceSequence) {
                if (sliceSequence == sliceNumber - 1) {
                    curLength = length - sliceSequence * MAX_USER_DATA_LENGTH;
                } else {
                    curLength = MAX_USER_DATA_LENGTH;
                }
                // 分片头: 优先级索引、分片总数、分片序号、保留
                ByteBuffer sliceBuffer = ByteBuffer.allocate(SLICE_HEADER_SIZE + curLength);
                sliceBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // These fields match what processPriorityPackets reads: level, slice count,
                // sequence, then a reserved 0, all little-endian.
                sliceBuffer.putInt(index);
                sliceBuffer.putInt(sliceNumber);
                sliceBuffer.putInt(sliceSequence);
                sliceBuffer.putInt(0);
                System.arraycopy(
                    data, sendLength, sliceBuffer.array(), SLICE_HEADER_SIZE,
                    curLength);
                StubMessage msg = new StubMessage();
                msg.data = sliceBuffer.array();
                msg.length = sliceBuffer.array().length;
                ret = serverManager.sendProxyMessage(
                    channelId, msg, transprotLimit);
                if (ret != 0) {
                    LogUtil.logError("StubChannel",
                        "send: sendProxyMessage failed, ret=" + ret);
                    // A failed slice returns the service's nonzero code instead of a byte count,
                    // and the slices already sent are not counted. The receiver drops that partial
                    // payload when the next sequence 0 arrives at this level.
                    return ret;
                }
                sendLength += curLength;
            }
        } finally {
            sendLock.unlock();
        }

        return sendLength;
    }

    /**
     * 设置代理通道租约时间为10分钟.
     *
     * @return 服务端返回值，失败返回-1
     */
    @Override
    public final int getErrorCode() {
        LogUtil.logInfo(
            "StubChannel",
            "channelId = " + channelId + " set lease time 10 minitues");
        NearbyInterface serverManager = NearbyInterface.getInstance();
        long channelId = this.channelId;
        int result = -1;
        long leaseTime = 10;
        // Returns -1 for a missing manager, a negative id or a missing service; otherwise it
        // returns the service result.
        if (serverManager == null) {
            LogUtil.logError("StubChannel", "setLeaseTime: get serverManager failed");
            return result;
        }
        // leaseTime is fixed at 10, which lies within 1 to 10, so only a negative channelId fails
        // this check.
        if (channelId < 0 || leaseTime < 1 || leaseTime > 10) {
            LogUtil.logError("NearbyInterface", "setProxyChannelLeaseTime: invalid param");
            return result;
        }
        IDataBus service = serverManager.getDataBus();
        if (service == null) {
            LogUtil.logError("NearbyInterface", "setProxyChannelLeaseTime: binder is null");
            return result;
        }
        long identity = Binder.clearCallingIdentity();
        try {
            result = service.setProxyChannelLeaseTime(channelId);
            if (result < 0) {
                LogUtil.logError("NearbyInterface", "setProxyChannelLeaseTime failed ret=" + result);
            }
        } catch (RemoteException e) {
            LogUtil.logError("NearbyInterface",
                "setProxyChannelLeaseTime RemoteException:" + e.getMessage());
        } finally {
            Binder.restoreCallingIdentity(identity);
        }

        return result;
    }

    /**
     * Get port.
     *
     * @return int: port
     */
    @Override
    public final int getPort() {
        return 2; // StubChannel getPort() = 2
    }

    /**
     * 返回通道标识为StubChannel + 通道属性.
     *
     * @return 返回字符串表示
     */
    @Override
    public final String toString() {
        // The peer device id goes through MaskUtil.maskString before it is appended. The other
        // fields are printed as they are.
        String peerDeviceHashId = MaskUtil.maskString(this.peerDeviceId);

        return "[StubChannel]id=" + channelId
            + " serverSide=" + connected
            + " myBusName=" + myBusName
            + " busVersion=" + busVersion
            + " groupId=" + groupId
            + " routeType=" + routeType
            + " peerDeviceId=" + peerDeviceHashId;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }

        // The order must match createFromParcel. opened, sendEnabled, buffer and the slice state
        // are not written, and the reading side marks the new channel open.
        dest.writeLong(channelId);
        dest.writeInt(connected ? 1 : 0);
        dest.writeByteArray(sessionKey);
        dest.writeString(channelProp);
        dest.writeInt(reuseConn ? 1 : 0);
        dest.writeInt(lastStatus);
    }
}
