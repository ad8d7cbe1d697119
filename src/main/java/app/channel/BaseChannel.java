/*
 * Frames, encrypts and sends channel payloads, and decrypts, deduplicates and dispatches the ones
 * that arrive. On send, packAndSend calls packBytes, which calls encrypt for AES-GCM with a
 * 12-byte nonce whose first four bytes carry the sequence number, then adds a 16-byte
 * little-endian header and passes the packet to the subclass's read with a direction bit chosen
 * from the flag. On receive, processData runs decrypt, then isSeqBytesRecvedOk over a sequence
 * window guarded by mLock, then routes by flag to the session, to file writing, to file-list
 * parsing or to the low-latency handler, sending acks for some flags. unpackChannelProp fills the
 * peer and route fields from the channelProp JSON, and sessionKey has to hold the AES key before
 * traffic flows.
 */
package app.channel;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.net.wifi.WifiManagerEx;

import app.channel.listener.SessionImpl;
import app.log.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Channel class
 */
public abstract class BaseChannel implements DataChannel {
    private static final String TAG = "Channel";
    /**
     * Single-bit values. packAndSend picks one as the direction argument to read, and processData
     * matches session.flags against them to choose the send-result callback; BIT_6 is only
     * matched, never chosen for sending.
     */
    private static final int BIT_0 = 0x00000001;
    private static final int BIT_1 = 0x00000002;
    private static final int BIT_2 = 0x00000004;
    private static final int BIT_3 = 0x00000008;
    private static final int BIT_4 = 0x00000010;
    private static final int BIT_5 = 0x00000020;
    private static final int BIT_6 = 0x00000040;

    /**
     * GCM nonce length; encrypt puts the nonce ahead of the ciphertext and decrypt takes it back
     * from the first 12 bytes of the payload.
     */
    private static final int CIPHER_IV_SIZE = 12;

    /**
     * Written as the first header word by packBytes.
     */
    private static final int PKT_MAGIC = -1161889074;

    // magic, seq, flags and length, four bytes each
    private static final int PKT_HEADER_LEN = 16;

    /**
     * Upper bound on the plaintext length packBytes accepts (4 MiB), which caps the buffer it
     * allocates.
     */
    private static final int MAX_TRANSFER_BYTES_LEN = 4194304;

    /**
     * Width of the receive window and capacity of mRecvSeqWindow; recordRecvSeq and
     * checkAndMarkRecv add nothing once the map holds this many entries.
     */
    private static final int MAX_SEQ_CACHE_SIZE = 5000;

    /**
     * Command words in a FLAG_SET_LOW_LATENCY payload: OPEN turns Wi-Fi low-latency mode on and
     * replies with an ack carrying the result, CLOSE turns it off with no reply.
     */
    private static final int WIFI_LOW_LATENCY_OPEN = 0xABCD;

    private static final int WIFI_LOW_LATENCY_CLOSE = 0xDCBA;

    /**
     * Route type compared with session.getRouteType() and getType(); only on this route, with
     * reuseConn set, are acks sent for bytes, text, command, audio and video, and ack results
     * reported to the session.
     */
    private static final int CONNECTOR_TYPE_SINK = 3;

    /**
     * Values of the header flags word; on send they choose the direction bit, on receive the
     * branch in processData.
     */
    private static final int FLAG_TRANSFER_BYTES = 0;

    private static final int FLAG_TRANSFER_ACK = 1;

    private static final int FLAG_TRANSFER_TEXT_NEED_ACK = 2;

    private static final int FLAG_TRANSFER_FILE_START = 3;

    private static final int FLAG_TRANSFER_FILE_APPEND = 4;

    private static final int FLAG_TRANSFER_FILE_END = 5;

    private static final int FLAG_TRANSFER_FILE_END_ACK = 6;

    private static final int FLAG_TRANSFER_FILE_LIST = 7;

    private static final int FLAG_TRANSFER_TEXT = 8;

    private static final int FLAG_SET_LOW_LATENCY = 9;

    private static final int FLAG_TRANSFER_COMMAND = 10;

    private static final int FLAG_TRANSFER_AUDIO = 11;

    private static final int FLAG_TRANSFER_VIDEO = 12;

    /**
     * Set from the required BUS_VERSION key.
     */
    public int busVersion;

    /**
     * Set from HAS_PRIORITY, false when the key is absent.
     */
    public boolean hasPriority;

    /**
     * Held for the whole of isSeqBytesRecvedOk; the public window helpers it calls do not take it
     * themselves.
     */
    public final ReentrantLock mLock = new ReentrantLock();

    // window size: 5000
    public final HashMap mRecvSeqWindow = new HashMap<>();

    /**
     * Only cleared in this class, under its own monitor.
     */
    public final HashMap mPendingPackets = new HashMap<>();

    /**
     * Maps a file id to its open stream; frameToFile looks streams up by the id at the head of
     * each frame and removes and closes them on end flags.
     */
    public final HashMap mFileOutputStreamList = new HashMap<>();

