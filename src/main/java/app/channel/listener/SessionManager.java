/*
 * Keeps the process-wide table of sessions keyed by channel id and closes them. One instance is
 * created lazily with double-checked locking, and a read-write lock guards the map: lookups and
 * traffic class updates take the read lock, while removals take the write lock. A close removes
 * the entry before calling SessionImpl.closeSession outside the lock, so listener callbacks and
 * channel calls run with the map unlocked. onDataAvailable hands incoming data to the session's
 * channel and closes the session when that fails.
 */
package app.channel.listener;

import android.os.Binder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import app.channel.BaseListener;
import app.channel.DataChannel;
import app.channel.EpollListener;
import app.channel.IDataBus;
import app.log.LogUtil;
import app.quavovik.ErrorMessages;

import com.hihonor.android.util.HwLogEx;
import com.hihonor.devicemanager.ProtocolNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SessionManager {
    public static final Object lock = new Object();
    /**
     * Volatile so a thread that skips the synchronized block in getInstance still sees a fully
     * built manager.
     */
    public static volatile SessionManager instance;
    /**
     * Maps channel id to session; in this class it is read under readLock and changed under
     * writeLock.
     */
    public final HashMap sessions = new HashMap<Long, SessionImpl>();
    public final Lock readLock;
    public final Lock writeLock;

    public SessionManager() {
        ReadWriteLock rwLock = new ReentrantReadWriteLock();
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * The handle must be a SessionImpl or the cast throws. The protocol is always written as TCP,
     * and accept comes from isServerSide.
     */
    public static void logSession(String whichLog, SessionHandle sessionHandle) {
        SessionImpl session = (SessionImpl) sessionHandle;
        HwLogEx.dubaid(whichLog, "uid=" + Process.myUid()
                + " pid=" + Process.myPid()
                + " handle=" + session.getChannelId()
                + " busName=" + session.getMySessionName()
                + " protocol=" + "TCP"
                + " route=" + session.getRouteType()
                + " accept=" + (session.isServerSide() ? 1 : 0));
    }

    /**
     * Removes the entry only if the map still holds this very object under its id, so a different
     * session stored under the same id stays. The close log line is written after the lock is
     * released, and only on success.
     */
    public boolean removeSession(SessionImpl session) {
        boolean succ = false;
        long id = session.getChannelId();
        writeLock.lock();
        try {
            if (sessions.get(id) == session) {
                sessions.remove(id);
                succ = true;
            }
        } finally {
            writeLock.unlock();
        }
        LogUtil.logInfo("SessionManager", ProtocolNames.appendToString(session, new StringBuilder("removeEntry: succ=").append(succ)));
        if (succ) {
            logSession("DUBAI_TAG_DIST_BUS_CLOSE_SESSION", session);
        }
        return succ;
    }

    /**
     * Route 8 sessions first ask the bus to close the third-party channel of the peer device;
     * after that succeeds, the entry is removed and the session closed with bChannel true, so its
     * listener is not told. Other routes remove the entry and close with bChannel false, passing
     * silent as force.
     */
    public int closeSession(SessionImpl session, boolean silent) {
        LogUtil.logDebug("SessionManager", ProtocolNames.appendToString(session, new StringBuilder("closeSession: silent=false")));
        if (session.getRouteType() == 8) {
            NearbyInterface nearbyInterface = NearbyInterface.getInstance();
            String peerDeviceId = session.getPeerDeviceId();
            int ret;
            if (TextUtils.isEmpty(peerDeviceId)) {
                LogUtil.logError("NearbyInterface", "closeThirdDevChannel: device id is null");
                ret = -1;
            } else {
                IDataBus dataBus = nearbyInterface == null ? null : nearbyInterface.getDataBus();
                if (dataBus != null) {
                    // The binder call goes out under this process's identity instead of the
                    // caller's; finally restores the caller's identity even when RemoteException
                    // is thrown.
                    long identity = Binder.clearCallingIdentity();
                    ret = -1;
                    try {
                        ret = dataBus.closeThirdChannel(peerDeviceId);
                        if (ret < 0) {
                            LogUtil.logError("NearbyInterface", "closeThirdChannel failed ret=" + ret);
                        }
                    } catch (RemoteException e) {
                        LogUtil.logError("NearbyInterface",
                                ErrorMessages.buildMessage(e, new StringBuilder("closeThirdChannel RemoteException:")));
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                } else {
                    LogUtil.logError("NearbyInterface", "closeThirdDevChannel: binder is null");
                    ret = -1;
                }
            }
            boolean succ = ret == 0;
            if (!succ) {
                return 0;
            }
            if (!removeSession(session)) {
                LogUtil.logError("SessionManager", "closeSession: removeEntry failed");
                return -1;
            }
            session.closeSession(true, false);
            return 0;
        }
        if (!removeSession(session)) {
            LogUtil.logError("SessionManager", "closeSession: removeEntry failed");
            return -1;
        }
        session.closeSession(false, silent);
        return 0;
    }

    /**
     * Matches are removed through the iterator while the write lock is held, which avoids
     * ConcurrentModificationException and keeps other threads out between match and removal. The
     * closes run after unlocking, each with bChannel false and force true.
     */
    public void closeSessions(SessionFilter filter) {
        ArrayList<SessionImpl> closingList = new ArrayList<>();
        writeLock.lock();
        try {
            Iterator entries = sessions.entrySet().iterator();
            while (entries.hasNext()) {
                SessionImpl session = ((Map.Entry<Long, SessionImpl>) entries.next()).getValue();
                if (filter.matches(session)) {
                    closingList.add(session);
                    entries.remove();
                }
            }
        } finally {
            writeLock.unlock();
        }
        for (int i = 0; i < closingList.size(); i++) {
            SessionImpl session2 = closingList.get(i);
            logSession("DUBAI_TAG_DIST_BUS_CLOSE_SESSION", session2);
            session2.closeSession(false, true);
        }
    }

    /**
     * Returns null for an unknown id.
     */
    public SessionImpl getSession(long id) {
        readLock.lock();
        try {
            return (SessionImpl) sessions.get(id);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns -1 for an unknown id, 0 when the session is not alive, or the result of
     * channel.send. resultLen starts at -1, so empty data or a missing channel also ends with the
     * session closed.
     */
    public int onDataAvailable(long id, byte[] data) {
        int resultLen = -1;
        SessionImpl session = getSession(id);
        if (session == null) {
            LogUtil.logError("SessionManager", "onDataAvailable: no session for channelId=" + id);
            return -1;
        } else if (data != null && data.length != 0) {
            DataChannel channel = session.channel;
            if (channel == null) {
                LogUtil.logError("SessionImpl",
                        ProtocolNames.appendToString(session, new StringBuilder("onDataAvailable: channel is null")));
            } else if (!session.isAlive()) {
                LogUtil.logDebug("SessionImpl",
                        ProtocolNames.appendToString(session, new StringBuilder("onDataAvailable: session not Alive")));
                resultLen = 0;
            } else {
                resultLen = channel.send(session, data);
            }
        } else {
            LogUtil.logError("SessionImpl", "onDataAvailable: empty data");
        }
        // Example: send returns -2, so the session is removed and closed with silent true; a dead
        // session returning 0 is not closed here.
        if (resultLen < 0) {
            closeSession(session, true);
        }
        return resultLen;
    }

    /**
     * Changes only sessions whose channel getPort returns 1 and whose deviceId equals
     * peerDeviceId; a session with no channel counts as port 0 and is skipped. The read lock is
     * enough because the map is not changed.
     */
    public void updateDeviceChannels(String peerDeviceId, boolean isBackground) {
        if (TextUtils.isEmpty(peerDeviceId)) {
            return;
        }
        readLock.lock();
        try {
            for (SessionImpl session : (Collection<SessionImpl>) sessions.values()) {
                DataChannel channel = session.channel;
                int typeOfService = 0;
                int port = 0;
                if (channel == null) {
                    LogUtil.logError("SessionImpl", "getChannelType: channel is null");
                } else {
                    port = channel.getPort();
                }
                if (port == 1 && peerDeviceId.equals(session.deviceId)) {
                    // The channel id is narrowed to int and passed as the fd; the foreground sets
                    // traffic class 32 and the background sets 0.
                    int fd = (int) session.getChannelId();
                    if (!isBackground) {
                        typeOfService = 32;
                    }
                    EpollListener.getInstance();
                    BaseListener.setTrafficClass(fd, typeOfService);
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Called once per session while closeSessions holds the write lock; true removes and closes
     * that session.
     */
    @FunctionalInterface
    public interface SessionFilter {
        boolean matches(SessionImpl sessionImpl);
    }
}
