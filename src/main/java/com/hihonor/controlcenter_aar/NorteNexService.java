/*
 * Service that carries calls from the DCC side into the AAR. Each start intent holds a "bundle"
 * extra that names a method. "callInnerBusiness" parses a CallBusinessMessage, has the
 * DisconnectListener in ControlCenterClient.listener vet it, reports a HiView event and asks that
 * listener to disconnect. "onBusinessMsgReceived" parses a DccMessage and hands it to the
 * DccCallBack registered in ControlCenterClient.listeners under its destination business id.
 * Binding returns a stub that points back at this instance.
 */
package com.hihonor.controlcenter_aar;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import app.log.MaskUtil;

import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.util.NoExtAPIException;

import datasync.CallBusinessCmd;

import dcc.log.DccLog;
import dcc.message.CallBusinessMessage;
import dcc.message.DccMessage;
import dcc.sync.GsonUtil;

import nortenex.client.ControlCenterClient;
import nortenex.client.DisconnectListener;
import nortenex.client.NorteNexCallBack;
import nortenex.client.NorteNexServiceStub;
import nortenex.client.DccCallBack;

import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;

/**
 * AAR Service，给DCC转发IPC调用使用
 */
public class NorteNexService extends Service {
    public static final int DEFAULT_RESULT;
    private static final String TAG = "NorteNexService";
    /**
     * One shared callback instance, attached to every CallBusinessCmd that passes
     * checkBeforeOperation. Its toString gives the fixed name seen in the logs.
     */
    public final CommonCallback businessHandler = new CommonCallback();
    /**
     * Returned from every onBind. The anonymous subclass ties the stub to this service instance.
     */
    public final NorteNexServiceStub binder = new NorteNexServiceStub() {
        @Override
        protected NorteNexService getService() {
            return NorteNexService.this;
        }
    };

    static {
        DEFAULT_RESULT = 0;
    }

    /**
     * 分发dcc消息给aar，则需要调用业务转发，转发后，信息也到达了aar
     *
     * @param msgBundle 数据
     * @return 执行结果
     */
    public static boolean onBusinessMsgReceived(Bundle msgBundle) {
        // Static, so it runs without a service instance. It depends on listeners already
        // registered in ControlCenterClient and returns false when the map is null or empty.
        HashMap<String, DccCallBack> listeners = ControlCenterClient.listeners;
        if ((listeners == null) || (listeners.isEmpty())) {
            DccLog.logError(TAG, "onBusinessMessageReceived, Inner error : Listener Map is null or empty");
            return false;
        }
        Optional<DccMessage> jsonOptional = GsonUtil.fromJson(DccMessage.class,
                msgBundle.getString("DccMessage"));
        if (jsonOptional.isPresent()) {
            DccMessage message = jsonOptional.get();
            // The listener is looked up by destBusinessId, and a message with no matching
            // DccCallBack is dropped with a false result. For example, destBusinessId "b1" with
            // only "b2" registered returns false.
            DccCallBack listener = listeners.get(message.destBusinessId);
            if (listener == null) {
                DccLog.logError(TAG, "onBusinessMessageReceived ,No Listener for BusinessId : " + message.destBusinessId);
                return false;
            } else {
                DccLog.logWarn(TAG, "onBusinessMessageReceived, message : ");
                listener.onBusinessMessage(message);
                return true;
            }
        } else {
            DccLog.logError(TAG, "onBusinessMessageReceived, jsonOptional is not present");
            return false;
        }
    }

    /**
     * 返回当前的binder对象
     *
     * @param intent 意图
     * @return binder对象
     */
    @Override
    public final IBinder onBind(Intent intent) {
        DccLog.logInfo(TAG, "onBind");
        return binder;
    }

    /**
     * 创建Service时，被调用
     */
    @Override
    public final void onCreate() {
        DccLog.logInfo(TAG, "onCreate");
        super.onCreate();
    }

