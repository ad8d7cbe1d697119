/*
 * Connects this process to a remote data bus service over Binder and turns the channels that
 * service opens into sessions. getInstance creates the singleton, looks the service up by name and
 * links a DeathWatcher. When the service dies, the DeathWatcher closes the sessions, fetches the
 * service again and re-registers every stored ChannelListener. The service calls ChannelListener
 * when a channel opens, closes or carries data. Opened channels become SessionImpl entries in
 * SessionManager, and completePending wakes any PendingChannel kept for that channel id.
 * binderLock guards dataBus and deathRecipient, the read/write lock guards listeners, and
 * pendingChannels is synchronized on itself.
 */
package app.channel.listener;

import app.channel.DataChannel;
import app.channel.IChannelListener;
import app.channel.IDataBus;
import app.channel.ByteUtil;
import app.log.LogUtil;
import app.log.SignatureUtil;
import app.quavovik.ErrorMessages;
import com.hihonor.devicemanager.ProtocolNames;

import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hihonor.hwddmp.servicebus.DirectChannel;
import com.hihonor.hwddmp.servicebus.FileChannel;
import com.hihonor.hwddmp.servicebus.NstackxStubChannel;
import com.hihonor.hwddmp.servicebus.StubChannel;
import com.hihonor.hwddmp.servicebus.StubMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class NearbyInterface {

    /**
     * Held only while getInstance creates the singleton, so two racing first callers still build
     * one object.
     */
    public static final Object INSTANCE_LOCK = new Object();

    /**
     * Volatile so the double-checked read in getInstance sees a fully built object; binderDied
     * also reads it and does nothing while it is null.
     */
    public static volatile NearbyInterface instance = null;

    /**
     * Reentrant because methods that hold it call others that lock it again, such as getInstance
     * calling linkToDeath, or binderDied calling unlinkToDeath and linkToDeath.
     */
    public final ReentrantLock binderLock = new ReentrantLock();

    /**
     * Null until the service is found, and again after it dies; other threads read it through
     * getDataBus under binderLock.
     */
    public IDataBus dataBus = null;

    /**
     * Recipient currently linked to dataBus; linkToDeath replaces it and unlinkToDeath clears it.
     */
    public DeathWatcher deathRecipient = null;

    /**
     * Maps a channel id to its PendingChannel. completePending and setErrCode synchronize on the
     * map itself, so a lookup and the insert that follows happen as one step.
     */
    public final ConcurrentHashMap pendingChannels = new ConcurrentHashMap();

    /**
     * Maps a peer package name to its ChannelListener, guarded by readLock and writeLock;
     * binderDied re-registers each value after a reconnect.
     */
    public final HashMap listeners = new HashMap();

    /**
     * Serializes the lazy creation of handlerThread and handler in ensureHandler.
     */
    public final Object handlerLock = new Object();

    /**
     * Both locks come from one ReentrantReadWriteLock built in the constructor, so readers of
     * listeners can run together while a writer excludes them all.
     */
    public final Lock readLock;

    public final Lock writeLock;

    public HandlerThread handlerThread;
    public Handler handler;

    /**
     * Linked to the service binder by linkToDeath; Binder calls binderDied when the remote process
     * dies.
     */
    public final class DeathWatcher implements IBinder.DeathRecipient {
        public DeathWatcher() {
        }

        @Override // android.os.IBinder.DeathRecipient
        public final void binderDied() {
            // Only waits until no other thread holds the lock.
            synchronized (SignatureUtil.LOCK) {
            }
            LogUtil.logInfo("NearbyInterface", "binderDied: DdmpDataBusService");
            if (NearbyInterface.instance == null) {
                return;
            }
            NearbyInterface nearbyInterface = NearbyInterface.instance;
            // Closes the sessions that SessionManager selects with NonNullSessionFilter before any
            // reconnect is tried.
            SessionManager.getInstance().closeSessions(new NonNullSessionFilter());
            ReentrantLock reentrantLock = nearbyInterface.binderLock;
            reentrantLock.lock();
            boolean failed = true;
            try {
                // Unlinks and clears the dead binder so that getServiceFromManager starts from
                // null.
                if (nearbyInterface.dataBus != null) {
                    nearbyInterface.unlinkToDeath();
                    nearbyInterface.dataBus = null;
                }
                if (nearbyInterface.dataBus != null) {
                    failed = false;
                } else {
                    // getServiceFromManager may poll for up to a minute, and getDataBus callers
                    // wait on binderLock meanwhile; on success a fresh DeathWatcher is linked, so
                    // a later death is handled too.
                    nearbyInterface.getServiceFromManager();
                    if (nearbyInterface.dataBus != null) {
                        nearbyInterface.linkToDeath();
                        failed = false;
                    } else {
                        LogUtil.logError("NearbyInterface", "init getService failed DdmpDataBusService");
                    }
                }
            } finally {
                reentrantLock.unlock();
            }
            // If no service came back, the stored listeners are not re-registered here.
            if (failed) {
                return;
            }
            // Register all known listeners again on the new service.
            Lock lock = nearbyInterface.readLock;
            lock.lock();
            try {
                // Each listener is registered again with its own package pair; the return codes
                // are not checked here.
                for (ChannelListener channelListener : (Collection<ChannelListener>) nearbyInterface.listeners.values()) {
                    nearbyInterface.addChannelListener(channelListener.ownPackage, channelListener.peerPackage, channelListener);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Binder callback object handed to the service. Each channel-open callback builds or reuses a
     * SessionImpl and reports it through the SessionCallback; when there is no callback,
     * acceptChannel only records the channel.
     */
    public final class ChannelListener extends IChannelListener.Stub {

        /**
         * When true, addChannelListener calls subscribe before registerListener and registers only
         * if subscribe returned 0.
         */
        public boolean useSubscribe;

        /**
         * Maps a channel id to its channel type; only acceptChannel writes to it.
         */
        public final HashMap<Long, Integer> channelTypes = new HashMap<>();

        public final String ownPackage;

        public final String peerPackage;

        public final Application application;

        public final SessionCallback callback;

        /**
         * Both package strings are fixed literals, whatever the arguments are; peerPackage equals
         * the key that getChannelListener and removeEntry use.
         */
        public ChannelListener(Application application, SessionCallback sessionOpenListener) {
            this.ownPackage = "com.hihonor.ddmp";
            this.peerPackage = "com.hihonor.networksynergy";
            this.application = application;
            this.callback = sessionOpenListener;
        }

        public final NearbyInterface getOuter() {
            return NearbyInterface.this;
        }

        /**
         * Path for channels with no SessionCallback: the session gets no listener, no callback
         * fires and no pending waiter is woken. The put replaces any session already stored under
         * the same id.
         */
        public final void acceptChannel(long channelId, DataChannel dataChannel, int routeType) {
            if (dataChannel == null) {
                LogUtil.logError("NearbyInterface", "acceptChannel channel is null");
                return;
            }
            dataChannel.isClosed();
            SessionImpl sessionImpl = new SessionImpl();
            LogUtil.logInfo("SessionImpl", "set channel");
            sessionImpl.channel = dataChannel;
            sessionImpl.routeType = routeType;
            Context context = this.application;
            sessionImpl.deviceId = context.getPackageName();
            dataChannel.init(context.getApplicationContext());
            this.channelTypes.put(Long.valueOf(channelId), dataChannel.getType());
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.writeLock.lock();
            try {
                sessionManager.sessions.put(channelId, sessionImpl);
            } finally {
                sessionManager.writeLock.unlock();
            }
            dataChannel.getState();
        }

        /**
         * Main open path. It returns 0 on success, and -1 for a null channel or when the session
         * can't be added or enabled. A channel that reports ready is treated as a reconnect: its
         * session skips SessionManager registration, and the callback gets onSessionReconnected
         * instead of onSessionOpened.
         */
        public final int acceptChannelST(long channelId, DataChannel dataChannel, int routeType) {
            if (dataChannel == null) {
                return -1;
            }
            LogUtil.logError("NearbyInterface", "channel is reconnect" + dataChannel.isReady());
            // Reuses the session already stored for this id, so on a reconnect the same
            // SessionImpl object takes the new channel.
            SessionImpl session = SessionManager.getInstance().getSession(channelId);
            if (session == null) {
                session = new SessionImpl();
            }
            // Read once before the session changes; it decides below whether pending waiters are
            // signaled.
            boolean isClosed = dataChannel.isClosed();
            if (dataChannel.isReady()) {
                dataChannel.getState();
            }
            LogUtil.logInfo("SessionImpl", "set channel");
            session.channel = dataChannel;
            session.routeType = routeType;
            // Only nstackx channels carry flags to copy onto the session.
            if (dataChannel instanceof NstackxStubChannel) {
                session.flags = ((NstackxStubChannel) dataChannel).flags;
            }
            SessionCallback sessionCallback = this.callback;
            session.listener = sessionCallback;
            Context context = this.application;
            session.deviceId = context.getPackageName();
            dataChannel.init(context.getApplicationContext());
            // Clears any error left from an earlier use of a reused session.
            session.errCode = 0;
            SessionManager sessionManager = SessionManager.getInstance();
            boolean ready = dataChannel.isReady();
            NearbyInterface nearbyInterface = NearbyInterface.this;
            // A new channel is registered and enabled before the callback runs, so the session can
            // already be found by id when onSessionOpened is called.
            if (!ready) {
                long sessionId = session.getChannelId();
                Lock lock = sessionManager.writeLock;
                lock.lock();
                HashMap sessions = sessionManager.sessions;
                boolean added;
                try {
                    // Inserts only if the id is free; an existing entry makes the add fail, and
                    // the method then returns -1.
                    if (sessions.get(sessionId) == null) {
                        sessions.put(sessionId, session);
                        added = true;
                    } else {
                        added = false;
                    }
                } finally {
                    lock.unlock();
                }
                LogUtil.logInfo("SessionManager",
                        ProtocolNames.appendToString(session,
                        new StringBuilder("addEntry: succ=").append(added).append(" id=").append(sessionId)));
                if (added) {
                    SessionManager.logSession("DUBAI_TAG_DIST_BUS_OPEN_SESSION", session);
                }
                boolean enabled;
                if (!added) {
                    LogUtil.logError("SessionManager", "addEntry failed");
                    enabled = false;
                } else {
                    DataChannel sessionChannel = session.channel;
                    int enableResult;
                    // Enabling means reading getState. A negative value counts as failure, and the
                    // session is removed again so that no half-open entry stays in the map.
                    if (sessionChannel == null) {
                        LogUtil.logError("SessionImpl", "enable: channel is null");
                        enableResult = -1;
                    } else {
                        enableResult = sessionChannel.getState();
                    }
                    if (enableResult >= 0) {
                        enabled = true;
                    } else {
                        LogUtil.logError("SessionManager", "enable session failed");
                        sessionManager.removeSession(session);
                        enabled = false;
                    }
                }
                if (!enabled) {
                    LogUtil.logError("NearbyInterface", "acceptChannelST: addSessionImpl failed");
                    // A waiter on this id is woken with a null session; for a closed channel no
                    // waiter is woken.
                    if (!isClosed) {
                        NearbyInterface.completePending(nearbyInterface, channelId, null);
                    }
                    return -1;
                }
            }
            if (dataChannel.isReady()) {
                session.errCode = 0;
                sessionCallback.onSessionReconnected(session);
            } else {
                sessionCallback.onSessionOpened(session);
            }
            // Waiters are woken only for new channels; reconnects and closed channels skip this
            // step. For example, a new stub channel that is not closed stores the session in its
            // PendingChannel and opens its ready condition.
            if (!isClosed && !dataChannel.isReady()) {
                NearbyInterface.completePending(nearbyInterface, channelId, session);
            }
            return 0;
        }

        /**
         * Creates the worker thread and its Handler once; getLooper blocks until the thread has
         * prepared its looper. If getLooper returns null, handler stays null and the next call
         * starts another thread.
         */
        public final void ensureHandler() {
            synchronized (NearbyInterface.this.handlerLock) {
                NearbyInterface nearbyInterface = NearbyInterface.this;
                if (nearbyInterface.handler == null) {
                    nearbyInterface.handlerThread = new HandlerThread("NearbyInterface");
                    NearbyInterface.this.handlerThread.start();
                    Looper looper = NearbyInterface.this.handlerThread.getLooper();
                    if (looper != null) {
                        NearbyInterface.this.handler = new Handler(looper);
                    } else {
                        LogUtil.logError("NearbyInterface", "get looper is null");
                    }
                }
            }
        }

        /**
         * With no session for the id, any waiter is woken with a null session. A ready session is
         * removed, given an error code from its route type and reported through onSessionClosed;
         * any other session goes to SessionManager.closeSession with false.
         */
        public final void closeSessionByChannelId(long channelId) {
            SessionManager sessionManager = SessionManager.getInstance();
            SessionImpl session = sessionManager.getSession(channelId);
            if (session != null) {
                LogUtil.logInfo("NearbyInterface", "closeSessionByChannelId session=" + session);
                if (session.isReady()) {
                    // Looked up again so that the removal acts on the entry stored under this id
                    // right now.
                    SessionImpl closedSession = sessionManager.getSession(channelId);
                    if (closedSession == null) {
                        LogUtil.logError("SessionManager", "onSessionClosed: no session for channelId=" + channelId);
                    } else if (closedSession.isReady()) {
                        // The removal happens even when the session has no listener; in that case
                        // nothing more is done.
                        sessionManager.removeSession(closedSession);
                        SessionCallback listener = closedSession.listener;
                        if (listener != null) {
                            LogUtil.logInfo("SessionImpl", "onSessionSTClosed: " + closedSession.toString() + " closedByUser : " + closedSession.closedByUser);
                            // Map the route type to an error code unless one is already set.
                            if (!closedSession.closedByUser && closedSession.errCode < 700000) {
                                // Route 3 or 4 gives 720000, route 2 gives 730000 and route 1
                                // gives 710000; any other route leaves errCode as it is. A user
                                // close, or an errCode of 700000 or more, also keeps the current
                                // code.
                                if (closedSession.getRouteType() != 4 && closedSession.getRouteType() != 3) {
                                    if (closedSession.getRouteType() == 2) {
                                        closedSession.errCode = 730000;
                                    } else if (closedSession.getRouteType() == 1) {
                                        closedSession.errCode = 710000;
                                    }
                                } else {
                                    closedSession.errCode = 720000;
                                }
                            }
                            // The super terminal is closed with false before the listener is told.
                            closedSession.closeSuperTerminal(false);
                            listener.onSessionClosed(closedSession);
                        }
                    }
                } else {
                    sessionManager.closeSession(session, false);
                }
            } else {
                NearbyInterface.completePending(NearbyInterface.this, channelId, null);
            }
        }

        @Override // app.channel.IChannelListener
        public final int onDirectChannelOpened(long channelId, DirectChannel directChannel) {
            // Direct channels default to route type 2 when none is given; for example, routeType 0
            // becomes 2 and routeType 3 stays 3.
            int priority = directChannel.routeType;
            if (priority <= 0) {
                priority = 2;
            }
            return acceptChannelST(channelId, directChannel, priority);
        }

        @Override // app.channel.IChannelListener
        public final int onFileChannelOpened(long channelId, FileChannel fileChannel) {
            LogUtil.logInfo("NearbyInterface", "file channel opened: " + channelId + ", listener: null");
            // File channels always use route type 4, which closeSessionByChannelId maps to 720000.
            return acceptChannelST(channelId, fileChannel, 4);
        }

        @Override // app.channel.IChannelListener
        public final int onNstackxChannelOpened(long channelId, NstackxStubChannel nstackxStubChannel) {
            LogUtil.logInfo("NearbyInterface", "onNstackxChannelOpened: channelId=" + channelId + " channelInfo=" + nstackxStubChannel.toString());
            // Without a SessionCallback the channel is only recorded by acceptChannel, and -1 goes
            // back to the service.
            if (this.callback != null) {
                return acceptChannelST(channelId, nstackxStubChannel, nstackxStubChannel.flags);
            }
            acceptChannel(channelId, nstackxStubChannel, nstackxStubChannel.flags);
            return -1;
        }

        @Override // app.channel.IChannelListener
        public final int onStubChannelOpened(long channelId, StubChannel stubChannel) {
            // Stub channels default to route type 1, so a routeType of -1 becomes 1.
            int priority = stubChannel.routeType;
            if (priority <= 0) {
                priority = 1;
            }
            return acceptChannelST(channelId, stubChannel, priority);
        }

        @Override // app.channel.IChannelListener
        public final void onDataAvailable(long channelId, byte[] data) {
            // Data is not delivered here: every arrival on a known channel, empty or not, is
            // logged and ends in closeSession with true.
            SessionManager sessionManager = SessionManager.getInstance();
            SessionImpl session = sessionManager.getSession(channelId);
            if (session == null) {
                LogUtil.logError("SessionManager", "onDataAvailable: no session for channelId=" + channelId);
            } else {
                if (data != null && data.length != 0) {
                    LogUtil.logError("SessionImpl", ProtocolNames.appendToString(session, new StringBuilder("onBytesReceivedExBle: no listener")));
                } else {
                    LogUtil.logError("SessionImpl", "onBytesReceivedExBle: empty data");
                }
                sessionManager.closeSession(session, true);
            }
            LogUtil.logDebug("NearbyInterface", "onSheerDataReceivedExMLink ret: -1");
        }

        @Override // app.channel.IChannelListener
        public final void onDirectChannelClosed(long channelId) {
            if (this.callback != null) {
                SessionManager.getInstance().getSession(channelId);
            }
        }

        @Override // app.channel.IChannelListener
        public final void onFileChannelClosed(long channelId) {
            if (this.callback != null) {
                SessionManager.getInstance().getSession(channelId);
            }
        }

        @Override // app.channel.IChannelListener
        public final void onNstackxChannelClosed(long channelId) {
            if (this.callback != null) {
                SessionManager.getInstance().getSession(channelId);
            }
        }

        @Override // app.channel.IChannelListener
        public final void onStubChannelClosed(long channelId) {
            if (this.callback != null) {
                SessionManager.getInstance().getSession(channelId);
            }
        }
    }

    /**
     * Only sets up the read/write lock pair for listeners; getInstance connects the service.
     */
    public NearbyInterface() {
        new ConditionVariable(false);
        ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
        this.readLock = reentrantReadWriteLock.readLock();
        this.writeLock = reentrantReadWriteLock.writeLock();
    }

    /**
     * Wakes a thread waiting on this channel id by storing the session and opening ready. A null
     * session only updates an existing entry, while a non-null one creates the entry if it is
     * absent, so the result is kept for a later lookup. For example, id 7 with no entry and a
     * session gets a new entry holding that session and opened; id 7 with no entry and null does
     * nothing.
     */
    public static void completePending(NearbyInterface nearbyInterface, long channelId, SessionImpl sessionImpl) {
        synchronized (nearbyInterface.pendingChannels) {
            PendingChannel pendingChannel = (PendingChannel) nearbyInterface.pendingChannels.get(Long.valueOf(channelId));
            if (pendingChannel == null && sessionImpl != null) {
                pendingChannel = new PendingChannel();
                nearbyInterface.pendingChannels.put(Long.valueOf(channelId), pendingChannel);
            }
            if (pendingChannel != null) {
                pendingChannel.session = sessionImpl;
                pendingChannel.ready.open();
            }
        }
    }

    /**
     * Creates the singleton with double-checked locking. Every call after that also makes sure the
     * service binder is connected, so a null return means the lookup failed, and a later call
     * tries again.
     */
    @Nullable
    public static NearbyInterface getInstance() {
        int result;
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new NearbyInterface();
                }
            }
        }
        NearbyInterface nearbyInterface = instance;
        ReentrantLock reentrantLock = nearbyInterface.binderLock;
        reentrantLock.lock();
        try {
            if (nearbyInterface.dataBus == null) {
                nearbyInterface.getServiceFromManager();
                if (nearbyInterface.dataBus != null) {
                    nearbyInterface.linkToDeath();
                    AtomicInteger sequence = ByteUtil.sequence;
                    int myPid = android.os.Process.myPid();
                    // On each fresh connect, localSysId is built from the pid and the low 16 bits
                    // of the clock as (time & 0xffff | pid << 16) << 16. For example, pid 1234
                    // (0x4D2) with time bits 0x0005 gives 0x4D20005, which shifts to 0x4D200050000
                    // and leaves the low 16 bits zero.
                    ByteUtil.localSysId = (System.currentTimeMillis() & 0xffffL | (myPid & 0xffffffffL) << 16) << 16;
                    result = 0;
                } else {
                    LogUtil.logError("NearbyInterface", "init getService failed DdmpDataBusService");
                    result = -1;
                }
            } else {
                result = 0;
            }
        } finally {
            reentrantLock.unlock();
        }
        if (result != 0) {
            LogUtil.logError("NearbyInterface", "getInstance: init failed");
            return null;
        }
        return instance;
    }

    /**
     * Looks the named service up through android.os.ServiceManager by reflection and stores it in
     * dataBus, or stores null if it was not found; the callers hold binderLock.
     */
    public final void getServiceFromManager() {
        // Only waits until no other thread holds the lock.
        synchronized (SignatureUtil.LOCK) {
        }
        LogUtil.logInfo("NearbyInterface", "getServiceFromManager: DdmpDataBusService");
        IBinder iBinder = null;
        try {
            Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            // Poll the service manager for up to one minute.
            long deadline = SystemClock.uptimeMillis() + 60000;
            while (true) {
                Object invoke = method.invoke(null, "DdmpDataBusService");
                if (invoke instanceof IBinder) {
                    iBinder = (IBinder) invoke;
                    break;
                }
                // Sleeps in steps of at most 500 ms. With 300 ms left it sleeps 300, tries once
                // more, and if that fails stops with iBinder still null.
                long remaining = deadline - SystemClock.uptimeMillis();
                if (remaining <= 0) {
                    break;
                } else if (remaining > 500) {
                    SystemClock.sleep(500L);
                } else {
                    SystemClock.sleep(remaining);
                }
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            // A reflection failure ends the lookup at once and leaves iBinder null.
            LogUtil.logError("NearbyInterface",
                    "failed to reflect DdmpDataBusService service from ServiceManager, reason: " + e.getMessage());
        }
        if (iBinder == null) {
            LogUtil.logError("NearbyInterface", "Can not find DdmpDataBusService from ServiceManager");
        }
        IDataBus service = null;
        int version = IDataBus.Stub.version;
        if (iBinder != null) {
            // A binder that lives in this process yields its local object; otherwise a Proxy wraps
            // the binder.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.hwddmp.servicebus.IDataBus");
            service = queryLocalInterface != null && queryLocalInterface instanceof IDataBus ? (IDataBus) queryLocalInterface : new IDataBus.Stub.Proxy(iBinder);
        }
        this.dataBus = service;
    }

    /**
     * Reads dataBus under binderLock, so it waits while a reconnect holds the lock.
     */
    public final IDataBus getDataBus() {
        ReentrantLock reentrantLock = this.binderLock;
        reentrantLock.lock();
        try {
            return this.dataBus;
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Registers a listener with the service. It returns 0 on success, the negative service code on
     * failure, and -1 when no service is connected.
     */
    public final int addChannelListener(String ownPackage, String peerPackage, ChannelListener channelListener) {
        IDataBus service = getDataBus();
        if (service == null) {
            LogUtil.logError("NearbyInterface", "addChannelListener: binder is null");
            return -1;
        }
        // Clears the caller's Binder identity for the outgoing calls and restores it in finally,
        // even when a call throws.
        long clearCallingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        int ret = 0;
        try {
            ret = 0;
            LogUtil.logInfo("NearbyInterface", "islive: " + service.asBinder().isBinderAlive());
            if (channelListener.useSubscribe) {
                JSONObject jSONObject = new JSONObject();
                // The subscribe options carry only VERSION 1.
                jSONObject.put("VERSION", 1);
                ret = service.subscribe(ownPackage, peerPackage, jSONObject.toString(), channelListener);
            } else {
                ret = 0;
            }
            // registerListener runs only if subscribe succeeded or was skipped.
            if (ret == 0) {
                ret = service.registerListener(ownPackage, peerPackage, channelListener);
            }
            if (ret < 0) {
                LogUtil.logError("NearbyInterface", "addChannelListener: failed " + peerPackage);
                result = ret;
            }
        } catch (RemoteException e) {
            String message = ErrorMessages.buildMessage(e, new StringBuilder("addChannelListener RemoteException: ").append(peerPackage));
            if (LogUtil.enabled || Log.isLoggable("LogUtil", 2)) {
                Log.e("NearbyInterface", LogUtil.concat(message), e);
            }
            result = ret;
        } catch (JSONException e) {
            LogUtil.logError("NearbyInterface", "json exception" + peerPackage + e.getMessage());
            result = ret;
        } finally {
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
        return result;
    }

    /**
     * Returns the listener stored under the peer package literal, or null if none was added.
     */
    public final ChannelListener getChannelListener() {
        Lock lock = this.readLock;
        lock.lock();
        try {
            return (ChannelListener) this.listeners.get("com.hihonor.networksynergy");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates a new DeathWatcher and links it to the current service with flags 0; with no service
     * the recipient is stored but not linked. linkToDeath throws RemoteException when the binder
     * has already died, and that is only logged.
     */
    public final void linkToDeath() {
        ReentrantLock reentrantLock = this.binderLock;
        reentrantLock.lock();
        try {
            if (this.deathRecipient != null) {
                this.deathRecipient = null;
            }
            this.deathRecipient = new DeathWatcher();
            IInterface service = this.dataBus;
            if (service != null) {
                service.asBinder().linkToDeath(this.deathRecipient, 0);
            }
        } catch (RemoteException e) {
            LogUtil.logError("NearbyInterface", "Failed to link to death, error: " + e.getMessage());
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Removes the listener stored under the peer package literal from the map and returns false
     * when none was stored.
     */
    public final boolean removeEntry() {
        Lock lock = this.writeLock;
        lock.lock();
        HashMap entries = this.listeners;
        boolean removed;
        try {
            if (entries.get("com.hihonor.networksynergy") != null) {
                entries.remove("com.hihonor.networksynergy");
                removed = true;
            } else {
                removed = false;
            }
        } finally {
            lock.unlock();
        }
        LogUtil.logInfo("NearbyInterface", "removeEntry: succ=" + removed + " name=com.hihonor.networksynergy");
        return removed;
    }

    /**
     * Unlinks the recipient and clears the field. unlinkToDeath throws NoSuchElementException for
     * a recipient that is not linked; that is logged and leaves deathRecipient set.
     */
    public final void unlinkToDeath() {
        ReentrantLock reentrantLock = this.binderLock;
        reentrantLock.lock();
        try {
            if (this.deathRecipient != null) {
                IInterface service = this.dataBus;
                if (service != null) {
                    service.asBinder().unlinkToDeath(this.deathRecipient, 0);
                }
                this.deathRecipient = null;
            }
        } catch (NoSuchElementException unused) {
            LogUtil.logWarn("NearbyInterface", "death recipient is already released");
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Sends a message on an nstackx channel. A negative id returns -1 without calling the service,
     * and a RemoteException also yields -1 because result starts at that value.
     */
    public final int sendNstackxMessage(long channelId, StubMessage stubMessage) {
        int result = -1;
        if (channelId < 0) {
            LogUtil.logError("NearbyInterface", "sendNstackxMessage: invalid param");
            return -1;
        }
        IDataBus service = getDataBus();
        if (service == null) {
            LogUtil.logError("NearbyInterface", "sendNstackxMessage: binder is null");
            return -1;
        }
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            result = service.sendNstackxMessage(channelId, stubMessage);
            if (result < 0) {
                LogUtil.logError("NearbyInterface", "sendNstackxMessage failed ret=" + result);
            }
        } catch (RemoteException e) {
            LogUtil.logError("NearbyInterface", ErrorMessages.buildMessage(e, new StringBuilder("sendNstackxMessage RemoteException:")));
        } finally {
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
        return result;
    }

    /**
     * Works like sendNstackxMessage but passes flags along, and logs any nonzero service result,
     * not just negative ones.
     */
    public final int sendProxyMessage(long channelId, StubMessage stubMessage, int flags) {
        int result = -1;
        if (channelId < 0) {
            LogUtil.logError("NearbyInterface", "sendProxyMessage: invalid param");
            return -1;
        }
        IDataBus service = getDataBus();
        if (service == null) {
            LogUtil.logError("NearbyInterface", "sendProxyMessage: binder is null");
            return -1;
        }
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            result = service.sendMessageWithFlags(channelId, stubMessage, flags);
            if (result != 0) {
                LogUtil.logError("NearbyInterface", "sendProxyMessage failed ret=" + result);
            }
        } catch (RemoteException e) {
            LogUtil.logError("NearbyInterface", ErrorMessages.buildMessage(e, new StringBuilder("sendProxyMessage RemoteException:")));
        } finally {
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
        return result;
    }

    /**
     * Asks the service to set the lease time for a channel; a negative id or a missing service
     * returns -1.
     */
    public final int setNstackxChannelLeaseTime(long channelId) {
        int result = -1;
        if (channelId >= 0) {
            long leaseTime = 10;
            if (leaseTime >= 1L && leaseTime <= 10L) {
                IDataBus service = getDataBus();
                if (service == null) {
                    LogUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime: binder is null");
                    return -1;
                }
                long clearCallingIdentity = Binder.clearCallingIdentity();
                try {
                    result = service.setNstackxChannelLeaseTime(channelId);
                    if (result < 0) {
                        LogUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime failed ret=" + result);
                    }
                } catch (RemoteException e) {
                    LogUtil.logError("NearbyInterface",
                            ErrorMessages.buildMessage(e, new StringBuilder("setNstackxChannelLeaseTime RemoteException:")));
                } finally {
                    Binder.restoreCallingIdentity(clearCallingIdentity);
                }
                return result;
            }
        }
        LogUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime: invalid param");
        return -1;
    }

    /**
     * Records the first error for a waiting channel and frees its PendingChannel for another user;
     * a later error keeps the first one and is only logged. Ids with no entry are ignored. For
     * example, from errCode 0, setErrCode(5, id) stores 5, and a second call with 9 logs newError
     * 9 next to error 5.
     */
    public final void setErrCode(int errCode, long channelId) {
        synchronized (this.pendingChannels) {
            PendingChannel pendingChannel = (PendingChannel) this.pendingChannels.get(Long.valueOf(channelId));
            if (pendingChannel != null) {
                int currentErrCode;
                // Each read and write of the entry's fields takes the entry lock it shares with
                // tryAcquire, while the outer map lock stops completePending from changing the map
                // meanwhile.
                synchronized (pendingChannel.lock) {
                    currentErrCode = pendingChannel.errCode;
                }
                if (currentErrCode == 0) {
                    synchronized (pendingChannel.lock) {
                        pendingChannel.errCode = errCode;
                        pendingChannel.inUse = false;
                        pendingChannel.ownerThreadId = 0L;
                    }
                } else {
                    String[] strArr = new String[1];
                    StringBuilder builder = new StringBuilder("setErrCode chId:").append(channelId).append(" newError:")
                            .append(errCode).append(" error:");
                    int loggedErrCode;
                    synchronized (pendingChannel.lock) {
                        loggedErrCode = pendingChannel.errCode;
                    }
                    strArr[0] = builder.append(loggedErrCode).toString();
                    LogUtil.logInfo("NearbyInterface", strArr);
                }
            }
        }
    }
}