    /**
     * JSON text read by unpackChannelProp; null or empty makes it return -1.
     */
    public String channelProp = null;

    /**
     * From the required PEER_DEVICE_ID key; returned by getAddress.
     */
    public String peerDeviceId = null;

    /**
     * From PEER_BUS_NAME, empty when absent; returned by getDescription.
     */
    public String peerBusName = null;

    /**
     * From the required MY_BUS_NAME key; returned by getHost.
     */
    public String myBusName = null;

    /**
     * From the required GROUP_ID key.
     */
    public String groupId = null;

    /**
     * AES key for both directions; encrypt returns null while it is unset.
     */
    public byte[] sessionKey = null;

    /**
     * Returned by both isConnected and isClosed.
     */
    public boolean connected = false;

    /**
     * From the required ROUTE_TYPE key; onData compares it with CONNECTOR_TYPE_SINK to decide what
     * to return.
     */
    public int routeType = 0;

    /**
     * From MY_IP, empty when absent; returned by getToken.
     */
    public String myIp = null;

    /**
     * From PEER_IP, empty when absent; returned by getName.
     */
    public String peerIp = null;

    /**
     * Outgoing sequence numbers for onData, starting at 1; getAndAdd gives concurrent callers
     * distinct values.
     */
    public final AtomicInteger mSeqGenerator = new AtomicInteger(1);

    /**
     * Nonce-check mode: -1 until decrypt fixes it, then 1 to check or 0 to skip.
     */
    public final AtomicInteger mIsSeqValid = new AtomicInteger(-1);

    /**
     * Next sequence number expected in order, the lower edge of the receive window.
     */
    public final AtomicInteger mSeqCacheMin = new AtomicInteger(0);

    /**
     * One past the highest sequence accepted, the upper edge of the window; equal to the lower
     * edge while the window is empty.
     */
    public final AtomicInteger mSeqCacheMax = new AtomicInteger(0);

    public Context context = null;

    /**
     * Returned by isEncrypted and, with the route type, decides whether acks are sent and ack
     * results reported.
     */
    public boolean reuseConn = false;

    public int lastStatus = -1;

    /**
     * Encrypt and pack data, and the packet is encapsulated as follows:
     * | MAGIC | Seq | flags | Length | Encrypted Data |
     *
     * @param data  data
     * @param dataLength   data length
     * @param seq   data Seq Number
     * @param flags the data type
     * @return 0 on success, otherwise the failure code
     */
    public final int packAndSend(byte[] data, int dataLength, int seq, int flags) {
        int end = dataLength;
        // end equals dataLength, so this rejects an empty array and any length outside
        // 1..data.length; packBytes adds the size cap.
        if (data.length == 0 || dataLength < 0 || end <= 0 || end > data.length) {
            LogUtil.logError(TAG, "postBytes: invalid param");
            return -1;
        }

        ByteBuffer packedData = packBytes(data, dataLength, seq, flags);
        if (packedData == null) {
            LogUtil.logError(TAG, "postBytes: packBytes failed");
            return -1;
        }

        // The buffer was allocated at its exact size, so the backing array is the whole packet: 16
        // header bytes, 12 nonce bytes, the ciphertext and a 16-byte GCM tag. A 4-byte ack payload
        // gives 16 + 12 + 4 + 16 = 48 bytes.
        byte[] nocopy = packedData.array();
        int length = nocopy.length;

        // Bytes map to BIT_1; ack, text and low-latency to BIT_0; command to BIT_3; audio to
        // BIT_4; video to BIT_5; file flags and any other value fall to BIT_2.
        final int directionValue;
        switch (flags) {
            case FLAG_TRANSFER_BYTES:
                directionValue = BIT_1;
                break;
            case FLAG_TRANSFER_ACK:
            case FLAG_TRANSFER_TEXT_NEED_ACK:
            case FLAG_TRANSFER_TEXT:
            case FLAG_SET_LOW_LATENCY:
                directionValue = BIT_0;
                break;
            case FLAG_TRANSFER_COMMAND:
                directionValue = BIT_3;
                break;
            case FLAG_TRANSFER_AUDIO:
                directionValue = BIT_4;
                break;
            case FLAG_TRANSFER_VIDEO:
                directionValue = BIT_5;
                break;
            default:
                directionValue = BIT_2;
                break;
        }

        // Success means the subclass reports the full packet length; any other value is handed
        // back as the result code, and callers test it for being negative.
        long ret = read(nocopy, length, directionValue);
        if (ret != nocopy.length) {
            LogUtil.logError(TAG, "postBytes: send " + nocopy.length + " ret=" + ret);
            return (int) ret;
        }
        LogUtil.logDebug(TAG, "postBytes: send seq=" + seq + " len=" + nocopy.length + " succ");

        return 0;
    }

