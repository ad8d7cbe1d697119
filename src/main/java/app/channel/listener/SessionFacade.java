/*
 * Wraps session lifecycle work over a remote data bus: closing a session, registering one
 * server-side channel listener, and opening an outgoing session to a peer device. Opening first
 * tries to reuse a matching open session from the SessionManager map under its read lock. Failing
 * that, it pre-registers the attributes with a request id, checks the open-session limit, asks the
 * data bus for a channel and, when synchronous, blocks on a PendingChannel entry until a session
 * is filled in or the timeout passes. Failures are kept as a per-thread error code in
 * ThreadIdHolder, which the final failure report reads.
 */
package app.channel.listener;

import app.channel.ByteUtil;
import app.channel.DataChannel;
import app.channel.IDataBus;
import app.gartenia.DccEventReport;
import app.log.LogUtil;
import app.log.MaskUtil;
import tracing.ThreadIdHolder;

import android.app.Application;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hihonor.android.app.HiTrace;
import com.hihonor.android.app.HiTraceId;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.hwddmp.servicebus.SessionAttribute;

import java.util.Iterator;

public final class SessionFacade {
    /**
     * Close the given session.
     * @param session session
     */
    public static void closeSession(NetSessionApi session) {
        // A null session is logged and ignored; neither the manager nor the data bus is touched.
        if (session == null) {
            LogUtil.logError("SessionServiceST", "closeSession: invalid param");
            return;
        }

        // Closing is refused on the main looper and returns silently. Callers must invoke this
        // from a worker thread, because it makes data bus calls and tears the session down.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            LogUtil.logError("SessionServiceST", "closeSession: can't close in main thread");
            return;
        }

        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager == null) {
            LogUtil.logError("SessionServiceST", "closeSession: get sessionManager failed");
            return;
        }
        // The session is marked as closed by the user before any lookup. It stays marked even if
        // the manager later has no entry for its channel id.
        session.markClosedByUser();
        long channelId = session.getChannelId();
        // Without a NearbyInterface instance the rate notice is skipped and closing still goes on.
        if (NearbyInterface.getInstance() != null) {
            IDataBus dataBus = NearbyInterface.getInstance().getDataBus();
            if (dataBus == null) {
                LogUtil.logError("NearbyInterface", "sendDFileRate: binder is null");
            } else {
                // The caller identity is cleared so the data bus call runs with this process's
                // identity rather than that of an incoming IPC caller. The finally block restores
                // it even when a RemoteException is thrown.
                long identity = Binder.clearCallingIdentity();
                try {
                    // A RemoteException here is only logged; closing proceeds whether or not the
                    // notice reached the bus.
                    dataBus.sendDFileRate(channelId);
                } catch (RemoteException e) {
                    LogUtil.logError("NearbyInterface", "sendDFileRate RemoteException:" + e.getMessage());
                } finally {
                    Binder.restoreCallingIdentity(identity);
                }
            }
        }

        long channelId2 = session.getChannelId();
        // The SessionImpl is found by channel id. A session object whose id is no longer in the
        // manager ends the call after it has been marked closed.
        SessionImpl sessionImpl = sessionManager.getSession(channelId2);
        if (sessionImpl == null) {
            LogUtil.logError("SessionManager",
                    "closeSessionST: no session for channelId=" + channelId2);
            return;
        }
        int ret;
        // A ready session is closed through closeSuperTerminal and counted as ret 0. Otherwise
        // SessionManager.closeSession supplies the result. Both calls pass true.
        if (sessionImpl.isReady()) {
            sessionImpl.closeSuperTerminal(true);
            ret = 0;
        } else {
            ret = sessionManager.closeSession(sessionImpl, true);
        }
        // The result is only logged, because the method returns void and callers cannot see a
        // failed close.
        LogUtil.logInfo("SessionManager",
                "closeSessionST: close channelId=" + channelId2 + " ret=" + ret);
    }

    /**
     * Create the server session.
     *
     * @param listener listener notified when a session is opened
     * @return 0 on success, a negative value on failure
     */
    @Deprecated
    public static int createSessionServer(SessionCallback listener) {
        // A null listener returns -1 before the server manager is looked up.
        if (TextUtils.isEmpty("com.hihonor.ddmp") || TextUtils.isEmpty("com.hihonor.networksynergy")
                || listener == null) {
            LogUtil.logError("SessionServiceST", "createSessionServer: invalid param");
            return -1;
        }

        NearbyInterface serverManager = NearbyInterface.getInstance();
        if (serverManager == null) {
            LogUtil.logError("SessionServiceST", "createSessionServer: get serverManager failed");
            return -1;
        }

        int ret = -1;
        // Only one listener may be registered. If getChannelListener already returns one, ret
        // stays -1 and nothing new is added.
        NearbyInterface.ChannelListener channelListener = serverManager.getChannelListener();
        if (channelListener != null) {
            LogUtil.logError("NearbyInterface",
                    "createSessionServer: already created com.hihonor.networksynergy");
        } else {
            // The inner ChannelListener is bound to this serverManager, the current application
            // and the callback. useSubscribe is set before the listener is published in the map.
            channelListener = serverManager.new ChannelListener(ApplicationHelper.getCurrentApplication(), listener);
            channelListener.useSubscribe = true;
            boolean result;
            // The check and the put happen together under the write lock, so two concurrent calls
            // cannot both insert. The caller that finds an entry gets result false and returns -1.
            serverManager.writeLock.lock();
            try {
                if (serverManager.listeners.get("com.hihonor.networksynergy") == null) {
                    LogUtil.logInfo("NearbyInterface", "put entryMap, name=com.hihonor.networksynergy");
                    serverManager.listeners.put("com.hihonor.networksynergy", channelListener);
                    result = true;
                } else {
                    result = false;
                }
            } finally {
                serverManager.writeLock.unlock();
            }
            LogUtil.logInfo("NearbyInterface", "addEntry: succ=" + result + " name=com.hihonor.networksynergy");
            if (!result) {
                LogUtil.logError("NearbyInterface", "createSessionServer: addEntry failed");
            } else {
                // The data bus registration happens only after the map entry exists. A negative
                // result leads to removeEntry() and is returned unchanged.
                ret = serverManager.addChannelListener("com.hihonor.ddmp",
                        "com.hihonor.networksynergy", channelListener);
                if (ret < 0) {
                    serverManager.removeEntry();
                }
            }
        }

        // Activity lifecycle callbacks are registered only after a successful registration, and at
        // most once per package name. The ApplicationHelper class lock stops two threads from both
        // passing the contains check.
        if (ret == 0) {
            synchronized (ApplicationHelper.class) {
                Application application = ApplicationHelper.getCurrentApplication();
                if (application == null) {
                    Log.e("ApplicationHelper", "registerActivityLifecycleCallback: getCurrentApplication failed");
                } else {
                    String packageName = application.getPackageName();
                    if (!ApplicationHelper.REGISTERED.contains(packageName)) {
                        application.registerActivityLifecycleCallbacks(ApplicationHelper.LIFECYCLE_CALLBACKS);
                        ApplicationHelper.REGISTERED.add(packageName);
                    }
                }
            }
        }

        // Returns 0 on success, -1 for the early failures, or the negative result of
        // addChannelListener.
        return ret;
    }

    /**
     * Open a session with specified params.
     * On the main thread this fails unless the attributes request asynchronous opening.
     *
     * @param sessionName     target passed to the data bus when opening the channel
     * @param sessionAttributes session attributes
     * @return the opened session, or null on failure or when opening asynchronously
     */
    @Nullable
    public static SessionImpl openSession(
            String sessionName, SessionAttribute sessionAttributes) {
        // Joins the current trace with a child span when one is valid, otherwise starts a new
        // trace. The id is used only for the trace point below.
        HiTraceId id = HiTrace.getId();
        if (id.isValid()) {
            id = HiTrace.createSpan();
        } else {
            id = HiTrace.begin("MagicLink", 0);
        }
        if (TextUtils.isEmpty("com.hihonor.networksynergy") || TextUtils.isEmpty("com.hihonor.networksynergy")
                || TextUtils.isEmpty(sessionName)) {
            LogUtil.logError("SessionServiceST", "openSession: invalid param");
            // The error code is stored for this thread before null is returned. This early return
            // and the one after it skip the failure report at the end.
            ThreadIdHolder.setCurrentId(400001);
            return null;
        }

        NearbyInterface serverManager = NearbyInterface.getInstance();
        if (serverManager == null) {
            LogUtil.logError("SessionServiceST", "openSession: get serverManager failed");
            return null;
        }

        // pkgName is used only for the trace point and the failure report. A missing listener
        // leaves it null but does not stop the open.
        NearbyInterface.ChannelListener channelListener = serverManager.getChannelListener();
        String pkgName;
        if (channelListener == null) {
            LogUtil.logError("NearbyInterface",
                    "getPkgNameBySessionName can't find com.hihonor.networksynergy");
            pkgName = null;
        } else {
            pkgName = channelListener.ownPackage;
        }

        SessionAttribute attributes = sessionAttributes;
        // attributes is dereferenced from here on, so a null sessionAttributes throws a
        // NullPointerException at this point.
        HiTrace.tracePoint(4, id, "OpenSession begin pkgName:%s mySessionName:%s,"
                + " peerSessionName:%s, flags:%d", pkgName, "com.hihonor.networksynergy",
                "com.hihonor.networksynergy", attributes.sessionType);
        // Clears any error code left on this thread by an earlier call, so the report at the end
        // reflects only codes set during this attempt.
        if (ThreadIdHolder.currentId.get() != null) {
            ThreadIdHolder.currentId.remove();
        }
        LogUtil.logInfo("NearbyInterface",
                "openSessionST: sessionName=com.hihonor.networksynergy peerSessionName=com.hihonor.networksynergy");

        SessionImpl session = null;
        // ready selects asynchronous opening: the call then never waits for the channel and always
        // returns null, and the session comes back through the listener callback.
        boolean flag = attributes.ready;

        // The main thread is allowed only when attributes.ready requests asynchronous opening.
        // Otherwise 600022 is set and the call ends in the failure report.
        if (Looper.getMainLooper().equals(Looper.myLooper()) && !flag) {
            ThreadIdHolder.setCurrentId(600022);
            LogUtil.logError("NearbyInterface", "openSessionST: can't open in main thread");
        } else {
            SessionManager sessionManager = SessionManager.getInstance();
            LogUtil.logInfo("NearbyInterface",
                    "openSessionST: sessionName=com.hihonor.networksynergy peerSessionName=com.hihonor.networksynergy");
            // look for an existing open session to the same peer
            if (!TextUtils.isEmpty("com.hihonor.networksynergy") && !TextUtils.isEmpty("com.hihonor.networksynergy")
                    && !TextUtils.isEmpty(sessionName)) {
                // A session is reused only if every condition holds: it is not closed, both
                // session names match, the peer device id equals sessionName, the group id is
                // exactly "", the session type equals attributes.sessionType and it is opened. A null group
                // id never matches.
                sessionManager.readLock.lock();
                try {
                    Iterator iterator = sessionManager.sessions.values().iterator();
                    // The loop exits either through the no-match branch, which resets session to
                    // null, or through the break, which leaves session on the match. The reset is
                    // needed because session is assigned before its conditions are checked.
                    while (true) {
                        if (!iterator.hasNext()) {
                            session = null;
                            break;
                        }
                        session = (SessionImpl) iterator.next();
                        if (!session.isClosed() && "com.hihonor.networksynergy".equals(session.getMySessionName())) {
                            DataChannel channel = session.channel;
                            String peerSessionName;
                            if (channel == null) {
                                LogUtil.logError("SessionImpl", "getPeerSessionName: channel is null");
                                peerSessionName = null;
                            } else {
                                peerSessionName = channel.getDescription();
                            }
                            // The peer session name comes from the channel description. A session
                            // without a channel yields null, which never matches.
                            if ("com.hihonor.networksynergy".equals(peerSessionName)
                                    && sessionName.equals(session.getPeerDeviceId())) {
                                DataChannel groupChannel = session.channel;
                                String groupId;
                                if (groupChannel == null) {
                                    LogUtil.logError("SessionImpl", "getGroupId: channel is null");
                                    groupId = null;
                                } else {
                                    groupId = groupChannel.getGroupId();
                                }
                                if ("".equals(groupId) && attributes.sessionType == session.sessionType
                                        && session.isOpened()) {
                                    break;
                                }
                            }
                        }
                    }
                } finally {
                    sessionManager.readLock.unlock();
                }
            } else {
                LogUtil.logError("SessionManager", "getSession: invalid param");
                session = null;
            }
            if (session != null) {
                LogUtil.logInfo("NearbyInterface", "openSessionST: getSessionImpl succ");
                // With asynchronous opening, the existing session is handed to the registered
                // listener's onSessionOpened on this thread and null is returned. Because session
                // becomes null, the failure report at the end still runs, with code 0 unless one
                // was set.
                if (flag) {
                    LogUtil.logInfo("NearbyInterface",
                            "openSessionST: open session step is asynchronous, this session is exist");
                    NearbyInterface.ChannelListener listener =
                            (NearbyInterface.ChannelListener) serverManager.listeners.get(session.getMySessionName());
                    if (listener == null) {
                        LogUtil.logError("NearbyInterface",
                                "notifySessionOpened: channel listenr is null");
                    } else {
                        SessionCallback callback = listener.callback;
                        if (callback == null) {
                            LogUtil.logError("NearbyInterface",
                                    "notifySessionOpened: session listenr is null");
                        } else {
                            callback.onSessionOpened(session);
                        }
                    }
                    session = null;
                }
            } else {
                // No reusable session exists, so a new channel is prepared. A null binder records
                // 400004 but does not stop the open attempt.
                IDataBus dataBus = serverManager.getDataBus();
                if (dataBus == null) {
                    ThreadIdHolder.setCurrentId(400004);
                    LogUtil.logError("NearbyInterface", "preOpenSessionParam: binder is null");
                } else {
                    long identity = Binder.clearCallingIdentity();
                    try {
                        // request id: fixed high bits plus a rolling 16-bit counter
                        long requestId = ByteUtil.localSysId
                                | ByteUtil.sequence.getAndIncrement() & 0xffffL;
                        // The 64-bit id is split into high and low ints. For example,
                        // 0x0000000500002345 gives {5, 0x2345}. They are stored as attribute 21
                        // before the extras are serialized for the bus.
                        int[] ids = new int[2];
                        ids[0] = (int) (requestId >>> 32);
                        ids[1] = (int) requestId;
                        attributes.setAttribute(ids, 21);
                        int preRet = dataBus.preOpenSessionParam(attributes.extras.toString(), requestId);
                        // A failed pre-open only records 400001; the method still goes on to open
                        // the channel.
                        if (preRet < 0) {
                            ThreadIdHolder.setCurrentId(400001);
                            LogUtil.logError("NearbyInterface", "preOpenSessionParam failed channelId=" + preRet);
                        }
                    } catch (RemoteException e) {
                        ThreadIdHolder.setCurrentId(400006);
                        LogUtil.logError("NearbyInterface", "preOpenSessionParam RemoteException:" + e.getMessage());
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                }

                // The start time feeds both the timeout report's delay and its session trace id.
                long startTime = System.currentTimeMillis();
                long channelId;
                if (!TextUtils.isEmpty("com.hihonor.networksynergy")
                        && !TextUtils.isEmpty("com.hihonor.networksynergy") && !TextUtils.isEmpty(sessionName)) {
                    // Counts sessions that are opened and not closed, under the read lock. At 512
                    // or more, the open is refused with 400002 and channel id -1 before the bus is
                    // contacted.
                    SessionManager countManager = SessionManager.getInstance();
                    countManager.readLock.lock();
                    int sessionCount;
                    try {
                        Iterator iterator = countManager.sessions.values().iterator();
                        sessionCount = 0;
                        while (iterator.hasNext()) {
                            SessionImpl candidate = (SessionImpl) iterator.next();
                            if (!candidate.isClosed() && candidate.isOpened()) {
                                sessionCount++;
                            }
                        }
                    } finally {
                        countManager.readLock.unlock();
                    }
                    boolean countAllowed;
                    if (sessionCount >= 512) {
                        LogUtil.logError("SessionManager",
                                "checkSessionCount: session count reached limit " + sessionCount);
                        countAllowed = false;
                    } else {
                        countAllowed = true;
                    }
                    if (!countAllowed) {
                        ThreadIdHolder.setCurrentId(400002);
                        channelId = -1L;
                    } else {
                        IDataBus binder = serverManager.getDataBus();
                        if (binder != null) {
                            // channelId is preset to -1 so that a RemoteException leaves a
                            // negative id, which the check after this block treats as failure.
                            long identity = Binder.clearCallingIdentity();
                            channelId = -1L;
                            try {
                                channelId = binder.openChannel(sessionName, attributes);
                                if (channelId < 0L) {
                                    // A result of exactly -1 is recorded as 400003. Other negative
                                    // results are mapped through the switch.
                                    if (channelId != -1L) {
                                        // map data bus error codes to SDK error codes
                                        int code = (int) channelId;
                                        int errCode;
                                        switch (code) {
                                            case -23:
                                                errCode = 402003;
                                                break;
                                            case -9:
                                                errCode = 400013;
                                                break;
                                            case -4:
                                                errCode = 600005;
                                                break;
                                            case -1:
                                                errCode = 400001;
                                                break;
                                            case -27:
                                                errCode = 600023;
                                                break;
                                            case -26:
                                                errCode = 600021;
                                                break;
                                            case -25:
                                                errCode = 600020;
                                                break;
                                            case -19:
                                                errCode = 600015;
                                                break;
                                            case -18:
                                                errCode = 600012;
                                                break;
                                            case -17:
                                                errCode = 600004;
                                                break;
                                            case -16:
                                                errCode = 600003;
                                                break;
                                            case -15:
                                                errCode = 400014;
                                                break;
                                            case -14:
                                                errCode = 600002;
                                                break;
                                            default:
                                                // Unlisted bus codes become 600000 plus their
                                                // magnitude; for example, -30 becomes 600030.
                                                errCode = Math.abs(code) + 600000;
                                                break;
                                        }
                                        ThreadIdHolder.setCurrentId(errCode);
                                    } else {
                                        ThreadIdHolder.setCurrentId(400003);
                                    }
                                    LogUtil.logError("NearbyInterface", "openChannelST failed channelId=" + channelId);
                                }
                            } catch (RemoteException e) {
                                ThreadIdHolder.setCurrentId(400006);
                                LogUtil.logError("NearbyInterface", "openChannel RemoteException:" + e.getMessage());
                            } finally {
                                Binder.restoreCallingIdentity(identity);
                            }
                        } else {
                            ThreadIdHolder.setCurrentId(400004);
                            LogUtil.logError("NearbyInterface", "openChannel: binder is null");
                            channelId = -1L;
                        }
                    }
                } else {
                    ThreadIdHolder.setCurrentId(400001);
                    LogUtil.logError("NearbyInterface", "openChannel: invalid param");
                    channelId = -1L;
                }

                // A negative channel id leaves session null, and the report at the end uses
                // whichever code was already set.
                if (channelId < 0L) {
                    LogUtil.logError("NearbyInterface",
                            "openSessionST: openChannel channelId=" + channelId);
                } else if (!flag) {
                    // The first attribute id is used as the wait time, clamped to between 10000
                    // and 20000. For example, 5000 becomes 10000, 15000 stays 15000 and 30000
                    // becomes 20000. With no attributes the wait is 20000.
                    int defTimeout = 20000;
                    int[] attrs = sessionAttributes.getAttributeIds();
                    if (attrs != null && attrs.length > 0) {
                        int timeout = sessionAttributes.getAttributeIds()[0];
                        if (timeout < 10000) {
                            defTimeout = 10000;
                        } else if (timeout > 20000) {
                            defTimeout = 20000;
                        } else {
                            defTimeout = timeout;
                        }
                    }

                    PendingChannel pendingChannel;
                    // Get-or-create runs under the map's monitor. If an entry for this channel
                    // already exists, it is reused and its own timeoutMs applies instead of
                    // defTimeout.
                    synchronized (serverManager.pendingChannels) {
                        pendingChannel = (PendingChannel) serverManager.pendingChannels.get(channelId);
                        if (pendingChannel == null) {
                            pendingChannel = new PendingChannel(defTimeout);
                            serverManager.pendingChannels.put(channelId, pendingChannel);
                        }
                    }

                    LogUtil.logInfo("NearbyInterface", "wait for session id: "
                            + channelId);
                    final long autoReleaseTimeMs = pendingChannel.timeoutMs;
                    // Blocks this thread for up to timeoutMs, returning earlier if ready is opened
                    // elsewhere. The session is then read from the entry and may still be null.
                    pendingChannel.ready.block(autoReleaseTimeMs);
                    session = pendingChannel.session;

                    // The entry is removed after the wait in both outcomes, so a later open with
                    // the same channel id starts fresh.
                    synchronized (serverManager.pendingChannels) {
                        serverManager.pendingChannels.remove(Long.valueOf(channelId));
                    }

                    if (session == null) {
                        // A tryAcquire result of 0 is treated as a timeout: 600010 is recorded and
                        // a timeout report with the elapsed time is sent. A nonzero result is
                        // stored as the thread's error code.
                        if (pendingChannel.tryAcquire() == 0) {
                            ThreadIdHolder.setCurrentId(600010);
                            long endTime = System.currentTimeMillis();
                            // The trace id joins the first four characters of sessionName, the
                            // start time and the channel id. For example, "abcdef", 1000 and 7
                            // give "abcd10007". It is empty when sessionName is shorter than four
                            // characters.
                            String traceId = !TextUtils.isEmpty(sessionName) && sessionName.length() >= 4
                                    && channelId >= 0L ? sessionName.substring(0, 4) + startTime + channelId : "";
                            long costTime = endTime - startTime;
                            int sessionType = attributes.sessionType;
                            DccEventReport timeoutReport = new DccEventReport();
                            timeoutReport.category = 5;
                            timeoutReport.errorCode = 600010;
                            timeoutReport.sessionName = "com.hihonor.networksynergy";
                            timeoutReport.delay = costTime;
                            timeoutReport.sessionType = sessionType;
                            timeoutReport.sessionId = traceId;
                            HiViewEx.report(timeoutReport);
                        } else {
                            ThreadIdHolder.setCurrentId(pendingChannel.tryAcquire());
                        }
                        // Reads the thread's code for this log line only; an absent code is logged
                        // as 0.
                        Integer lastError = ThreadIdHolder.currentId.get();
                        int lastErrCode;
                        if (lastError == null) {
                            Log.i("SoftBusErrCode", "getErrCode: none error code obtained");
                            lastErrCode = 0;
                        } else {
                            lastErrCode = lastError;
                        }
                        LogUtil.logError("NearbyInterface",
                                "openSessionST: getSessionImpl failed " + lastErrCode);
                        session = null;
                    } else {
                        // On success, the session's type is overwritten with the requested type
                        // before it is returned.
                        session.sessionType = attributes.sessionType;
                        LogUtil.logInfo("NearbyInterface", "openSessionST: succ " + session);
                    }
                } else {
                    // With asynchronous opening of a new channel, the call returns null right
                    // after the channel request. The code 400007 is recorded and is carried by the
                    // failure report below.
                    LogUtil.logInfo("NearbyInterface",
                            "openSessionST: open session step is asynchronous");
                    ThreadIdHolder.setCurrentId(400007);
                }
            }
        }

        // Every null result that reaches this point is reported with category 4, including the
        // asynchronous paths. The error code is -1 when the server manager is gone, otherwise it
        // is the thread's code, or 0 if none was set.
        if (session == null) {
            int errCode;
            if (NearbyInterface.getInstance() == null) {
                LogUtil.logError("SessionServiceST",
                        "openSession: get serverManager failed");
                errCode = -1;
            } else {
                Integer lastError = ThreadIdHolder.currentId.get();
                if (lastError == null) {
                    Log.i("SoftBusErrCode", "getErrCode: none error code obtained");
                    errCode = 0;
                } else {
                    errCode = lastError;
                }
            }
            DccEventReport report = new DccEventReport();
            report.packageName = pkgName;
            // The peer id is masked before it goes into the report.
            report.nodeId = MaskUtil.maskString(sessionName);
            report.sessionName = "com.hihonor.networksynergy";
            report.peerSessionName = "com.hihonor.networksynergy";
            report.sessionType = attributes.sessionType;
            report.category = 4;
            report.errorType = 0;
            report.errorCode = errCode;
            HiViewEx.report(report);
            LogUtil.logError("SessionServiceST",
                    "openSession: failed result=" + errCode);
        }
        // The result is non-null only for a synchronous open that reused a matching session or
        // received one from the pending channel wait.
        return session;
    }
}
