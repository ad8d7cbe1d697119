package com.hihonor.ddmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.hihonor.controlcenter_aar.NorteNexService;
import com.hihonor.devicemanager.Device;
import com.hihonor.devicemanager.DeviceFilter;
import com.hihonor.devicemanager.DeviceManagerClient;
import com.hihonor.devicemanager.GetDevicesTask;

import nortenex.client.ControlCenterClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: Robolectric creates the application from the manifest, the stand-ins are
 * installed, and each component that comes up prints one line. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        System.out.println("app: " + app.getClass().getName() + " started as " + app.getPackageName());
        Configuration config = WorkManager.getInstance(app).getConfiguration();
        System.out.println("WorkManager: minimum logging level " + config.getMinimumLoggingLevel()
            + ", start-up failures to " + config.getInitializationExceptionHandler().getClass().getName());
        startDeviceManager(app);
        startControlCenter(app);
    }

    /** The control center calls the app's provider, then NorteNexService's binder; the client asks it back. */
    private static void startControlCenter(Application app) throws Exception {
        ControlCenterClient.initialize(app, new String[] {"DccDFS"}, cmd -> true);
        ControlCenterClient.executor.submit(() -> { }).get();
        System.out.println("ControlCenterClient: initialized " + ControlCenterClient.initialized
            + ", control center process started " + StandIns.controlCenter.isProcessStarted()
            + ", services on peer-tablet-0001: " + ControlCenterClient.queryRunningServices(app,
            new ArrayList<>(Arrays.asList("peer-tablet-0001"))).size());
        Bundle command = new Bundle();
        command.putString("method", "callInnerBusiness");
        command.putString("CallBusinessMessage", "{}");
        Bundle res = app.getContentResolver().call(Uri.parse("content://com.hihonor.ddmp.controlcenter_aar"),
            "callInnerBusiness", null, command);
        System.out.println("ControlCenterAARProvider: call answered " + res.getString("dccResult"));
        IBinder binder = Robolectric.buildService(NorteNexService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.hihonor.controlcenter_aar.INorteNexService");
        data.writeInt(1);
        command.writeToParcel(data, 0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        System.out.println("NorteNexService: binder " + binder.getInterfaceDescriptor()
            + ", callInnerBusiness result " + (reply.readInt() != 0));
    }

    private void startDeviceManager(Application app) throws Exception {
        DeviceManagerClient client = new DeviceManagerClient(app);
        CountDownLatch connected = new CountDownLatch(1);
        client.connect(new DeviceManagerClient.ConnectedListener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onDisconnect() {
            }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
        boolean isConnected = connected.await(5, TimeUnit.SECONDS);
        StringBuilder seen = new StringBuilder();
        for (Device device : (Collection<Device>) client.callWithReadLock(new GetDevicesTask(client, new DeviceFilter()))) {
            seen.append(' ').append(device.deviceName).append(" (").append(device.onlineStatus).append(')');
        }
        System.out.println("DeviceManagerClient: connected " + isConnected + " (service version "
            + client.serviceVersion + "), local device " + client.getDevice().deviceName + ", devices:" + seen);
    }
}
