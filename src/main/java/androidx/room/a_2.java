package androidx.room;

import android.content.Context;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.hihonor.ddmp.dfx.DBSyncStatisticInfo;
import com.hihonor.ddmp.dfx.DFXReporter;
import com.hihonor.ddmp.file.FileOcean;
import com.hihonor.ddmp.file.dcc.DccManager;
import com.hihonor.devicemanager.notification.DeviceChangeNotification;

import java.util.List;
import java.util.function.Consumer;

import concurrent.ResultFuture;
import model.ConsumedValue;
import task.DeviceWatcher;

/**
 * One Runnable for several deferred calls. The kind fixes how b and c are cast, so a mismatched
 * pair fails with ClassCastException when run, not when built.
 */
public final class a_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public a_2(int kind, Object first, Object second) {
        a = kind;
        b = first;
        c = second;
    }

    @Override
    public final void run() {
        int kind = a;
        Object second = c;
        Object first = this.b;
        // the kind selects which deferred call to run
        switch (kind) {
            case 0:
                MultiInstanceInvalidationClient$callback$1.L((MultiInstanceInvalidationClient) first, (String[]) second);
                return;
            case 1:
                ConstraintTracker.a((List) first, (ConstraintTracker) second);
                return;
            case 2:
                ConstraintTrackingWorker.a((ConstraintTrackingWorker) first, (ResultFuture) second);
                return;
            case 3:
                DFXReporter.emitDBSyncStatistic((DBSyncStatisticInfo) first, (Context) second);
                return;
            case 4:
                {
                    // Only the listener is used here and c is ignored. The outer instance is
                    // disconnected before the follow-up call runs on it.
                    FileOcean ocean = ((FileOcean.OceanListener) first).this$0;
                    ocean.disconnect();
                    FileOcean.access$700(ocean);
                    return;
                }
            case 5:
                DccManager.showToastOn((DccManager) first, (String) second);
                return;
            case 6:
                ((Consumer) first).accept(second);
                return;
            case 7:
                ((Consumer) first).accept((ConsumedValue) second);
                return;
            // Every kind outside 0 to 7 is treated as a device-change dispatch, so a bad kind
            // fails at the cast.
            default:
                {
                    DeviceWatcher.NotificationDispatcher dispatcher = (DeviceWatcher.NotificationDispatcher) first;
                    DeviceChangeNotification notification = (DeviceChangeNotification) second;
                    int transactionCode = DeviceWatcher.NotificationDispatcher.transactionCode;
                    dispatcher.onDeviceChange(notification);
                    return;
                }
        }
    }
}