    /**
     * Service销毁之前，被调用
     */
    @Override
    public final void onDestroy() {
        DccLog.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 开始创建Service的指令
     *
     * @param intent 意图（标签）
     * @param flags 启动标志
     * @param startId 启动ID
     * @return 启动模式
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        DccLog.logInfo(TAG, "onStartCommand begin...");
        if (intent == null) {
            DccLog.logError(TAG, "onStartCommand, intent is null return");
            return Service.START_NOT_STICKY;
        }
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            String method = bundle.getString("method");
            boolean result = false;
            // A null method is switched as "" because switching on a null String throws
            // NullPointerException. It then lands in default and is logged as unknown.
            switch (method == null ? "" : method) {
                case "callInnerBusiness" -> result = callInnerBusiness(bundle);
                case "onBusinessMsgReceived" -> result = onBusinessMsgReceived(bundle);
                default -> {
                    DccLog.logError(TAG, "onStartCommand [" + method + "], invalid or unknown method name");
                    result = false;
                }
            }
            // result is only logged; the value onStartCommand returns does not depend on it.
            DccLog.logWarn(TAG, "onStartCommand [" + method + "] end, result : " + result);
        } else {
            DccLog.logError(TAG, "onStartCommand, bundle is null");
        }
        // Every path returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it unless a new start request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * 本地调用内部业务处理
     *
     * @param bundle 数据
     * @return 执行结果
     */
    public final boolean callInnerBusiness(Bundle bundle) {
        String cmdBundleStr = bundle.getString("CallBusinessMessage");
        boolean isCalledByRemote = bundle.getBoolean("isCalledByRemote");
        Optional<CallBusinessMessage> jsonOptional = GsonUtil.fromJson(CallBusinessMessage.class, cmdBundleStr);
        // res ends true only when the message parses, a DisconnectListener is registered,
        // checkBeforeOperation accepts the command and disConnect itself returns true. Every
        // earlier failure logs and leaves res false.
        boolean res = false;
        if (jsonOptional.isPresent()) {
            CallBusinessMessage message = jsonOptional.get();
            if (message != null) {
                DisconnectListener callBack;
                // The listener is read under the ControlCenterClient class lock and then used
                // outside it. A concurrent change therefore only affects later calls.
                synchronized (ControlCenterClient.class) {
                    callBack = ControlCenterClient.listener;
                }
                if (callBack == null) {
                    DccLog.logError(TAG, "dispatchByOperation, ControlCenterCallBack is null");
                } else {
                    CallBusinessCmd callBusinessCmd = new CallBusinessCmd(message, isCalledByRemote);
                    // checkBeforeOperation can veto the command. When it does, no callback is set,
                    // nothing is reported and disConnect is not called.
                    if (!callBack.checkBeforeOperation(callBusinessCmd)) {
                        DccLog.logError(TAG, "dispatchByOperation, checkBeforeOperation return false");
                    } else {
                        // 设置公共的业务处理回调
                        callBusinessCmd.norteNexCallBack = businessHandler;
                        // The description is a fixed template in which ids go through
                        // MaskUtil.maskString(null) and the other fields print as null or 0. The
                        // only field taken from the command is norteNexCallBack, which prints as
                        // "CommonNorteNexCallBack".
                        String cmdDesc = "CallBusinessCmd{lcDevId='" + MaskUtil.maskString(null)
                                + "', lcDevType='null', lcBID='null', rmtDevId='" + MaskUtil.maskString(null)
                                + "', rmtDevType='null', rmtBID='null', op=0, mode='null', extraStr='null', ver=0, seq=0, appInfo=null, callBackType=0, norteNexCallBack="
                                + callBusinessCmd.norteNexCallBack + ", time=0, roleSrcDevId=" + MaskUtil.maskString(null)
                                + ", operDevId=" + MaskUtil.maskString(null) + "}";
                        DccLog.logWarn(TAG, "dispatchByOperation, CallBusinessCmd : " + cmdDesc
                                + " , isCalledByRemote : " + isCalledByRemote);

                        // DCC上报的BigDT
                        reportBigDTLog(isCalledByRemote);

                        // 通知业务断开连接
                        res = callBack.disConnect(callBusinessCmd);
                        DccLog.logDebug(TAG, "dispatchByOperation end, CallBusinessCmd : " + callBusinessCmd.toString()
                                + " , isCalledByRemote : " + isCalledByRemote + ", res = " + res);
                    }
                }
            } else {
                DccLog.logError(TAG, "onCallInnerBusiness, callBusinessMessage is null");
            }
        } else {
            DccLog.logError(TAG, "onCallInnerBusiness, jsonOptional is not present");
        }
        return res;
    }

    /**
     * Builds a small JSON-like string and reports it through HiViewEx with id 991986013 and this
     * service as the second argument. With isCalledByRemote true the content is
     * {isCalledByRemote:"true",remoteDeviceDisconnectBusiness:""}, because the null business name
     * is replaced by an empty string.
     */
    private void reportBigDTLog(boolean isCalledByRemote) {
        String remoteDeviceDisconnectBusiness = null;
        String reportContent = String.format(Locale.ROOT,
                "{isCalledByRemote:%s,remoteDeviceDisconnectBusiness:%s}", String.format(Locale.ROOT, "\"%s\"",
                        TextUtils.isEmpty("" + isCalledByRemote) ? "" : ("" + isCalledByRemote)),
                String.format(Locale.ROOT, "\"%s\"", TextUtils.isEmpty(remoteDeviceDisconnectBusiness) ? "" : remoteDeviceDisconnectBusiness));
        DccLog.logInfo("AarBigDt", "disconnectDispatch->" + reportContent);
        try {
            // Report failures are logged and swallowed, so a failed report never stops the
            // disconnect that follows in callInnerBusiness. NoClassDefFoundError is caught
            // separately because it is an Error, which the Exception clause does not catch.
            HiViewEx.report(HiViewEx.byContent(
                    991986013, this, reportContent));
        } catch (NoExtAPIException e) {
            DccLog.logError("AarBigDt", "report failed -> " + e.getClass().getName());
        } catch (NoClassDefFoundError e) {
            DccLog.logError("AarBigDt", "report failed -> NoClassDefFoundError");
        } catch (Exception e) {
            DccLog.logError("AarBigDt", "report failed -> " + e.getClass().getName());
        }
    }

    /**
     * 当和此服务交互结束，则调用
     *
     * @param intent 意图
     * @return 是否允许重新绑定
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        DccLog.logInfo(TAG, "onUnbind");
        return false;
    }

    /**
     * DccAar公共的业务处理回调
     */
    public final class CommonCallback implements NorteNexCallBack {

        /**
         * 自定义的业务name
         *
         * @return 自定义的业务name
         */
        @Override
        public final String toString() {
            return "CommonNorteNexCallBack";
        }
    }
}
