/*
 * Receives callbacks from a remote channel service over Binder: the interface declares the open,
 * close and data callbacks, and its Stub decodes each incoming transaction from a Parcel.
 * onTransact switches on the transaction code, reads the arguments in the exact order the sender
 * wrote them, and casts itself to NearbyInterface.ChannelListener to reach the listener's handler,
 * channel-type map, application context and session callback. Most codes look up a SessionImpl in
 * SessionManager by channel id, then route payloads, send results, file actions or close events to
 * it. Sessions can also be closed in groups through filter objects. Incoming messages are either
 * handled on the Binder thread or posted to the outer NearbyInterface handler, and each code fixes
 * its own reply layout.
 */
package app.channel;

import app.channel.listener.CallbackRunnable;
import app.channel.listener.ControlSessionFilter;
import app.channel.listener.GroupIdFilter;
import app.channel.listener.MessageReceivedRunnable;
import app.channel.listener.NearbyInterface;
import app.channel.listener.SessionCallback;
import app.channel.listener.SessionIdFilter;
import app.channel.listener.SessionImpl;
import app.channel.listener.SessionManager;
import app.channel.listener.SessionTypeFilter;
import app.log.LogUtil;
import com.hihonor.devicemanager.ProtocolNames;
import app.quavovik.DccEventUtils;
import app.quavovik.DccSecurityUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IInterface;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.hwddmp.servicebus.DirectChannel;
import com.hihonor.hwddmp.servicebus.FileChannel;
import com.hihonor.hwddmp.servicebus.MLCharacteristic;
import com.hihonor.hwddmp.servicebus.NstackxStubChannel;
import com.hihonor.hwddmp.servicebus.SheerChannel;
import com.hihonor.hwddmp.servicebus.StubChannel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Stub.onTransact casts itself to NearbyInterface.ChannelListener and calls these methods on it,
 * so the transaction codes in onTransact, not this declaration order, define the wire contract.
 */
public interface IChannelListener extends IInterface {
    /**
     * Interface token: every transaction except INTERFACE_TRANSACTION is checked against it with
     * enforceInterface, and INTERFACE_TRANSACTION answers with it, so sender and receiver must use
     * exactly this string.
     */
    static final java.lang.String DESCRIPTOR = "com.hihonor.hwddmp.servicebus.IChannelListener";

    /**
     * The returned int is written unchanged as the reply status of transaction code 1.
     */
    int onDirectChannelOpened(long channelId, DirectChannel channel);

    /**
     * Reached from transaction code 8; its return value becomes that reply's int status.
     */
    int onFileChannelOpened(long channelId, FileChannel channel);

    /**
     * Reached from transaction code 15; its return value becomes that reply's int status.
     */
    int onNstackxChannelOpened(long channelId, NstackxStubChannel channel);

    /**
     * Reached from transaction code 3; its return value becomes that reply's int status.
     */
    int onStubChannelOpened(long channelId, StubChannel channel);

    /**
     * Reached from transaction code 19, which drops the MLCharacteristic it read and always
     * replies 0, so nothing this method does changes the reply.
     */
    void onDataAvailable(long channelId, byte[] data);

    /**
     * Called by transaction code 38 after it has read and discarded an int and two longs.
     */
    void onDirectChannelClosed(long channelId);

    /**
     * Called by transaction code 37 after it has read and discarded two ints and a string list.
     */
    void onFileChannelClosed(long channelId);

    void onNstackxChannelClosed(long channelId);

    void onStubChannelClosed(long channelId);

