/*
 * Checks DistributedFileService as a running service. Its first client init starts it, and it
 * stops once the last client deinits. The cache clean-up it leaves behind does not run if a client
 * inits again before it is due. Media mount and eject broadcasts are forwarded to the native layer
 * and to attached listeners. Its binder implementation shows a conflict toast and a blocking
 * confirmation dialog. setUp builds one FileOcean for a client holding the signature permission,
 * and tearDown destroys any service created through bind.
 */
package com.hihonor.ddmp.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.hihonor.ddmp.StandIns;
import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.ddmp.file.entity.FSType;
import com.hihonor.ddmp.shadows.ShadowFileSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The file service's own jobs: lifecycle, clean-up scheduling, media events and its upcalls from the native layer. */
@RunWith(RobolectricTestRunner.class)
public class DistributedFileServiceTest {
    private static final ComponentName SERVICE = new ComponentName("com.hihonor.ddmp", DistributedFileService.class.getName());

    private final Application app = RuntimeEnvironment.getApplication();
    private FileOcean ocean;
    private ServiceController<DistributedFileService> service;

    @Before
    public void setUp() {
        StandIns.install(app);
        ocean = new FileOcean(new StandIns.ClientApp(app, StandIns.FILE_CLIENT, 10123, 4321)
                .grant(FileOceanTest.PERMISSION), "DccDFS");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void serviceStartsOnFirstBindStopsWhenIdleAndSchedulesItsCacheCleanUp() throws Exception {
        // The cache folder must exist before the first init so the later assertions can show
        // whether the clean-up ran.
        File cache = new File(app.getExternalFilesDir(null).getParentFile(), "stroge_cache");
        assertTrue(cache.mkdirs());
        FileOceanTest.init(ocean);
        assertTrue(started().contains(SERVICE));

        ocean.deInit();
        FileOceanTest.idle();
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent());
        FileOceanTest.init(ocean);
        // Sixteen days is past the clean-up delay, yet the folder survives because a client inited
        // again after the first stop. After the second deInit the same wait removes it.
        ShadowSystemClock.advanceBy(Duration.ofDays(16));
        ClearCacheWorkTest.idleWorkManager();
        assertTrue(cache.exists());

        ocean.deInit();
        FileOceanTest.idle();
        ShadowSystemClock.advanceBy(Duration.ofDays(16));
        ClearCacheWorkTest.idleWorkManager();
        assertFalse(cache.exists());
    }

    @Test
    public void mediaBroadcastsReachTheNativeLayerAndTheAttachedClients() throws Exception {
        FileOceanTest.init(ocean);
        // Attaching a listener first lets the media events reach a client, and clearing its events
        // drops the attach notice so only the media events are compared.
        FileOceanTest.Heard heard = new FileOceanTest.Heard();
        ocean.attach(StandIns.PEER, "/data/peer/dcim", "/DCIM", FSType.RDFS, heard);
        FileOceanTest.idle();
        heard.events.clear();

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/media_rw/USB1")));
        FileOceanTest.idle();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///mnt/media_rw/USB1")));
        FileOceanTest.idle();
        // After the eject, the native layer still lists the USB path, but with the value false.
        assertEquals(false, ShadowFileSync.removableDevices().get("/mnt/media_rw/USB1"));
        assertEquals(List.of("RemovableDeviceArrivedEvent /mnt/media_rw/USB1", "RemovableDeviceRemovedEvent /mnt/media_rw/USB1"),
                heard.events);
        ocean.deInit();
        FileOceanTest.idle();
    }

    @Test
    public void conflictCheckToastsTheServicesRunningOnThePeer() {
        DistributedFileServiceImpl impl = bind();
        // The running service is registered under the udid that Communicator derives from the node
        // id, which is the same id passed to checkConflictServiceInfo.
        StandIns.controlCenter.addRunningService(Communicator.GetUdidByNodeId("tablet0002"), "Screen projection", "Study tablet", 0);
        impl.checkConflictServiceInfo("tablet0002");
        FileOceanTest.idle();
        assertEquals("Study tablet can't be used while Screen projection is running", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertDialogReturnsTheUsersChoice() throws Exception {
        DistributedFileServiceImpl impl = bind();
        // popUpAlertDialog blocks until the user answers, so it runs on another thread. This loop
        // keeps idling the main looper until the dialog appears or the call has finished.
        CompletableFuture<Boolean> choice = CompletableFuture.supplyAsync(impl::popUpAlertDialog);
        AlertDialog dialog = null;
        while (dialog == null && !choice.isDone()) {
            FileOceanTest.idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        assertEquals("Distributed file access", shadowOf(dialog).getTitle().toString());
        // Pressing the positive button makes the blocked call complete with true.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FileOceanTest.idle();
        assertTrue(choice.get());
    }

    /**
     * Drains Robolectric's queue of started services, so each call returns only the starts made
     * since the previous drain.
     */
    private List<ComponentName> started() {
        List<ComponentName> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            started.add(intent.getComponent());
        }
        return started;
    }

    /**
     * Creates the service directly and casts its binder to the implementation, so tests can call
     * its methods without a client.
     */
    private DistributedFileServiceImpl bind() {
        service = Robolectric.buildService(DistributedFileService.class).create();
        return (DistributedFileServiceImpl) service.get().onBind(new Intent("com.hihonor.ddmp.file.FILE"));
    }
}