    /**
     * Returns null for a length outside 1..MAX_TRANSFER_BYTES_LEN or when encryption fails.
     */
    private ByteBuffer packBytes(byte[] data, int dataLength, int seq, int flags) {
        // Verify the data size to prevent OOM.
        if (dataLength <= 0 || dataLength > MAX_TRANSFER_BYTES_LEN || dataLength > data.length) {
            LogUtil.logError(TAG, "packBytes: invalid param");
            return null;
        }

        byte[] encryptedData = encrypt(data, 0, dataLength, seq);
        if (encryptedData == null) {
            LogUtil.logError(TAG, "packBytes: encryt failed");
            return null;
        }

        // The length word holds the size of the encrypted block, nonce and tag included, not the
        // plaintext length.
        ByteBuffer packetData = ByteBuffer.allocate(encryptedData.length + PKT_HEADER_LEN);
        packetData.order(ByteOrder.LITTLE_ENDIAN);
        packetData.putInt(PKT_MAGIC);
        packetData.putInt(seq);
        packetData.putInt(flags);
        packetData.putInt(encryptedData.length);

        // Copies straight into the backing array after the header, so the buffer position stays at
        // 16; callers use array() rather than reading through the buffer.
        System.arraycopy(encryptedData, 0, packetData.array(), PKT_HEADER_LEN, encryptedData.length);

        return packetData;
    }

    /**
     * Use AES-GCM to encrypt data.
     *
     * @param in        data
     * @param inOffset  data start offset
     * @param inLen     data length
     * @param seqNumber sequence number of the data
     * @return encrypted data
     */
    protected byte[] encrypt(final byte[] in, final int inOffset, final int inLen, final int seqNumber) {
        if (in == null || inOffset < 0 || inLen <= 0 || (inOffset + inLen > in.length)) {
            LogUtil.logError(TAG, "encrypt: invalid parameter!");
            return null;
        }

        // The nonce starts random, then its first four bytes are overwritten with the sequence
        // number below, leaving eight random bytes.
        byte[] iv = new byte[CIPHER_IV_SIZE];
        byte[] obuf = null;
        byte[] out = null;
        new SecureRandom().nextBytes(iv);

        // The first four bytes of the nonce carry the sequence number in big-endian order.
        for (int index = 0; index < 4; index++) {
            // Index 0 shifts by 24 and index 3 by 0, so seq 0x01020304 gives bytes 01 02 03 04.
            iv[index] = (byte) (seqNumber >> (32 - (index + 1) * 8) & 0xff);
        }

        // Checked after the nonce is built; a null key returns null, which makes packBytes and
        // then packAndSend fail with -1.
        if (sessionKey == null) {
            LogUtil.logError(TAG, "sessionKey is null");
            return null;
        }
        SecretKeySpec skey = new SecretKeySpec(sessionKey, "AES");

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag means doFinal returns the ciphertext followed by 16 tag bytes.
            cipher.init(Cipher.ENCRYPT_MODE, skey, new GCMParameterSpec(128, iv));

            obuf = cipher.doFinal(in, inOffset, inLen);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalArgumentException
                | InvalidKeyException | InvalidAlgorithmParameterException | UnsupportedOperationException
                | IllegalStateException | IllegalBlockSizeException | BadPaddingException
                | OutOfMemoryError e) {
            LogUtil.logError(TAG, "encrypt doFinal fail:" + e.getMessage());
            return null;
        }

