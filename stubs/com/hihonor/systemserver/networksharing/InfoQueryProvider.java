/*
 * Stand-in for the system server's network-sharing information provider
 * (content://com.hihonor.systemserver.networksharing.infoquery, part of the device's system
 * server): call("getCellularNetworkCost") answers this device's cellular traffic in MiB under
 * "month_cellular_network_cost", read from the device's mobile traffic counters (0 when the
 * device does not count them).
 */
package com.hihonor.systemserver.networksharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;

public final class InfoQueryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.hihonor.systemserver.networksharing.infoquery";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getCellularNetworkCost".equals(method)) {
            return null;
        }
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        Bundle result = new Bundle();
        result.putInt("month_cellular_network_cost", (int) ((Math.max(rx, 0) + Math.max(tx, 0)) / 1048576L));
        return result;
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
