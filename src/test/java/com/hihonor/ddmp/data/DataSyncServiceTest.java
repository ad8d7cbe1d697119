/*
 * Exercises DataSyncService through its binder proxy. Watchers registered with watchMetaDataChange
 * first get a version message and a business-check code, then sync results as
 * MetaDataChangeNotification, carrying either a descriptor to the peer's backup or an error.
 * importDbFinished deletes that backup and lets a new sync through. Auto-sync callbacks fire on
 * provider changes under a rate limit. Peer queries return a udid, a Windows user id or recent
 * files, or fail for offline peers, bad fields and callers without permission. setUp creates a
 * fresh service per test and tearDown destroys it, and asynchronous work is driven by idling the
 * main looper and advancing ShadowSystemClock.
 */
package com.hihonor.ddmp.data;

import static com.hihonor.ddmp.StandIns.SYNC_APP;
import static com.hihonor.ddmp.StandIns.SYNC_DB;
import static com.hihonor.ddmp.StandIns.SYNC_PEER;
import static com.hihonor.ddmp.StandIns.WINDOWS_PEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.hihonor.ddmp.StandIns;
import com.hihonor.ddmp.data.entity.MessageType;
import com.hihonor.ddmp.data.entity.RecentFileMeta;
import com.hihonor.ddmp.data.entity.ServiceMessage;
import com.hihonor.ddmp.data.notification.MetaDataChangeNotification;
import com.hihonor.ddmp.data.notification.MetaDataWatchRequest;
import com.hihonor.ddmp.data.notification.MetaDataWatcher;
import com.hihonor.ddmp.data.request.AutoSyncDataChangeRequest;
import com.hihonor.ddmp.data.request.DataSyncRequest;
import com.hihonor.ddmp.data.request.GetUdidRequest;
import com.hihonor.ddmp.data.request.ImportDbFinishedRequest;
import com.hihonor.ddmp.data.request.WindowsUserIdRequest;
import com.hihonor.ddmp.shadows.ShadowDataMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import callback.AutoSyncCallback;

