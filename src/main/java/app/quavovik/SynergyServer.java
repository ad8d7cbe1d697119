/*
 * Runs a binder-exposed singleton server that shares this device's internet connection with peer
 * devices over P2P sessions, tracking per-peer sharing state, forwarding rules and traffic
 * counters. Public calls and gateway callbacks post integer message codes through
 * sendHandlerMessage and its variants. ServerHandler.handleMessage then does the work on one
 * HandlerThread: it starts and stops sharing, closes sessions, polls the forwarding table for
 * traffic, re-applies forwarding after an IP or exit-interface change, and pushes JSON
 * notifications to peers. State lives in maps keyed by peer device id plus scalar fields such as
 * networkType and activityIface. Every sender drops its message while serverHandler is null, so
 * startServerHandler must run first. notifyEvent reports to registered listeners and calls
 * deInitService once no listener and no session remain.
 */
package app.quavovik;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.distributedgw.IDistributedGatewayService;
import com.hihonor.distributedgw.InternetSharingRequest;
import com.hihonor.networksynergy.INetworkSynergyListener;
import com.hihonor.networksynergy.INetworkSynergyServer;

import app.channel.IDataBus;
import app.channel.listener.NearbyInterface;
import app.channel.listener.NetSessionApi;
import app.channel.listener.SessionFacade;
import app.log.LogUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class SynergyServer extends INetworkSynergyServer.Stub {
	/**
	 * Volatile so the instance created inside getInstance's synchronized block is fully visible to
	 * threads that read it without the lock.
	 */
	public static volatile SynergyServer instance;
	/**
	 * Business name to INetworkSynergyListener. Writes and iteration are done under listenerLock.
	 */
	public final HashMap listeners = new HashMap<>();
	/**
	 * Peer device id to its NetSessionApi. Flow totals and message handlers iterate this map, and
	 * message 3 removes entries.
	 */
	public final ConcurrentHashMap sessions = new ConcurrentHashMap<>();
	/**
	 * Peer device id to the local P2P interface name used to share with that peer. Several peers
	 * may map to the same name, and the map's emptiness decides when sharingStateListener is
	 * registered or unregistered.
	 */
	public final ConcurrentHashMap p2pNames = new ConcurrentHashMap<>();
	/**
	 * Peer device id to an Integer state. 0 means sharing is active (see isSynergyStatus and
	 * stopSharingDevice). Non-zero values are codes written by sendResultNotify and
	 * sendErrorToSession.
	 */
	public final ConcurrentHashMap shareStates = new ConcurrentHashMap<>();
	/**
	 * Peer device id to a list of "ip#iface" strings, each one a forwarding rule installed through
	 * setFlowForwarding.
	 */
	public final HashMap peerIpFlows = new HashMap<>();
	/**
	 * Latest per-peer mobile byte count read from the forwarding table by message 8.
	 * mobileFlowTotals holds readings already folded in by accumulateFlow, and getDevMobileFlow
	 * adds the two.
	 */
	public final HashMap mobileFlows = new HashMap<>();
	public final HashMap mobileFlowTotals = new HashMap<>();
	/**
	 * Wi-Fi counterparts of mobileFlows and mobileFlowTotals, with the same reading/total split.
	 */
	public final HashMap wifiFlows = new HashMap<>();
	public final HashMap wifiFlowTotals = new HashMap<>();
	/**
	 * Guards handlerThread and serverHandler, so posting a message cannot race with
	 * stopServerHandler clearing them.
	 */
	public final Object handlerLock = new Object();
	public ServerHandler serverHandler;
	public HandlerThread handlerThread;
	public final Object listenerLock = new Object();
	/**
	 * Name from the most recent registerSynergyListener call. postErrorReport attaches it to each
	 * report.
	 */
	public String businessName;
	public final ConcurrentHashMap flowCache = new ConcurrentHashMap<>();
	/**
	 * Peer device id to a Boolean, read as isUseSystemServer by messages 2 and 13. When true,
	 * sharing may start without an active network interface.
	 */
	public final HashMap invalidNetFlags = new HashMap<>();
	/**
	 * Current exit interface name. updatePeerIpFlow builds new "ip#iface" rules from it.
	 */
	public String activityIface;
	public final BorrowManager gatewayManager = new BorrowManager();
	/**
	 * Count of 100 ms retries of message 2 while no listener is registered. At 18 the peer gets an
	 * error, so the wait is about 1.8 s.
	 */
	public int waitRegisterCount;
	/**
	 * Combined mobile bytes divided by 102400, as computed by message 8. lastFlowUnits keeps the
	 * previous poll's value so an event is raised only on growth.
	 */
	public int flowUnits = 0;
	public int lastFlowUnits = 0;
	/**
	 * Count how often the exit interface moved between wlan and rmnet_data names. Both are reset
	 * when lastExitIface is null.
	 */
	public int wlanSwitchCount;
	public int mobileSwitchCount;
	/**
	 * -1 unknown, 1 for a wlan interface, 2 for rmnet_data, as mapped by getNetTypeByIface.
	 */
	public int networkType = -1;
	public String lastExitIface;
	/**
	 * Bytes from sessions that already closed. Message 3 adds a device's flow here before removing
	 * its map entries, so totals survive the removal.
	 */
	public final AtomicLong disconnectedMobileFlow = new AtomicLong(0);
	public final AtomicLong disconnectedWifiFlow = new AtomicLong(0);
	/**
	 * Changed only by setConnLimit, which accepts positive values only; deInitService resets it.
	 */
	public int connLimit = Integer.MAX_VALUE;
	/**
	 * Used by getNetworkType as a fallback while networkType is -1.
	 */
	public boolean simReady = true;
	/**
	 * The modErr from the latest notifyEvent call, returned by getDetailErrCode because listeners
	 * receive only outErr.
	 */
	public int detailErrCode = 0;
	/**
	 * Gateway callback, registered while p2pNames has at least one entry. It reacts to the sharing
	 * entry being torn down (state 0) and to exit-interface changes (state 1).
	 */
	public final BorrowingCallback sharingStateListener = new BorrowingCallback() {
		@Override
		public final void onSharingStateChanged(BorrowEvent event, int state) {
			Log.i("NetworkSynergyServer", "onSharingStateChanged: " + state);
			String localP2pName;
			switch(state) {
				// Each peer whose recorded P2P name equals the torn-down local name gets an error.
				// Peers on other P2P names are left alone.
				case 0:
					localP2pName = event.localP2pName;
					if (localP2pName != null && !localP2pName.isEmpty()) {
						networkType = -1;
						Log.e("NetworkSynergyServer", "localP2pName: " + localP2pName);
						Iterator iterator = p2pNames.entrySet().iterator();

						while(iterator.hasNext()) {
							Map.Entry e = (Map.Entry)iterator.next();
							if (e.getValue() != null && ((String)e.getValue()).equals(localP2pName)) {
								NetSessionApi session = (NetSessionApi)sessions.get(e.getKey());
								// sendErrorToSession does not store this code in shareStates, so
								// these peers keep their current state there.
								sendErrorToSession(session, 382200202);
							}
						}

						simReady = NetworkSynergyUtils.isSimReady();
						// outErr carries a network type: 2 when a SIM is ready, else 1, the same
						// fallback getNetworkType uses.
						notifyEvent(6, simReady ? 2 : 1, 0, "ALLDEV");
					} else {
						Log.e("NetworkSynergyServer", "localP2pName is null or empty");
					}
					break;
				case 1:
					int oldNetworkType = networkType;
					String exitIface = event.exitInterface;
					// Called before the null check; a null interface leaves networkType unchanged.
					updateNetworkType(exitIface);
					if (exitIface == null) {
						Log.e("NetworkSynergyServer", "exitInface is null");
					} else if (lastExitIface == null) {
						mobileSwitchCount = 0;
						wlanSwitchCount = 0;
					} else if (exitIface.contains("rmnet_data") && lastExitIface.contains("wlan")) {
						++mobileSwitchCount;
					} else if (exitIface.contains("wlan") && lastExitIface.contains("rmnet_data")) {
						++wlanSwitchCount;
					}

					// A null exitIface is stored too, so the next non-null change resets both
					// counters instead of counting a switch.
					lastExitIface = exitIface;
					Log.i("NetworkSynergyServer", "exitInface: " + exitIface);
					// Message 12 with a null object pushes the network type to every sharing peer.
					// Message 14 reinstalls forwarding rules on the new exit interface.
					sendHandlerMessage(12, null);
					sendHandlerMessage(14, exitIface);
					notifyEvent(6, networkType, 0, "ALLDEV");
					break;
				default:
					Log.e("NetworkSynergyServer", "invalid case");
			}

		}

		@Override
		public final void onBorrowingStateChanged(int state) {
			Log.e("NetworkSynergyServer", "onBorrowingStateChanged state: " + state);
			// State 3 is handled like a system server crash: each open session gets an error.
			if (state == 3) {
				onSystemServerAbnormalExit();
			}

		}
	};

	/**
	 * Double-checked locking: the second null check inside the class lock stops two threads that
	 * both saw null from each creating an instance.
	 */
	public static SynergyServer getInstance() {
		if (SynergyServer.instance == null) {
			synchronized(SynergyServer.class) {
				if (SynergyServer.instance == null) {
					SynergyServer.instance = new SynergyServer();
				}
			}
		}
		return SynergyServer.instance;
	}

	/**
	 * Sums getDevMobileFlow over current session ids only. A peer with flow entries but no session
	 * is not counted. Example: sessions A and B with 300 and 500 bytes give 800.
	 */
	public final Long getMobileFlowTotal() {
		Long mobileFlowTotal = 0L;

		Long singleDevMobileFlow;
		for(Iterator iterator = this.sessions.keySet().iterator(); iterator.hasNext(); mobileFlowTotal = singleDevMobileFlow + mobileFlowTotal) {
			String key = (String)iterator.next();
			singleDevMobileFlow = this.getDevMobileFlow(key);
		}

		return mobileFlowTotal;
	}

	/**
	 * Wi-Fi version of getMobileFlowTotal, with the same rule that only peers with a session
	 * count.
	 */
	public final Long getWifiFlowTotal() {
		Long wifiFlowTotal = 0L;

		Long singleDevWifiFlow;
		for(Iterator iterator = this.sessions.keySet().iterator(); iterator.hasNext(); wifiFlowTotal = singleDevWifiFlow + wifiFlowTotal) {
			String key = (String)iterator.next();
			singleDevWifiFlow = this.getDevWifiFlow(key);
		}

		return wifiFlowTotal;
	}

	/**
	 * Returns the folded total plus the latest reading. Example: total 1000 and reading 200 give
	 * 1200. A missing total gives just 200, and a missing reading gives 0 even when a total
	 * exists.
	 */
	public final Long getDevMobileFlow(String peerDevId) {
		Long mobile = 0L;
		if (peerDevId != null && !peerDevId.isEmpty()) {
			Long newMobileFlow = (Long)this.mobileFlows.get(peerDevId);
			if (newMobileFlow == null) {
				Log.e("NetworkSynergyServer", "getSingleDevMobileFlow newMobileFlow is null");
				return mobile;
			} else {
				Long oldMobileFlow = (Long)this.mobileFlowTotals.get(peerDevId);
				return oldMobileFlow == null ? newMobileFlow : oldMobileFlow + newMobileFlow;
			}
		} else {
			Log.e("NetworkSynergyServer", "peerDevId is invalid");
			return mobile;
		}
	}

	/**
	 * Same combination as getDevMobileFlow, using the Wi-Fi reading and total maps.
	 */
	public final Long getDevWifiFlow(String peerDevId) {
		Long wifi = 0L;
		if (peerDevId != null && !peerDevId.isEmpty()) {
			Long newWifiFlow = (Long)this.wifiFlows.get(peerDevId);
			if (newWifiFlow == null) {
				Log.e("NetworkSynergyServer", "getSingleDevWifiFlow newWifiFlow is null");
				return wifi;
			} else {
				Long oldWifiFlow = (Long)this.wifiFlowTotals.get(peerDevId);
				return oldWifiFlow == null ? newWifiFlow : oldWifiFlow + newWifiFlow;
			}
		} else {
			Log.e("NetworkSynergyServer", "peerDevId is invalid");
			return wifi;
		}
	}

	public final void postErrorReport(int errCode) {
		// Type 5 report carrying the given code and the last registered business name.
		EventReporter reporter = new EventReporter(5);
		reporter.businessName = this.businessName;
		reporter.errorCode = errCode;
		reporter.report();
	}

	/**
	 * linkType 2 selects the mobile maps and any other value the Wi-Fi maps. The current reading
	 * moves into the total and the reading resets to 0. Example: reading 300 and total 1000 become
	 * total 1300 and reading 0, so getDevMobileFlow still returns 1300.
	 */
	public final void accumulateFlow(int linkType, String peerDeviceId) {
		Object totalFlow;
		Object newFlow;
		if (linkType == 2) {
			newFlow = this.mobileFlows;
			totalFlow = this.mobileFlowTotals;
		} else {
			newFlow = this.wifiFlows;
			totalFlow = this.wifiFlowTotals;
		}

		Long flowCount = (Long)((Map)newFlow).get(peerDeviceId);
		if (flowCount == null) {
			Log.e("NetworkSynergyServer", "newFlow is null");
		} else {
			Long flowTotal = (Long)((Map)totalFlow).get(peerDeviceId);
			if (flowTotal == null) {
				((Map)totalFlow).put(peerDeviceId, flowCount);
				((Map)newFlow).put(peerDeviceId, 0L);
			} else {
				((Map)totalFlow).put(peerDeviceId, flowTotal + flowCount);
				((Map)newFlow).put(peerDeviceId, 0L);
			}

		}
	}

	/**
	 * The message is dropped silently while serverHandler is null, before startServerHandler or
	 * after stopServerHandler.
	 */
	public final void sendHandlerMessage(int msgWhat, Object msgObj) {
		Message msg = Message.obtain();
		msg.what = msgWhat;
		msg.obj = msgObj;
		synchronized(this.handlerLock) {
			if (this.serverHandler != null) {
				this.serverHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * As sendHandlerMessage(msgWhat, msgObj), with arg1 set.
	 */
	public final void sendHandlerMessage(int msgWhat, Object msgObj, int arg1) {
		Message msg = Message.obtain();
		msg.what = msgWhat;
		msg.obj = msgObj;
		// arg1 carries an error code, read by the message 3 and message 10 handlers.
		msg.arg1 = arg1;
		synchronized(this.handlerLock) {
			if (this.serverHandler != null) {
				this.serverHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Used for timeouts and repeating work: message 0 after 15 s, message 2 retries every 100 ms,
	 * message 7 every 540000 ms and message 8 every 5000 ms. A stopped handler drops these like
	 * any other message.
	 */
	public final void sendHandlerMessageDelayed(int msgWhat, String msgObj, long delayMs) {
		Message msg = Message.obtain();
		msg.what = msgWhat;
		msg.obj = msgObj;
		synchronized(this.handlerLock) {
			if (this.serverHandler != null) {
				this.serverHandler.sendMessageDelayed(msg, delayMs);
			}

		}
	}

	/**
	 * Sends {"VERSION":3,"NOTIFY_TYPE":4,"NETWORKTYPE":n} as default-charset bytes. If building
	 * the JSON fails, nothing is sent. networkType is read once at call time.
	 */
	public final void notifyNetworkType(NetSessionApi session) {
		int netType = networkType;
		JSONObject object = new JSONObject();
		byte[] notifyMsg;
		try {
			object.put("VERSION", 3);
			object.put("NOTIFY_TYPE", 4);
			object.put("NETWORKTYPE", netType);
			notifyMsg = object.toString().getBytes(Charset.defaultCharset());
		} catch (JSONException e) {
			Log.e("NetworkSynergyUtils", "packCmd throw " + e.getMessage());
			notifyMsg = null;
		}
		if (notifyMsg != null) {
			session.sendCommand(notifyMsg);
		}
	}

	/**
	 * Insert adds one forwarding rule for the peer IP on activityIface. Delete removes each
	 * recorded rule whose IP matches peerDevIp and then forgets the peer's whole list. A null or
	 * empty IP does nothing on either path.
	 */
	public final void updatePeerIpFlow(String peerDevId, String peerDevIp, boolean insertOrDelete) {
		if (peerDevIp != null && !peerDevIp.isEmpty()) {
			if (insertOrDelete) {
				if (activityIface != null && !activityIface.isEmpty()) {
					String ipWithInterface = peerDevIp + "#" + activityIface;
					ArrayList<String> arrayList = (ArrayList)peerIpFlows.get(peerDevId);
					// A rule already recorded for the same "ip#iface" is not sent again.
					if (arrayList != null && arrayList.contains(ipWithInterface)) {
						Log.e("NetworkSynergyServer", "alread insert");
						return;
					}

					// The rule is recorded only after the binder call succeeds, so peerIpFlows
					// lists only rules the service accepted.
					boolean result = setFlowForwarding(peerDevIp, activityIface, insertOrDelete);
					if (!result) {
						return;
					}

					if (!peerIpFlows.containsKey(peerDevId)) {
						peerIpFlows.put(peerDevId, new ArrayList());
					}

					arrayList = (ArrayList)peerIpFlows.get(peerDevId);
					arrayList.add(ipWithInterface);
					// Size 1 after the add means this peer is the only one holding rules, for
					// example the first rule after the map was empty. Removing any pending message
					// 8 before posting keeps a single 5 s polling chain running.
					if (insertOrDelete && peerIpFlows.size() == 1) {
						synchronized(handlerLock) {
							if (serverHandler != null) {
								serverHandler.removeMessages(8);
							}
						}

						sendHandlerMessage(8, null);
					}
				} else {
					Log.e("NetworkSynergyServer", "invalid peerDevIp");
				}
			} else {
				if (!peerIpFlows.containsKey(peerDevId)) {
					Log.e("NetworkSynergyServer", "alread remove");
					return;
				}

				ArrayList<String> arrayList = (ArrayList)peerIpFlows.get(peerDevId);
				if (arrayList == null) {
					return;
				}

				for (String ipAndInterface : arrayList) {
					String oldIpValue = null;
					String[] split = ipAndInterface.split("#");
					if (split.length == 2) {
						oldIpValue = split[0];
					}

					if (oldIpValue == null) {
						continue;
					}

					String flowForwardIface = null;
					split = ipAndInterface.split("#");
					if (split.length == 2) {
						flowForwardIface = split[1];
					}

					if (flowForwardIface == null || !peerDevIp.equals(oldIpValue)) {
						continue;
					}

					// Uses the stored interface rather than activityIface, because the exit
					// interface may have changed since insertion.
					setFlowForwarding(peerDevIp, flowForwardIface, insertOrDelete);
				}

				// The list is dropped even if some deletions failed or entries with other IPs
				// remained.
				peerIpFlows.remove(peerDevId);
			}

		} else {
			Log.e("NetworkSynergyServer", "invalid peerDevIp");
		}
	}

	/**
	 * Raw binder transaction to the "network_management" service. It writes the interface token,
	 * an add/delete flag (1/0), the peer IP and the interface name in that order, and the
	 * receiving side reads them in the same order. Returns true only when transact and
	 * readException both complete.
	 */
	public final boolean setFlowForwarding(String peerIP, String infaceName, boolean addDelete) {
		Parcel data = null;
		Parcel reply = null;
		try {
			IBinder binder = ServiceManagerEx.getService("network_management");
			if (binder == null) {
				postErrorReport(383100102);
				return false;
			}
			data = Parcel.obtain();
			reply = Parcel.obtain();
			data.writeInterfaceToken("android.os.INetworkManagementService");
			data.writeInt(addDelete ? 1 : 0);
			data.writeString(peerIP);
			data.writeString(infaceName);
			// Flags 0 makes this a two-way call that blocks until the service replies.
			binder.transact(1144, data, reply, 0);
			// Rethrows any exception the service wrote into the reply; the catch below turns it
			// into false and an add- or delete-specific error report.
			reply.readException();
			Log.i("NetworkSynergyServer", "setFlowFwd: " + addDelete + " :" + NetworkSynergyUtils.maskIp(peerIP) + " inface: " + infaceName);
			return true;
		} catch (Exception e) {
			Log.e("NetworkSynergyServer", "set interface for nat no ip exception." + e.toString());
			if (addDelete) {
				postErrorReport(383100103);
			} else {
				postErrorReport(383100104);
			}
			return false;
		} finally {
			// Runs on every path, including the early return, and each helper ignores a parcel
			// that was never obtained.
			releaseParcel(reply);
			recycleParcel(data);
		}
	}

	public static ArrayList findFlowForwardIfaces(String peerStaIp) {
		String flowStr = getNatInterfaceName();
		if (flowStr.isEmpty()) {
			Log.e("NetworkSynergyServer", "flow is empty");
			return null;
		} else {
			String[] lines = flowStr.split("\\r?\\n");
			ArrayList peerIfaces = new ArrayList();

			for (String str : lines) {
				if (str.contains(peerStaIp)) {
					String[] subStr = str.split("\\s+");
					if (subStr.length == 9 && subStr[subStr.length - 1].equals(peerStaIp)) {
						peerIfaces.add(subStr[5]);
						Log.e("NetworkSynergyServer", "isExistedFlowFwdCmd peerIp: " + NetworkSynergyUtils.maskIp(peerStaIp) + " netiface: " + subStr[5]);
					}
				}
			}

			return peerIfaces;
		}
	}

	// Reads the forwarding flow table, one rule per line.
	public static String getNatInterfaceName() {
		Parcel data = null;
		Parcel reply = null;
		// Stays empty when the service is missing or the call throws, and callers treat an empty
		// result as no data.
		String netIface = "";

		try {
			IBinder binder = ServiceManagerEx.getService("network_management");
			if (binder == null) {
				return netIface;
			} else {
				data = Parcel.obtain();
				reply = Parcel.obtain();
				data.writeInterfaceToken("android.os.INetworkManagementService");
				binder.transact(1129, data, reply, 0);
				reply.readException();
				netIface = reply.readString();
			}
		} catch (Exception e) {
			Log.e("NetworkSynergyServer", "set interface for nat no ip exception.");
		} finally {
			releaseParcel(reply);
			recycleParcel(data);
		}

		return netIface;
	}

	/**
	 * Does nothing if a thread already exists. getLooper blocks until the new thread's looper is
	 * ready. A null looper leaves serverHandler null, so later messages are dropped.
	 */
	public final void startServerHandler() {
		Log.i("NetworkSynergyServer", "startServerHandler");
		synchronized(handlerLock) {
			if (handlerThread != null) {
				Log.e("NetworkSynergyServer", "handlerThread is already create");
			} else {
				handlerThread = new HandlerThread("NetworkSynergyUtils");
				handlerThread.start();
				Looper looper = handlerThread.getLooper();
				if (looper == null) {
					Log.e("NetworkSynergyServer", "looper is null");
				} else {
					serverHandler = new SynergyServer.ServerHandler(looper);
				}
			}
		}
	}

	/**
	 * quit discards pending messages, including delayed timeouts and the message 8 poll. Senders
	 * then drop messages until startServerHandler runs again.
	 */
	public final void stopServerHandler() {
		Log.i("NetworkSynergyServer", "stopServerHandler");
		synchronized(handlerLock) {
			if (handlerThread != null) {
				handlerThread.quit();
				handlerThread = null;
				serverHandler = null;
			}
		}
	}

	/**
	 * Sends an error to each open session through sendErrorToSession, which also stores the code
	 * in shareStates.
	 */
	public final void onSystemServerAbnormalExit() {
		Log.i("NetworkSynergyServer", "systemServerAbnormalExit ");
		Iterator iterator = sessions.values().iterator();

		while(iterator.hasNext()) {
			NetSessionApi session = (NetSessionApi)iterator.next();
			sendErrorToSession(session, 382200602);
		}

	}

	public final void sendResultNotify(NetSessionApi sessionSession, int networkType, boolean isUseSystemServer) {
		if (sessionSession != null && sessionSession.isAlive()) {
			// Stores a non-zero code, so isSynergyStatus stays false until message 10 sets the
			// state to 0.
			shareStates.put(sessionSession.getPeerDeviceId(), 381200107);
			int errCode = 0;
			// When true, the reply carries a fixed ERRCODE and SIM_STATE, and simReady is
			// refreshed as a side effect.
			if (isUseSystemServer) {
				simReady = NetworkSynergyUtils.isSimReady();
				errCode = 384100101;
			}

			JSONObject object = new JSONObject();
			byte[] msg;
			try {
				object.put("VERSION", 3);
				object.put("NOTIFY_TYPE", 1);
				object.put("RESULT", 1);
				object.put("ERRCODE", errCode);
				object.put("NETWORKTYPE", networkType);
				if (errCode == 384100101) {
					object.put("SIM_STATE", NetworkSynergyUtils.isSimReady());
				}
				msg = object.toString().getBytes(Charset.defaultCharset());
			} catch (JSONException e) {
				Log.e("NetworkSynergyUtils", "getResultNotify throw" + e.getMessage());
				msg = null;
			}
			if (msg == null) {
				Log.e("NetworkSynergyServer", "msg is null");
			} else {
				sessionSession.sendCommand(msg);
			}

		} else {
			Log.e("NetworkSynergyServer", "session is null or isNotAlive");
		}
	}

	/**
	 * Records the code in shareStates, except for 382200202, before queueing message 9. Message 9
	 * then sends the error packet on the handler thread. If no handler exists, the state is still
	 * recorded but nothing is sent.
	 */
	public final void sendErrorToSession(NetSessionApi session, int errCode) {
		if (session == null) {
			Log.e("NetworkSynergyServer", "session is null");
		} else {
			if (errCode != 382200202) {
				shareStates.put(session.getPeerDeviceId(), errCode);
			}

			Message msg = Message.obtain();
			msg.what = 9;
			msg.obj = session;
			msg.arg1 = errCode;
			synchronized(handlerLock) {
				if (serverHandler != null) {
					serverHandler.sendMessage(msg);
				}

			}
		}
	}

	/**
	 * With no listeners and no sessions, this tears the service down instead of notifying.
	 * Otherwise each non-null listener gets onEvent(peerDevId, event, outErr); modErr is kept only
	 * in detailErrCode.
	 */
	public final void notifyEvent(int event, int outErr, int modErr, String peerDevId) {
		if (listeners.isEmpty() && sessions.isEmpty()) {
			try {
				deInitService();
			} catch (RemoteException e) {
				Log.e("NetworkSynergyServer", "deInitService remote Exception");
			}
		} else {
			Log.i("NetworkSynergyServer", "onEvent eventId: " + event + " outErrCode: " + outErr + " innerErrCode: " + modErr);
			detailErrCode = modErr;
			boolean notifySucc = false;
			synchronized(listenerLock) {
				Iterator iterator = listeners.values().iterator();

				while(iterator.hasNext()) {
					INetworkSynergyListener listener = (INetworkSynergyListener)iterator.next();
					if (listener != null) {
						try {
							listener.onEvent(peerDevId, event, outErr);
							notifySucc = true;
						} catch (RemoteException e) {
							Log.e("NetworkSynergyServer", "onEvent throw" + e.getMessage());
						}
					}
				}
			}

			// Runs when no listener call succeeded: all threw or all were null. One success among
			// failures is enough to skip the clear.
			if (!notifySucc) {
				Log.e("NetworkSynergyServer", "listener RemoteException");
				synchronized(listenerLock) {
					listeners.clear();
				}
				onSystemServerAbnormalExit();
			}
		}
	}

	/**
	 * Both helpers recycle a non-null parcel and ignore null.
	 */
	public static void releaseParcel(Parcel parcel) {
		if (parcel == null) {
			return;
		}
		parcel.recycle();
	}

	public static void recycleParcel(Parcel parcel) {
		if (parcel == null) {
			return;
		}
		parcel.recycle();
	}

	/**
	 * Examples: "rmnet_data0" gives 2, "wlan0" gives 1, "eth0" gives -1, and null or empty gives
	 * -1. rmnet_data is checked first.
	 */
	public static int getNetTypeByIface(String inface) {
		if (inface != null && !inface.isEmpty()) {
			return inface.contains("rmnet_data") ? 2 : (inface.contains("wlan") ? 1 : -1);
		} else {
			return -1;
		}
	}

	/**
	 * Null or empty input leaves networkType unchanged. An unrecognized name falls back to the
	 * type of the gateway manager's active interface, which may also give -1.
	 */
	public final void updateNetworkType(String inface) {
		if (inface != null && !inface.isEmpty()) {
			this.networkType = getNetTypeByIface(inface);
			if (this.networkType == -1) {
				this.networkType = getNetTypeByIface(this.gatewayManager.getActivityIface());
			}
		}
	}

	@Override
	public final int getDetailErrCode() {
		// A failed caller check returns -1, the same value as an unknown type or code.
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
			return -1;
		}
		return detailErrCode;
	}

	@Override
	public final int getNetworkType() {
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
			return -1;
		} else {
			int networkType = this.networkType;
			// While the type is unknown, reports mobile (2) if a SIM is ready, else wlan (1).
			if (networkType == -1) {
				networkType = this.simReady ? 2 : 1;
			}

			return networkType;
		}
	}

	@Override
	public final int getFlowByNetType(int netType) {
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
			return -1;
		} else {
			// netType 1 gives Wi-Fi, 2 gives mobile, and any other value sums both. Each includes
			// bytes from closed sessions. Example: 3,500,000 bytes divided by 1048576 truncates to
			// 3.
			long leftFlow = netType == 1 ? this.disconnectedWifiFlow.get() + this.getWifiFlowTotal() : (netType == 2 ? this.disconnectedMobileFlow.get() + this.getMobileFlowTotal() : this.disconnectedWifiFlow.get() + this.getWifiFlowTotal() + this.disconnectedMobileFlow.get() + this.getMobileFlowTotal());
			return (int)(leftFlow / 1048576L);
		}
	}

	@Override
	public final boolean stopAllSynergy() {
		Log.i("NetworkSynergyServer", "stopAllSynergy");
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
			return false;
		} else if (!this.p2pNames.isEmpty() && !this.shareStates.isEmpty() && !this.sessions.isEmpty()) {
			boolean result = true;
			// Iterates a copy because stopSynergy removes entries from shareStates.
			Set peerIds = new HashSet(this.shareStates.keySet());

			String peerId;
			// &= does not short-circuit, so stopSynergy runs for each peer even after a false
			// result.
			for(Iterator iterator = peerIds.iterator(); iterator.hasNext(); result &= this.stopSynergy(peerId)) {
				peerId = (String)iterator.next();
			}

			return result;
		} else {
			Log.e("NetworkSynergyServer", "no local P2PName");
			return true;
		}
	}

	@Override
	public final boolean isSynergyStatus(String peerDevId) {
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
			return false;
		} else if (peerDevId != null && !peerDevId.isEmpty()) {
			// True only when a state is recorded for the peer and it equals 0.
			return this.shareStates.containsKey(peerDevId) && (Integer)this.shareStates.get(peerDevId) == 0;
		} else {
			Log.e("NetworkSynergyServer", "invalid param");
			return false;
		}
	}

	@Override
	public final boolean stopSynergy(String peerDevId) {
		Log.i("NetworkSynergyServer", "stopSynergy");
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
			return false;
		} else {
			// The failure is only logged; true is returned once the caller check passes.
			boolean result = this.stopSharingDevice(peerDevId);
			if (!result) {
				Log.e("NetworkSynergyServer", "stopSynergy failed");
			}

			if (this.sessions.containsKey(peerDevId)) {
				Log.i("NetworkSynergyServer", "send CloseMsg");
				// Message 6 sends the close command to the peer, and only if a session still
				// exists when it is handled.
				this.sendHandlerMessage(6, peerDevId);
			}

			return true;
		}
	}

	/**
	 * Requires state 0. The shareStates and p2pNames entries are removed before the disable
	 * attempt, so they are gone even when disabling fails. Gateway sharing is disabled only when
	 * no other peer uses the same P2P name and the manager reports state 5.
	 */
	public final boolean stopSharingDevice(String peerDevId) {
		boolean result = true;
		if (peerDevId != null && !peerDevId.isEmpty()) {
			if (!this.shareStates.containsKey(peerDevId)) {
				Log.e("NetworkSynergyServer", "no this device");
				return false;
			} else if ((Integer)this.shareStates.get(peerDevId) != 0) {
				Log.e("NetworkSynergyServer", "this device is not shared");
				return false;
			} else {
				this.shareStates.remove(peerDevId);
				String p2pName = (String)this.p2pNames.get(peerDevId);
				if (p2pName != null && !p2pName.isEmpty()) {
					this.p2pNames.remove(peerDevId);
					// Sharing on this P2P interface stops only when no other device still uses it.
					if (!this.p2pNames.values().contains(p2pName)) {
						synchronized(this) {
							if (p2pName.isEmpty()) {
								Log.e("NetworkSynergyServer", "invalid param");
								result = false;
							} else {
								Log.i("NetworkSynergyServer", "StopSharingByP2pName: " + p2pName);
								if (this.gatewayManager.getSharingState(p2pName) == 5) {
									// Local codes: 1 invalid name, 2 no service, 3 remote
									// exception, 4 refused, 5 success. Only 5 leaves result true.
									int disableResult;
									if (!BorrowManager.isValidIfaceName(p2pName)) {
										disableResult = 1;
									} else {
										try {
											this.gatewayManager.ensureService();
											IDistributedGatewayService service = this.gatewayManager.gatewayService;
											disableResult = 2;
											if (service == null) {
												Log.e("DistributedGatewayManager", "disable sharing failed: service is null.");
											} else {
												// Entry interface is the P2P name; exit interface
												// and request IP are null.
												InternetSharingRequest request = new InternetSharingRequest.Builder()
														.setEntryIfaceName(p2pName).setExitIfaceName(null).setRequestIp(null)
														.setDeviceType(2).setOption(2).build();
												disableResult = this.gatewayManager.gatewayService.disableInternetSharing(request) ? 5 : 4;
											}
										} catch (RemoteException e) {
											Log.e("DistributedGatewayManager", "disable sharing: RemoteException.");
											disableResult = 3;
										}
									}
									if (disableResult != 5) {
										result = false;
									} else {
										Log.i("NetworkSynergyServer", "stop sharing server " + p2pName);
									}
								} else {
									Log.e("NetworkSynergyServer", "alread is not sharing " + p2pName);
								}
							}
						}
					}

					// The gateway callback is dropped once no peer has a P2P name.
					if (this.p2pNames.isEmpty()) {
						Log.i("NetworkSynergyServer", "distributedGatewayManager unregStateCallback");
						this.gatewayManager.unregisterStateCallback(this.sharingStateListener);
					}

					return result;
				} else {
					Log.e("NetworkSynergyServer", "p2pname is invalid");
					return false;
				}
			}
		} else {
			Log.e("NetworkSynergyServer", "invalid param");
			return false;
		}
	}

	@Override
	public final void registerSynergyListener(String bizName, INetworkSynergyListener l) {
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
		} else {
			synchronized(listenerLock) {
				// A second registration with the same business name replaces the earlier listener.
				listeners.put(bizName, l);
			}

			businessName = bizName;
			Log.i("NetworkSynergyServer", "businessName: " + bizName);
			// With no session yet, starts the handler and arms message 0: if no session appears
			// within 15 s, listeners get event 1.
			if (sessions.isEmpty()) {
				startServerHandler();
				sendHandlerMessageDelayed(0, null, 15000L);
			}

		}
	}

	@Override
	public final void unRegisterSynergyListener(String bizName) {
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
		} else {
			synchronized(listenerLock) {
				listeners.remove(bizName);
			}
			// Stops the handler even if other listeners remain; messages posted afterwards are
			// dropped until startServerHandler runs again.
			stopServerHandler();
		}
	}

	@Override
	public final void setConnLimit(int limitNum) {
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
		} else if (limitNum <= 0) {
			Log.e("NetworkSynergyServer", "invalid limitNmum " + limitNum);
		} else {
			connLimit = limitNum;
			Log.i("NetworkSynergyServer", "setConnLimit: " + connLimit);
		}
	}

	@Override
	public final void deInitService() throws RemoteException {
		Log.i("NetworkSynergyServer", "deInitService");
		if (!NetworkSynergyUtils.isCallerAllowed()) {
			Log.e("NetworkSynergyServer", "checkSignatures fail");
		} else {
			// Stopping the handler first discards queued messages, so none run against the maps
			// being cleared. invalidNetFlags, activityIface, networkType and the switch counters
			// are left as they are.
			stopServerHandler();
			sessions.clear();
			p2pNames.clear();
			shareStates.clear();
			peerIpFlows.clear();
			mobileFlows.clear();
			mobileFlowTotals.clear();
			wifiFlowTotals.clear();
			wifiFlows.clear();
			flowUnits = 0;
			lastFlowUnits = 0;
			disconnectedMobileFlow.set(0L);
			disconnectedWifiFlow.set(0L);
			connLimit = Integer.MAX_VALUE;
			lastExitIface = null;
			synchronized(listenerLock) {
				listeners.clear();
			}

			if (!TextUtils.isEmpty("com.hihonor.ddmp")
					&& !TextUtils.isEmpty("com.hihonor.networksynergy.NETWORKSYNERGYSERVICE")) {
				NearbyInterface nearbyInterface = NearbyInterface.getInstance();
				if (nearbyInterface == null) {
					LogUtil.logError("SessionServiceST", "unbindRemoteService: get serverManager failed");
				} else {
					IDataBus binder = nearbyInterface.getDataBus();
					if (binder == null) {
						LogUtil.logError("NearbyInterface", "unbindRemoteService: binder is null");
					} else {
						// Clearing the identity makes the outgoing unbind call carry this
						// process's identity rather than the binder caller's. The finally block
						// restores it even if the call throws.
						long callingIdentity = Binder.clearCallingIdentity();
						try {
							int ret = binder.unbindService();
							if (ret < 0) {
								LogUtil.logError("NearbyInterface", "unbindRemoteService failed ret=" + ret);
							}
						} catch (RemoteException e) {
							LogUtil.logError("NearbyInterface",
									ErrorMessages.buildMessage(e, new StringBuilder("unbindRemoteService RemoteException:")));
						} finally {
							Binder.restoreCallingIdentity(callingIdentity);
						}
					}
				}
			} else {
				LogUtil.logError("SessionServiceST", "unbindRemoteService: invalid param");
			}
		}
	}

	/**
	 * Runs each message code serially on handlerThread, so the non-concurrent maps it changes are
	 * not changed by two messages at once.
	 */
	public final class ServerHandler extends Handler {
		public ServerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			Object msgObj = msg.obj;
			String peerDevId = "";
			NetSessionApi session = null;

			// A String object is a peer device id, and its session is looked up. Otherwise
			// peerDevId stays "" and session null; message 9 passes the session itself instead.
			if (msgObj != null && msgObj instanceof String) {
				peerDevId = (String) msgObj;
				session = (NetSessionApi) sessions.get(peerDevId);
			}
			switch(msg.what) {
				case 0:
					// Open-session timeout: fires only if still no session exists 15 s after
					// registration.
					if (sessions.isEmpty()) {
						Log.i("NetworkSynergyServer", "OPENSESSION_TIMEOUT_MSG");
						notifyEvent(1, 3811001, 3811001, "ALLDEV");
					}
					break;
				case 1:
					if (session != null && session.isAlive()) {
						Log.i("NetworkSynergyServer", "close Session");
						SessionFacade.closeSession(session);
					}
					break;
				case 2: {
					// Start sharing for a live session. It waits for a listener, finds the local
					// P2P interface from the session's own IP, then reuses an existing gateway
					// share or enables a new one.
					if (session != null && session.isAlive()) {
						Log.i("NetworkSynergyServer", "startSharing");
						String peerId = session.getPeerDeviceId();
						if (!listeners.isEmpty()) {
							waitRegisterCount = 0;
							String p2pName = NetworkSynergyUtils.findP2pInterface(session.getMyIP());
							if (p2pName != null && !p2pName.isEmpty()) {
								boolean isUseSystemServer = false;
								if (invalidNetFlags.containsKey(peerId)) {
									isUseSystemServer = (Boolean) invalidNetFlags.get(peerId);
								}

								networkType = -1;
								activityIface = gatewayManager.getActivityIface();
								Log.i("NetworkSynergyServer", "activityInface: " + activityIface);
								boolean isEmptyIface = activityIface.isEmpty();
								// An empty active interface is accepted only when the peer is
								// flagged to use the system server.
								if (isEmptyIface && !isUseSystemServer) {
									Log.e("NetworkSynergyServer", "no activity network");
									sendErrorToSession(session, 381200401);
								} else {
									updateNetworkType(activityIface);
									// The state callback is registered when the first peer is
									// about to be added to p2pNames.
									if (p2pNames.isEmpty()) {
										Log.i("NetworkSynergyServer", "distributedGatewayManager regStateCallback");
										gatewayManager.registerStateCallback(sharingStateListener);
									}

									if (gatewayManager.getSharingState(p2pName) == 5) {
										Log.i("NetworkSynergyServer", "already sharing");
										p2pNames.put(peerId, p2pName);
										// The third argument is true only when the flag is set and
										// there is no active interface, which adds ERRCODE and
										// SIM_STATE to the reply.
										sendResultNotify(session, networkType, isUseSystemServer && isEmptyIface);
									} else {
										try {
											gatewayManager.ensureService();
											if (gatewayManager.gatewayService == null) {
												Log.e("DistributedGatewayManager", "service is null.");
											} else {
												gatewayManager.gatewayService.setInvalidNetSuccessFlag(isUseSystemServer);
											}
										} catch (RemoteException e) {
											Log.e("DistributedGatewayManager", "setInvalidNetSuccessFlag: RemoteException.");
										}

										int i;
										int sharingResult = 5;
										// Up to three attempts. Example: results 2 then 5 break
										// with i = 1, so i < 3 marks success; three failures leave
										// i = 3.
										for(i = 0; i < 3; ++i) {
											sharingResult = gatewayManager.enableSharing(p2pName);
											if (sharingResult == 5) {
												Log.i("NetworkSynergyServer", "sharing successful");
												break;
											}
										}

										if (i < 3) {
											Log.i("NetworkSynergyServer", "send server enable cmd");
											p2pNames.put(peerId, p2pName);
											sendResultNotify(session, networkType, isUseSystemServer && isEmptyIface);
										} else {
											// The last attempt's result picks the code: 3 and 2
											// map to their own codes, and anything else to a
											// general one.
											if (sharingResult == 3) {
												sendErrorToSession(session, 381200102);
											} else if (sharingResult == 2) {
												sendErrorToSession(session, 381200101);
											} else {
												sendErrorToSession(session, 381200103);
											}
											Log.e("NetworkSynergyServer", "sharing failed");
										}
									}
								}
							} else {
								sendErrorToSession(session, 381200112);
								Log.e("NetworkSynergyServer", "p2pname or devID is null");
							}
						} else if (waitRegisterCount < 18) {
							Log.e("NetworkSynergyServer", "listener is null; waitRegisterCount: " + waitRegisterCount);
							sendHandlerMessageDelayed(2, peerId, 100L);
							++waitRegisterCount;
						} else {
							sendErrorToSession(session, 381300201);
						}
					} else {
						Log.e("NetworkSynergyServer", "session is null or not alive");
					}
					break;
				}
				case 3: {
					Log.i("NetworkSynergyServer", "SESSION_CLOSE_MSG");
					// The closing device's flow moves into the disconnected counters before its
					// entries are removed, so getFlowByNetType keeps counting it.
					disconnectedMobileFlow.addAndGet(getDevMobileFlow(peerDevId));
					disconnectedWifiFlow.addAndGet(getDevWifiFlow(peerDevId));
					mobileFlows.remove(peerDevId);
					mobileFlowTotals.remove(peerDevId);
					wifiFlows.remove(peerDevId);
					wifiFlowTotals.remove(peerDevId);
					sessions.remove(peerDevId);
					Log.i("NetworkSynergyServer", "disMobile: " + disconnectedMobileFlow.get() + "disWifi" + ": " + disconnectedWifiFlow.get());
					int errCode = msg.arg1;
					// peerDevId is "" when the message object was not a String. The counter
					// updates above then add 0, since getDevMobileFlow and getDevWifiFlow return 0
					// for an empty id.
					if (peerDevId.isEmpty()) {
						Log.e("NetworkSynergyServer", "invalid param");
					} else {
						notifyEvent(5, flowUnits, 0, "ALLDEV");
						if (!shareStates.containsKey(peerDevId)) {
							Log.i("NetworkSynergyServer", "normal disconnect");
							notifyEvent(2, 0, 0, peerDevId);
						} else {
							// A non-zero state holds an earlier error code. It is set to 0 first
							// because stopSharingDevice refuses any other state, and outErr keeps
							// the code's leading digits, e.g. 381200101 / 100 = 3812001.
							int shareState = (Integer)shareStates.get(peerDevId);
							int eventId;
							int outErr;
							if (shareState != 0) {
								shareStates.put(peerDevId, 0);
								stopSharingDevice(peerDevId);
								eventId = ErrorCodeMapper.isNetworkError(shareState) ? 1 : 3;
								outErr = shareState / 100;
								errCode = outErr;
							} else {
								// A normal sharing state maps the close reason from arg1 and
								// reports event 3.
								outErr = ErrorCodeMapper.mapCloseError(errCode);
								eventId = 3;
							}
							notifyEvent(eventId, outErr, errCode, peerDevId);

							shareStates.remove(peerDevId);
							p2pNames.remove(peerDevId);
							if (p2pNames.isEmpty()) {
								Log.i("NetworkSynergyServer", "distributedGatewayManager unregStateCallback");
								gatewayManager.unregisterStateCallback(sharingStateListener);
							}
						}
					}
					break;
				}
				case 4: {
					Log.i("NetworkSynergyServer", "FLOW_CHANGE_MSG");
					if (session != null && session.isAlive()) {
						// Device mobile bytes in whole MiB, truncated.
						int consume = (int)(getDevMobileFlow(session.getPeerDeviceId()) / 1048576L);
						Context context = NetworkSynergyUtils.appContext;
						int hasUse;
						if (context == null) {
							Log.e("NetworkSynergyUtils", "getFlowOfThisMonth, context is null.");
							hasUse = -1;
						} else {
							// Any failure of the monthly usage query leaves -1, which is sent as
							// 0.
							ContentProviderClient client = context.getContentResolver()
									.acquireUnstableContentProviderClient(Uri.parse("content://com.hihonor.systemserver.networksharing.infoquery"));
							if (client == null) {
								Log.e("NetworkSynergyUtils", "contentProviderClient is null");
								hasUse = -1;
							} else {
								BaseBundle bundle = NetworkSynergyUtils.appContext.getContentResolver()
										.call(Uri.parse("content://com.hihonor.systemserver.networksharing.infoquery"),
										"getCellularNetworkCost", "", Bundle.EMPTY);
								if (bundle != null) {
									hasUse = bundle.getInt("month_cellular_network_cost");
									Log.i("NetworkSynergyUtils", "network cost is : " + hasUse);
									client.close();
								} else {
									Log.i("NetworkSynergyUtils", "result bundle is null");
									client.close();
									hasUse = -1;
								}
							}
						}
						if (hasUse == -1) {
							Log.e("NetworkSynergyServer", "phoneMonth is NETWORKSYNERGY_ERROR");
							hasUse = 0;
						}

						// Example payload "12#300": 12 MiB used by this device and 300 from the
						// monthly query.
						String flow = consume + "#" + hasUse;
						Log.i("NetworkSynergyUtils", "flow notigy:" + flow);
						JSONObject object = new JSONObject();
						byte[] msgx;
						try {
							object.put("NOTIFY_TYPE", 2);
							object.put("FLOW_TRAFFIC", flow);
							msgx = object.toString().getBytes(Charset.defaultCharset());
						} catch (JSONException e) {
							Log.e("NetworkSynergyUtils", "getResultNotify throw" + e.getMessage());
							msgx = null;
						}
						if (msgx == null) {
							Log.e("NetworkSynergyServer", "flowNotify is null");
						} else {
							session.sendCommand(msgx);
						}
					} else {
						Log.e("NetworkSynergyServer", "invalid session");
					}
					break;
				}
				case 5:
					stopSharingDevice(peerDevId);
					break;
				case 6: {
					if (peerDevId.isEmpty()) {
						Log.e("NetworkSynergyServer", "invalid param");
					} else if (sessions.containsKey(peerDevId)) {
						session = (NetSessionApi)sessions.get(peerDevId);
						// Command 0 from packCommand is the close request sent by stopSynergy's
						// message.
						byte[] msgx = NetworkSynergyUtils.packCommand(0);
						if (msgx != null) {
							session.sendCommand(msgx);
						}
					}
					break;
				}
				case 7:
					if (session != null && session.isAlive()) {
						Log.i("NetworkSynergyServer", "leaseSession 10min");
						// Renews the session lease and re-posts itself every 540000 ms (9
						// minutes). The chain ends once the session is gone or dead.
						session.leaseSession();
						sendHandlerMessageDelayed(7, session.getPeerDeviceId(), 540000L);
					} else {
						Log.e("NetworkSynergyServer", "invalid session");
					}
					break;
				case 8: {
					// No shared peer left: the polling chain ends here without re-posting.
					if (shareStates.isEmpty()) {
						Log.e("NetworkSynergyServer", "getFlow End");
						break;
					}
					String flowStr = getNatInterfaceName();
					if (flowStr != null && !flowStr.isEmpty()) {
						String[] lines = flowStr.split("\\r?\\n");
						for (NetSessionApi session1 : (Collection<NetSessionApi>) sessions.values()) {
							String peerIp = session1.getPeerIP();
							String peerId = session1.getPeerDeviceId();
							if (peerIp != null && peerId != null) {
								long devMobileFlow = 0L;
								long devWifiFlow = 0L;
								for (String str : lines) {
									if (str.contains(peerIp)) {
										String[] subStr = str.split("\\s+");
										// A matching line has 9 fields with the peer IP in field 8
										// or 7, covering either direction. Field 2 is its byte
										// count, and it counts as mobile when field 5 or 6 starts
										// with rmnet_data.
										if (subStr.length == 9 && (subStr[8].equals(peerIp) || subStr[7].equals(peerIp))) {
											if (subStr[5].startsWith("rmnet_data") || subStr[6].startsWith("rmnet_data")) {
												devMobileFlow += Long.parseLong(subStr[2]);
											} else {
												devWifiFlow += Long.parseLong(subStr[2]);
											}
										}
									}

								}

								// Overwrites the reading with this poll's absolute sum; earlier
								// readings already folded into the totals by accumulateFlow are
								// not lost.
								mobileFlows.put(peerId, devMobileFlow);
								wifiFlows.put(peerId, devWifiFlow);
							} else {
								Log.e("NetworkSynergyServer", "ip or id is invalid");
							}
						}

						long mobileSum = getMobileFlowTotal();

						long diskFlow = mobileSum + disconnectedMobileFlow.get();
						// Example: lastFlowUnits 10 and 1,240,000 mobile bytes give 12 units. 12 -
						// 10 = 2 is more than 1, so event 5 is raised; a rise of exactly 1 raises
						// nothing.
						flowUnits = (int) (diskFlow / 102400);
						if (flowUnits - lastFlowUnits > 1) {
							notifyEvent(5, flowUnits, 0, "ALLDEV");
						}

						lastFlowUnits = flowUnits;
					} else {
						Log.e("NetworkSynergyServer", "flow is empty");
						postErrorReport(383100101);
					}

					// Re-posted on both branches, so polling continues every 5 s until shareStates
					// empties or the handler stops.
					sendHandlerMessageDelayed(8, (String)null, 5000L);
					break;
				}
				case 9: {
					if (msg.obj instanceof NetSessionApi) {
						session = (NetSessionApi)msg.obj;
						int errCode = msg.arg1;
						if (session != null && session.isAlive()) {
							// packResultNotify gets -1 as its first argument and the error code
							// stored in arg1 by sendErrorToSession.
							byte[] msgx = NetworkSynergyUtils.packResultNotify(-1, errCode);
							if (msgx == null) {
								Log.e("NetworkSynergyServer", "msg is null");
							} else {
								session.sendCommand(msgx);
							}
						} else {
							Log.e("NetworkSynergyServer", "session is null or isNotAlive");
						}
					}
					break;
				}
				case 10: {
					if (session == null || !session.isAlive()) {
						Log.e("NetworkSynergyServer", "session is null or is not alive");
						break;
					}
					// The peer is now sharing. Event 1 reports the arg1 code divided by 100 as
					// both outErr and modErr.
					shareStates.put(peerDevId, 0);
					int errCode = msg.arg1;
					int outErr = errCode / 100;
					notifyEvent(1, outErr, outErr, peerDevId);

					String peerIp = session.getPeerIP();
					if (peerIp != null) {
						// Stale rules are cleaned only when this peer has no recorded rules yet.
						if (peerIpFlows.containsKey(peerDevId)) {
							Log.i("NetworkSynergyServer", "peerDevIdIpFlow already contains");
						} else {
							ArrayList peerIfaces = findFlowForwardIfaces(peerIp);
							if (peerIfaces != null) {
								// Drop stale forwarding rules left for this peer IP.
								for (String peerIface : (ArrayList<String>) peerIfaces) {
									if (!setFlowForwarding(peerIp, peerIface, false)) {
										continue;
									}

									// Iterates a copy of the keys because matching peers are
									// removed inside the loop.
									for (String key : new HashSet<String>(peerIpFlows.keySet())) {
										if (((ArrayList) peerIpFlows.get(key)).contains(peerIp + "#" + peerIface)) {
											peerIpFlows.remove(key);
										}
									}
								}
							}
						}
					} else {
						Log.e("NetworkSynergyServer", "peerIp is null");
					}

					// Runs even when peerIp is null; updatePeerIpFlow then does nothing.
					updatePeerIpFlow(peerDevId, peerIp, true);
					// Message 12 with the peer id sends the current network type to this peer
					// only.
					sendHandlerMessage(12, peerDevId);
					break;
				}
				case 11: {
					if (session == null || !session.isAlive()) {
						Log.e("NetworkSynergyServer", "invalid session");
						break;
					}
					int mobileTraffic = (int)(getDevMobileFlow(session.getPeerDeviceId()) / 1048576L);
					int mobileSwitch = mobileSwitchCount;
					int wlanSwitch = wlanSwitchCount;
					JSONObject object = new JSONObject();
					byte[] msgx;
					try {
						object.put("VERSION", 3);
						object.put("NOTIFY_TYPE", 3);
						String data = mobileTraffic + "#" + mobileSwitch + "#" + wlanSwitch;
						Log.i("NetworkSynergyUtils", "packFlowNetSwitch: " + data);
						object.put("FLOW_NETSWITCH", data);
						msgx = object.toString().getBytes(Charset.defaultCharset());
					} catch (JSONException e) {
						Log.e("NetworkSynergyUtils", "getResultNotify throw" + e.getMessage());
						msgx = null;
					}
					if (msgx == null) {
						Log.e("NetworkSynergyServer", "flowNotify is null");
					} else {
						session.sendCommand(msgx);
					}
					break;
				}
				case 12: {
					// Nothing is sent while the type is unknown.
					if (networkType == -1) {
						break;
					}
					if (session != null) {
						if (session.isAlive()) {
							notifyNetworkType(session);
						}
					} else {
						Iterator iterator = shareStates.keySet().iterator();

						while (iterator.hasNext()) {
							peerDevId = (String) iterator.next();

							// Without a target peer, only peers in state 0 are told.
							if ((Integer) shareStates.get(peerDevId) != 0) {
								continue;
							}
							session = (NetSessionApi) sessions.get(peerDevId);
							if (session != null && session.isAlive()) {
								notifyNetworkType(session);
							}
						}
					}
					break;
				}
				case 13: {
					if (session != null) {
						String peerIp = session.getPeerIP();
						if (peerIp == null) {
							Log.e("NetworkSynergyServer", "invalid param");
						} else {
							// Only the first recorded rule's IP is compared with the session's
							// current peer IP.
							ArrayList<String> oldIpValues = (ArrayList) peerIpFlows.get(peerDevId);
							if (oldIpValues != null && !oldIpValues.isEmpty()) {
								String oldIpandIf = oldIpValues.get(0);
								String[] split = oldIpandIf.split("#");
								String oldIpValue = null;
								if (split.length == 2) {
									oldIpValue = split[0];
								}
								if (oldIpValue != null && oldIpValue.equals(peerIp)) {
									Log.i("NetworkSynergyServer", "ip is not changed");
								} else {
									if (oldIpValue != null) {
										// The old IP's rules are removed before the new IP is
										// claimed.
										updatePeerIpFlow(peerDevId, oldIpValue, false);
									}

									// Find another device that currently holds the new peer IP.
									String updatePeerDevId = null;
									Iterator<String> iterator = peerIpFlows.keySet().iterator();

									while (iterator.hasNext()) {
										String key = iterator.next();
										ArrayList<String> ipValues = (ArrayList) peerIpFlows.get(key);
										if (ipValues == null || ipValues.isEmpty()) {
											continue;
										}
										split = ipValues.get(0).split("#");
										if (peerIp.equals(split.length != 2 ? null : split[0])) {
											updatePeerDevId = key;
											break;
										}
									}

									if (updatePeerDevId != null) {
										// The other device loses its rules for this IP, and its
										// counters are folded into totals so readings under its
										// old rules are kept.
										updatePeerIpFlow(updatePeerDevId, peerIp, false);
										accumulateFlow(2, updatePeerDevId);
										accumulateFlow(1, updatePeerDevId);
									}

									// The rule is reinstalled for the new IP, and the counters are
									// folded so the device's figure carries over.
									updatePeerIpFlow(peerDevId, peerIp, true);
									accumulateFlow(2, peerDevId);
									accumulateFlow(1, peerDevId);
								}
							} else {
								Log.e("NetworkSynergyServer", "oldIpValues is null");
							}
						}
					}

					// Runs for every message 13, including when no session or IP was found above.
					String p2pName = (String) p2pNames.get(peerDevId);
					NetSessionApi reconnectSession = (NetSessionApi) sessions.get(peerDevId);
					// If the gateway still shares on the recorded P2P name, reconnect succeeds
					// without re-enabling.
					if (p2pName != null && gatewayManager.getSharingState(p2pName) == 5) {
						Log.i("NetworkSynergyServer", "reconnect success");
						notifyEvent(8, 3841002, 3841002, peerDevId);
						break;
					}

					// Uses the session from the map, not the one resolved from the message. A
					// device with no session is skipped.
					if (reconnectSession == null) {
						Log.e("NetworkSynergyServer", "session is null");
						break;
					}
					String localP2pName = NetworkSynergyUtils.findP2pInterface(reconnectSession.getMyIP());
					if (localP2pName != null && !localP2pName.isEmpty()) {
						boolean isUseSystemServer = false;
						if (invalidNetFlags.containsKey(peerDevId)) {
							isUseSystemServer = (Boolean) invalidNetFlags.get(peerDevId);
						}

						networkType = -1;
						activityIface = gatewayManager.getActivityIface();
						Log.i("NetworkSynergyServer", "reconfig activityInface: " + activityIface);
						if (activityIface.isEmpty() && !isUseSystemServer) {
							Log.e("NetworkSynergyServer", "reconfig no activity network");
							sendErrorToSession(reconnectSession, 381200156);
							break;
						}

						updateNetworkType(activityIface);
						try {
							gatewayManager.ensureService();
							if (gatewayManager.gatewayService == null) {
								Log.e("DistributedGatewayManager", "service is null.");
							} else {
								gatewayManager.gatewayService.setInvalidNetSuccessFlag(isUseSystemServer);
							}
						} catch (RemoteException e) {
							Log.e("DistributedGatewayManager", "setInvalidNetSuccessFlag: RemoteException.");
						}

						int i;
						// Same three-attempt rule as message 2; i < 3 means one attempt returned
						// 5.
						for (i = 0; i < 3; i++) {
							if (gatewayManager.enableSharing(localP2pName) == 5) {
								Log.i("NetworkSynergyServer", "re sharing enable success");
								break;
							}
						}

						if (i < 3) {
							p2pNames.put(peerDevId, localP2pName);
							notifyEvent(8, 3841002, 3841002, peerDevId);
							break;
						}

						Log.e("NetworkSynergyServer", "re sharing enable failed");
						sendErrorToSession(reconnectSession, 381200155);
					} else {
						sendErrorToSession(reconnectSession, 381200154);
						Log.e("NetworkSynergyServer", "localP2pName is null");
					}
					break;
				}
				case 14: {
					// The new exit interface is stored first so updatePeerIpFlow below installs
					// rules on it.
					activityIface = (String)msg.obj;
					Iterator iterator = sessions.keySet().iterator();

					while(iterator.hasNext()) {
						peerDevId = (String)iterator.next();
						session = (NetSessionApi)sessions.get(peerDevId);
						if (session == null) {
							continue;
						}

						String peerIp = session.getPeerIP();
						if (peerIp == null) {
							continue;
						}

						// Stale table rules for the IP are removed only while no rule is recorded
						// for any peer.
						if (peerIpFlows.isEmpty()) {
							ArrayList peerIfaces = findFlowForwardIfaces(peerIp);
							if (peerIfaces != null) {
								for (String peerIface : (ArrayList<String>) peerIfaces) {
									setFlowForwarding(peerIp, peerIface, false);
								}
							}
						}

						updatePeerIpFlow(peerDevId, peerIp, true);
					}
					break;
				}
				case 15: {
					if (session == null) {
						Log.e("NetworkSynergyServer", "session is null");
					} else {
						peerDevId = session.getPeerDeviceId();
						int wifiFlow = (int)(getDevWifiFlow(peerDevId) / 1048576L);
						int mobileFlow = (int)(getDevMobileFlow(peerDevId) / 1048576L);
						// Example payload "5#20": 5 MiB mobile and 20 MiB Wi-Fi, each truncated
						// from bytes.
						String extraInfo = mobileFlow + "#" + wifiFlow;
						JSONObject object = new JSONObject();
						byte[] extraData;
						try {
							object.put("VERSION", 3);
							object.put("NOTIFY_TYPE", 5);
							object.put("EXTRA_DATA", extraInfo);
							extraData = object.toString().getBytes(Charset.defaultCharset());
						} catch (JSONException e) {
							Log.e("NetworkSynergyUtils", "packCmd throw " + e.getMessage());
							extraData = null;
						}
						if (extraData == null) {
							Log.e("NetworkSynergyServer", "sendExtraDataNotify extraData is null");
						} else {
							session.sendCommand(extraData);
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}
}
