/*
 * Stand-in for the control center's provider (content://com.hihonor.controlcenter.superdevice.ControlCenterProvider
 * of the system app com.hihonor.controlcenter, another app that is not in the repo). It answers the
 * two calls ControlCenterClient makes: startDevCtrlCenterProcess (marks its process started, answers a
 * dccResult) and queryRunningServiceInfo (the services of its table that run on the asked devices).
 */
package com.hihonor.controlcenter.superdevice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.hihonor.controlcenter_aar.bean.ServiceInfo;

import datasync.DccResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlCenterProvider extends ContentProvider {
    public static final String AUTHORITY = "com.hihonor.controlcenter.superdevice.ControlCenterProvider";
    public static final String PACKAGE = "com.hihonor.controlcenter";

    private final List<ServiceInfo> running = new CopyOnWriteArrayList<>();
    private volatile boolean processStarted;

    /** Adds a service running on the device udid to the table. */
    public void addRunningService(String udid, String businessName, String deviceName, int connectType) {
        ServiceInfo info = new ServiceInfo();
        info.udid = udid;
        info.businessName = businessName;
        info.deviceName = deviceName;
        info.connectType = connectType;
        running.add(info);
    }

    /** Whether a caller has asked for the control center's process. */
    public boolean isProcessStarted() {
        return processStarted;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        if ("startDevCtrlCenterProcess".equals(method)) {
            DccResult result = new DccResult();
            result.retCode = 1;
            result.msg = processStarted ? "process already running" : "process started";
            processStarted = true;
            reply.putString("dccResult", new Gson().toJson(result));
            return reply;
        }
        if ("queryRunningServiceInfo".equals(method)) {
            List<String> ids = extras == null ? null : extras.getStringArrayList("qryDeviceIds");
            ArrayList<ServiceInfo> found = new ArrayList<>();
            for (ServiceInfo info : running) {
                if (ids != null && ids.contains(info.udid)) {
                    found.add(info);
                }
            }
            reply.putParcelableArrayList("queryResult", found);
            return reply;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