    /**
     * Abstract Binder receiver. Every branch of onTransact that touches listener state casts this
     * to NearbyInterface.ChannelListener, so a concrete subclass must also be that type or those
     * codes throw ClassCastException.
     */
    abstract class Stub extends android.os.Binder implements IChannelListener {
        @Override
        public final android.os.IBinder asBinder() {
            return this;
        }

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, so a same-process
            // queryLocalInterface call with that token gets this instance back instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Decodes one incoming call. A Parcel has no field names, so one misread shifts every
         * later read. Returning true marks the code as handled. Reply layouts differ by code: most
         * write the no-exception header and then an int status, 20 and 25 write a string, 32 to 40
         * write only the header, and 6, 7 and 10 write nothing.
         */
        @Override
        public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            // Interface queries are answered before the switch and without enforceInterface, since
            // the caller is only asking which token this binder uses.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case 1: {
                    // enforceInterface reads the token the sender wrote first and throws
                    // SecurityException if it differs from DESCRIPTOR; it must precede every
                    // argument read because the token sits at the start of the data.
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    // A parcelable is preceded by an int presence flag: 0 means null and nothing
                    // follows, any other value means the object's fields follow and CREATOR reads
                    // them. Example: flag 0 gives _arg1 null, and the next read would start right
                    // after the flag.
                    DirectChannel _arg1 = (0 != data.readInt()) ? DirectChannel.CREATOR.createFromParcel(data) : null;
                    int _result = ((NearbyInterface.ChannelListener) this).onDirectChannelOpened(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    // Code 2 completes the pending request for this channel id on the outer
                    // NearbyInterface with a null result and always replies 0.
                    NearbyInterface.completePending(((NearbyInterface.ChannelListener) this).getOuter(), _arg0, null);
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    // Same presence-flag rule as code 1, for a stub channel; the listener's int
                    // result becomes the reply.
                    StubChannel _arg1 = (0 != data.readInt()) ? StubChannel.CREATOR.createFromParcel(data) : null;
                    int _result = ((NearbyInterface.ChannelListener) this).onStubChannelOpened(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 4: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    NearbyInterface.ChannelListener listener = (NearbyInterface.ChannelListener) this;
                    // ensureHandler runs first so the outer handler can be created lazily; the
                    // field is read only afterwards, and a handler that is still null makes the
                    // reply -1.
                    listener.ensureHandler();
                    Handler handler = listener.getOuter().handler;
                    int _result;
                    if (handler != null) {
                        // Handler.post only queues the CallbackRunnable, so 0 means it was queued,
                        // not that the callback ran. post returns false when the handler's looper
                        // is quitting, which is reported as -1.
                        if (handler.post(new CallbackRunnable(listener, _arg0))) {
                            _result = 0;
                        } else {
                            LogUtil.logError("NearbyInterface", "onMessageReceived: post runnable failed");
                            _result = -1;
                        }
                    } else {
                        LogUtil.logError("NearbyInterface", "proxyMsghandler is null");
                        _result = -1;
                    }
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 5: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    byte[] _arg1 = data.createByteArray();
                    NearbyInterface.ChannelListener listener = (NearbyInterface.ChannelListener) this;
                    // channelTypes maps a channel id to the type recorded for it. The lookup boxes
                    // the long id, and an id with no entry is treated like any type other than 8.
                    HashMap<Long, Integer> channelTypes = listener.channelTypes;
                    int _result;
                    // messages of channels registered with type 8 go straight to their session
                    if (channelTypes.get(_arg0) != null && channelTypes.get(_arg0).intValue() == 8) {
                        // Type-8 channels are handled synchronously on the Binder thread: the
                        // session's handleBytes result becomes the reply, and a missing session
                        // gives -1.
                        SessionImpl session = SessionManager.getInstance().getSession(_arg0);
                        if (session != null) {
                            _result = session.handleBytes(_arg1);
                        } else {
                            LogUtil.logError("NearbyInterface", "onMessageReceived: no session for channelId=" + _arg0);
                            _result = -1;
                        }
                    } else {
                        // All other channels are delivered asynchronously through the outer
                        // handler, with the same -1 rules as code 4 when the handler is missing or
                        // the post fails.
                        listener.ensureHandler();
                        Handler handler = listener.getOuter().handler;
                        if (handler != null) {
                            if (handler.post(new MessageReceivedRunnable(_arg0, _arg1))) {
                                _result = 0;
                            } else {
                                LogUtil.logError("NearbyInterface", "onMessageReceived: post runnable failed");
                                _result = -1;
                            }
                        } else {
                            LogUtil.logError("NearbyInterface", "proxyMsghandler is null");
                            _result = -1;
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 6: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    LogUtil.logInfo("NearbyInterface", "onDeviceOffline");
                    // Code 6 reads a string and asks SessionManager to close the sessions selected
                    // by a SessionIdFilter built from it. Like codes 7 and 10, it writes no reply
                    // data at all.
                    SessionManager.getInstance().closeSessions(new SessionIdFilter(_arg0));
                    return true;
                }
                case 7: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    LogUtil.logInfo("NearbyInterface", "onGroupOffline");
                    // Same pattern as code 6, with the sessions selected by a GroupIdFilter built
                    // from the string.
                    SessionManager.getInstance().closeSessions(new GroupIdFilter(_arg0));
                    return true;
                }
                case 8: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    // Same presence-flag rule as code 1, for a file channel; onFileChannelOpened's
                    // result becomes the reply.
                    FileChannel _arg1 = (0 != data.readInt()) ? FileChannel.CREATOR.createFromParcel(data) : null;
                    int _result = ((NearbyInterface.ChannelListener) this).onFileChannelOpened(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 9: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    ((NearbyInterface.ChannelListener) this).closeSessionByChannelId(_arg0);
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 10: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    LogUtil.logInfo("NearbyInterface", DccEventUtils.concat("onLinkShutdown: ", _arg1));
                    // Code 10 reads a string and an int, and closes the sessions selected by a
                    // SessionTypeFilter built from both; only the int is logged.
                    SessionManager.getInstance().closeSessions(new SessionTypeFilter(_arg0, _arg1));
                    return true;
                }
                case 11: {
                    data.enforceInterface(descriptor);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    NearbyInterface.ChannelListener listener = (NearbyInterface.ChannelListener) this;
                    LogUtil.logInfo("NearbyInterface", "onChannelEvent :" + _arg0);
                    // The event name selects the action. Unknown names are only logged, and every
                    // event name gets reply 0 whatever happened.
                    switch (_arg0) {
                        case "openChannelFailed":
                        case "onNstackxChannelError": {
                            LogUtil.logInfo("NearbyInterface", "openChannelFailed!");
                            Object lock = NearbyInterface.INSTANCE_LOCK;
                            NearbyInterface nearbyInterface = listener.getOuter();
                            // param format: "<channelId>;<errorCode>"
                            String[] params = _arg1.split(";");
                            if (params.length != 2) {
                                LogUtil.logError("NearbyInterface",
                                        "onEventOpenChannelFailed: invalid param, param numbers=" + params.length);
                                break;
                            }
                            try {
                                // Non-numeric parts throw NumberFormatException, which is caught
                                // below and only logged, leaving both NearbyInterface and the
                                // session untouched.
                                long channelId = Long.parseLong(params[0]);
                                int errorCode = Integer.parseInt(params[1]);
                                LogUtil.logError("NearbyInterface",
                                        "onEventOpenChannelFailed : " + channelId + " errorCode : " + errorCode);
                                // The error code is recorded on NearbyInterface before the session
                                // lookup, so it is kept even when no session exists for the
                                // channel.
                                nearbyInterface.setErrCode(errorCode, channelId);
                                SessionImpl session = SessionManager.getInstance().getSession(channelId);
                                if (session != null) {
                                    // -1000 marks an aborted open and is stored as a flag rather
                                    // than as openErrorCode, so openErrorCode keeps its earlier
                                    // value in that case.
                                    if (errorCode == -1000) {
                                        session.openAborted = true;
                                    } else {
                                        session.openErrorCode = errorCode;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                LogUtil.logError("NearbyInterface",
                                        "onEventOpenChannelFailed, NumberFormatException: invalid param, param="
                                                .concat(_arg1));
                            }
                            break;
                        }
                        case "closeSTChannelForSave":
                            LogUtil.logInfo("NearbyInterface", "closeSTChannelForSave!");
                            // closeSTChannelForSave closes the sessions that ControlSessionFilter
                            // selects and uses nothing from _arg1.
                            SessionManager.getInstance().closeSessions(new ControlSessionFilter());
                            break;
                        default:
                            LogUtil.logError("NearbyInterface",
                                    "onChannelEvent: command parse fail, command=".concat(_arg0));
                            break;
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 12: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    SheerChannel _arg1 = (0 != data.readInt()) ? SheerChannel.CREATOR.createFromParcel(data) : null;
                    ((NearbyInterface.ChannelListener) this).acceptChannel(_arg0, _arg1, 2);
                    reply.writeNoException();
                    reply.writeInt(-1);
                    return true;
                }
                case 13: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    ((NearbyInterface.ChannelListener) this).closeSessionByChannelId(_arg0);
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 14: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    byte[] _arg1 = data.createByteArray();
                    // Code 14 passes the bytes to SessionManager and inverts the result into the
                    // reply: ret 0 gives -1, and any other ret, for example 3 or -2, gives 0.
                    int ret = SessionManager.getInstance().onDataAvailable(_arg0, _arg1);
                    LogUtil.logDebug("NearbyInterface", DccEventUtils.concat("onSheerDataReceived ret: ", ret));
                    int _result = ret == 0 ? -1 : 0;
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 15: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    NstackxStubChannel _arg1;
                    // Same presence-flag rule as code 1: 0 means no Nstackx channel object was
                    // sent and null is passed on.
                    if ((0 != data.readInt())) {
                        _arg1 = NstackxStubChannel.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    int _result = ((NearbyInterface.ChannelListener) this).onNstackxChannelOpened(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case 16: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    // -1 is replied only when no session exists. Once a session is found the reply
                    // is 0, even if the session is not alive or its flags are unknown.
                    int resSend = -1;
                    LogUtil.logInfo("NearbyInterface", "onNstackxChannelMsgSendResult: channelId=" + _arg0 + " transId=" + _arg1);
                    SessionImpl session = SessionManager.getInstance().getSession(_arg0);
                    if (session == null) {
                        LogUtil.logError("NearbyInterface", "onNstackxChannelMsgSendResult: getSession fail, channelId=" + _arg0);
                        reply.writeNoException();
                        reply.writeInt(resSend);
                        return true;
                    }
                    // A session that is no longer alive gets nothing; the send result is dropped
                    // with only a debug log.
                    if (!session.isAlive()) {
                        LogUtil.logDebug("NearbyInterface",
                                ProtocolNames.appendToString(session,
                                        new StringBuilder("onNstackxChannelMsgSendResult: session not Alive")));
                    } else {
                        // the session's flags select its data type
                        switch (session.flags) {
                            // flags must equal exactly one of 1, 2, 8, 16, 32 or 64. A combined
                            // value such as 3 matches no case and is only logged, so the send
                            // result is lost.
                            case 1:
                                session.onSendMessageResult(_arg1, _arg2);
                                break;
                            case 2:
                                session.onSendBytesResult(_arg1, _arg2);
                                break;
                            case 8:
                                session.onSendCommandResult(_arg1, _arg2);
                                break;
                            case 16:
                                session.onSendAudioResult(_arg1, _arg2);
                                break;
                            case 32:
                                session.onSendVideoResult(_arg1, _arg2);
                                break;
                            case 64:
                                session.onSendStreamResult(_arg1, _arg2);
                                break;
                            default:
                                LogUtil.logError("NearbyInterface", "onNstackxChannelMsgSendResult: getFlags invaild, channelId=" + _arg0 + " flag=" + session.flags);
                                break;
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 17: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    // Code 17 carries the received payload itself. It is routed by the same flag
                    // values as code 16, each to the matching handle method, with the same reply
                    // rules.
                    byte[] result = data.createByteArray();
                    int resMsg = -1;
                    LogUtil.logInfo("NearbyInterface", "onNstackxChannelMsgRecvResult: channelId=" + _arg0 + " transId=" + _arg1);
                    SessionImpl session = SessionManager.getInstance().getSession(_arg0);
                    if (session == null) {
                        LogUtil.logError("NearbyInterface", "onNstackxChannelMsgRecvResult: getSession fail, channelId=" + _arg0);
                        reply.writeNoException();
                        reply.writeInt(resMsg);
                        return true;
                    }
                    if (!session.isAlive()) {
                        LogUtil.logDebug("NearbyInterface",
                                ProtocolNames.appendToString(session,
                                        new StringBuilder("onNstackxChannelMsgRecvResult: session not Alive")));
                    } else {
                        // A flags value outside the six single values drops the payload with an
                        // error log.
                        switch (session.flags) {
                            case 1:
                                session.handleMessage(result);
                                break;
                            case 2:
                                session.handleBytes(result);
                                break;
                            case 8:
                                session.handleCommand(result);
                                break;
                            case 16:
                                session.handleAudio(result);
                                break;
                            case 32:
                                session.handleVideo(result);
                                break;
                            case 64:
                                session.handleStream(result);
                                break;
                            default:
                                LogUtil.logError("NearbyInterface", "onNstackxChannelMsgRecvResult: getFlags invaild, channelId=" + _arg0 + " flag=" + session.flags);
                                break;
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 18: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    ((NearbyInterface.ChannelListener) this).closeSessionByChannelId(_arg0);
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 19: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    MLCharacteristic _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = MLCharacteristic.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    byte[] _arg2 = data.createByteArray();
                    ((NearbyInterface.ChannelListener) this).onDataAvailable(_arg0, _arg2);
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 20: {
                    data.enforceInterface(descriptor);
                    NearbyInterface.ChannelListener listener = (NearbyInterface.ChannelListener) this;
                    // Code 20 reads nothing after the token and replies either "PRIVATE_DIR" or
                    // null, decided only from dataFilePath and the app's directories.
                    String dataFilePath = null;
                    // An empty path yields no root directory, so the mkdir step is skipped.
                    // Otherwise a missing root is created with mkdir, which creates only the last
                    // path level, and the outcome is just logged.
                    File rootDir = TextUtils.isEmpty(dataFilePath) ? null : new File(dataFilePath);
                    if (rootDir != null && !rootDir.exists()) {
                        boolean isSuccess = rootDir.mkdir();
                        LogUtil.logError("NearbyInterface", "root path mkdir result: " + isSuccess);
                    }
                    Object lock = NearbyInterface.INSTANCE_LOCK;
                    Context context = listener.application;
                    // getExternalFilesDir may return null, in which case the external-storage
                    // check below is skipped.
                    File dataDir = context.getExternalFilesDir("");
                    boolean isNeedChangePermission = false;
                    if (dataDir != null && !TextUtils.isEmpty(dataFilePath)) {
                        try {
                            // A path outside the canonical external files directory needs a
                            // permission change. An IOException from getCanonicalPath leaves the
                            // flag false and is only logged.
                            isNeedChangePermission = !dataFilePath.startsWith(dataDir.getCanonicalPath());
                        } catch (IOException excep) {
                            LogUtil.logInfo("NearbyInterface", "get or set permission error: " + excep.getMessage());
                        }
                    }
                    String returnStr = null;
                    // An empty path, or one outside external storage, is answered with
                    // "PRIVATE_DIR" at once.
                    if (TextUtils.isEmpty(dataFilePath) || isNeedChangePermission) {
                        LogUtil.logError("NearbyInterface", "context null or no path");
                        returnStr = "PRIVATE_DIR";
                    } else {
                        // paths inside the app's private files or caches need no permission change
                        try {
                            // The prefix is cut to end at the package name. For package a.b,
                            // "/data/data/a.b/files" becomes "/data/data/a.b", so any path under
                            // the app's data directory counts as private, not only its files
                            // folder.
                            String privateTmpPath = "/data/data/" + context.getPackageName() + "/files";
                            String packageName = context.getPackageName();
                            if (!TextUtils.isEmpty(privateTmpPath)) {
                                isNeedChangePermission = !dataFilePath.startsWith(
                                        privateTmpPath.substring(0, privateTmpPath.indexOf(packageName) + packageName.length()));
                            }
                            String cacheDir = "/data/data/" + context.getPackageName() + "/caches";
                            packageName = context.getPackageName();
                            if (!TextUtils.isEmpty(cacheDir)) {
                                // &= keeps the flag true only if the path lies outside both
                                // prefixes.
                                isNeedChangePermission &= !dataFilePath.startsWith(
                                        cacheDir.substring(0, cacheDir.indexOf(packageName) + packageName.length()));
                            }
                        } catch (NullPointerException e) {
                            LogUtil.logError("NearbyInterface", "check private failed");
                        }
                        // A null reply therefore means the path starts with the package's
                        // /data/data prefix.
                        if (isNeedChangePermission) {
                            returnStr = "PRIVATE_DIR";
                        }
                    }
                    reply.writeNoException();
                    reply.writeString(returnStr);
                    return true;
                }
                case 21: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    String[] _arg1 = data.createStringArray();
                    // Code 21 acts only when the listener has a session callback; with none set it
                    // still replies 0.
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionImpl session = SessionManager.getInstance().getSession(_arg0);
                        if (session != null) {
                            // The channel is read once into a local, so the type test and the cast
                            // see the same object.
                            final DataChannel channel = session.channel;
                            if (!(channel instanceof FileChannel)) {
                                LogUtil.logError("SessionImpl", "onReceiveFileFinished: channel is null");
                            } else {
                                FileChannel fileChannel = (FileChannel) channel;
                                // Each named file is cancelled on the session's FileChannel. A
                                // null or empty array does nothing, and a channel of any other
                                // type is only logged.
                                if (_arg1 != null && _arg1.length > 0) {
                                    for (String file : _arg1) {
                                        LogUtil.logInfo("FileChannel", "onReceiveFileFinished: " + file);
                                        fileChannel.cancelFile(file);
                                    }
                                }
                            }
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 22: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    // The int before the file name is read only to advance the parcel; the single
                    // named file is then cancelled on the session's FileChannel.
                    data.readInt();
                    String _arg1 = data.readString();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionImpl session = SessionManager.getInstance().getSession(_arg0);
                        if (session != null) {
                            final DataChannel channel = session.channel;
                            if (!(channel instanceof FileChannel)) {
                                LogUtil.logError("SessionImpl", "sendFile: channel is null");
                            } else {
                                ((FileChannel) channel).cancelFile(_arg1);
                            }
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 23: {
                    data.enforceInterface(descriptor);
                    // Code 23, like 24, 26, 27, 28 and 29, reads its remaining arguments without
                    // using them and replies 0 whether or not a callback or session exists.
                    long _arg = data.readLong();
                    data.readLong();
                    data.readLong();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg);
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 24: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readInt();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg);
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 25: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    // Code 25 replies with a content URI string for a file name. The reply is an
                    // empty string when the session, channel type, context, path check or provider
                    // lookup stops it.
                    String uriString = "";
                    SessionImpl session = SessionManager.getInstance().getSession(_arg0);
                    if (session != null) {
                        String concatPath = DccSecurityUtils.appendToString(new StringBuilder("null"), File.separator, _arg1);
                        final DataChannel channel = session.channel;
                        // Only FileChannel and NstackxStubChannel are supported; the context and
                        // the file-name-to-URI map are taken from whichever of the two the session
                        // holds.
                        if (!(channel instanceof FileChannel)
                                && !(channel instanceof NstackxStubChannel)) {
                            LogUtil.logError("SessionImpl", "createFileWithUri: channel is null");
                        } else {
                            boolean isFileChannel = channel instanceof FileChannel;
                            Context channelContext = isFileChannel ? ((FileChannel) channel).ctx : ((NstackxStubChannel) channel).context;
                            HashMap uris = isFileChannel ? ((FileChannel) channel).fileUris : ((NstackxStubChannel) channel).extraMap;
                            LogUtil.logInfo("NstackxStubChannel", "server path: " + concatPath);
                            File file = new File(concatPath);
                            Context applicationContext = channelContext.getApplicationContext();
                            // The provider authority is the channel context's package name
                            // followed by ".dfile.fileprovider"; for example, package a.b gives
                            // "a.b.dfile.fileprovider".
                            String authority = LogUtil.concat(channelContext.getPackageName(), ".dfile.fileprovider");
                            Object lock = NearbyInterface.INSTANCE_LOCK;
                            Uri uri;
                            if (applicationContext == null) {
                                // A null application context leaves uri null, so the reply stays
                                // empty and nothing is granted or stored.
                                LogUtil.logError("NearbyInterface", "empty context error");
                                uri = null;
                            } else if (!isInsideDir(new File("null"), file)) {
                                LogUtil.logError("NearbyInterface", "file path outside of base dir");
                                uri = null;
                            } else {
                                // the file provider is looked up by reflection
                                try {
                                    // getUriForFile is static, so it is invoked with a null
                                    // target. Any reflection failure, or a return value that is
                                    // not a Uri, leaves uri null. InvocationTargetException wraps
                                    // an exception thrown by getUriForFile itself.
                                    Object uriObject = Class.forName("com.hihonor.nearbysdk.provider.DFileProvider")
                                            .getMethod("getUriForFile", Context.class, String.class, File.class)
                                            .invoke(null, applicationContext, authority, file);
                                    if (uriObject instanceof Uri) {
                                        uri = (Uri) uriObject;
                                    } else {
                                        uri = null;
                                    }
                                } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                                        | IllegalAccessException e) {
                                    LogUtil.logError("NearbyInterface", "get url error: " + e.getMessage());
                                    e.printStackTrace();
                                    uri = null;
                                }
                            }
                            if (uri != null) {
                                uriString = String.valueOf(uri);
                                // Read and write URI grants go to the fixed receiver package
                                // first; the URI is then stored in the channel's map under the
                                // requested file name.
                                channelContext.getApplicationContext().grantUriPermission("com.hihonor.nearby", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                uris.put(_arg1, uri);
                                LogUtil.logInfo("NstackxStubChannel", "create and grant: ".concat(uriString));
                            }
                        }
                    }
                    reply.writeNoException();
                    reply.writeString(uriString);
                    return true;
                }
                case 26: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readLong();
                    data.readLong();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg);
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 27: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readInt();
                    data.readString();
                    data.readInt();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg);
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 28: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    data.readInt();
                    data.createStringArrayList();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg0);
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 29: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    data.readInt();
                    data.createStringArrayList();
                    data.readInt();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg0);
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 30: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    NearbyInterface.ChannelListener listener = (NearbyInterface.ChannelListener) this;
                    int resSend = -1;
                    // Code 30 takes its payload from the channel's shared memory rather than the
                    // parcel. It replies -1 when there is no session, no mapped buffer or the
                    // mapping fails, and 0 otherwise.
                    LogUtil.logInfo("NearbyInterface", "onStreamChannelMsgRecvResult: channelId=" + _arg0 + " transId=" + _arg1);
                    SessionImpl session = SessionManager.getInstance().getSession(_arg0);
                    if (session == null) {
                        LogUtil.logError("NearbyInterface", "onStreamChannelMsgRecvResult: getSession fail, channelId=" + _arg0);
                        reply.writeNoException();
                        reply.writeInt(resSend);
                        return true;
                    }
                    if (!session.isAlive()) {
                        LogUtil.logDebug("NearbyInterface",
                                ProtocolNames.appendToString(session,
                                        new StringBuilder("onStreamChannelMsgRecvResult: session not Alive")));
                    } else {
                        // the shared memory holds a little-endian length followed by the data
                        ByteBuffer buf = null;
                        byte[] result = null;
                        try {
                            SharedMemory sharedMemory = session.channel.getSharedMemory();
                            if (sharedMemory == null) {
                                Log.e("SharedMemoryHelper", "readIndexDataList failed: sharedMemory is null");
                            } else {
                                // mapReadOnly can throw ErrnoException, which is caught below. The
                                // byte order must be set before getInt, since a ByteBuffer is
                                // big-endian by default.
                                buf = sharedMemory.mapReadOnly();
                                buf.order(ByteOrder.LITTLE_ENDIAN);
                            }
                            if (buf == null) {
                                LogUtil.logError("NearbyInterface", "shm buffer is null");
                                reply.writeNoException();
                                reply.writeInt(resSend);
                                return true;
                            }
                            // Example: bytes 03 00 00 00 61 62 63 read as length 3, and result
                            // becomes the three bytes 61 62 63. getInt and get both advance the
                            // buffer position, so these two reads must stay in this order.
                            int newLen = buf.getInt();
                            result = new byte[newLen];
                            buf.get(result);
                        } catch (ErrnoException exception) {
                            String message = "stream receive RemoteException: " + listener.peerPackage + exception.getMessage();
                            // The error is logged only when LogUtil.enabled is set or the LogUtil
                            // tag is loggable at level 2, which is Log.VERBOSE.
                            if (LogUtil.enabled || Log.isLoggable("LogUtil", 2)) {
                                Log.e("NearbyInterface", LogUtil.concat(message), exception);
                            }
                            reply.writeNoException();
                            reply.writeInt(resSend);
                            return true;
                        }
                        // Only flags 16, 1 and 8 are handled for shared-memory payloads; any other
                        // value is logged and dropped, but the reply is still 0.
                        switch (session.flags) {
                            case 16:
                                session.handleAudio(result);
                                break;
                            case 1:
                                session.handleMessage(result);
                                break;
                            case 8:
                                session.handleCommand(result);
                                break;
                            default:
                                LogUtil.logError("NearbyInterface", "onStreamChannelMsgRecvResult: getFlags invaild, channelId=" + _arg0 + " flag=" + session.flags);
                                break;
                        }
                        // The mapping is released after dispatch. result was copied out by get, so
                        // the handlers hold no reference into the mapped memory.
                        SharedMemory.unmap(buf);
                    }
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                case 31: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    // Code 31 replies -1 only when no session exists. Otherwise it replies 0, and
                    // the event string is just logged against the session, as an error when the
                    // session has no listener.
                    int result = -1;
                    LogUtil.logInfo("NearbyInterface", "onNstackxChannelQoeEvent: channelId=" + _arg0);
                    SessionImpl session = SessionManager.getInstance().getSession(_arg0);
                    if (session == null) {
                        LogUtil.logError("NearbyInterface", "onNstackxChannelQoeEvent: getSession fail, channelId=" + _arg0);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    result = 0;
                    if (session.listener == null) {
                        LogUtil.logError("SessionImpl",
                                ProtocolNames.appendToString(session, new StringBuilder("onQoeEvent: no listener ")));
                    } else {
                        LogUtil.logDebug("SessionImpl",
                                ProtocolNames.appendToString(session,
                                        new StringBuilder("onQoeEvent: qoeEvent=").append(_arg1)));
                    }
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 32: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    int _arg0 = data.readInt();
                    // Codes 32 and 33 pass the session and the int read after the channel id to
                    // onSessionReconnecting or onSessionReconnectFailed. Nothing happens without a
                    // callback or a session, and only the no-exception header is written.
                    SessionCallback callback = ((NearbyInterface.ChannelListener) this).callback;
                    if (callback != null) {
                        SessionImpl session = SessionManager.getInstance().getSession(_arg);
                        if (session != null) {
                            callback.onSessionReconnecting(session, _arg0);
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case 33: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    int _arg0 = data.readInt();
                    SessionCallback callback = ((NearbyInterface.ChannelListener) this).callback;
                    if (callback != null) {
                        SessionImpl session = SessionManager.getInstance().getSession(_arg);
                        if (session != null) {
                            callback.onSessionReconnectFailed(session, _arg0);
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    // Code 34, like 35 and 36, consumes its arguments and writes only the
                    // no-exception header.
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg);
                    }
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readInt();
                    data.readInt();
                    data.createStringArrayList();
                    data.readInt();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg);
                    }
                    reply.writeNoException();
                    return true;
                }
                case 36: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readInt();
                    data.readLong();
                    data.readLong();
                    if (((NearbyInterface.ChannelListener) this).callback != null) {
                        SessionManager.getInstance().getSession(_arg);
                    }
                    reply.writeNoException();
                    return true;
                }
                case 37: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readInt();
                    data.readInt();
                    data.createStringArrayList();
                    ((NearbyInterface.ChannelListener) this).onFileChannelClosed(_arg);
                    reply.writeNoException();
                    return true;
                }
                case 38: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readInt();
                    data.readLong();
                    data.readLong();
                    ((NearbyInterface.ChannelListener) this).onDirectChannelClosed(_arg);
                    reply.writeNoException();
                    return true;
                }
                case 39: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readInt();
                    data.readInt();
                    ((NearbyInterface.ChannelListener) this).closeSessionByChannelId(_arg);
                    reply.writeNoException();
                    return true;
                }
                case 40: {
                    data.enforceInterface(descriptor);
                    long _arg = data.readLong();
                    data.readInt();
                    data.readInt();
                    ((NearbyInterface.ChannelListener) this).closeSessionByChannelId(_arg);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unlisted codes go to Binder.onTransact, which returns false for codes it
                    // does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Canonical paths resolve ".." and symlinks before comparing. The separator is appended so
         * base "/a/b" does not match "/a/bc/f", and the base itself does not count as inside.
         * Example: file "/a/b/../c" canonicalises to "/a/c" and fails the test for base "/a/b". An
         * IOException from either path yields false.
         */
        private static boolean isInsideDir(File baseDir, File file) {
            try {
                String basePath = baseDir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                return filePath.startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
