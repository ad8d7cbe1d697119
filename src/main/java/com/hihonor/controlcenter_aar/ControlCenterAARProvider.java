/*
 * ContentProvider through which the AAR is reached. call() does no business work itself: it packs
 * the caller's extras into an intent and starts NorteNexService, whose onStartCommand reads them
 * under the "bundle" key and dispatches on their "method" entry. The reply Bundle holds a
 * Gson-serialized DccResult under "dccResult". query, insert, update and delete only log an error
 * and return null or -1, and getType returns null.
 */
package com.hihonor.controlcenter_aar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import datasync.DccResult;

import dcc.log.DccLog;

import dcc.sync.GsonUtil;

import java.util.Optional;

/**
 * aar通过ContentProvider跟DCC通信
 */
public class ControlCenterAARProvider extends ContentProvider {
    private static final String TAG = "ControlCenterAARProvider";

    /**
     * 实现ContentProvider的call方法
     *
     * @param method 方法名
     * @param arg 参数
     * @param extras BUNDLE
     * @return 执行结果响应BUNDLE
     */
    @Override
    public final Bundle call(@NonNull String method, String arg, Bundle extras) {
        DccLog.logInfo(TAG, "AAR PROVIDER call() func is invoked, method is : " + method);
        String baseMsg = "call, ";

        DccResult dccResult = new DccResult();

        Intent serviceIntent = new Intent(getContext(), NorteNexService.class);
        // The key "bundle" must match the one NorteNexService.onStartCommand reads. Otherwise the
        // service sees a null bundle and does nothing.
        serviceIntent.putExtra("bundle", extras);
        getContext().startService(serviceIntent);

        // retCode 1 only reports that the start was requested. startService returns before the
        // service runs, so the business call's own result is not known here.
        dccResult.retCode = 1;
        dccResult.msg = baseMsg + "Start NorteNexService completed";

        Bundle res = new Bundle();
        // Optional.of throws NullPointerException if toJson returns null. When execution reaches
        // the isPresent check, the value is therefore always present.
        Optional<String> jsonOptional = Optional.of(GsonUtil.GSON.toJson(dccResult));
        if (jsonOptional.isPresent()) {
            res.putString("dccResult", jsonOptional.get());
            DccLog.logWarn(TAG, "call , [" + method + "] result : " + dccResult.toString());
        }
        return res;
    }

    /**
     * contentProvider created
     *
     * @return 创建是否成功(此处创建对象，应该布尔类型为false)
     */
    @Override
    public final boolean onCreate() {
        DccLog.logInfo(TAG, "ControlCenterAARProvider created");
        return false;
    }

    @Override
    @Nullable
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        DccLog.logError(TAG, "query not supported");
        return null;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        DccLog.logError(TAG, "update not supported");
        return -1;
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        DccLog.logError(TAG, "delete not supported");
        return -1;
    }

    @Override
    @Nullable
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        DccLog.logError(TAG, "insert not supported");
        return null;
    }

    @Override
    @Nullable
    public final String getType(@NonNull Uri uri) {
        return null;
    }
}
