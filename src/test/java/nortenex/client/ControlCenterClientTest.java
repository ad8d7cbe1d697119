/*
 * Covers ControlCenterClient's static entry points, initialize and queryRunningServices. That
 * class keeps its state in static fields, so setUp resets the provider-validity flag and both
 * listener fields before each test. initialize hands work to ControlCenterClient.executor, and
 * tests wait on an empty task submitted there before checking the control center. The last test
 * clears the control center package's system flag and shows that neither entry point reaches it
 * then.
 */
package nortenex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.controlcenter.superdevice.ControlCenterProvider;
import com.hihonor.controlcenter_aar.bean.ServiceInfo;
import com.hihonor.ddmp.StandIns;

import dcc.sync.SecurityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterClientTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        // Reset here so a value left by an earlier test does not carry over.
        SecurityUtil.sIsDccProviderValid = false;
        ControlCenterClient.listeners.clear();
        ControlCenterClient.listener = null;
    }

    @Test
    public void initializeStartsControlCenterAndKeepsListenerPerBusiness() throws Exception {
        DisconnectListener listener = cmd -> true;
        // The same listener is kept both as the single listener and under each business id, and
        // the ids are stored in the given order.
        assertTrue(ControlCenterClient.initialize(app, new String[] {"DccDFS", "DccData"}, listener));
        // Waiting on this empty task lets the work that initialize queued run before the control
        // center is checked.
        ControlCenterClient.executor.submit(() -> { }).get();

        assertTrue(StandIns.controlCenter.isProcessStarted());
        assertSame(listener, ControlCenterClient.listener);
        assertSame(listener, ControlCenterClient.listeners.get("DccData"));
        assertEquals(Arrays.asList("DccDFS", "DccData"), Arrays.asList(ControlCenterClient.businessIds));
    }

    @Test
    public void initializeWithoutBusinessIdsFails() {
        // An empty id array makes initialize return false and leaves initialized false.
        assertFalse(ControlCenterClient.initialize(app, new String[0], cmd -> true));
        assertFalse(ControlCenterClient.initialized);
    }

    @Test
    public void queryRunningServicesAnswersServicesOfAskedDevices() {
        List<ServiceInfo> found = ControlCenterClient.queryRunningServices(app,
                new ArrayList<>(Arrays.asList("peer-laptop-0002", "peer-laptop-0002")));
        assertEquals(1, found.size());
        assertEquals("peer-laptop-0002", found.get(0).udid);
        assertEquals("File sharing", found.get(0).businessName);
        assertEquals("Laptop", found.get(0).deviceName);
        assertEquals(0, found.get(0).connectType);

        // An empty device list gives an empty result.
        assertTrue(ControlCenterClient.queryRunningServices(app, new ArrayList<>()).isEmpty());
    }

    @Test
    public void controlCenterThatIsNoSystemAppIsNotAsked() throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo pkg = pm.getPackageInfo(ControlCenterProvider.PACKAGE, PackageManager.GET_PROVIDERS);
        // Clearing FLAG_SYSTEM and reinstalling the package makes the control center count as no
        // system app.
        pkg.applicationInfo.flags &= ~ApplicationInfo.FLAG_SYSTEM;
        shadowOf(pm).installPackage(pkg);

        assertTrue(ControlCenterClient.queryRunningServices(app,
                new ArrayList<>(Arrays.asList("peer-tablet-0001"))).isEmpty());
        ControlCenterClient.initialize(app, new String[] {"DccDFS"}, cmd -> true);
        ControlCenterClient.executor.submit(() -> { }).get();
        // Initialize still returns without starting the control center process.
        assertFalse(StandIns.controlCenter.isProcessStarted());
    }
}
