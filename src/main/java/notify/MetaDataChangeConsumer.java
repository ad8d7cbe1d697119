/*
 * Consumer for forEach over map entries. It forwards each entry, together with the appId,
 * notification and path fixed at construction, to DataObserverManager.notifyRegisteredWatcher.
 */
package notify;

import com.hihonor.ddmp.data.notification.DataObserverManager;
import com.hihonor.ddmp.data.notification.MetaDataChangeNotification;

import java.util.Map;
import java.util.function.Consumer;

public final class MetaDataChangeConsumer implements Consumer {
    public final MetaDataChangeNotification notification;

    public final String appId;

    public final String path;

    public MetaDataChangeConsumer(MetaDataChangeNotification notification, String appId, String path) {
        this.appId = appId;
        this.notification = notification;
        this.path = path;
    }

    @Override
    public final void accept(Object obj) {
        String str = this.path;
        // Each element must be a Map.Entry; any other type throws ClassCastException here.
        Map.Entry entry = (Map.Entry) obj;

        DataObserverManager.notifyRegisteredWatcher(this.appId, this.notification, str, entry);
    }
}
