/*
 * Android service that hosts the synergy manager singleton and, when bound, may bind onward to a
 * device-monitor service in the nearby package. onCreate marks the singleton as the server side,
 * sends a permission-guarded start broadcast and creates a session server. onBind stores the
 * application context and a new DeviceManager in NetworkSynergyUtils, binds the monitor only when
 * a bundled whitelist matches a signing hash and the nearby version passes a check, then returns
 * the singleton. onUnbind removes the session server entry and, under DeviceManager.LOCK, unbinds
 * the monitor and unlinks its death recipient.
 */
package com.hihonor.networksynergy;

import app.channel.IDataBus;
import app.channel.listener.NearbyInterface;
import app.channel.listener.PackageSessionFilter;
import app.channel.listener.SessionFacade;
import app.channel.listener.SessionManager;
import app.log.LogUtil;
import app.log.SignatureUtil;
import app.quavovik.ErrorMessages;
import app.quavovik.NetworkSynergyManagerImpl;
import app.quavovik.NetworkSynergyUtils;
import callback2.DeviceManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSynergyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("NetworkSynergyService", "onbind");
        Context appContext = this.getApplicationContext();
        if (appContext != null) {
            // Static state shared with other classes: onDestroy clears appContext, and onUnbind
            // reads listener back to undo the monitor bind.
            NetworkSynergyUtils.appContext = appContext;
            DeviceManager deviceManager = new DeviceManager(appContext);
            NetworkSynergyUtils.listener = deviceManager;
            // The intent gets its package only in the supported branch below, and bindService is
            // called only there.
            Intent monitorIntent = new Intent("com.hihonor.hwddmp.DeviceMonitorService");
            Context context = deviceManager.context;
            // whether the nearby app's signing hash is listed in the bundled whitelist
            boolean isCallerAllowed = false;
            if (context == null) {
                // only waits until the signature lock is free
                synchronized (SignatureUtil.LOCK) {
                }
            } else {
                try {
                    boolean inList = false;
                    try (InputStream inputFile = context.getAssets().open("com_hihonor_nearby_whitelist.json")) {
                        // The result is unused; a missing package throws NameNotFoundException
                        // into the catch below, leaving isCallerAllowed false.
                        context.getPackageManager().getPackageInfo("com.hihonor.nearby", 0);
                        // available() sizes the buffer and one read fills it; a read that returns
                        // 0 or -1 skips parsing, so inList stays false.
                        byte[] buffer = new byte[inputFile.available()];
                        if (inputFile.read(buffer) > 0) {
                            String inputJson = new String(buffer, StandardCharsets.UTF_8);
                            JSONArray whitelist = new JSONObject(inputJson).getJSONArray("whitelist");
                            for (int idx = 0; idx < whitelist.length(); idx++) {
                                JSONObject jsonObject2 = (JSONObject) whitelist.get(idx);
                                // An entry matches only when its packageName equals the fixed
                                // label and its signature equals the computed hash, ignoring case;
                                // missing fields default to an empty string, and the first match
                                // ends the loop.
                                if ((jsonObject2 != null)
                                        && (jsonObject2.optString("packageName", "").equals("honor_system_signal"))
                                        && (jsonObject2.optString("signature", "").equalsIgnoreCase(SignatureUtil.getSigningHash(context)))) {
                                    inList = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Assigned only after the whole block finishes, so any caught exception keeps
                    // the default false.
                    isCallerAllowed = inList;
                } catch (IOException | PackageManager.NameNotFoundException | JSONException e) {
                    // an unreadable whitelist or a missing nearby app counts as not listed
                }
            }
            String versionName;
            if (isCallerAllowed) {
                try {
                    // Looked up again; if the package is gone by now, versionName becomes null and
                    // no bind happens.
                    versionName = context.getPackageManager().getPackageInfo("com.hihonor.nearby", 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionName = null;
                }
            } else {
                versionName = null;
            }
            boolean isSupportedVersion = false;
            if (versionName != null) {
                String[] parts = versionName.split("\\.");
                int build = -1;
                int minor;
                if (parts.length == 4) {
                    try {
                        minor = Integer.parseInt(parts[2]);
                    } catch (Exception e) {
                        minor = -1;
                    }
                } else {
                    minor = -1;
                }
                if (minor == 100) {
                    String[] buildParts = versionName.split("\\.");
                    if (buildParts.length == 4) {
                        try {
                            build = Integer.parseInt(buildParts[3]);
                        } catch (Exception e) {
                            // keeps build at -1
                        }
                    }
                    if (build >= 1000) {
                        isSupportedVersion = true;
                    }
                }
            }
            if (!isSupportedVersion) {
                // only waits until the signature lock is free
                synchronized (SignatureUtil.LOCK) {
                }
                synchronized (SignatureUtil.LOCK) {
                }
            } else {
                Log.i("getPackage", "use package " + "com.hihonor.nearby");
                monitorIntent.setPackage("com.hihonor.nearby");
                // BIND_AUTO_CREATE starts the monitor if it is not running;
                // deviceManager.serviceConnection receives the callbacks, and onUnbind later
                // undoes this bind.
                context.bindService(monitorIntent, deviceManager.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // The singleton is returned whether or not the monitor was bound, including when there is
        // no application context.
        return NetworkSynergyManagerImpl.getInstance();
    }

    @Override
    public void onCreate() {
        Log.i("NetworkSynergyService", "onCreate setIsClient false");
        // Set before super.onCreate and before the session server is created, so the singleton is
        // already marked as the server side when they run.
        NetworkSynergyManagerImpl.getInstance().isClient = false;
        super.onCreate();
        // Only receivers holding the named permission get the start broadcast.
        sendBroadcast(new Intent("com.hihonor.networksynergy.SYNERGYSERVICE_START"), "com.hihonor.networksynergy.permission.SERVER_START_BROADCAST");
        if (NetworkSynergyManagerImpl.getInstance() != null) {
            int ret = SessionFacade.createSessionServer(NetworkSynergyManagerImpl.getInstance().session);
            if (ret != 0) {
                // A nonzero result is only logged; onCreate still completes and onBind still
                // returns the singleton.
                Log.e("NetworkSynergyManager", "CreateSession fail : " + ret);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i("NetworkSynergyService", "ondestroy");
        super.onDestroy();
        // Only appContext is cleared; NetworkSynergyUtils.listener stays set.
        NetworkSynergyUtils.appContext = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("NetworkSynergyService", "onunbind");
        if (TextUtils.isEmpty("com.hihonor.ddmp") || TextUtils.isEmpty("com.hihonor.networksynergy")) {
            LogUtil.logError("SessionServiceST", "removeSessionServer: invalid param");
        } else {
            // The removal chain stops at the first null or failed step and logs it; each later
            // step runs only if the earlier ones succeeded.
            NearbyInterface mgr = NearbyInterface.getInstance();
            if (mgr == null) {
                LogUtil.logError("SessionServiceST", "removeSessionServer: get serverManager failed");
            } else {
                if (mgr.getChannelListener() == null) {
                    LogUtil.logError("NearbyInterface", "removeSessionServer: already removed com.hihonor.networksynergy");
                } else {
                    PackageSessionFilter pkgFilter = new PackageSessionFilter();
                    // Sessions matched by the filter are closed before the entry is removed.
                    SessionManager.getInstance().closeSessions(pkgFilter);
                    boolean removed = mgr.removeEntry();
                    if (!removed) {
                        LogUtil.logError("NearbyInterface", "removeSessionServer: removeEntry failed com.hihonor.networksynergy");
                    } else {
                        IDataBus mDataBus = mgr.getDataBus();
                        if (mDataBus == null) {
                            LogUtil.logError("NearbyInterface", "removeChannelListener: binder is null");
                        } else {
                            // Clearing the caller's identity makes the remote getReadyState call
                            // run as this process; finally restores it even when the call throws.
                            long origId = Binder.clearCallingIdentity();
                            try {
                                int state = mDataBus.getReadyState();
                                // A negative ready state is logged as a failure; zero or positive
                                // values are ignored.
                                if (state < 0) {
                                    LogUtil.logError("NearbyInterface", "removeChannelListener: failed com.hihonor.networksynergy");
                                }
                            } catch (RemoteException re) {
                                LogUtil.logError("NearbyInterface", ErrorMessages.buildMessage(re, new StringBuilder("removeChannelListener:com.hihonor.networksynergy")));
                            } finally {
                                Binder.restoreCallingIdentity(origId);
                            }
                        }
                    }
                }
            }
        }
        DeviceManager deviceManager = NetworkSynergyUtils.listener;
        if (deviceManager != null) {
            // Runs under DeviceManager.LOCK so it is serialized with other code holding that lock,
            // and only when isServiceAvailable reports true.
            synchronized (DeviceManager.LOCK) {
                if (deviceManager.isServiceAvailable()) {
                    deviceManager.context.unbindService(deviceManager.serviceConnection);
                    try {
                        IBinder iBinder = deviceManager.service.asBinder();
                        // unlinkToDeath throws NoSuchElementException if the recipient was never
                        // linked; that is logged and teardown continues.
                        iBinder.unlinkToDeath(deviceManager.deathRecipient, 0);
                    } catch (NoSuchElementException ne) {
                        LogUtil.logError("DeviceManager", "NoSuchElementException: " + ne.getMessage());
                    }
                    deviceManager.service = null;
                    if (deviceManager.listener != null) {
                        Log.i("NetworkSynergyUtils", "DeviceManager onServiceDisconnected");
                    }
                }
            }
        }
        // Service's default returns false, so onRebind is not called on later binds.
        return super.onUnbind(intent);
    }
}
