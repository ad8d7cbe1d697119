/*
 * Binds the DeviceManager to the device monitor service and keeps its service reference current.
 * On connect it picks the in-process interface or a Binder proxy, stores it in the owner's service
 * field under DeviceManager.LOCK and links the owner's death recipient. It then re-registers every
 * stored node and device listener with that service. On disconnect it unlinks the death recipient
 * and clears the field, so later calls on the owner see "not ready".
 */
package callback2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import app.quavovik.ErrorMessages;
import app.ipc.DeviceMonitorService;
import app.log.LogUtil;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public final class DeviceServiceConnection implements ServiceConnection {
	public final DeviceManager owner;
    public DeviceServiceConnection(DeviceManager deviceManager) {
        this.owner = deviceManager;
    }

    /**
     * Called when DeviceManager connects to DeviceMonitorService
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (DeviceManager.LOCK) {
            LogUtil.logInfo("DeviceManager", "DeviceMonitorService connected");
            DeviceMonitorService connectedService;
            if (iBinder == null) {
                connectedService = null;
            } else {
                // Use the local implementation when in the same process, otherwise a proxy
                IInterface localInterface = iBinder.queryLocalInterface("com.hihonor.hwddmp.service.IDeviceMonitorService");
                // A local interface of the right type means the service runs in this process and
                // is called directly; otherwise every call goes through a Stub.Proxy over the
                // Binder.
                connectedService = localInterface != null && localInterface instanceof DeviceMonitorService
                    ? (DeviceMonitorService) localInterface
                    : new DeviceMonitorService.Stub.Proxy(iBinder);
            }
            this.owner.service = connectedService;
            // A null binder leaves service null, and this return leaves the whole method, so no
            // listeners are registered and the connected log line is not written.
            if (!this.owner.isServiceAvailable()) {
                return;
            }
            try {
                // Once linked, the owner's binderDied clears service if the remote process dies,
                // even when onServiceDisconnected is never called.
                this.owner.service.asBinder().linkToDeath(this.owner.deathRecipient, 0);
            } catch (RemoteException e) {
                LogUtil.logError("DeviceManager", "RemoteException: " + e.getMessage());
            } catch (NoSuchElementException e) {
                LogUtil.logError("DeviceManager", "NoSuchElementException: " + e.getMessage());
            }
        }

        // Register the node change listeners with the connected service
        DeviceMonitorService nodeService;
        // The lock guards only the field read; a disconnect or binder death that lands after it
        // leaves nodeService pointing at the old service for the loop below.
        synchronized (DeviceManager.LOCK) {
            nodeService = this.owner.service;
        }
        if (nodeService == null) {
            LogUtil.logWarn("DeviceManager", "addOnDeviceChangeListener: not ready");
        } else {
            Set<Map.Entry<Object, DeviceManager.NodeChangeStub>> nodeEntries = this.owner.nodeChangeCallbacks.entrySet();
            // Clearing the identity makes the outgoing registration calls carry this process's
            // identity rather than that of any incoming Binder caller. It is restored once after
            // the loop, not after each call.
            long callingIdentity = Binder.clearCallingIdentity();
            for (Map.Entry<Object, DeviceManager.NodeChangeStub> entry : nodeEntries) {
                DeviceManager.NodeChangeStub stub = entry.getValue();
                try {
                    // A RemoteException on one listener is logged and the loop goes on, so the
                    // rest are still registered.
                    nodeService.addOnDeviceChangeListener(stub);
                } catch (RemoteException e) {
                    LogUtil.logError("DeviceManager", ErrorMessages.buildMessage(e, new StringBuilder("RemoteException: ")));
                }
            }
            Binder.restoreCallingIdentity(callingIdentity);
        }

        // Register the device change listeners with the connected service
        DeviceMonitorService deviceService;
        synchronized (DeviceManager.LOCK) {
            deviceService = this.owner.service;
        }
        if (deviceService == null) {
            LogUtil.logWarn("DeviceManager", "addDeviceChangeListener: not ready");
        } else {
            Set<Map.Entry<Object, DeviceManager.DeviceChangeStub>> deviceEntries = this.owner.deviceChangeCallbacks.entrySet();
            long callingIdentity = Binder.clearCallingIdentity();
            for (Map.Entry<Object, DeviceManager.DeviceChangeStub> entry : deviceEntries) {
                DeviceManager.DeviceChangeStub stub = entry.getValue();
                try {
                    // Device listeners use registerCallback, while node listeners above use
                    // addOnDeviceChangeListener.
                    deviceService.registerCallback(stub);
                } catch (RemoteException e) {
                    LogUtil.logError("DeviceManager", ErrorMessages.buildMessage(e, new StringBuilder("RemoteException: ")));
                }
            }
            Binder.restoreCallingIdentity(callingIdentity);
        }

        if (this.owner.listener != null) {
            Log.i("NetworkSynergyUtils", "DeviceManager onServiceConnected");
        }
    }

    /**
     * Called when DeviceManager disconnected from DeviceMonitorService
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        synchronized (DeviceManager.LOCK) {
            LogUtil.logInfo("DeviceManager", "DeviceMonitorService disconnected");
            // If service is already null, for example because binderDied ran first, this returns
            // before unlinking, so the death recipient is never unlinked twice.
            if (!this.owner.isServiceAvailable()) {
                return;
            }
            try {
                this.owner.service.asBinder().unlinkToDeath(this.owner.deathRecipient, 0);
            } catch (NoSuchElementException e) {
                LogUtil.logError("DeviceManager", "NoSuchElementException: " + e.getMessage());
            }
            // Calls made after this point, such as DeviceManager.getNodeExtInfo, find no service
            // and return their empty result.
            this.owner.service = null;
        }
        if (this.owner.listener != null) {
            Log.i("NetworkSynergyUtils", "DeviceManager onServiceDisconnected");
        }
    }
}
