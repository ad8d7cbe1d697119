/*
 * Exercises the file service the way a client app does, through FileOcean and the FileLakes it
 * returns. Init binds the service and registers the business config. Attach and detach mount and
 * unmount a peer's remote paths. Other calls query lakes, set policies, share files through a file
 * server and open peer or cache files. Replies and listener callbacks arrive through the main
 * looper, so tests idle it after each asynchronous step. ShadowFileSync records what the native
 * layer was given, and tests read configs, strategies, whitelists and file contents back from it.
 * The static members are shared with DistributedFileServiceTest.
 */
package com.hihonor.ddmp.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.hihonor.android.app.HiView;
import com.hihonor.ddmp.StandIns;
import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.ddmp.dfx.DFXReporter;
import com.hihonor.ddmp.file.entity.AdditionalStrategy;
import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.Event;
import com.hihonor.ddmp.file.entity.FSType;
import com.hihonor.ddmp.file.entity.Strategy;
import com.hihonor.ddmp.file.entity.VisibleWhitelistInfo;
import com.hihonor.ddmp.file.entity.VisibleWhitelistOp;
import com.hihonor.ddmp.shadows.ShadowFileSync;

import exception.FileLakeException;
import fileservice.InitCallback;
import ipc2.AttachListener;
import ipc2.BatchAttachListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The file service's jobs as a client app uses them: FileOcean and FileLake over the service's binder. */
@RunWith(RobolectricTestRunner.class)
public class FileOceanTest {
    static final String PERMISSION = "hihonor.android.permission.HW_SIGNATURE_OR_SYSTEM";
    static final String DCIM = "/mnt/user/0/emulated/0/PeerPhotos";

    private final Application app = RuntimeEnvironment.getApplication();
    private FileOcean ocean;

    @Before
    public void setUp() {
        StandIns.install(app);
        ocean = new FileOcean(new StandIns.ClientApp(app, StandIns.FILE_CLIENT, 10123, 4321).grant(PERMISSION), "DccDFS");
    }

    @After
    public void tearDown() {
        // Deinit and drain after each test, so this client's lakes and registration do not carry
        // into the next test.
        ocean.deInit();
        idle();
    }

    /**
     * Binder replies and listener callbacks are delivered on the main looper, so nothing reaches a
     * listener until this runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Inits the ocean and returns what its InitCallback heard. */
    static List<ErrorCode> init(FileOcean ocean) throws FileLakeException {
        // Results are gathered in a list rather than a single value. That lets tests assert the
        // callback fired exactly once, or not at all as for a caller without the permission.
        List<ErrorCode> results = new ArrayList<>();
        ocean.init(new InitCallback() {
            @Override
            public void onSuccess() {
                results.add(ErrorCode.SUCCESS);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                results.add(errorCode);
            }
        });
        idle();
        return results;
    }

    /** Records what an attach listener hears. */
    static final class Heard implements AttachListener, BatchAttachListener {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onAttached(FileLake fileLake) {
            events.add(fileLake.getLocalPath() + " attached as " + fileLake.getName());
        }

        @Override
        public void onAttachFailed(String localPath, ErrorCode errorCode) {
            events.add(localPath + " failed " + errorCode);
        }

        @Override
        public void onAttached(Map<String, FileLake> lakes) {
            lakes.forEach((path, lake) -> onAttached(lake));
        }

        @Override
        public void onAttachFailed(String id, Map<String, ErrorCode> errors) {
            errors.forEach((key, code) -> events.add(id + " failed " + code));
        }

        @Override
        public void onEvent(Event event) {
            events.add(event.getClass().getSimpleName() + " " + event.getLakeId());
        }
    }

    @Test
    public void initRegistersAndSendsTheConfigAndDeInitUnregisters() throws Exception {
        // A second init on an initialized ocean reports success again. After deInit the client's
        // config is gone, and a further deInit reports LOCAL_SERVICE_NOT_CONNECTED.
        assertEquals(List.of(ErrorCode.SUCCESS), init(ocean));
        assertTrue(ocean.isInitialized.get());
        // The config handed to the native layer contains sendRetryTime 5000, which shows the
        // business config was passed through.
        assertTrue(ShadowFileSync.configOf(StandIns.FILE_CLIENT).contains("\"sendRetryTime\":5000"));
        assertEquals(List.of(ErrorCode.SUCCESS), init(ocean));

        assertEquals(ErrorCode.SUCCESS, ocean.deInit());
        idle();
        assertFalse(ocean.isInitialized.get());
        assertNull(ShadowFileSync.configOf(StandIns.FILE_CLIENT));
        assertEquals(ErrorCode.LOCAL_SERVICE_NOT_CONNECTED, ocean.deInit());
    }

