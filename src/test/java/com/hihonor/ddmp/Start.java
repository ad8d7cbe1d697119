package com.hihonor.ddmp;

import android.app.Application;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.hihonor.devicemanager.Device;
import com.hihonor.devicemanager.DeviceFilter;
import com.hihonor.devicemanager.DeviceManagerClient;
import com.hihonor.devicemanager.GetDevicesTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