/**
 * DataSyncService as a client uses it: bound, and called through IDataSyncService.Stub.Proxy, so
 * the readiness wait and the permission check run. The peer is the native-layer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {
    /**
     * CLIENT is the test application's package name. It is used as client id, owner app and acl
     * prefix in the requests below; aCallerWithoutThePermissionIsRefused shows that a caller whose
     * uid maps to another package is refused.
     */
    private static final String CLIENT = RuntimeEnvironment.getApplication().getPackageName();

    private Application app;

    private ServiceController<DataSyncService> controller;

    private IDataSyncService service;

    /**
     * A client's watcher; the service reaches it through its binder.
     */
    public static final class Watcher extends MetaDataWatcher.Stub {
        /**
         * Every callback lands in one queue in arrival order, so tests poll the version message,
         * the check code and change notifications in the sequence the service sent them.
         */
        public final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override
        public void onError(ErrorCode errorCode) {
            events.add(errorCode);
        }

        @Override
        public void onMetaDataChanged(MetaDataChangeNotification notification) {
            events.add(notification);
        }

        @Override
        public void onServiceMessage(ServiceMessage serviceMessage) {
            events.add(serviceMessage);
        }

        /**
         * Whatever comes next is cast, so a queued ServiceMessage or ErrorCode here would throw
         * ClassCastException; for that reason watch clears the queue first. A timeout of 0 returns
         * null at once when nothing is queued.
         */
        public MetaDataChangeNotification nextChange(long seconds) throws InterruptedException {
            return (MetaDataChangeNotification) events.poll(seconds, TimeUnit.SECONDS);
        }
    }

    /**
     * A watcher in another process: its binder can be pinged, and it can die.
     */
    static final class RemoteBinder extends Binder {
        /**
         * Transactions are forwarded to this inner Watcher's onTransact, so calls from the service
         * land in watcher.events.
         */
        final Watcher watcher = new Watcher();

        boolean alive = true;

        DeathRecipient recipient;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes Stub.asInterface build a proxy instead of using the local
            // object, so the service reaches this watcher through transact as it would across
            // processes.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return watcher.onTransact(code, data, reply, flags);
        }

        @Override
        public boolean pingBinder() {
            return alive;
        }

        @Override
        public void linkToDeath(DeathRecipient deathRecipient, int flags) {
            // Only the last recipient is kept, and die calls it, so linkToDeath must have run
            // before die.
            recipient = deathRecipient;
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient deathRecipient, int flags) {
            return true;
        }

        /**
         * The binder is marked dead before the recipient runs, so pingBinder already answers false
         * while the service handles the death.
         */
        void die() {
            alive = false;
            recipient.binderDied();
        }
    }

    static final class AutoSync extends AutoSyncCallback.Stub {
        final BlockingQueue<String> changes = new LinkedBlockingQueue<>();

        @Override
        public void onAutoSyncChanged(String deviceId, String appId, String dbName) {
            // The three arguments are joined with slashes so a test can compare a single string.
            changes.add(deviceId + "/" + appId + "/" + dbName);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        controller = Robolectric.buildService(DataSyncService.class).create();
        service = new IDataSyncService.Stub.Proxy(controller.get().onBind(new Intent()));
        // Idling lets any work the service queued on the main looper during create run before the
        // test starts.
        idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every field of a version-1 watch on metadata "notes" in SYNC_DB of SYNC_APP at
     * SYNC_PEER. requestAppId is also used as clientId, which is how a test sets up an unknown app
     * for the business check.
     */
    public static MetaDataWatchRequest watchRequest(IBinder watcher, String requestAppId) {
        MetaDataWatchRequest request = new MetaDataWatchRequest();
        request.clientId = requestAppId;
        request.requestAppId = requestAppId;
        request.targetAppId = SYNC_APP;
        request.deviceId = SYNC_PEER;
        request.dbName = SYNC_DB;
        request.metaDataName = "notes";
        request.version = 1;
        request.watcher = watcher;
        return request;
    }

    public static DataSyncRequest syncRequest() {
        DataSyncRequest request = new DataSyncRequest();
        // The owner is this test's package and the slave is SYNC_APP. opType "full" is a nonempty
        // value; badRequestFieldsAreRejected shows an empty one makes requestSync deliver nothing.
        request.clientId = CLIENT;
        request.deviceId = SYNC_PEER;
        request.dbOwnerAppId = CLIENT;
        request.dbSlaveAppId = SYNC_APP;
        request.dbName = SYNC_DB;
        request.opType = "full";
        return request;
    }

    private static ImportDbFinishedRequest importRequest(String fileName) {
        ImportDbFinishedRequest request = new ImportDbFinishedRequest();
        request.deviceId = SYNC_PEER;
        request.dbOwnerAppId = CLIENT;
        request.dbSlaveAppId = SYNC_APP;
        request.dbName = SYNC_DB;
        request.fileName = fileName;
        // acl joins the owner and slave with "@", and errCode reports that every check passed. The
        // backup named by fileName is the one this request releases.
        request.acl = CLIENT + "@" + SYNC_APP;
        request.targetAppId = SYNC_APP;
        request.errCode = ErrorCode.DBCHECK_ALL_SUCCESS.code;
        return request;
    }

    /**
     * Registers a watcher on dbName, then clears the version and check messages it gets at once,
     * so nextChange sees only sync results.
     */
    private Watcher watch(String dbName) throws RemoteException {
        Watcher watcher = new Watcher();
        MetaDataWatchRequest request = watchRequest(watcher, CLIENT);
        request.dbName = dbName;
        service.watchMetaDataChange(request);
        watcher.events.clear();
        return watcher;
    }

    private File backupDir() {
        // The requestSync test expects the peer's backup inside this folder of the app's external
        // files directory.
        return new File(app.getExternalFilesDir(null), "ddmpdatabase");
    }

    @Test
    public void requestSyncHandsThePeersBackupToTheWatcherAndImportDeletesIt() throws Exception {
        Watcher watcher = watch(SYNC_DB);

        // requestSync returns before the file arrives. Idling the looper lets the transfer finish
        // and the notification reach the watcher.
        service.requestSync(syncRequest());
        idle();

        // errorCode 0 is success. The notification names the peer, the slave app as packageName,
        // the owner as appId, and the database.
        MetaDataChangeNotification change = watcher.nextChange(5);
        assertEquals(0, change.errorCode);
        assertEquals(SYNC_PEER, change.deviceId);
        assertEquals(SYNC_APP, change.packageName);
        assertEquals(CLIENT, change.appId);
        assertEquals(SYNC_DB, change.dbName);
        // These 15 bytes are the text at the start of a SQLite file header, so the descriptor must
        // open a SQLite database.
        byte[] header = new byte[15];
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(change.fileDescriptor)) {
            assertEquals(15, in.read(header));
        }
        assertEquals("SQLite format 3", new String(header, StandardCharsets.US_ASCII));
        // mimeType carries the backup's file name in backupDir. The same name goes back in
        // importRequest, after which that file is gone.
        File backup = new File(backupDir(), change.mimeType);
        assertTrue(backup.exists());

        service.importDbFinished(importRequest(change.mimeType));

        assertFalse(backup.exists());
    }

    @Test
    public void aDatabaseTheTargetAppLacksComesBackAsAnErrorRecord() throws Exception {
        Watcher watcher = watch("missing.db");
        DataSyncRequest sync = syncRequest();
        sync.dbName = "missing.db";

        service.requestSync(sync);
        idle();

        MetaDataChangeNotification change = watcher.nextChange(5);
        // The error still arrives as a 4096-byte file. Its first 14 bytes are "ERROR" (5 bytes)
        // followed by the decimal digits of MASTER_DB_NOT_EXIST, so this buffer size depends on
        // how many digits that code has.
        assertEquals(4096, change.fileDescriptor.getStatSize());
        byte[] record = new byte[14];
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(change.fileDescriptor)) {
            assertEquals(14, in.read(record));
        }
        assertEquals("ERROR" + ErrorCode.MASTER_DB_NOT_EXIST.code, new String(record, StandardCharsets.US_ASCII));
    }

    @Test
    public void aSecondSyncWaitsUntilTheFirstIsImported() throws Exception {
        Watcher watcher = watch(SYNC_DB);

        // Two back-to-back requests for the same peer and database produce one notification, and
        // nextChange(0) confirms nothing else is queued. A new request made after the first backup
        // is imported gets a notification.
        service.requestSync(syncRequest());
        service.requestSync(syncRequest());
        idle();
        MetaDataChangeNotification first = watcher.nextChange(5);
        assertNull(watcher.nextChange(0));

        service.importDbFinished(importRequest(first.mimeType));
        service.requestSync(syncRequest());
        idle();

        assertNotNull(watcher.nextChange(5));
    }

    @Test
    public void aPeerThatNeverSendsTheFileReachesTheWatcherAsATimeoutAfter60Seconds() throws Exception {
        Watcher watcher = watch(SYNC_DB);
        service.requestSync(syncRequest());
        // The peer is removed after the request, so the file never comes.
        ShadowDataMessageService.removePeer(SYNC_PEER);
        idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        // poll waits in real time, not on the shadow clock, so this only confirms nothing was
        // queued at 59 seconds. The extra second that reaches 60 then produces
        // REMOTE_SEND_FILE_FAILED with no descriptor.
        assertNull(watcher.nextChange(1));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        MetaDataChangeNotification change = watcher.nextChange(5);
        assertEquals(ErrorCode.REMOTE_SEND_FILE_FAILED.code, change.errorCode);
        assertNull(change.fileDescriptor);
    }

    @Test
    public void aBackupArrivingAfterItsTimeoutLeavesTheOtherSyncsTimeout() throws Exception {
        // The two watchers are on different peers, SYNC_PEER and WINDOWS_PEER, so each timeout can
        // be traced to its own sync.
        Watcher late = watch(SYNC_DB);
        Watcher other = new Watcher();
        MetaDataWatchRequest otherWatch = watchRequest(other, CLIENT);
        otherWatch.deviceId = WINDOWS_PEER;
        service.watchMetaDataChange(otherWatch);
        other.events.clear();

        service.requestSync(syncRequest());
        // The first sync's peer is left in place but the looper is not idled before its 60 seconds
        // run out, so it reports a timeout while its backup is still pending.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        assertEquals(ErrorCode.REMOTE_SEND_FILE_FAILED.code, late.nextChange(5).errorCode);

        DataSyncRequest toOther = syncRequest();
        toOther.deviceId = WINDOWS_PEER;
        service.requestSync(toOther);
        // The idle below lets the late backup for the first sync through. The second sync, whose
        // peer is removed, must still time out after its own 60 seconds and report to its own
        // watcher.
        ShadowDataMessageService.removePeer(WINDOWS_PEER);
        idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        assertEquals(ErrorCode.REMOTE_SEND_FILE_FAILED.code, other.nextChange(5).errorCode);
    }

    @Test
    public void aWatcherGetsVersionAndBusinessCheckAndIsDroppedOnUnwatchOrDeath() throws Exception {
        Watcher watcher = new Watcher();
        service.watchMetaDataChange(watchRequest(watcher, CLIENT));
        // Both events are queued by the time watchMetaDataChange returns, since poll without a
        // timeout finds them. The first is a SERVICE_VERSION message with the version in
        // simpleInt, and the second is the business-check ErrorCode.
        ServiceMessage version = (ServiceMessage) watcher.events.poll();
        assertEquals(MessageType.SERVICE_VERSION, version.type);
        assertEquals(ShadowDataMessageService.SERVICE_VERSION, version.simpleInt);
        assertEquals(ErrorCode.SUCCESS, watcher.events.poll());

        Watcher unknownApp = new Watcher();
        service.watchMetaDataChange(watchRequest(unknownApp, "com.example.unknown"));
        // The version message is skipped. An app id not in the business config gets
        // BUS_ERRCODE_NO_CONFIG_BUSINESS.
        unknownApp.events.poll();
        assertEquals(ErrorCode.BUS_ERRCODE_NO_CONFIG_BUSINESS, unknownApp.events.poll());

        // the remote watches the other peer, so that neither watch replaces the other
        RemoteBinder remote = new RemoteBinder();
        MetaDataWatchRequest remoteWatch = watchRequest(remote, CLIENT);
        remoteWatch.deviceId = WINDOWS_PEER;
        service.watchMetaDataChange(remoteWatch);
        remote.watcher.events.clear();
        AutoSync autoSync = new AutoSync();
        assertEquals(0, service.registerAutoSyncDataChangeCallback(autoSyncRequest(autoSync)));
        // After the remote watcher dies and the local one is unwatched, syncs from both peers and
        // a provider change must reach neither watcher, nor the refused app, nor the auto-sync
        // callback registered before the death.
        remote.die();
        service.unwatchMetaDataChange(watchRequest(watcher, CLIENT));
        DataSyncRequest fromOtherPeer = syncRequest();
        fromOtherPeer.deviceId = WINDOWS_PEER;
        service.requestSync(syncRequest());
        service.requestSync(fromOtherPeer);
        idle();
        app.getContentResolver().insert(Uri.parse(StandIns.SYNC_URI), new ContentValues());
        idle();

        assertNull(watcher.nextChange(0));
        assertNull(unknownApp.nextChange(0));
        assertTrue(remote.watcher.events.isEmpty());
        assertNull(autoSync.changes.poll(1, TimeUnit.SECONDS));
    }

    /**
     * AutoSyncDataChangeRequest has only its parcel constructor, so the request is read from the
     * parcel a client writes.
     */
    private static AutoSyncDataChangeRequest autoSyncRequest(AutoSyncCallback.Stub callback) {
        // The strings and then the callback binder are written in the order the parcel constructor
        // reads them. setDataPosition(0) rewinds so the creator reads from the start, and the
        // request is fully built before recycle frees the parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("DataSync");
        parcel.writeString(CLIENT);
        parcel.writeString(SYNC_PEER);
        parcel.writeString(SYNC_APP);
        parcel.writeString(SYNC_DB);
        parcel.writeStrongBinder(callback);
        parcel.setDataPosition(0);
        AutoSyncDataChangeRequest request = AutoSyncDataChangeRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return request;
    }

    @Test
    public void aChangeInThePeersProviderReachesTheAutoSyncCallbackUntilUnregistered() throws Exception {
        AutoSync callback = new AutoSync();
        AutoSyncDataChangeRequest request = autoSyncRequest(callback);
        assertEquals(0, service.registerAutoSyncDataChangeCallback(request));
        idle();
        Uri uri = Uri.parse(StandIns.SYNC_URI);
        ContentValues note = new ContentValues();
        note.put("text", "Call the plumber");

        // The insert into the provider at SYNC_URI triggers the callback with peer, app and
        // database joined by slashes.
        app.getContentResolver().insert(uri, note);
        idle();

        assertEquals(SYNC_PEER + "/" + SYNC_APP + "/" + SYNC_DB, callback.changes.poll(5, TimeUnit.SECONDS));

        // After unregistering, the same insert produces nothing within a second.
        service.unregisterAutoSyncDataChangeCallback(request);
        idle();
        app.getContentResolver().insert(uri, note);
        idle();
        assertNull(callback.changes.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void autoSyncNotifiesAtMostFiveChangesPerTenSecondsAndDropsTheBacklog() throws Exception {
        AutoSync callback = new AutoSync();
        assertEquals(0, service.registerAutoSyncDataChangeCallback(autoSyncRequest(callback)));
        idle();
        Uri uri = Uri.parse(StandIns.SYNC_URI);
        // Worked count: this first insert gives one callback. Six more inserts in the same ten
        // seconds give four more, five in all, and the other two are held back. Once the clock
        // moves 10 seconds, those two produce a single callback, not two.
        app.getContentResolver().insert(uri, new ContentValues());
        idle();
        assertNotNull(callback.changes.poll(5, TimeUnit.SECONDS));

        for (int i = 0; i < 6; i++) {
            app.getContentResolver().insert(uri, new ContentValues());
            idle();
        }
        for (int i = 0; i < 4; i++) {
            assertNotNull(callback.changes.poll(5, TimeUnit.SECONDS));
        }
        assertNull(callback.changes.poll(1, TimeUnit.SECONDS));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));

        assertNotNull(callback.changes.poll(5, TimeUnit.SECONDS));
        assertNull(callback.changes.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void peerQueriesAnswerUdidWindowsUserAndRecentFiles() {
        GetUdidRequest udid = new GetUdidRequest();
        udid.nodeId = SYNC_PEER;
        // The expected udid is the node id with "udid" in front, the same pattern CommunicatorTest
        // sees for tablet0002.
        assertEquals("udid" + SYNC_PEER, service.getUdidByNodeId(udid));

        WindowsUserIdRequest user = new WindowsUserIdRequest();
        user.deviceId = WINDOWS_PEER;
        user.appId = CLIENT;
        assertEquals("S-1-5-21-3623811015-3361044348-30300820-1013", service.getWindowsUserId(user));

        // The query goes in as a nested Bundle under getRecentFilesKey. The service writes the
        // result list into that same nested Bundle under getRecentFilesKeyResult, so the caller
        // reads it from the Bundle it passed in; here two files come back, photo.jpg with 2048
        // bytes first.
        Bundle query = new Bundle();
        query.putString("deviceId", SYNC_PEER);
        Bundle data = new Bundle();
        data.putBundle("getRecentFilesKey", query);
        service.getSimpleData(data);
        List<RecentFileMeta> files = new ArrayList<>(data.getBundle("getRecentFilesKey")
            .getParcelableArrayList("getRecentFilesKeyResult", RecentFileMeta.class));
        assertEquals("/Documents/photo.jpg", files.get(0).filePath);
        assertEquals(2048, files.get(0).fileSize);
        assertEquals("/Documents/plan.txt", files.get(1).filePath);
        assertEquals(2, files.size());
    }

    @Test
    public void badRequestFieldsAreRejected() throws Exception {
        Watcher watcher = watch(SYNC_DB);
        DataSyncRequest noOpType = syncRequest();
        // An empty opType makes requestSync deliver nothing and an empty dbName makes registration
        // return -1. A missing nodeId or appId makes the queries return an empty string instead of
        // throwing.
        noOpType.opType = "";
        service.requestSync(noOpType);
        idle();
        assertNull(watcher.nextChange(0));

        AutoSyncDataChangeRequest noDb = autoSyncRequest(new AutoSync());
        noDb.dbName = "";
        assertEquals(-1, service.registerAutoSyncDataChangeCallback(noDb));
        assertEquals("", service.getUdidByNodeId(new GetUdidRequest()));
        WindowsUserIdRequest noApp = new WindowsUserIdRequest();
        noApp.deviceId = WINDOWS_PEER;
        assertEquals("", service.getWindowsUserId(noApp));
    }

    @Test
    public void aQueryToAnOfflinePeerFails() {
        WindowsUserIdRequest user = new WindowsUserIdRequest();
        user.deviceId = "watch0003";
        user.appId = CLIENT;
        // For an offline peer, getWindowsUserId throws IllegalStateException whose message is the
        // code string checked here, and getSimpleData throws a RuntimeException. Both come back
        // through the binder proxy to the caller.
        assertEquals("373001001", assertThrows(IllegalStateException.class, () -> service.getWindowsUserId(user))
            .getMessage());

        Bundle query = new Bundle();
        query.putString("deviceId", "watch0003");
        Bundle data = new Bundle();
        data.putBundle("getRecentFilesKey", query);
        assertThrows(RuntimeException.class, () -> service.getSimpleData(data));
    }

    @Test
    public void aCallerWithoutThePermissionIsRefused() {
        // The calling uid is mapped to a package the service does not accept, so the permission
        // check throws SecurityException before the query runs.
        ShadowBinder.setCallingPid(4242);
        ShadowBinder.setCallingUid(10999);
        shadowOf(app.getPackageManager()).setPackagesForUid(10999, "com.example.stranger");
        GetUdidRequest udid = new GetUdidRequest();
        udid.nodeId = SYNC_PEER;

        assertThrows(SecurityException.class, () -> service.getUdidByNodeId(udid));
    }
}
