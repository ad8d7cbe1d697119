/*
 * Checks, under Robolectric, that the BusinessConfig instance from getInstance loads its business
 * list from the application's assets in declared order. It also checks that each entry's ids and
 * package are exposed, that permission checks are answered per package, and that an already loaded
 * list survives a later init with a context whose assets lack the config.
 */
package com.hihonor.ddmp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.hihonor.ddmp.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BusinessConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
    }

    @Test
    public void initLoadsTheBusinessesFromTheAssetAndChecksPermissions() {
        BusinessConfig config = BusinessConfig.getInstance();
        config.init(app);
        List<Business> businesses = config.getBusinesses();
        assertEquals(List.of("DccDFS", "DataSync"),
            businesses.stream().map(b -> b.businessId).collect(Collectors.toList()));
        // Index 0 is DccDFS, the first entry in the order asserted above; its serviceId equals its
        // businessId.
        assertEquals("DccDFS", businesses.get(0).serviceId);
        assertEquals("com.hihonor.ddmp", businesses.get(0).packageName);
        assertTrue(config.checkPermission("android.permission.INTERNET", "com.hihonor.ddmp"));
        assertFalse(config.checkPermission("android.permission.CAMERA", "com.hihonor.ddmp"));
    }

    @Test
    public void configMissingFromAssetsKeepsTheLoadedBusinesses() throws Exception {
        BusinessConfig config = BusinessConfig.getInstance();
        config.init(app);
        // The framework package "android" gives a second context whose assets the test expects to
        // lack the config, so the second init must leave the two businesses from the first init in
        // place.
        Context framework = app.createPackageContext("android", 0);
        config.init(framework);
        assertEquals(2, config.getBusinesses().size());
    }
}
