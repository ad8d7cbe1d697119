package callback2;

import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import app.quavovik.ErrorMessages;
import app.quavovik.NetworkSynergyUtils;
import app.ipc.DeviceChangeListenerStub;
import app.ipc.DeviceListenerStub;
import app.ipc.DeviceMonitorService;
import app.log.LogUtil;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceManager {
	public final Context context;
	public final ServiceListener listener;
	/**
	 * Static, so one lock guards the service field of every DeviceManager instance.
	 */
	public static final Object LOCK = new Object();
    public DeviceMonitorService service;
	public final DeviceServiceConnection serviceConnection;
	public final IBinder.DeathRecipient deathRecipient;
	
	public interface ServiceListener
	{

	}

	/**
	 * 监听者
	 */
	@SuppressWarnings("serial")
	public final class DeviceChangeStub extends DeviceChangeListenerStub {
		@Override
		public int hashCode() {
			// Objects.hash(null) is always 31, so every instance hashes alike, consistent with
			// equals.
			return Objects.hash((Object) null);
		}

		// Every instance of this class is treated as equal
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || !(obj instanceof DeviceChangeStub)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Node change stub
	 */
	@SuppressWarnings("serial")
	public final class NodeChangeStub extends DeviceListenerStub {
		@Override
		public int hashCode() {
			// Same constant hash of 31 as DeviceChangeStub, matching an equals that treats all
			// instances as equal.
			return Objects.hash((Object) null);
		}

		// Every instance of this class is treated as equal
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || !(obj instanceof NodeChangeStub)) {
				return false;
			}
			return true;
		}
	}


	/**
	 * The Device manager class represents device management.
	 */
	public DeviceManager(Context ctx) {
        this.listener = NetworkSynergyUtils.noopListener;
		this.deviceChangeCallbacks = new HashMap<Object, DeviceChangeStub>();
	    this.nodeChangeCallbacks = new HashMap<Object, NodeChangeStub>();
		new HashMap<Object, Object>();
        new ConcurrentHashMap<Object, Object>();
        new ConcurrentHashMap<Object, Object>();
        serviceConnection = new DeviceServiceConnection(this);
        deathRecipient = new IBinder.DeathRecipient() {
			@Override
			public void binderDied() {
                // Holds the same lock as onServiceConnected and onServiceDisconnected, so only one
                // of them changes service at a time.
                synchronized (LOCK) {
                    LogUtil.logInfo("DeviceManager", "DeviceMonitorService died");
                    // Returns early if a disconnect already cleared service; the check also logs
                    // "service not ready".
                    if (!isServiceAvailable()) {
                        return;
                    }
                    try {
                        // Unlinking before clearing the field keeps this recipient from being held
                        // for a binder that is gone.
                        service.asBinder().unlinkToDeath(DeviceManager.this.deathRecipient, 0);
                    } catch (NoSuchElementException e) {
                        LogUtil.logError("DeviceManager", "NoSuchElementException: " + e.getMessage());
                    }
                    service = null;
                }
                // Runs outside the lock, so logging never holds LOCK.
                if (listener != null) {
                    Log.i("NetworkSynergyUtils", "DeviceManager onServiceDisconnected");
                }
            }
        };
        this.context = ctx;
        // The application context is expected to be an Application
        Application application = (Application) this.context.getApplicationContext();
        // A static flag, so creating any DeviceManager enables logging globally.
        LogUtil.enabled = true;
    }

	/**
	 * Listeners registered with the service when it connects
	 */
    public final HashMap<Object, DeviceChangeStub> deviceChangeCallbacks;
	public final HashMap<Object, NodeChangeStub> nodeChangeCallbacks;

    /**
     * Logs an error every time it returns false, so polling it fills the log.
     */
    public boolean isServiceAvailable() {
        if (this.service != null) {
            return true;
        } else {
            LogUtil.logError("DeviceManager", "service not ready");
            return false;
        }
    }

    /**
     * Queries extended information of a node from the device monitor service
     *
     * @param deviceId id of the peer device
     * @param key      Name of the requested information
     * @return The returned result, or an empty string if the service is not ready or the call fails
     */
    public String getNodeExtInfo(String deviceId, String key) {
        DeviceMonitorService currentService;
        synchronized (LOCK) {
            // Snapshot under the lock, then call outside it, so a slow IPC call never blocks
            // connection callbacks.
            currentService = this.service;
        }
        String result = "";
        if (currentService == null) {
            LogUtil.logWarn("DeviceManager", "getNodeExtInfo: not ready");
            return "";
        }
        // The call runs with this process's identity, not the caller's; the identity must be
        // restored before returning.
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            // On success the service's value is returned unchanged. Only a RemoteException leaves
            // the empty string.
            result = currentService.queryDeviceInfo(deviceId, key);
        } catch (RemoteException e) {
            LogUtil.logError("DeviceManager", ErrorMessages.buildMessage(e, new StringBuilder("RemoteException: ")));
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
        return result;
    }

}
