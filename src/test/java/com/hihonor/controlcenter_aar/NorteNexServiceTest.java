/*
 * Drives NorteNexService through its binder, using transactions marshalled by hand, and through
 * onStartCommand. ControlCenterClient is initialized for the business "DccDFS" with a listener
 * that records disconnect commands and business messages. The field allow decides what
 * checkBeforeOperation answers, so a test can make it refuse an operation. The tests cover a
 * disconnect that passes the check and is reported to HiView, refused commands, and routing a
 * message to the listener of its destination business. They also check that unknown or null
 * methods and businesses with no listener get 0.
 */
package com.hihonor.controlcenter_aar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;

import datasync.CallBusinessCmd;
import dcc.message.DccMessage;
import dcc.sync.GsonUtil;

import nortenex.client.ControlCenterClient;
import nortenex.client.DisconnectListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorteNexServiceTest {
    /**
     * Filled by the listener's disConnect, one command per call, in call order.
     */
    private final List<CallBusinessCmd> disconnected = new ArrayList<>();
    private final List<DccMessage> messages = new ArrayList<>();
    /**
     * Read on each checkBeforeOperation call, so changing it takes effect on the next command.
     */
    private boolean allow = true;
    private NorteNexService service;
    private IBinder binder;

    @Before
    public void setUp() throws Exception {
        // listeners is static and outlives each test, so it is emptied before initialize registers
        // "DccDFS" again.
        ControlCenterClient.listeners.clear();
        ControlCenterClient.initialize(RuntimeEnvironment.getApplication(), new String[] {"DccDFS"},
                new DisconnectListener() {
                    @Override
                    public boolean disConnect(CallBusinessCmd cmd) {
                        disconnected.add(cmd);
                        return true;
                    }

                    @Override
                    public boolean checkBeforeOperation(CallBusinessCmd cmd) {
                        return allow;
                    }

                    @Override
                    public void onBusinessMessage(DccMessage message) {
                        messages.add(message);
                    }
                });
        // Waits until an empty task submitted after initialize has run on
        // ControlCenterClient.executor, giving work that initialize queued there its turn first.
        ControlCenterClient.executor.submit(() -> { }).get();
        service = Robolectric.buildService(NorteNexService.class).create().get();
        binder = service.onBind(new Intent());
    }

    /**
     * The JSON goes under the key that the method reads ("CallBusinessMessage" or "DccMessage").
     * isCalledByRemote is always true here and shows up in the reported event's content.
     */
    private static Bundle command(String method, String key, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString(key, json);
        bundle.putBoolean("isCalledByRemote", true);
        return bundle;
    }

    /** The binder's executeCommand, as a caller's proxy sends it. */
    public static int executeCommand(IBinder binder, Bundle bundle) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Marshals the call as a generated AIDL proxy does: the interface token, then 1 as the
        // non-null marker for the bundle, then the bundle itself, sent with the first call
        // transaction code.
        data.writeInterfaceToken("com.hihonor.controlcenter_aar.INorteNexService");
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // Throws if the service wrote an exception into the reply; only then is the int result
        // read.
        reply.readException();
        int result = reply.readInt();
        data.recycle();
        reply.recycle();
        return result;
    }

    @Test
    public void callInnerBusinessThroughBinderChecksReportsAndDisconnects() throws Exception {
        int reported = HiViewEx.getReported().size();
        // The binder answers 1 when the command passed checkBeforeOperation and reached
        // disConnect.
        assertEquals(1, executeCommand(binder, command("callInnerBusiness", "CallBusinessMessage", "{\"operation\":2}")));

        assertEquals(1, disconnected.size());
        // The command handed to disConnect carries the service's businessHandler as its
        // norteNexCallBack.
        assertSame(service.businessHandler, disconnected.get(0).norteNexCallBack);
        // Gson writes the received command as an empty object, even though the payload set
        // operation to 2.
        assertEquals("{}", GsonUtil.GSON.toJson(disconnected.get(0)));
        // The saved count is the index of the first event reported after it, which is the one this
        // call produced.
        HiEventEx event = HiViewEx.getReported().get(reported);
        assertEquals(991986013, event.getId());
        assertEquals("{isCalledByRemote:\"true\",remoteDeviceDisconnectBusiness:\"\"}", event.getFields().get("CONTENT"));
    }

    @Test
    public void callInnerBusinessRefusedByCheckOrWithoutListenerDoesNotDisconnect() throws Exception {
        // The check now refuses, so the binder answers 0.
        allow = false;
        assertEquals(0, executeCommand(binder, command("callInnerBusiness", "CallBusinessMessage", "{}")));
        // With the static listener cleared, the second command also gets 0, and neither command
        // reaches disConnect.
        ControlCenterClient.listener = null;
        assertEquals(0, executeCommand(binder, command("callInnerBusiness", "CallBusinessMessage", "{}")));
        assertEquals(0, disconnected.size());
    }

    @Test
    public void businessMessageThroughStartCommandReachesListenerOfItsBusiness() {
        Intent intent = new Intent().putExtra("bundle",
                command("onBusinessMsgReceived", "DccMessage", "{\"destBusinessId\":\"DccDFS\"}"));
        // Calls onStartCommand directly with the command bundle under "bundle", the same key the
        // provider uses when it starts the service, and start id 1.
        service.onStartCommand(intent, 0, 1);

        assertEquals(1, messages.size());
        // The message goes to the listener registered in setUp, because its destBusinessId is
        // "DccDFS".
        assertEquals("DccDFS", messages.get(0).destBusinessId);
    }

    @Test
    public void unknownMethodOrBusinessWithoutListenerFails() throws Exception {
        // An unknown method gets 0, and so does a message for "Other", a business with no
        // registered listener.
        assertEquals(0, executeCommand(binder, command("noSuchMethod", "DccMessage", "{\"destBusinessId\":\"DccDFS\"}")));
        assertEquals(0, executeCommand(binder, command("onBusinessMsgReceived", "DccMessage", "{\"destBusinessId\":\"Other\"}")));
        service.onStartCommand(new Intent().putExtra("bundle", command("noSuchMethod", "DccMessage", "{}")), 0, 1);
        // A null method name also gets 0 through the binder, and it is ignored through
        // onStartCommand.
        assertEquals(0, executeCommand(binder, command(null, "DccMessage", "{\"destBusinessId\":\"DccDFS\"}")));
        service.onStartCommand(new Intent().putExtra("bundle", command(null, "DccMessage", "{}")), 0, 1);
        assertEquals(0, messages.size());
        // A failed delivery does not register a listener for the unknown business.
        assertNull(ControlCenterClient.listeners.get("Other"));
    }
}
