/*
 * Checks that the manifest declares BusinessChangeReceiver exactly once, then sends it an explicit
 * broadcast that carries a business id and a peer device id.
 */
package com.hihonor.controlcenter_aar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessChangeReceiverTest {
    @Test
    public void declaredReceiverGetsBusinessChangeBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClass(app, BusinessChangeReceiver.class)
                .putExtra("businessId", "DccDFS").putExtra("deviceId", "peer-tablet-0001");
        // This counts the registered receivers whose instance is a BusinessChangeReceiver. The
        // test wants exactly one, so a missing declaration and a duplicate one both fail.
        long declared = shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getBroadcastReceiver() instanceof BusinessChangeReceiver).count();
        assertEquals(1, declared);

        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs onReceive. The test
        // passes as long as that call throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
