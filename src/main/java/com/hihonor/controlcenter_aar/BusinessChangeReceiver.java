/*
 * Broadcast receiver that reads the "businessId" and "deviceId" string extras from each received
 * intent and then returns.
 */
package com.hihonor.controlcenter_aar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收类
 */
public class BusinessChangeReceiver extends BroadcastReceiver {

    /**
     * 当广播接收到数据，调用此方法
     *
     * @param ctx 上下文对象
     * @param intent 广播意图
     */
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        intent.getStringExtra("businessId");
        intent.getStringExtra("deviceId");
    }
}
