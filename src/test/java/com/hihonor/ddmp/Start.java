package com.hihonor.ddmp;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.hihonor.android.app.HiView;
import com.hihonor.ddmp.common.BusinessConfig;
import com.hihonor.ddmp.dfx.DBFaultInfo;
import com.hihonor.ddmp.dfx.DFXReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.stream.Collectors;

/**
 * The app's start: Robolectric creates the application from the manifest, the stand-ins are
 * installed, and each component that comes up prints one line. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.install(app);
        System.out.println("app: " + app.getClass().getName() + " started as " + app.getPackageName());
        Configuration config = WorkManager.getInstance(app).getConfiguration();
        System.out.println("WorkManager: minimum logging level " + config.getMinimumLoggingLevel()
            + ", start-up failures to " + config.getInitializationExceptionHandler().getClass().getName());
        startBusinessConfigAndDfx(app);
    }

    private void startBusinessConfigAndDfx(Application app) {
        BusinessConfig.getInstance().init(app);
        System.out.println("BusinessConfig: businesses " + BusinessConfig.getInstance().getBusinesses().stream()
            .map(b -> b.businessId + "/" + b.packageName).collect(Collectors.toList()));
        DFXReporter.start(app);
        DFXReporter.reportSyncDataBaseFault(new DBFaultInfo(372001001, 0));
        Shadows.shadowOf(DFXReporter.HANDLER.getLooper()).idle();
        DFXReporter.stop();
        System.out.println("DFXReporter: HiView got " + HiView.getReported());
    }
}