        if (obuf != null && obuf.length > 0) {
            LogUtil.logInfo(TAG, "encrypt, inOffset: " + inOffset
                    + ", inLen: " + inLen + ", in.length: " + in.length + ", out.length: " + obuf.length);
            // Output layout is nonce, then ciphertext and tag, which is the split decrypt applies.
            out = new byte[obuf.length + iv.length];
            try {
                System.arraycopy(iv, 0, out, 0, iv.length);
            } catch (IndexOutOfBoundsException | ArrayStoreException e) {
                LogUtil.logError(TAG, "encrypt copy nonce fail:" + e.getMessage());
                return null;
            }
            try {
                System.arraycopy(obuf, 0, out, iv.length, obuf.length);
            } catch (IndexOutOfBoundsException | ArrayStoreException e) {
                LogUtil.logError(TAG, "encrypt copy out fail:" + e.getMessage());
                return null;
            }
        } else {
            // out is still null here, so an empty cipher result is returned as failure.
            LogUtil.logError(TAG, "encrypt doFinal null");
        }
        return out;
    }

    /**
     * The ack reuses the received sequence as the header seq and as its payload, four big-endian
     * bytes; a failed send is only logged.
     */
    public final void sendAck(int seq) {
        byte[] src = new byte[4];
        for (int index = 0; index < src.length; index++) {
            src[index] = (byte) (seq >> (32 - (index + 1) * 8) & 0xff);
        }

        // The ack is encrypted like any other packet, so its nonce also carries seq.
        if (packAndSend(src, src.length, seq, FLAG_TRANSFER_ACK) < 0) {
            LogUtil.logError(TAG, "sendAck: failed seq = " + seq);
        }
    }

    /**
     * Returns -1 when decryption, file framing or file-list parsing fails, and 0 otherwise,
     * including for packets the window drops as duplicates and for unknown flags.
     */
    public final int processData(SessionImpl session, byte[] data, int offset, Packet packet) {
        boolean isRecved;
        int recv = packet.seq;
        int len = packet.dataLength;

        // packet.seq carries the sequence number here. It feeds both the nonce check and the
        // receive window.
        byte[] packetData = decrypt(data, offset, len, recv);
        if (packetData == null) {
            LogUtil.logError(TAG, "processData: decrypt failed");
            return -1;
        }

        int flag = packet.flag;
        // Acks bypass the window, so receiving one never marks or moves the receive window.
        if (flag != FLAG_TRANSFER_ACK) {
            isRecved = isSeqBytesRecvedOk(recv);
            if (!isRecved) {
                LogUtil.logError(TAG, "duplicated! recv=" + recv + ",minSeq=" + mSeqCacheMin.get()
                        + ",maxSeq =" + mSeqCacheMax.get());
                return 0;
            }
        }

        switch (flag) {
            case FLAG_TRANSFER_BYTES:
                // Acks go out only when isEncrypted() (reuseConn) holds and the session route
                // type is 3. They are sent before the payload is handed to the session.
                if (isEncrypted() && (session.getRouteType() == CONNECTOR_TYPE_SINK)) {
                    sendAck(recv);
                }
                session.handleBytes(packetData);
                break;

            case FLAG_TRANSFER_ACK:
                if (isEncrypted() && (session.getRouteType() == CONNECTOR_TYPE_SINK)) {
                    // The session's flags choose the callback, and every matched case reports
                    // result code 0 for the acked sequence.
                    switch (session.flags) {
                        case BIT_0:
                            session.onSendMessageResult(recv, 0);
                            break;
                        case BIT_1:
                            session.onSendBytesResult(recv, 0);
                            break;
                        case BIT_3:
                            session.onSendCommandResult(recv, 0);
                            break;
                        case BIT_4:
                            session.onSendAudioResult(recv, 0);
                            break;
                        case BIT_5:
                            session.onSendVideoResult(recv, 0);
                            break;
                        case BIT_6:
                            session.onSendStreamResult(recv, 0);
                            break;
                        default:
                            LogUtil.logError(TAG, "onSendResult: getFlags invaild, channelId="
                                    + session.getChannelId() + " flag=" + session.flags);
                            break;
                    }
                }
                LogUtil.logDebug(TAG, "setPendingPacket seq=" + recv + " ok=false");
                break;

            case FLAG_TRANSFER_TEXT_NEED_ACK:
                // This flag is acked whatever the route or reuseConn, before the message is handed
                // over.
                sendAck(recv);
                session.handleMessage(packetData);
                break;

            case FLAG_TRANSFER_FILE_START:
            case FLAG_TRANSFER_FILE_APPEND:
            case FLAG_TRANSFER_FILE_END:
            case FLAG_TRANSFER_FILE_END_ACK:
                // Any false from frameToFile turns into -1 for the caller.
                if (!frameToFile(packetData, flag)) {
                    return -1;
                }
                break;

            case FLAG_TRANSFER_FILE_LIST: {
                // A list that parses but is empty also counts as failure; the parsed list goes no
                // further.
                List<String> result = buffer2FileList(packetData);
                if (result == null || result.size() == 0) {
                    LogUtil.logError(TAG, "processData:can not receive file list");
                    return -1;
                }
                break;
            }

            case FLAG_TRANSFER_TEXT:
                if (isEncrypted() && (session.getRouteType() == CONNECTOR_TYPE_SINK)) {
                    sendAck(recv);
                }
                session.handleMessage(packetData);
                break;

            case FLAG_SET_LOW_LATENCY:
                // The handler sends its own reply, so no generic ack is sent here.
                processSetLowLatencyMsg(packetData, recv);
                break;

            case FLAG_TRANSFER_COMMAND:
                if (isEncrypted() && (session.getRouteType() == CONNECTOR_TYPE_SINK)) {
                    sendAck(recv);
                }
                session.handleCommand(packetData);
                break;

            case FLAG_TRANSFER_AUDIO:
                if (isEncrypted() && (session.getRouteType() == CONNECTOR_TYPE_SINK)) {
                    sendAck(recv);
                }
                session.handleAudio(packetData);
                break;

            case FLAG_TRANSFER_VIDEO:
                if (isEncrypted() && (session.getRouteType() == CONNECTOR_TYPE_SINK)) {
                    sendAck(recv);
                }
                session.handleVideo(packetData);
                break;

            default:
                LogUtil.logError(TAG, "processData: unkowned flag:" + flag);
                break;
        }

        return 0;
    }

    /**
     * Packet decryption:
     * Separate the nonce and data. Use nonce and key to decrypt the data via AES-GCM algorithm.
     *
     * @param in       packet data
     * @param inOffset data start offset
     * @param inLen    data length
     * @param seq      sequence number of the packet
     * @return decrypted data
     */
    protected byte[] decrypt(final byte[] in, final int inOffset, final int inLen, final int seq) {
        // Same bounds check as encrypt; on top of it the payload has to hold at least the 12-byte
        // nonce.
        if (in == null || inOffset < 0 || inLen <= 0 || (inOffset + inLen > in.length)) {
            LogUtil.logError(TAG, "decrypt: invalid parameter!");
            return null;
        }

        byte[] iv = new byte[CIPHER_IV_SIZE];
        byte[] out = null;

        try {
            // The nonce is the first 12 bytes of the payload at inOffset.
            System.arraycopy(in, inOffset, iv, 0, iv.length);
        } catch (IndexOutOfBoundsException | ArrayStoreException e) {
            LogUtil.logError(TAG, "decrypt copy nonce fail:" + e.getMessage());
            return null;
        }
        // mIsSeqValid starts at -1, and the first packet that passes authentication fixes its
        // value for the rest of the channel: 1 if the nonce prefix matches the header sequence,
        // 0 otherwise. At 0 the check is skipped for every later packet.
        AtomicInteger isValid = mIsSeqValid;
        int validInt = isValid.get();
        int firstCheck = -1;
        // First packet: record whether the nonce's sequence matches the header, but only commit
        // that mode after the packet authenticates below.
        if (validInt < 0) {
            int recv = ByteUtil.bytesToInt(iv);
            if (seq != recv) {
                firstCheck = 0;
                LogUtil.logWarn(TAG, "disable check,seq:" + seq + ",seqFromIV:" + recv);
            } else {
                firstCheck = 1;
            }
        } else if (validInt > 0) {
            // In check mode the nonce's sequence must equal the header seq either as read or with
            // its bytes reversed: header seq 1 with a nonce value of 0x01000000 reverses to 1 and
            // passes.
            int recv = ByteUtil.bytesToInt(iv);
            if (seq != recv) {
                ByteBuffer buff = ByteBuffer.wrap(new byte[4]);
                buff.putInt(recv);
                buff.rewind();
                buff.order(ByteOrder.LITTLE_ENDIAN);
                int seqConvertLittleEndian = buff.getInt();
                if (seq != seqConvertLittleEndian) {
                    LogUtil.logError(TAG, "seq is invalid,seq:" + seq + ",seqFromIV:" + recv);
                    return null;
                }
            }
        }

        SecretKeySpec skey = new SecretKeySpec(sessionKey, "AES");

        byte[] obuf = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skey, new GCMParameterSpec(128, iv));

            // GCM verifies the tag before returning, so a tampered packet or wrong key throws
            // inside doFinal and the method returns null.
            obuf = cipher.doFinal(in, inOffset + iv.length, inLen - iv.length);
        } catch (
                NoSuchAlgorithmException | NoSuchPaddingException | IllegalArgumentException
                | InvalidKeyException | InvalidAlgorithmParameterException | UnsupportedOperationException
                | IllegalStateException | IllegalBlockSizeException | BadPaddingException | OutOfMemoryError e) {
            LogUtil.logError(TAG, "decrypt doFinal fail:" + e.getMessage());
            return null;
        }
        // compareAndSet keeps the first committed mode if several first packets race; a packet
        // that failed authentication leaves the mode at -1.
        if (firstCheck >= 0) {
            isValid.compareAndSet(-1, firstCheck);
        }

        // Empty plaintext counts as failure and yields null.
        if (obuf != null && obuf.length > 0) {
            out = obuf;
            LogUtil.logInfo(TAG, "decrypt, inOffset: " + inOffset + ", inLen: " + inLen + ", in.length: "
                    + in.length + ", out.length: " + out.length);
        } else {
            LogUtil.logError(TAG, "decrypt doFinal null");
        }

        return out;
    }

    /**
     * Decides whether a received sequence is new: true accepts it, false drops it. Numbers from
     * mSeqCacheMin up to mSeqCacheMax are tracked in mRecvSeqWindow. Starting from 0 and 0, seq 1
     * goes through checkRecvSeq, is recorded and moves max to 2; seq 2 then takes the recv >=
     * maxSeq branch, and a repeat of seq 1 takes the middle branch, where checkAndMarkRecv finds
     * it and returns false.
     */
    private boolean isSeqBytesRecvedOk(int recv) {
        boolean ret = false;
        mLock.lock();
        try {
            int minSeq = mSeqCacheMin.get();
            int maxSeq = mSeqCacheMax.get();
            // End of the window; int arithmetic can wrap it past Integer.MAX_VALUE.
            int windowSize = minSeq + MAX_SEQ_CACHE_SIZE;
            // window size is full and iterates over the first round, update the window
            if ((windowSize <= maxSeq)) {
                HashMap cur = mRecvSeqWindow;
                if (cur.size() == MAX_SEQ_CACHE_SIZE && ((maxSeq >= minSeq && recv >= maxSeq)
                        || (minSeq > 0 && maxSeq < 0 && recv >= maxSeq))) {
                    mSeqCacheMin.set(recv + 1);
                    updateMaxSeq(recv);
                    cur.clear();
                }
            }

            // Equal edges mean an empty window, as at start.
            if (minSeq == maxSeq) {
                ret = checkRecvSeq(recv, minSeq, maxSeq);
            } else if (minSeq < maxSeq) {
                // The expected number moves the lower edge by one and drops its entry; it does not
                // skip ahead over numbers already recorded.
                if (recv == minSeq) {
                    mSeqCacheMin.set(recv + 1);
                    removeRecvSeq(recv);
                    ret = true;
                } else if (recv > minSeq && recv < maxSeq) {
                    // Inside the window a number is accepted once, when it is first marked.
                    ret = checkAndMarkRecv(recv);
                } else if (recv >= maxSeq) {
                    recordRecvSeq(recv);
                    updateMaxSeq(recv);
                    ret = true;
                } else if (maxSeq + MAX_SEQ_CACHE_SIZE < maxSeq && recv < windowSize) {
                    // the window end overflowed
                    recordRecvSeq(recv);
                    updateMaxSeq(recv);
                    ret = true;
                }
            } else {
                // Lower edge above upper edge means the upper edge has wrapped past
                // Integer.MAX_VALUE; the window then covers values above minSeq and below maxSeq.
                if (recv == minSeq) {
                    mSeqCacheMin.set(recv + 1);
                    removeRecvSeq(recv);
                    ret = true;
                } else if (recv > minSeq) {
                    ret = checkAndMarkRecv(recv);
                } else if (recv < maxSeq) {
                    ret = checkAndMarkRecv(recv);
                } else if (windowSize < minSeq && recv < maxSeq + MAX_SEQ_CACHE_SIZE) {
                    // the window end overflowed
                    recordRecvSeq(recv);
                    updateMaxSeq(recv);
                    ret = true;
                }
            }
        } finally {
            mLock.unlock();
        }
        return ret;
    }

    private void processSetLowLatencyMsg(byte[] input, int seqId) {
        // The command is the integer ByteUtil.bytesToInt reads from the decrypted payload.
        int cmd = ByteUtil.bytesToInt(input);
        if (cmd == WIFI_LOW_LATENCY_OPEN) {
            // The result of setWifiLowLatencyMode is sent back as four big-endian bytes in an ack
            // that reuses the request's sequence.
            int ret = WifiManagerEx.setWifiLowLatencyMode(context, true);
            byte[] src = new byte[4];
            for (int index = 0; index < src.length; index++) {
                src[index] = (byte) (ret >> (32 - (index + 1) * 8) & 0xff);
            }
            if (packAndSend(src, src.length, seqId, FLAG_TRANSFER_ACK) < 0) {
                LogUtil.logError(TAG, "processSetLowLatencyMsg: failed seq = " + seqId + ", reply = " + ret);
            }
            LogUtil.logWarn(TAG, "processSetLowLatencyMsg: enable wifi low latency, ret = " + ret);
        } else if (cmd == WIFI_LOW_LATENCY_CLOSE) {
            int ret = WifiManagerEx.setWifiLowLatencyMode(context, false);
            LogUtil.logInfo(TAG, "processSetLowLatencyMsg: disable wifi low latency, ret = " + ret);
        } else {
            LogUtil.logError(TAG, "processSetLowLatencyMsg: unknown cmd =  " + cmd);
        }
    }

    /**
     * Once the map is full the number is not stored, yet callers still report it as accepted.
     */
    public final void recordRecvSeq(int recv) {
        if (mRecvSeqWindow.size() >= MAX_SEQ_CACHE_SIZE) {
            return;
        }
        mRecvSeqWindow.put(recv, Boolean.TRUE);
    }

    /**
     * Stores one past recv; with recv at Integer.MAX_VALUE this wraps to Integer.MIN_VALUE, which
     * is the wrapped-window case.
     */
    public final void updateMaxSeq(int recv) {
        mSeqCacheMax.set(recv + 1);
    }

    /**
     * Removes recv's entry if present; an empty map returns at once.
     */
    public final void removeRecvSeq(int recv) {
        final HashMap cur = mRecvSeqWindow;
        if (cur.isEmpty()) {
            return;
        }

        if (cur.containsKey(recv)) {
            cur.remove(recv);
        }
    }

    /**
     * Returns false while the map is full, so everything inside the window is dropped until the
     * reset. An absent number is marked and accepted; a present one is accepted only if its value
     * is FALSE, and this class stores only TRUE.
     */
    public final boolean checkAndMarkRecv(int recv) {
        final HashMap cur = mRecvSeqWindow;
        if (cur.size() >= MAX_SEQ_CACHE_SIZE) {
            return false;
        }

        if (!cur.containsKey(recv)) {
            cur.put(recv, Boolean.TRUE);
            return true;
        }

        if (!((Boolean) cur.get(recv))) {
            return true;
        }

        return false;
    }

    /**
     * Handles the empty window: recv equal to the lower edge moves both edges past it, a higher
     * recv is recorded and sets the upper edge, and a lower one passes only when maxSeq +
     * MAX_SEQ_CACHE_SIZE overflows.
     */
    public final boolean checkRecvSeq(int recv, int minSeq, int maxSeq) {
        if (recv == minSeq) {
            mSeqCacheMin.set(recv + 1);
            updateMaxSeq(recv);
            return true;
        } else if (recv > minSeq) {
            recordRecvSeq(recv);
            updateMaxSeq(recv);
            return true;
        } else if (recv < minSeq && maxSeq + MAX_SEQ_CACHE_SIZE < maxSeq
            && recv < (maxSeq + MAX_SEQ_CACHE_SIZE)) {
            recordRecvSeq(recv);
            updateMaxSeq(recv);
            return true;
        }

        LogUtil.logInfo(TAG, "minSeq:" + minSeq + ", maxSeq:" + maxSeq + ", invalid recv seq:" + recv);
        return false;
    }

    /**
     * Transfer Data
     *
     * @param data data
     * @return result code
     */
    @Override
    public int onData(byte[] data) {
        // The number is taken before sending, so a failed send still uses it up.
        int seq = mSeqGenerator.getAndAdd(1);
        int ret = packAndSend(data, data.length, seq, FLAG_TRANSFER_COMMAND);
        if (ret < 0) {
            LogUtil.logError(TAG, "sendCommand: postBytes failed");
            return ret;
        }
        // On the sink route with reuseConn the caller gets the sequence, which the peer's ack
        // echoes into the onSend...Result callbacks; elsewhere success returns 0.
        if (isEncrypted() && (getType() == CONNECTOR_TYPE_SINK)) {
            ret = seq;
        }
        return ret;
    }

    /**
     * These getters return fields filled by unpackChannelProp under different names: getName gives
     * peerIp, getToken myIp, getDescription peerBusName, getHost myBusName.
     */
    @Override
    public String getName() {
        return peerIp;
    }

    @Override
    public String getAddress() {
        return peerDeviceId;
    }

    @Override
    public String getToken() {
        return myIp;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public int getType() {
        return routeType;
    }

    @Override
    public String getDescription() {
        return peerBusName;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getHost() {
        return myBusName;
    }

    /**
     * Returns reuseConn; packets go through encrypt and decrypt whatever this returns.
     */
    @Override
    public boolean isEncrypted() {
        return reuseConn;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Whether this side accepted the channel.
     */
    @Override
    public boolean isClosed() {
        // Returns the same field as isConnected.
        return connected;
    }

    /**
     * Hands a packed packet to the bus. Returns the bytes sent or a negative code.
     */
    public abstract int read(byte[] data, int length, int flags);

    /**
     * Synchronizes on the map itself rather than on mLock.
     */
    public final void clearPendingPackets() {
        synchronized (mPendingPackets) {
            mPendingPackets.clear();
        }
    }

    /**
     * The base version only logs; frameToFile calls it when a file-start frame carries a non-empty
     * path.
     */
    public void getRootDir() {
        LogUtil.logInfo(TAG, "getRootDir: use not file channel");
    }

    /**
     * A missing or wrongly typed PEER_DEVICE_ID, PEER_UID, PEER_PID, MY_BUS_NAME, GROUP_ID,
     * BUS_VERSION or ROUTE_TYPE throws JSONException and returns -1; fields assigned before the
     * failing key keep their new values.
     */
    public int unpackChannelProp() {
        if (TextUtils.isEmpty(channelProp)) {
            LogUtil.logError(TAG, "unpackChannelProp: invalid channelProp");
            return -1;
        }

        try {
            JSONObject channelPropJson = new JSONObject(channelProp);
            peerDeviceId = channelPropJson.getString("PEER_DEVICE_ID");

            // Parsed without keeping the value
            channelPropJson.optString("PEER_PKG_NAME", "");

            peerBusName = channelPropJson.optString("PEER_BUS_NAME", "");
            // Their values are dropped, but a missing or non-integer PEER_UID or PEER_PID still
            // fails the whole parse.
            channelPropJson.getInt("PEER_UID");
            channelPropJson.getInt("PEER_PID");
            channelPropJson.optString("PEER_CERT", "");
            myBusName = channelPropJson.getString("MY_BUS_NAME");
            groupId = channelPropJson.getString("GROUP_ID");
            busVersion = channelPropJson.getInt("BUS_VERSION");
            routeType = channelPropJson.getInt("ROUTE_TYPE");
            myIp = channelPropJson.optString("MY_IP", "");
            peerIp = channelPropJson.optString("PEER_IP", "");
            hasPriority = channelPropJson.optBoolean("HAS_PRIORITY", false);

            channelPropJson.optBoolean("IS_REUSE_CONN", true);
        } catch (JSONException e) {
            LogUtil.logError(TAG, "unpackChannelProp:" + e.getMessage());
            return -1;
        }
        return 0;
    }

    private boolean frameToFile(byte[] packet, int flag) {
        int offsetLen = 4;
        // Every file frame starts with a four-byte file id that ByteUtil.bytesToInt reads; the
        // data follows from byte 4.
        int fileId = ByteUtil.bytesToInt(packet);
        switch (flag) {
            case FLAG_TRANSFER_FILE_START: {
                // It is a command message
                byte[] fileIdPath = new byte[packet.length - offsetLen];
                System.arraycopy(packet, offsetLen, fileIdPath, 0, (packet.length - offsetLen));
                try {
                    // The path is everything after the file id, decoded as UTF-8.
                    String dataPath = new String(fileIdPath, "UTF-8");

                    if (dataPath.length() == 0) {
                        LogUtil.logError(TAG, "frameToFile:file path is invalid");
                    } else {
                        getRootDir();
                        LogUtil.logError(TAG, "frameToFile:roo dir is invalid");
                    }
                } catch (IOException exception) {
                    LogUtil.logError(TAG, "FileNotFoundException in createFileFromFrame");
                    mFileOutputStreamList.remove(fileId);
                }
                return false;
            }
            case FLAG_TRANSFER_FILE_APPEND:
            case FLAG_TRANSFER_FILE_END:
            case FLAG_TRANSFER_FILE_END_ACK: {
                // It is a file message
                FileOutputStream fos = (FileOutputStream) mFileOutputStreamList.get(fileId);
                if (fos == null) {
                    LogUtil.logError(TAG, "frameToFile: file path not received");
                    return false;
                }

                try {
                    // Writes only the bytes after the file id.
                    fos.write(packet, offsetLen, packet.length - offsetLen);

                    if (flag == FLAG_TRANSFER_FILE_END || flag == FLAG_TRANSFER_FILE_END_ACK) {
                        // End flags drop the map entry here, and the finally block closes the
                        // stream even when the write threw.
                        mFileOutputStreamList.remove(fileId);
                    }
                } catch (IOException exc) {
                    LogUtil.logError(TAG, "IOException in writeFrame2File:" + exc);
                    return false;
                } finally {
                    if (flag == FLAG_TRANSFER_FILE_END || flag == FLAG_TRANSFER_FILE_END_ACK) {
                        try {
                            fos.close();
                        } catch (IOException ie) {
                            LogUtil.logError(TAG, "IOException in writeFrame2File:" + ie);
                        }
                    }
                }
                return true;
            }
            default:
                LogUtil.logError(TAG, "frame type is invalid");
                return false;
        }
    }

    /**
     * Parses records laid out as a four-byte word that is skipped, a four-byte length, then that
     * many UTF-8 bytes; a record for path "a" takes 4 + 4 + 1 = 9 bytes. Returns null on an empty
     * buffer or a truncated record, and accepts zero-length paths.
     */
    private List<String> buffer2FileList(byte[] buffer) {
        if (buffer.length == 0) {
            LogUtil.logError(TAG, "buffer2FileList: invalid param");
            return null;
        }

        int offsetLen = 4;
        List<String> fileList = new ArrayList<String>();
        int index = 0;
        try {
            while (index < buffer.length) {
                // Both four-byte words must fit in what is left before either is read.
                if (buffer.length - index < offsetLen * 2) {
                    LogUtil.logError(TAG, "buffer2FileList: truncated header");
                    return null;
                }
                byte[] lenByte = new byte[offsetLen];
                System.arraycopy(buffer, index, lenByte, 0, offsetLen);
                index += offsetLen;
                byte[] strByte = new byte[offsetLen];
                System.arraycopy(buffer, index, strByte, 0, offsetLen);
                int dataLen = ByteUtil.bytesToInt(strByte);
                index += offsetLen;
                // A negative length, or one longer than what remains, rejects the whole buffer.
                if (dataLen < 0 || dataLen > buffer.length - index) {
                    LogUtil.logError(TAG, "buffer2FileList: invalid path length " + dataLen);
                    return null;
                }
                byte[] pathByte = new byte[dataLen];
                System.arraycopy(buffer, index, pathByte, 0, dataLen);
                index += dataLen;
                String strPath = new String(pathByte, "UTF-8");
                fileList.add(strPath);
            }
        } catch (UnsupportedEncodingException exception) {
            LogUtil.logError(TAG, "UnsupportedEncodingException in fileList2Buffer");
            return null;
        }
        return fileList;
    }
}
