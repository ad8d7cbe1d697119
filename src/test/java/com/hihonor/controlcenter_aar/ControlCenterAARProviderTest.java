package com.hihonor.controlcenter_aar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import datasync.DccResult;
import dcc.sync.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterAARProviderTest {
    @Test
    public void callStartsNorteNexServiceWithCallersBundleAndAnswersDccResult() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("method", "callInnerBusiness");
        Bundle res = app.getContentResolver().call(Uri.parse("content://com.hihonor.ddmp.controlcenter_aar"),
                "callInnerBusiness", null, extras);

        // The JSON is parsed back into a DccResult with GsonUtil, and get() unwraps what fromJson
        // returns.
        DccResult result = (DccResult) GsonUtil.fromJson(DccResult.class, res.getString("dccResult")).get();
        assertEquals(1, result.retCode);
        assertEquals("call, Start NorteNexService completed", result.msg);
        // getNextStartedService returns the earliest start not yet taken, which here is the one
        // the provider call issued; it is null if the call started nothing.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NorteNexService.class.getName(), started.getComponent().getClassName());
        assertEquals("callInnerBusiness", started.getBundleExtra("bundle").getString("method"));
    }
}
