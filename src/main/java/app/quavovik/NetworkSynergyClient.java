/*
 * Bridges binder callers to a peer-device session that borrows the peer's internet connection over
 * a peer-to-peer link, and reports progress and statistics back. Callers first register a
 * listener, which also starts the single handler thread. They then start a connection, which
 * queues the session open onto that thread. SessionHandler runs the connection steps in order:
 * open the session, send the start command, enable borrowing, wait for the network, and close and
 * reset. Peer replies reach the handleX methods, which update shared counters and wake binder
 * threads that wait on the semaphores in getConsumeFlow, getFlowByNetType and case 0. Results
 * reach callers through onEvent, and statistics go through EventReporter.
 */
package app.quavovik;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.networksynergy.INetworkSynergyClient;
import com.hihonor.networksynergy.INetworkSynergyListener;
import com.hihonor.networksynergy.NetworkSynergyAttr;

import app.channel.listener.NetSessionApi;
import app.channel.listener.SessionFacade;
import app.channel.listener.SessionImpl;
import app.channel.listener.NearbyInterface;
import app.log.LogUtil;
import tracing.ThreadIdHolder;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that implements the binder interface. Binder calls run on binder threads,
 * while all session steps run serially on handlerThread, so most fields are written on one thread
 * and read on others.
 */
public final class NetworkSynergyClient extends INetworkSynergyClient.Stub {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    public static volatile NetworkSynergyClient instance = null;

    /**
     * Null until the first registerSynergyListener and set back to null by
     * unRegisterSynergyListener; every post goes through handlerLock and is dropped while it is
     * null.
     */
    public SessionHandler handler;

    public HandlerThread handlerThread;

    /**
     * Keyed by business name and guarded by listenerLock. Case 2 clears it after each session, so
     * a caller must register again before its next startConnect.
     */
    public final HashMap<String, INetworkSynergyListener> listeners = new HashMap<>();

    /**
     * Per-session counters, filled from peer replies and switch messages, sent in
     * reportSessionStat and zeroed by case 2.
     */
    public int wifiFlow = 0;

    public int mobileFlow = 0;

    public int wifiToMobile;

    public int mobileToWifi;

    public int wifiSwitchCount;

    public int mobileToNoneCount;

    public int noneToMobileCount;

    public int mobileNoneCount;

    /**
     * Baseline of the interface byte total for getTrafficByNetType; 0 means no baseline has been
     * taken yet.
     */
    public long lastTotalBytes = 0;

    /**
     * Version reported in the peer's open reply; getFlowByNetType refuses with -2 below 3.
     */
    public int peerVersion;

    public NetSessionApi session;

    public String devIp;

    public int businessType;

    public String businessName;

    /**
     * Raw "#"-joined reply string; written by handleFlowTraffic and returned by getConsumeFlow on
     * another thread, hence volatile.
     */
    public volatile String flowTraffic;

    /**
     * Becomes true on the first borrowing-active callback, so the success notice goes out once per
     * session; case 2 clears it.
     */
    public final AtomicBoolean borrowing = new AtomicBoolean(false);

    /**
     * Local reason to end the session. Case 2 gives it priority over the session's own error code
     * and resets it to 0.
     */
    public int errorCode;

    public int detailErrCode;

    /**
     * Elapsed-realtime stamps that reportFlowStat subtracts to get durations in milliseconds.
     */
    public long startTime;

    public long connectTime;

    public long reportTime;

    /**
     * Set when a result notice goes to the peer; reportSessionStat measures session time from
     * here.
     */
    public long lastSendTime;

    /**
     * Interface and peer pair used for the last enableBorrow; isSynergyStatus and
     * disableInternetBorrowing query it.
     */
    public PeerEndpoint borrowTarget;

    public final BorrowManager borrowManager = new BorrowManager();

    /**
     * -1 means no network, 1 wifi and 2 mobile, per the transitions counted in case 11;
     * getNetworkType maps -1 to a SIM-based guess.
     */
    public int networkType = -1;

    public String peerDevName;

    public String peerDevVersion;

    /**
     * Connection kind reported in reportFlowStat: 1 by default, 4 when the retry value is set, and
     * 3 when flags are 2 or 3, which wins over 4.
     */
    public int connType = 1;

    public int netType = 3;

    public String localP2pName;

    /**
     * Set by setInvalidNetSuccessFlag. It is sent in the start command and chooses the path in
     * case 1 and in the borrow callback.
     */
    public boolean invalidNetSuccess = false;

    public boolean internetFailed = false;

    /**
     * From the peer's SIM_STATE; it decides whether an unknown network type is reported as 2 or 1.
     */
    public boolean simOn = true;

    /**
     * Last non-negative throughput, returned when a new sample comes out negative.
     */
    public long lastThroughput = 0;

    public long sendRecvBytes = 0;

    public long lastSendBase = 0;

    public final Object listenerLock = new Object();

    public final Object handlerLock = new Object();

    /**
     * Fair semaphores that start with no permits. A binder thread sends a command and waits on
     * one, and the matching handleX method releases it when the reply arrives.
     */
    public final Semaphore flowSem = new Semaphore(0, true);

    public final Semaphore flowNetSwitchSem = new Semaphore(0, true);

    public final Semaphore extraDataSem = new Semaphore(0, true);

    public long sessionFlowTime;
    /**
     * Timing stamps for reportFlowStat: sessionFlowTime is when borrowing setup begins and
     * borrowTime is when borrowing was enabled.
     */
    public long borrowTime;

    /**
     * Releases only when some thread is waiting. A reply that arrives after its waiter timed out
     * therefore leaves no spare permit, and the next tryAcquire does not return at once with old
     * data.
     */
    public static void releaseSem(Semaphore sem) {
        if (sem == null) {
            Log.e("NetworkSynergyClient", "releaseSem invalid param");
            return;
        }
        if (sem.hasQueuedThreads()) {
            sem.release();
        }
    }

    /**
     * Lazy creation with a second null check inside the class lock, so concurrent first calls
     * share one instance.
     */
    public static NetworkSynergyClient getInstance() {
        if (instance == null) {
            synchronized (NetworkSynergyClient.class) {
                if (instance == null) {
                    instance = new NetworkSynergyClient();
                }
            }
        }

        return instance;
    }

