/*
 * Checks that DFXReporter turns faults and sync statistics into HiView events. Reports are queued
 * on DFXReporter.HANDLER, so each test starts the reporter, reports, idles that handler's looper
 * and stops the reporter. It then reads what HiView recorded. The tests also cover how repeated
 * start and stop calls are counted, how null input is dropped and how node ids are masked.
 */
package com.hihonor.ddmp.dfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.ddmp.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DFXReporterTest {
    private static final String NODE_ID = "0123456789abcdef";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        // HiView keeps reported events across tests, so clearing them here lets every size
        // assertion count only this test's events.
        HiView.getReported().clear();
    }

    /**
     * Only the node id varies, so a test can check how that one field is masked while the error
     * code and database name stay fixed.
     */
    private static DBFaultInfo fault(String nodeId) {
        return new DBFaultInfo(372001001, nodeId, "com.example.req", "com.example.target", "notes.db",
            7, "1.0", "Phone", "14");
    }

    /**
     * Reports are handled on DFXReporter.HANDLER's looper, so nothing reaches HiView until this
     * runs the queued work.
     */
    private static void idle() {
        shadowOf(DFXReporter.HANDLER.getLooper()).idle();
    }

    @Test
    public void faultAndStatisticEventsReachHiViewWithMaskedNodeIds() {
        DFXReporter.start(app);
        try {
            DFXReporter.reportSyncDataBaseFault(fault(NODE_ID));
            DFXReporter.reportDBSyncStatistic(new DBSyncStatisticInfo("com.example.req", 0, 120, NODE_ID,
                "prod1", "com.example.target", "notes.db", 0, "1.0", "Phone", "14"), app);
            idle();
        } finally {
            // Stopping in finally means the reporter is not left started for the next test if a
            // report or the idle throws.
            DFXReporter.stop();
        }
        List<HiEvent> events = HiView.getReported();
        assertEquals(2, events.size());
        assertEquals(950020300, events.get(0).getId());
        assertEquals(372001001, events.get(0).getFields().get("ERR_CODE"));
        // The 16-character id keeps its first five and last five characters, with three asterisks
        // between them: "0123456789abcdef" becomes "01234***bcdef".
        assertEquals("01234***bcdef", events.get(0).getFields().get("TARGET_NODE_ID"));
        assertEquals("notes.db", events.get(0).getFields().get("REQUEST_DB_NAME"));
        assertEquals(991123006, events.get(1).getId());
        assertEquals("01234***bcdef", events.get(1).getFields().get("TARGET_NODE_ID"));
        assertEquals(120L, events.get(1).getFields().get("TIME_COST"));
        assertEquals("com.hihonor.ddmp", events.get(1).getFields().get("PACKAGE_NAME"));
    }

    @Test
    public void reportingLastsUntilTheLastUserStops() {
        // Two starts followed by one stop leave the reporter running, so the first fault still
        // arrives. After the second stop the count stays at one.
        DFXReporter.start(app);
        DFXReporter.start(app);
        DFXReporter.stop();
        DFXReporter.reportSyncDataBaseFault(fault(NODE_ID));
        idle();
        assertEquals(1, HiView.getReported().size());
        DFXReporter.stop();
        DFXReporter.reportSyncDataBaseFault(fault(NODE_ID));
        assertEquals(1, HiView.getReported().size());
    }

    @Test
    public void nullInfoIsDroppedAndShortNodeIdsAreKept() {
        DFXReporter.start(app);
        try {
            // The null fault produces no event. The four-character id "abcd" is kept as it is
            // rather than masked, so exactly one event holding "abcd" is expected.
            DFXReporter.reportSyncDataBaseFault(null);
            DFXReporter.reportSyncDataBaseFault(fault("abcd"));
            idle();
        } finally {
            DFXReporter.stop();
        }
        assertEquals(1, HiView.getReported().size());
        assertEquals("abcd", HiView.getReported().get(0).getFields().get("TARGET_NODE_ID"));
    }
}