    @Test
    public void initTellsTheCallbackWhenTheServiceCannotBeBound() throws Exception {
        // A bindService that returns false and a service removed from the package manager both end
        // with LOCAL_SERVICE_NOT_CONNECTED on the callback.
        FileOcean refused = new FileOcean(new ContextWrapper(new StandIns.ClientApp(app, StandIns.FILE_CLIENT, 10123, 4321)) {
            @Override
            public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
                return false;
            }
        }, "DccDFS");
        assertEquals(List.of(ErrorCode.LOCAL_SERVICE_NOT_CONNECTED), init(refused));
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, DistributedFileService.class));
        assertEquals(List.of(ErrorCode.LOCAL_SERVICE_NOT_CONNECTED), init(ocean));
    }

    @Test
    public void businessIdsAreCheckedByTheClientAndByTheService() throws Exception {
        // A malformed id such as "not valid!" makes init throw on the client. A well-formed id
        // with no config gets BUS_ERRCODE_NO_CONFIG_BUSINESS from the service.
        assertThrows(FileLakeException.class, () -> new FileOcean(app, "not valid!").init(null));
        FileOcean unknown = new FileOcean(new StandIns.ClientApp(app, "com.example.other", 10124, 4322)
                .grant(PERMISSION), "UnknownBusiness");
        assertEquals(List.of(ErrorCode.BUS_ERRCODE_NO_CONFIG_BUSINESS), init(unknown));
        unknown.deInit();
    }

    @Test
    public void callerWithoutThePermissionIsRefused() throws Exception {
        FileOcean stranger = new FileOcean(new StandIns.ClientApp(app, "com.example.other", 10124, 4322), "DccDFS");
        // Without the permission the init callback never fires, and later calls such as
        // getMountedList throw SecurityException.
        assertEquals(List.of(), init(stranger));
        assertThrows(SecurityException.class, stranger::getMountedList);
        stranger.deInit();
    }

    @Test
    public void callBeforeTheServiceIsReadyWaitsThenReportsTheFault() throws Exception {
        // the device-manager service can't be bound, so the file service never becomes ready (the
        // ready flag is process-wide: cleared as in a process where it never came up)
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.hihonor.iconnect", "com.hihonor.iconnect.DeviceManagerService"));
        // The ready flag is process-wide, so it is saved and cleared here and restored in finally.
        // That keeps other tests from seeing a service that looks unready.
        boolean ready = Communicator.SERVICE_READY_FLAG.getAndSet(false);
        try {
            // Counting the events first means only events reported during this test are searched
            // for error code 373006001.
            int reported = HiView.getReported().size();
            // Init still succeeds. The fault goes to HiView through DFXReporter's handler, whose
            // looper has to be idled separately from the main looper.
            assertEquals(List.of(ErrorCode.SUCCESS), init(ocean));
            shadowOf(DFXReporter.HANDLER.getLooper()).idle();
            assertTrue(HiView.getReported().subList(reported, HiView.getReported().size()).toString()
                    .contains("ERR_CODE=373006001"));
        } finally {
            Communicator.SERVICE_READY_FLAG.set(ready);
        }
    }

    @Test
    public void attachOneVolumeReachesItsListenerAndDetaches() throws Exception {
        init(ocean);
        Heard heard = new Heard();
        String lakeId = ocean.attach(StandIns.PEER, DCIM, "/DCIM", FSType.RDFS, heard);
        idle();
        // The reported local path comes back lower-cased ("PeerPhotos" becomes "peerphotos"), and
        // the lake is named after the remote path without its leading slash.
        assertEquals(List.of("/mnt/user/0/emulated/0/peerphotos attached as DCIM"), heard.events);
        assertEquals(List.of(StandIns.PEER), ocean.getMountedList());

        Heard again = new Heard();
        // Attaching the same mount point again returns null and gives the new listener
        // MOUNT_POINT_HAS_BEEN_MOUNTED.
        assertNull(ocean.attach(StandIns.PEER, DCIM, "/DCIM", FSType.RDFS, again));
        assertEquals(List.of("/mnt/user/0/emulated/0/peerphotos failed MOUNT_POINT_HAS_BEEN_MOUNTED"), again.events);

        assertEquals(ErrorCode.SUCCESS, ocean.detach(lakeId));
        // A second detach of the same lake id reports UMOUNT_INFO_NOT_EXIST.
        assertEquals(ErrorCode.UMOUNT_INFO_NOT_EXIST, ocean.detach(lakeId));
        assertEquals(List.of(), ocean.getMountedList());
    }

    @Test
    public void batchAttachReportsLakesAndFailuresToItsListener() throws Exception {
        init(ocean);
        Heard heard = new Heard();
        // With NON_ATOM one path can fail while another succeeds. The returned map still has two
        // entries, but the music path fails with REMOTE_PATH_NOT_EXIST.
        Map<String, String> lakes = ocean.attach(StandIns.PEER,
                Map.of("/data/peer/docs", "/Documents", "/data/peer/music", "/Music"), Strategy.NON_ATOM, heard);
        idle();
        assertEquals(2, lakes.size());
        assertTrue(heard.events.contains("/data/peer/docs attached as Documents"));
        assertTrue(heard.events.contains("/data/peer/music failed REMOTE_PATH_NOT_EXIST"));
    }

    @Test
    public void lakeQueriesAnswerForAttachedVolumes() throws Exception {
        init(ocean);
        // The peer offers /DCIM and /Documents. Replacing every '9' in its id with '8' gives an
        // unknown device, for which the call throws.
        assertEquals(List.of("/DCIM", "/Documents"), ocean.getAttachablePaths(StandIns.PEER));
        assertThrows(FileLakeException.class, () -> ocean.getAttachablePaths(StandIns.PEER.replace('9', '8')));
        String lakeId = ocean.attach(StandIns.PEER, "/data/peer/dcim", "/DCIM", FSType.RDFS, new Heard());
        idle();

        FileLake lake = ocean.getFileLake(StandIns.PEER, "/data/peer/dcim", "/DCIM");
        assertEquals(lakeId, lake.getId());
        assertEquals("DCIM", lake.getAlias());
        assertEquals(List.of(StandIns.PEER), lake.getMountedList());
        assertEquals(ErrorCode.SUCCESS, ocean.checkFileLakeAvailable(lake));
        // The same remote path with a different local path finds no lake, and an unknown lake id
        // has no alias.
        assertNull(ocean.getFileLake(StandIns.PEER, "/data/peer/other", "/DCIM", FSType.RDFS));
        assertNull(ocean.getAlias("unknown"));

        ocean.detach(lakeId);
        // The FileLake object is still usable after the detach, and checking it then reports
        // NOT_MOUNTED.
        assertEquals(ErrorCode.NOT_MOUNTED, ocean.checkFileLakeAvailable(lake));
    }

    @Test
    public void lakePolicyIsSetOnTheNativeLayer() throws Exception {
        init(ocean);
        String lakeId = ocean.attach(StandIns.PEER, "/data/peer/dcim", "/DCIM", FSType.RDFS, new Heard());
        FileLake lake = ocean.getFileLake(StandIns.PEER, "/data/peer/dcim", "/DCIM");

        // The strategy is stored as JSON under the lake id. Adding /DCIM and /Documents to the
        // whitelist and then subtracting /DCIM leaves only /Documents.
        assertEquals(ErrorCode.SUCCESS, ocean.setAdditionalStrategy(lake, new AdditionalStrategy(1)));
        assertEquals("{\"type\":1}", ShadowFileSync.strategyOf(lakeId));
        assertEquals(ErrorCode.SUCCESS, ocean.setVisibleWhitelist(
                new VisibleWhitelistInfo(StandIns.PEER, List.of("/DCIM", "/Documents"), VisibleWhitelistOp.ADD)));
        assertEquals(ErrorCode.SUCCESS, ocean.setVisibleWhitelist(
                new VisibleWhitelistInfo(StandIns.PEER, List.of("/DCIM"), VisibleWhitelistOp.SUB)));
        assertEquals("[/Documents]", ShadowFileSync.whitelistOf(StandIns.PEER).toString());
    }

    @Test
    public void fileServerSharesCreatedFilesUntilRemoved() throws Exception {
        init(ocean);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.writeString(photo.toPath(), "JPEG photo on this phone");
        try (FileInputStream in = new FileInputStream(photo)) {
            // Before any file server exists, createFile fails with RMFS_FILE_SERVER_NOT_EXIST.
            // Once a server exists, a second createFileServer throws.
            assertEquals(ErrorCode.RMFS_FILE_SERVER_NOT_EXIST, ocean.createFile(in.getFD(), "photo.jpg", 60));
        }
        FileLake server = ocean.createFileServer();
        // A file server's id is 64 characters long.
        assertEquals(64, server.getId().length());
        assertThrows(FileLakeException.class, ocean::createFileServer);
        try (FileInputStream in = new FileInputStream(photo)) {
            assertEquals(ErrorCode.SUCCESS, server.createFile(in.getFD(), "photo.jpg", 60));
        }
        // The shared file is read back from the client's local file-server folder to check its
        // bytes were copied.
        assertEquals("JPEG photo on this phone", Files.readString(
                new File(ShadowFileSync.localFileServer(StandIns.FILE_CLIENT), "photo.jpg").toPath()));
        assertEquals(ErrorCode.SUCCESS, ocean.removeFileServer());
        assertEquals(ErrorCode.RMFS_FILE_SERVER_NOT_EXIST, ocean.removeFileServer());
    }

    @Test
    public void peerFilesOpenAndCacheFilesFlushAndClose() throws Exception {
        init(ocean);
        try (FileInputStream in = new FileInputStream(ocean.openFile(StandIns.PEER, "notes.txt", 1))) {
            assertEquals("Notes shared by the peer", new String(in.readAllBytes()));
        }
        // photo1.jpg cannot be opened until the DCIM volume is attached, while notes.txt opens
        // without any attach.
        assertThrows(FileLakeException.class, () -> ocean.openFile(StandIns.PEER, "photo1.jpg", 1));
        ocean.attach(StandIns.PEER, "/data/peer/dcim", "/DCIM", FSType.RDFS, new Heard());
        try (FileInputStream in = new FileInputStream(ocean.openFile(StandIns.PEER, "photo1.jpg", 1))) {
            assertEquals("JPEG photo from the peer", new String(in.readAllBytes()));
        }
        assertThrows(FileLakeException.class, () -> ocean.openCacheFile(StandIns.PEER, "missing.txt", 1));

        // Flushing from a second descriptor writes its text into the peer's copy of notes.txt.
        // Closing the cache file a second time reports FAIL.
        FileDescriptor cache = ocean.openCacheFile(StandIns.PEER, "notes.txt", 3);
        File edit = new File(app.getCacheDir(), "edit.txt");
        Files.writeString(edit.toPath(), "Notes edited on this phone, then flushed");
        try (FileInputStream in = new FileInputStream(edit)) {
            assertEquals(ErrorCode.SUCCESS, ocean.flushCacheFile(cache, in.getFD()));
        }
        assertEquals("Notes edited on this phone, then flushed", Files.readString(
                new File(ShadowFileSync.peerFileServer(StandIns.PEER, StandIns.FILE_CLIENT), "notes.txt").toPath()));
        assertEquals(ErrorCode.SUCCESS, ocean.closeCacheFile(cache));
        assertEquals(ErrorCode.FAIL, ocean.closeCacheFile(cache));
    }

    @Test
    public void deadClientHasItsLakesDetached() throws Exception {
        init(ocean);
        ocean.attach(StandIns.PEER, "/data/peer/dcim", "/DCIM", FSType.RDFS, new Heard());
        idle();
        // The watcher field is read by reflection to reach the binder the ocean handed to the
        // service. Firing that binder's death recipients then makes the service treat the client
        // as dead.
        Field watcher = FileOcean.class.getDeclaredField("watcher");
        watcher.setAccessible(true);
        IBinder client = ((ClientInfoHolder) watcher.get(ocean)).clientInfo.binder;
        for (IBinder.DeathRecipient recipient : shadowOf((Binder) client).getDeathRecipients()) {
            recipient.binderDied();
        }
        // On the client's death the service detaches its lakes and removes its config.
        assertEquals(List.of(), ocean.getMountedList());
        assertNull(ShadowFileSync.configOf(StandIns.FILE_CLIENT));
    }
}