    /**
     * Checks the caller, a non-empty devIp and a registered business name, stores the request, and
     * posts message 7. Returning 0 only means the request was queued; whether the session opens is
     * reported later through listener events.
     */
    public final int startConnect(String businessName, int businessType, String devIp, int netType, NetworkSynergyAttr attr) {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return -1;
        }
        Log.i("NetworkSynergyClient", "StartSharingConnect");
        if (devIp == null || devIp.isEmpty()) {
            Log.e("NetworkSynergyClient", "invalid param");
            return -1;
        }

        // Reading the map under listenerLock because case 2 clears it on the handler thread.
        synchronized (listenerLock) {
            if (!listeners.containsKey(businessName)) {
                Log.e("NetworkSynergyClient", "not register listener");
                return -1;
            }
        }
        this.devIp = devIp;
        this.businessType = businessType;
        this.businessName = businessName;
        Log.i("NetworkSynergyClient", "businessName" + this.businessName);
        this.netType = netType;
        // Start of the timeline that reportFlowStat uses for connect and whole-flow durations.
        this.startTime = SystemClock.elapsedRealtime();
        Message message = Message.obtain();
        message.what = 7;
        message.obj = attr;
        sendMessage(message);
        return 0;
    }

    /**
     * Dispatches on msg.what. Because there is one looper thread, the steps never overlap, but a
     * step that blocks (open session, semaphore wait, waitNetworkEnable) holds up every later
     * message.
     */
    public final class SessionHandler extends Handler {
        public SessionHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            String peerIp;
            PeerEndpoint endpoint;
            switch (msg.what) {
                // Opens the session with devIp and attributes built from attr, looks up the peer's
                // product name and version, and on a null session reports the failure right away.
                case 7: {
                    // Progress event 4 with stage 1 tells listeners the open has begun.
                    onEvent(4, 1, 0);
                    SessionAttribute attribute = new SessionAttribute();
                    attribute.setAttribute(new int[]{3}, 1);
                    attribute.sessionName = "com.hihonor.networksynergy.NETWORKSYNERGYSERVICE";
                    NetworkSynergyAttr attr = msg.obj instanceof NetworkSynergyAttr ? (NetworkSynergyAttr) msg.obj : null;
                    // Reset on every open so a value from an earlier session never leaks into
                    // reportFlowStat.
                    connType = 1;
                    int attrConnType;
                    int reconnTimeout;
                    if (attr != null) {
                        attrConnType = attr.flags;
                        // The first value at index 0 is the reconnect timeout, and a missing or
                        // empty array means 0; the first value at index 2 equal to 1 turns on bus
                        // retry.
                        int[] timeouts = attr.getValues(0);
                        if (timeouts != null && timeouts.length > 0) {
                            reconnTimeout = timeouts[0];
                        } else {
                            reconnTimeout = 0;
                        }
                        int[] retryFlags = attr.getValues(2);
                        if (retryFlags != null && retryFlags.length > 0 && retryFlags[0] == 1) {
                            connType = 4;
                            try {
                                attribute.extras.put("BusRetry", true);
                            } catch (JSONException e) {
                                LogUtil.logError("SessionAttribute", "JSONException " + e.getMessage());
                            }
                        }
                    } else {
                        attrConnType = 0;
                        reconnTimeout = 0;
                    }
                    // Worked cases: flags 3 gives connType 3, session mode 1, the timeout in slot
                    // 9 when positive, and slot 10 set to 1. Flags 2 gives connType 3 and slot 10
                    // only. Flags 1 keeps connType 1 or 4 and adds mode 1 plus the timeout.
                    if (attrConnType == 2 || attrConnType == 3) {
                        connType = 3;
                    }
                    Log.i("NetworkSynergyClient", "opensession connType: " + attrConnType + " reconnTimeout: " + reconnTimeout);
                    if (attrConnType == 1 || attrConnType == 3) {
                        attribute.sessionMode = 1;
                        if (reconnTimeout > 0) {
                            attribute.setAttribute(new int[]{reconnTimeout}, 9);
                        }
                    }
                    if (attrConnType == 3 || attrConnType == 2) {
                        attribute.setAttribute(new int[]{1}, 10);
                    }
                    attribute.setAttribute(new int[]{1}, 20);
                    // The returned object is used only for the null check here; later cases read
                    // the session field instead.
                    SessionImpl openedSession = SessionFacade.openSession(devIp, attribute);
                    Log.i("NetworkSynergyClient", "opensession end");

                    // query the peer's product name from the device manager
                    String productName;
                    // The peer name lookup runs even when the open failed, so failure reports
                    // still carry the peer's name and version; any problem yields an empty string.
                    if (NetworkSynergyUtils.listener == null) {
                        Log.e("NetworkSynergyUtils", "deviceManager is null");
                        productName = "";
                    } else {
                        JSONObject query = new JSONObject();
                        try {
                            query.put("PRODUCT_NAME", "");
                            String info = NetworkSynergyUtils.listener.getNodeExtInfo(devIp, query.toString());
                            if (info == null) {
                                Log.e("NetworkSynergyUtils", "peerDevName is null");
                                productName = "";
                            } else {
                                JSONObject result = new JSONObject(info);
                                if (result.has("PRODUCT_NAME")) {
                                    productName = result.getString("PRODUCT_NAME");
                                } else {
                                    productName = "";
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("NetworkSynergyUtils", "RuntimeException: " + e.getMessage());
                            productName = "";
                        }
                    }
                    // Stored before any report so every EventReporter of this session includes it.
                    peerDevName = productName;

                    // query the peer's product version from the device manager
                    String productVersion;
                    if (NetworkSynergyUtils.listener == null) {
                        Log.e("NetworkSynergyUtils", "deviceManager is null");
                        productVersion = "";
                    } else {
                        JSONObject query = new JSONObject();
                        try {
                            query.put("PRODUCT_VERSION", "");
                            String info = NetworkSynergyUtils.listener.getNodeExtInfo(devIp, query.toString());
                            if (info == null) {
                                Log.e("NetworkSynergyUtils", "peerDevVersion is null");
                                productVersion = "";
                            } else {
                                JSONObject result = new JSONObject(info);
                                if (result.has("PRODUCT_VERSION")) {
                                    productVersion = result.getString("PRODUCT_VERSION");
                                } else {
                                    productVersion = "";
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("NetworkSynergyUtils", "RuntimeException: " + e.getMessage());
                            productVersion = "";
                        }
                    }
                    peerDevVersion = productVersion;
                    Log.i("NetworkSynergyClient", "opensession peerDevName: " + peerDevName + " peerDevVersion: " + peerDevVersion);
                    // The raw code comes from the ThreadIdHolder.currentId thread-local: 0 when it
                    // holds nothing, and -1 when NearbyInterface has no instance.
                    if (openedSession == null) {
                        int errCode = -1;
                        if (NearbyInterface.getInstance() == null) {
                            LogUtil.logError("SessionServiceST", "openSession: get serverManager failed");
                        } else {
                            Integer lastErrCode = ThreadIdHolder.currentId.get();
                            if (lastErrCode == null) {
                                Log.i("SoftBusErrCode", "getErrCode: none error code obtained");
                                errCode = 0;
                            } else {
                                errCode = lastErrCode;
                            }
                        }
                        Log.i("NetworkSynergyClient", "opensession failed: " + errCode);
                        reportFlowStat(errCode);
                        reportSessionError(errCode);
                        // Event 1 carries the mapped outer code for listeners, while the raw code
                        // goes to detailErrCode.
                        onEvent(1, ErrorCodeMapper.mapOuterError(errCode), errCode);
                    }
                    break;
                }
                // Sets up borrowing after a successful or internet-failed open reply. It finds the
                // local peer-to-peer interface from the session's own IP, then enables borrowing
                // toward the peer.
                case 1:
                    sessionFlowTime = SystemClock.elapsedRealtime();
                    if (session == null || !session.isAlive()) {
                        Log.e("NetworkSynergyClient", "p2psession is null or not alive");
                        break;
                    }

                    peerIp = session.getPeerIP();
                    if (peerIp == null || peerIp.isEmpty()) {
                        Log.e("NetworkSynergyClient", "invalid devIp");
                        // Each setup failure stores its own code and posts message 0, so the close
                        // path reports why setup stopped.
                        errorCode = 381200113;
                        sendWhatMessage(0);
                        break;
                    }

                    Log.i("NetworkSynergyClient", "sharingConnect: " + NetworkSynergyUtils.maskIp(peerIp));
                    localP2pName = NetworkSynergyUtils.findP2pInterface(session.getMyIP());
                    if (localP2pName == null || localP2pName.isEmpty()) {
                        Log.e("NetworkSynergyClient", "invalid localP2pName");
                        errorCode = 381200114;
                        sendWhatMessage(0);
                        break;
                    }
                    borrowTime = SystemClock.elapsedRealtime();
                    endpoint = new PeerEndpoint(localP2pName, peerIp);
                    borrowTarget = endpoint;
                    onEvent(4, 2, 0);
                    // State 5 is what isSynergyStatus treats as borrowing active. If this endpoint
                    // is already borrowing, the peer is told at once and no callback is
                    // registered.
                    if (borrowManager.getBorrowState(endpoint) == 5) {
                        if (session.isAlive()) {
                            Log.i("NetworkSynergyClient", "isInternetBorrowing sendCommand SHARING_OK");
                            sendFailNotify(0);
                            onEvent(1, 0, 0);
                        }
                        break;
                    }

                    Log.i("NetworkSynergyClient", "enable Borrow");
                    // The callback is registered before enabling, so a state change raised during
                    // enableBorrow is not missed.
                    borrowManager.registerStateCallback(borrowListener);
                    int retCode = borrowManager.enableBorrow(borrowTarget);
                    if (retCode != 5) {
                        Log.e("NetworkSynergyClient", "enable Borrow fail " + localP2pName);
                        // Mapping: a return of 3 gives 381200106, 2 gives 381200105, and any other
                        // value except 5 gives 381200108.
                        errorCode = retCode == 3 ? 381200106 : (retCode == 2 ? 381200105 : 381200108);
                        sendWhatMessage(0);
                        break;
                    }

                    // Both flags set sends the peer failure code 384100101 and event 1 with
                    // 3841001. The flag alone counts as success now. Otherwise the code waits up
                    // to 15 s for the borrow callback, which cancels message 8.
                    if (invalidNetSuccess && internetFailed) {
                        sendFailNotify(384100101);
                        onEvent(1, 3841001, 3841001);
                        break;
                    } else if (invalidNetSuccess) {
                        sendFailNotify(0);
                        onEvent(1, 0, 0);
                    } else {
                        sendDelayedMessage(8, 15000L);
                    }
                    break;
                // Runs when the borrow callback did not report success within 15 s. The session is
                // closed either way, with a code that tells whether any network interface came up.
                case 8:
                    if (session != null && session.isAlive()) {
                        String activeInterface = borrowManager.waitNetworkEnable();
                        if (!activeInterface.isEmpty()) {
                            errorCode = 381200601;
                            Log.i("NetworkSynergyClient", "activityInface: ".concat(activeInterface));
                        } else {
                            errorCode = 381200107;
                            Log.e("NetworkSynergyClient", "wait network Enable timeout");
                        }
                        SessionFacade.closeSession(session);
                    }
                    break;
                // Forwards arg1 to listeners as event 5 without touching session state.
                case 3:
                    onEvent(5, msg.arg1, 0);
                    break;
                // A close the caller asked for. errorCode is cleared so case 2 treats it as a
                // normal end, and borrowing is turned off before message 0 closes the session.
                case 4:
                case 5:
                    Log.i("NetworkSynergyClient", "disable: " + msg.what);
                    errorCode = 0;
                    disableInternetBorrowing();
                    sendWhatMessage(0);
                    break;
                case 0:
                    Log.i("NetworkSynergyClient", "handleMessage: CLOSE_SESSION_MSG");
                    // For any non-network errorCode, including 0, the code asks the peer for flow
                    // and switch counters (command 3). It waits up to 500 ms for
                    // handleFlowNetSwitch so that reportSessionStat sends fresh values.
                    if (!ErrorCodeMapper.isNetworkError(errorCode)) {
                        if (flowNetSwitchSem == null) {
                            Log.e("NetworkSynergyClient", "flowNetSwitchSem is null");
                        } else if (session == null) {
                            Log.e("NetworkSynergyClient", "no session");
                        } else if (!session.isAlive()) {
                            Log.e("NetworkSynergyClient", "session is not alive");
                        } else {
                            byte[] flowCmd = NetworkSynergyUtils.packCommand(3);
                            if (flowCmd == null) {
                                Log.e("NetworkSynergyClient", "flowCmd is null");
                            } else {
                                Log.i("NetworkSynergyClient", "getFlowNetSwitch");
                                session.sendCommand(flowCmd);
                                try {
                                    if (!flowNetSwitchSem.tryAcquire(500L, TimeUnit.MILLISECONDS)) {
                                        Log.e("NetworkSynergyClient", "get flow and network switch timeout");
                                    }
                                } catch (InterruptedException e) {
                                    Log.e("NetworkSynergyClient", "tryAcquire throw: " + e.getMessage());
                                }
                            }
                        }
                    }

                    if (session != null && session.isAlive()) {
                        SessionFacade.closeSession(session);
                    }
                    break;
                // Final handling after the session closed: pick an event and codes, report, notify
                // listeners, then reset per-session state.
                case 2: {
                    disableInternetBorrowing();
                    int closeErr = session.getErrorCode();
                    Log.i("NetworkSynergyClient", "onSessionClose errCode: " + closeErr);
                    int eventId;
                    int outErrCode;
                    int innerErrCode;
                    // Precedence: local errorCode, then the session's code, then a clean end. For
                    // example, errorCode 381200104 that is not a network error gives event 3 and
                    // both codes 381200104 / 100 = 3812001.
                    if (errorCode != 0) {
                        eventId = ErrorCodeMapper.isNetworkError(errorCode) ? 1 : 3;
                        closeErr = errorCode;
                        outErrCode = closeErr / 100;
                        innerErrCode = outErrCode;
                    } else if (closeErr != 0) {
                        outErrCode = ErrorCodeMapper.mapCloseError(closeErr);
                        eventId = 3;
                        innerErrCode = closeErr;
                    } else {
                        outErrCode = 0;
                        closeErr = 0;
                        eventId = 2;
                        innerErrCode = outErrCode;
                    }
                    // Event 2 sends session stats only. Event 3 also sends a close event. Event 1
                    // sends flow stats plus a session error, except for 0 and the
                    // route-reconfigured code 384100201.
                    if (eventId != 1 && eventId != 8) {
                        if (eventId == 2) {
                            reportSessionStat(closeErr);
                        } else {
                            reportSessionStat(closeErr);
                            reportCloseEvent(closeErr);
                        }
                    } else {
                        reportFlowStat(closeErr);
                        if (closeErr != 0 && closeErr != 384100201) {
                            reportSessionError(closeErr);
                        }
                    }
                    // Listeners are notified before the reset because onEvent still needs devIp
                    // and the listener map.
                    onEvent(eventId, outErrCode, innerErrCode);
                    // reset the state of the finished session
                    borrowing.set(false);
                    // Zeroing the baselines also makes the next getTrafficByNetType take a fresh
                    // sample and return 0.
                    networkType = -1;
                    netType = 3;
                    wifiToMobile = 0;
                    mobileToWifi = 0;
                    mobileToNoneCount = 0;
                    mobileNoneCount = 0;
                    noneToMobileCount = 0;
                    wifiSwitchCount = 0;
                    wifiFlow = 0;
                    mobileFlow = 0;
                    errorCode = 0;
                    devIp = null;
                    invalidNetSuccess = false;
                    internetFailed = false;
                    sendRecvBytes = 0L;
                    lastSendBase = 0L;
                    lastTotalBytes = 0L;
                    lastThroughput = 0L;
                    synchronized (listenerLock) {
                        listeners.clear();
                    }
                    break;
                }
                // Renews the session lease and posts itself again after 540000 ms (9 minutes); the
                // chain stops once the session is no longer alive.
                case 6:
                    if (session != null && session.isAlive()) {
                        Log.i("NetworkSynergyClient", "leaseSession 10min");
                        session.leaseSession();
                        sendDelayedMessage(6, 540000L);
                    }
                    break;
                case 11:
                    // count switches between no network (-1), wifi (1) and mobile (2)
                    if (networkType == -1 && msg.arg1 == 1) {
                        // Example: the type goes from -1 to wifi (arg1 1), so wifiSwitchCount
                        // rises. Changes between 1 and 2 are not counted. arg2 is passed to
                        // listeners as the event 6 value.
                        wifiSwitchCount++;
                    } else if (networkType == -1 && msg.arg1 == 2) {
                        noneToMobileCount++;
                    } else if (networkType == 1 && msg.arg1 == -1) {
                        mobileToNoneCount++;
                    } else if (networkType == 2 && msg.arg1 == -1) {
                        mobileNoneCount++;
                    }

                    networkType = msg.arg1;
                    onEvent(6, msg.arg2, 0);
                    break;
                // Sends the start command (version 3, command type 1, netType and the flag) and
                // then arms a 5 s reply timeout. handleOpenReply cancels that timeout.
                case 9:
                    if (session != null && session.isAlive()) {
                        JSONObject startCmd = new JSONObject();
                        byte[] startMsg;
                        try {
                            startCmd.put("VERSION", 3);
                            startCmd.put("CMD_TYPE", 1);
                            startCmd.put("NETWORKTYPE", netType);
                            startCmd.put("INVALID_NET_SUCCESS_FLAG", invalidNetSuccess);
                            startMsg = startCmd.toString().getBytes(Charset.defaultCharset());
                        } catch (JSONException e) {
                            Log.e("NetworkSynergyUtils", "packCmd throw " + e.getMessage());
                            startMsg = null;
                        }
                        if (startMsg == null) {
                            Log.e("NetworkSynergyClient", "startMsg is null");
                        } else {
                            session.sendCommand(startMsg);
                        }
                    } else {
                        Log.e("NetworkSynergyClient", "sessionST is not alive");
                    }
                    sendDelayedMessage(10, 5000L);
                    // reportFlowStat later takes sessionFlowTime minus this stamp as
                    // totalDuration.
                    reportTime = SystemClock.elapsedRealtime();
                    break;
                case 10:
                    Log.e("NetworkSynergyClient", "wait server reply timeout");
                    errorCode = 381200104;
                    if (session != null && session.isAlive()) {
                        SessionFacade.closeSession(session);
                    }
                    break;
                // Sets borrowing up again toward the current peer address. Zeroing sessionFlowTime
                // and reportTime makes the next totalDuration 0. Success is reported as event 8
                // and flow code 384100201, which reportFlowStat times like a success.
                case 12:
                    connectTime = SystemClock.elapsedRealtime();
                    borrowTime = SystemClock.elapsedRealtime();
                    sessionFlowTime = 0L;
                    reportTime = 0L;

                    peerIp = session.getPeerIP();
                    if (peerIp == null || peerIp.isEmpty()) {
                        Log.e("NetworkSynergyClient", "invalid devIp");
                        errorCode = 381200150;
                        sendWhatMessage(0);
                        break;
                    }
                    localP2pName = NetworkSynergyUtils.findP2pInterface(session.getMyIP());
                    if (localP2pName == null || localP2pName.isEmpty()) {
                        Log.e("NetworkSynergyClient", "invalid localP2pName");
                        errorCode = 381200152;
                        sendWhatMessage(0);
                        break;
                    }

                    Log.i("NetworkSynergyClient", "peerIp: " + NetworkSynergyUtils.maskIp(peerIp));
                    endpoint = new PeerEndpoint(localP2pName, peerIp);
                    borrowTarget = endpoint;
                    retCode = borrowManager.enableBorrow(endpoint);
                    if (retCode != 5) {
                        Log.e("NetworkSynergyClient", "enable Borrow fail " + localP2pName);
                        errorCode = 381200151;
                        sendWhatMessage(0);
                    } else {
                        Log.i("NetworkSynergyClient", "reconfigRoute success");
                        onEvent(8, 3841002, 3841002);
                        reportFlowStat(384100201);
                    }
                    break;
                // Tells the peer the code in arg1 through a result notice of type -2;
                // handleSystemServerExit posts this just before closing.
                case 13:
                    if (session == null || !session.isAlive()) {
                        Log.e("NetworkSynergyClient", "sessionST is not alive");
                        break;
                    }

                    byte[] networkMsg = NetworkSynergyUtils.packResultNotify(-2, msg.arg1);
                    if (networkMsg == null) {
                        Log.e("NetworkSynergyClient", "startMsg is null");
                        return;
                    }
                    session.sendCommand(networkMsg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes this client's callback first so no more state changes reach it. Borrowing is turned
     * off only while the target's state is 5.
     */
    public final void disableInternetBorrowing() {
        Log.i("NetworkSynergyClient", "disableInternetBorrowing");
        borrowManager.unregisterStateCallback(borrowListener);
        if (borrowManager.getBorrowState(borrowTarget) == 5) {
            Log.i("NetworkSynergyClient", "distributedGateway disableInternetBorrowing");
            borrowManager.disableBorrow(borrowTarget);
        }
    }

    /**
     * Guarded by handlerLock because unRegisterSynergyListener can null the handler from a binder
     * thread.
     */
    public final void removeMessages(int what) {
        synchronized (handlerLock) {
            if (handler != null) {
                handler.removeMessages(what);
            }
        }
    }

    /**
     * Stores innerErrCode for getDetailErrCode and calls each listener with devIp. If no listener
     * accepts the call, because the map is empty or every call threw, the caller side is treated
     * as gone and the session is shut down.
     */
    public final void onEvent(int eventId, int outErrCode, int innerErrCode) {
        Log.i("NetworkSynergyClient", "onEvent eventId: " + eventId + " outErrCode: " + outErrCode + " innerErrCode: " + innerErrCode);
        detailErrCode = innerErrCode;
        boolean hasNotified = false;
        synchronized (listenerLock) {
            for (INetworkSynergyListener listener : listeners.values()) {
                if (listener == null) {
                    Log.e("NetworkSynergyClient", "listener is null");
                } else {
                    try {
                        listener.onEvent(devIp, eventId, outErrCode);
                        hasNotified = true;
                    } catch (RemoteException e) {
                        Log.i("NetworkSynergyClient", "onEvent throw: " + e.getMessage());
                    }
                }
            }
        }

        if (!hasNotified) {
            handleSystemServerExit();
        }
    }

    /**
     * Like sendMessage and sendWhatMessage, the post is silently skipped when there is no handler.
     */
    public final void sendDelayedMessage(int what, long delayMillis) {
        synchronized (handlerLock) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            }
        }
    }

    public final void sendMessage(Message msg) {
        synchronized (handlerLock) {
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Expects EXTRA_DATA as "mobile#wifi". For example, "120#340" sets mobileFlow 120 and wifiFlow
     * 340. A bad number keeps the old values, and every path releases extraDataSem so
     * getFlowByNetType stops waiting.
     */
    public final void handleExtraData(JSONObject msg) throws JSONException {
        if (!msg.has("EXTRA_DATA")) {
            Log.e("NetworkSynergyClient", "not has extra Data");
            releaseSem(extraDataSem);
            return;
        }
        String extraData = msg.getString("EXTRA_DATA");
        if (extraData == null) {
            Log.e("NetworkSynergyClient", "extra data is null");
            releaseSem(extraDataSem);
            return;
        }
        String[] flows = extraData.split("#");
        if (flows != null && flows.length >= 2) {
            try {
                int mobile = Integer.valueOf(flows[0]);
                int wifi = Integer.valueOf(flows[1]);
                mobileFlow = mobile;
                wifiFlow = wifi;
            } catch (NumberFormatException e) {
                Log.e("NetworkSynergyClient", "extra data is not valid");
            }
        }
        releaseSem(extraDataSem);
    }

    /**
     * Report of type 4, sent for closes with event 3, for the peer's 382200202 reply and for
     * borrow state 0.
     */
    public final void reportCloseEvent(int errCode) {
        EventReporter reporter = new EventReporter(4);
        reporter.businessType = businessType;
        reporter.businessName = businessName;
        reporter.networkType = networkType;
        reporter.errorCode = errCode;
        reporter.peerDevName = peerDevName;
        reporter.peerDevVersion = peerDevVersion;
        reporter.report();
    }

    /**
     * Expects exactly three fields, "mobile#toMobile#toWifi". For example, "500#2#1" sets
     * mobileFlow 500, wifiToMobile 2 and mobileToWifi 1. All three are parsed before any is
     * stored, so one bad field leaves all unchanged.
     */
    public final void handleFlowNetSwitch(JSONObject msg) throws JSONException {
        if (!msg.has("FLOW_NETSWITCH")) {
            Log.e("NetworkSynergyClient", "json not has FLOW_NETSWITCH");
            releaseSem(flowNetSwitchSem);
            return;
        }
        String flowSwitchTraffic = msg.getString("FLOW_NETSWITCH");
        if (flowSwitchTraffic == null || flowSwitchTraffic.isEmpty()) {
            Log.e("NetworkSynergyClient", "get flow netsiwtch fail");
            releaseSem(flowNetSwitchSem);
            return;
        }

        String[] flows = flowSwitchTraffic.split("#");
        if (flows.length != 3) {
            Log.e("NetworkSynergyClient", "flow network switch is not valid");
            releaseSem(flowNetSwitchSem);
            return;
        }
        try {
            int mobile = Integer.valueOf(flows[0]);
            int toMobile = Integer.valueOf(flows[1]);
            int toWifi = Integer.valueOf(flows[2]);
            mobileFlow = mobile;
            wifiToMobile = toMobile;
            mobileToWifi = toWifi;
        } catch (NumberFormatException e) {
            Log.e("NetworkSynergyClient", "flow network switch is not valid");
            releaseSem(flowNetSwitchSem);
            return;
        }
        Log.i("NetworkSynergyClient", "mobileFlow:" + mobileFlow + "wifiToMobile: " + wifiToMobile + " mobileToWifi: " + mobileToWifi);
        releaseSem(flowNetSwitchSem);
    }

    /**
     * Shuts the session down when the caller side or the borrowing service is gone. errorCode is
     * set first so case 2 reports it. Message 13 tells the peer, and closing is delayed 100 ms so
     * that notice is queued ahead of message 0.
     */
    public final void handleSystemServerExit() {
        if (session == null || !session.isAlive()) {
            Log.e("NetworkSynergyClient", "systemServerExit p2pSessionST is not alive");
            return;
        }

        Log.e("NetworkSynergyClient", "systemServerExit");
        errorCode = 382200601;
        Message message = Message.obtain();
        message.what = 13;
        message.arg1 = 382200601;
        sendMessage(message);
        sendDelayedMessage(0, 100L);
    }

    /**
     * Session time counts seconds since the last result notice; total flow is wifiFlow plus
     * mobileFlow from the latest peer replies.
     */
    public final void reportSessionStat(int errCode) {
        int sessionTime = (int) (SystemClock.elapsedRealtime() - lastSendTime) / 1000;
        EventReporter reporter = new EventReporter(2);
        reporter.businessType = businessType;
        reporter.businessName = businessName;
        reporter.errorCode = errCode;
        reporter.totalFlow = wifiFlow + mobileFlow;
        reporter.sessionTime = sessionTime;
        reporter.wifiToMobile = wifiToMobile;
        reporter.mobileToWifi = mobileToWifi;
        reporter.wifiSwitchCount = wifiSwitchCount;
        reporter.mobileToNoneCount = mobileToNoneCount;
        reporter.noneToMobileCount = noneToMobileCount;
        reporter.mobileNoneCount = mobileNoneCount;
        reporter.peerDevName = peerDevName;
        reporter.peerDevVersion = peerDevVersion;
        reporter.networkType = networkType;
        reporter.report();
    }

    /**
     * Keeps the whole FLOW_TRAFFIC string for getConsumeFlow and parses only its first field into
     * mobileFlow. A bad number leaves mobileFlow as it was but still keeps the string.
     */
    public final void handleFlowTraffic(JSONObject msg) throws JSONException {
        if (!msg.has("FLOW_TRAFFIC")) {
            Log.e("NetworkSynergyClient", "not has mobile flow");
            releaseSem(flowSem);
            return;
        }
        flowTraffic = msg.getString("FLOW_TRAFFIC");
        String[] flows = flowTraffic.split("#");
        if (flows != null && flows.length >= 1) {
            try {
                mobileFlow = Integer.valueOf(flows[0]);
            } catch (NumberFormatException e) {
                Log.e("NetworkSynergyClient", "mobile flow is not valid");
            }
        }
        releaseSem(flowSem);
    }

    /**
     * Durations are filled only for 0 and 384100201 and stay 0 otherwise. For example, startTime
     * 1000 and connectTime 1800 give connectDuration 800 ms, and sessionFlowTime 5300 minus
     * reportTime 5000 gives totalDuration 300.
     */
    public final void reportFlowStat(int errCode) {
        int connectDuration = 0;
        int borrowDuration = 0;
        int sessionFlowDuration = 0;
        int totalDuration = 0;
        if (errCode == 0 || errCode == 384100201) {
            connectDuration = (int) (connectTime - startTime);
            borrowDuration = (int) (SystemClock.elapsedRealtime() - borrowTime);
            sessionFlowDuration = (int) (SystemClock.elapsedRealtime() - startTime);
            totalDuration = (int) (sessionFlowTime - reportTime);
        }
        EventReporter reporter = new EventReporter(1);
        reporter.businessType = businessType;
        reporter.businessName = businessName;
        reporter.networkType = networkType;
        reporter.errorCode = errCode;
        reporter.connectDuration = connectDuration;
        reporter.borrowDuration = borrowDuration;
        reporter.sessionFlowDuration = sessionFlowDuration;
        reporter.totalDuration = totalDuration;
        reporter.peerDevName = peerDevName;
        reporter.peerDevVersion = peerDevVersion;
        reporter.connType = connType;
        reporter.report();
    }

    /**
     * Handles the peer's reply to the start command. It cancels the 5 s timeout, stores SIM state
     * and peer version, and branches on ERRCODE. A reply without ERRCODE is ignored, so the
     * timeout can still fire.
     */
    public final void handleOpenReply(JSONObject msg) throws JSONException {
        if (!msg.has("ERRCODE")) {
            Log.e("NetworkSynergyClient", "invalid msg");
            return;
        }

        removeMessages(10);
        if (msg.has("SIM_STATE")) {
            simOn = msg.getBoolean("SIM_STATE");
        }
        if (msg.has("VERSION")) {
            peerVersion = msg.getInt("VERSION");
        }
        int reply = msg.getInt("ERRCODE");
        switch (reply) {
            // Success records the peer's real network type and moves on to borrowing setup.
            case 0:
                if (msg.has("NETWORKTYPE")) {
                    networkType = msg.getInt("NETWORKTYPE");
                    Log.i("NetworkSynergyClient", "realNetworkType: " + networkType);
                }
                internetFailed = false;
                sendWhatMessage(1);
                break;
            // The peer reports no usable network. A type change to -1 is posted, with listener
            // value 2 when the SIM is on and 1 otherwise, and the session stays open.
            case 382200202:
                reportCloseEvent(382200202);
                Message message = Message.obtain();
                message.what = 11;
                message.arg1 = -1;
                message.arg2 = simOn ? 2 : 1;
                sendMessage(message);
                break;
            // Internet on the peer failed, yet setup still goes on. Case 1 then either sends the
            // failure (when invalidNetSuccess is set) or waits for the network.
            case 384100101:
                internetFailed = true;
                networkType = -1;
                sendWhatMessage(1);
                break;
            default:
                // Any other code becomes the close reason; case 2 reports it.
                errorCode = reply;
                sendWhatMessage(0);
                break;
        }
    }

    /**
     * Report of type 3; failed opens and failed flow results send it.
     */
    public final void reportSessionError(int errCode) {
        EventReporter reporter = new EventReporter(3);
        reporter.businessType = businessType;
        reporter.businessName = businessName;
        reporter.networkType = networkType;
        reporter.errorCode = errCode;
        reporter.peerDevName = peerDevName;
        reporter.peerDevVersion = peerDevVersion;
        reporter.report();
    }

    /**
     * Sends a result notice of type 0, used both for success (0) and for failures. It also sends
     * flow stats and starts the session-time clock read by reportSessionStat.
     */
    public final void sendFailNotify(int errCode) {
        byte[] failNotify = NetworkSynergyUtils.packResultNotify(0, errCode);
        if (failNotify == null) {
            Log.e("NetworkSynergyClient", "failNotify is null");
        } else {
            session.sendCommand(failNotify);
            reportFlowStat(errCode);
            lastSendTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Posts an empty message with the given what; it is dropped when no handler exists.
     */
    public final void sendWhatMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        synchronized (handlerLock) {
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Receives borrowing state changes from borrowManager while registered. States 0, 1 and 3 are
     * handled and others are ignored.
     */
    public final BorrowingCallback borrowListener = new BorrowingCallback() {
        @Override
        public final void onBorrowingStateChanged(int state) {
            Log.i("NetworkSynergyClient", "onBorrowingStateChanged " + state);
            switch (state) {
                case 0:
                    reportCloseEvent(382200203);
                    break;
                case 1:
                    // Sends success only the first time and only when case 1 has not already sent
                    // it because of invalidNetSuccess. Cancelling message 8 stops the 15 s timeout
                    // from closing the session.
                    if (session.isAlive() && !borrowing.get() && !invalidNetSuccess) {
                        removeMessages(8);
                        Log.i("NetworkSynergyClient", "onBorrowingStateChanged sendCommand SHARING_OK");
                        sendFailNotify(0);
                        onEvent(1, 0, 0);
                    }
                    borrowing.set(true);
                    break;
                case 3:
                    // State 3 is treated like loss of the caller side: the peer is notified and
                    // the session closes.
                    handleSystemServerExit();
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onBorrowEvent(BorrowEvent event, int status) {
        }
    };

    /**
     * A null attr makes case 7 use connection flags 0 and no timeout, so connType stays 1.
     */
    @Override
    public final boolean startSynergyConnect(String businessName, int businessType, String devIp, int netType) {
        return startConnect(businessName, businessType, devIp, netType, null) == 0;
    }

    @Override
    public final int startNewSynergyConnect(String businessName, int businessType, String devIp, int netType, NetworkSynergyAttr attr) {
        return startConnect(businessName, businessType, devIp, netType, attr);
    }

    /**
     * Replaces any listener already stored under the same name. The shared handler thread is
     * created once; later registrations reuse it while the handler is non-null.
     */
    @Override
    public final void registerSynergyListener(String businessName, INetworkSynergyListener listener) {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return;
        }
        if (listener == null) {
            Log.e("NetworkSynergyClient", "invalid param");
            return;
        }
        Log.i("NetworkSynergyClient", "registerSynergyListener");
        synchronized (listenerLock) {
            listeners.put(businessName, listener);
        }
        Log.i("NetworkSynergyClient", "startClientHandle");
        synchronized (handlerLock) {
            if (handler != null) {
                return;
            }
            handlerThread = new HandlerThread("NetworkSynergyUtils");
            handlerThread.start();
            // getLooper blocks until the new thread has prepared its looper.
            Looper looper = handlerThread.getLooper();
            if (looper == null) {
                Log.e("NetworkSynergyClient", "looper is null");
            } else {
                handler = new SessionHandler(looper);
            }
        }
    }

    @Override
    public final void unRegisterSynergyListener(String businessName) {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return;
        }
        if (businessName == null || businessName.isEmpty()) {
            Log.e("NetworkSynergyClient", "invalid param");
            return;
        }

        synchronized (listenerLock) {
            listeners.remove(businessName);
        }

        Log.i("NetworkSynergyClient", "stopClientHandler");
        if (handlerThread == null) {
            Log.e("NetworkSynergyClient", "alread stop client handle");
        } else {
            synchronized (handlerLock) {
                handler = null;
            }
            handlerThread.quit();
        }
    }

    @Override
    public final boolean disconnectSynergy() {
        Log.i("NetworkSynergyClient", "disConnectSharing");
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return false;
        }
        if (session == null) {
            Log.e("NetworkSynergyClient", "invalid session");
            return false;
        }

        byte[] discmd = NetworkSynergyUtils.packCommand(0);
        if (!session.isAlive() || discmd == null) {
            Log.i("NetworkSynergyClient", "p2p session is not alive");
        } else {
            session.sendCommand(discmd);
            sendDelayedMessage(4, 100L);
        }
        return true;
    }

    @Override
    public final int getNetworkType() {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return -1;
        }
        if (networkType == -1) {
            return simOn ? 2 : 1;
        }
        return networkType;
    }

    @Override
    public final int getRelayNode() {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return -1;
        }
        if (session == null || !session.isAlive()) {
            Log.e("NetworkSynergyClient", "p2pSession is invalid");
            return -1;
        }

        String peerIP = session.getPeerIP();
        String myIP = session.getMyIP();
        if (peerIP == null) {
            Log.e("NetworkSynergyClient", "peer Ip is invalid");
            return -1;
        }
        if (myIP == null) {
            Log.e("NetworkSynergyClient", "myip is invalid");
            return -1;
        }
        String[] peerItems = peerIP.split("\\.");
        if (peerItems.length != 4) {
            Log.e("NetworkSynergyClient", "Illegal peerIp address");
            return -1;
        }
        String[] myItems = myIP.split("\\.");
        if (myItems.length != 4) {
            Log.e("NetworkSynergyClient", "Illegal myIp address");
            return -1;
        }

        if (peerItems[3].equals("1") || myItems[3].equals("1")) {
            Log.i("NetworkSynergyClient", "is not relay node");
            return 0;
        }
        return 1;
    }

    @Override
    public final void setInvalidNetSuccessFlag(boolean sucFlag) {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return;
        }
        Log.i("NetworkSynergyClient", "setInvalidNetSuccessFlag: " + sucFlag);
        invalidNetSuccess = sucFlag;
    }

    @Override
    public final String getConsumeFlow() {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return "";
        }
        if (flowSem == null) {
            Log.e("NetworkSynergyClient", "semaphore is null");
            return "";
        }

        if (session == null) {
            Log.e("NetworkSynergyClient", "no session");
            return "";
        } else if (!session.isAlive()) {
            Log.e("NetworkSynergyClient", "session is not alive");
            return "";
        }

        byte[] flowCmd = NetworkSynergyUtils.packCommand(2);
        if (flowCmd == null) {
            Log.e("NetworkSynergyClient", "flowCmd is null");
            return "";
        }

        session.sendCommand(flowCmd);
        try {
            if (flowSem.tryAcquire(1000L, TimeUnit.MILLISECONDS)) {
                Log.i("NetworkSynergyClient", "flow:" + flowTraffic);
                return flowTraffic;
            }
            Log.e("NetworkSynergyClient", "getConsumeFlow timeout");
        } catch (InterruptedException e) {
            Log.e("NetworkSynergyClient", "tryAcquire throw: " + e.getMessage());
        }
        return "";
    }

    @Override
    public final int getFlowByNetType(int networkType) {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return -1;
        }
        if (peerVersion < 3) {
            Log.e("NetworkSynergyClient", "peer not support: " + peerVersion);
            return -2;
        }

        if (extraDataSem == null) {
            Log.e("NetworkSynergyClient", "semaphore is null");
            return -1;
        }
        if (session == null || !session.isAlive()) {
            Log.e("NetworkSynergyClient", "session is invalid");
            return -1;
        }

        byte[] flowCmd = NetworkSynergyUtils.packCommand(4);
        if (flowCmd == null) {
            Log.e("NetworkSynergyClient", "getExtraData is null");
            return -1;
        }
        session.sendCommand(flowCmd);

        int ret = 0;
        try {
            if (!extraDataSem.tryAcquire(1000L, TimeUnit.MILLISECONDS)) {
                Log.e("NetworkSynergyClient", "getAllTypeFlow timeout");
            }
            if (networkType == 1) {
                ret = wifiFlow;
            } else if (networkType == 2) {
                ret = mobileFlow;
            } else {
                ret = wifiFlow + mobileFlow;
            }
        } catch (InterruptedException e) {
            Log.e("NetworkSynergyClient", "tryAcquire throw: " + e.getMessage());
            return -1;
        }
        return ret;
    }

    @Override
    public final long getTrafficByNetType(int networkType) {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return -1L;
        }
        if (session == null || !session.isAlive()) {
            Log.e("NetworkSynergyClient", "session is invalid");
            return -1L;
        }
        if (localP2pName == null || localP2pName.isEmpty()) {
            Log.e("NetworkSynergyClient", "invalid localP2pName");
            return -1L;
        }
        Log.i("NetworkSynergyClient", "localP2pName: " + localP2pName);

        new TrafficStats();
        String peerName = session.getRemoteName();
        if (peerName == null || peerName.isEmpty()) {
            Log.e("NetworkSynergyClient", "getThroughPut error");
            return -2L;
        }
        try {
            JSONObject socketP2p = new JSONObject(peerName);
            sendRecvBytes = socketP2p.getLong("SendBytes") + socketP2p.getLong("RecvBytes");
        } catch (JSONException e) {
            return -1L;
        }

        // interface traffic minus the session's own socket traffic, measured from the first sample
        long doubleNow = TrafficStats.getRxBytes(localP2pName) + TrafficStats.getTxBytes(localP2pName);
        // The first sample only sets baselines and returns 0. For example, a baseline of 10000
        // interface bytes and 2000 socket bytes, followed by 25000 and 6000, yields 25000 - 10000
        // - 4000 = 11000.
        if (lastTotalBytes == 0 || lastSendBase == 0) {
            lastTotalBytes = doubleNow;
            lastSendBase = sendRecvBytes;
            return 0L;
        }
        long bytesNow = doubleNow - lastTotalBytes - (sendRecvBytes - lastSendBase);
        // A negative result, for example after the socket counters restart, returns the previous
        // value rather than a negative byte count.
        if (bytesNow < 0) {
            return lastThroughput;
        }
        lastThroughput = bytesNow;
        return bytesNow;
    }

    @Override
    public final boolean isSynergyStatus() {
        Log.i("NetworkSynergyClient", "isSynergyStatus");
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return false;
        }
        if (borrowTarget == null) {
            return false;
        }
        return borrowManager.getBorrowState(borrowTarget) == 5;
    }

    @Override
    public final int getDetailErrCode() {
        if (!NetworkSynergyUtils.isCallerAllowed()) {
            Log.e("NetworkSynergyClient", "checkSignatures fail");
            return -1;
        }
        return detailErrCode;
    }
}
