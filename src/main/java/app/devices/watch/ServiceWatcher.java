/*
 * Holds the observers of one service on one node and offers two ways to notify them.
 * notifyObservers checks the executor and the set, then passes each observer to an ActionConsumer
 * built with this watcher and the consumer. notifyPropertyObservers skips the executor and runs
 * the consumer for each element on the calling thread via ForwardingConsumer. DeviceWatcher
 * chooses which set to notify: observers, or a set found by property id in propertyObservers or
 * devicePropertyObservers.
 */
package app.devices.watch;

import com.hihonor.ddmp.file.ActionConsumer;
import galvodor.DMLog;
import listener.ServiceObserver;
import dcc.sync.FileSyncUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public final class ServiceWatcher {
    public String nodeId;
    /**
     * Maps a property id to a Set of observers; read by
     * DeviceWatcher.dispatchDevicePropertyChange.
     */
    public final HashMap devicePropertyObservers;
    public final ExecutorService executor;
    public final Set<ServiceObserver> observers;
    /**
     * Maps a property id to a Set of observers; read by DeviceWatcher.dispatchPropertyChange.
     */
    public final HashMap propertyObservers;
    public final String serviceId;

    public ServiceWatcher(String nodeId, String serviceId, ExecutorService executor) {
        this.propertyObservers = new HashMap();
        this.devicePropertyObservers = new HashMap();
        this.observers = Collections.synchronizedSet(new HashSet<>());
        DMLog.info("SvcWatcher", "constructor: nid: " + FileSyncUtil.maskShort(nodeId) + ", svcId: " + serviceId);
        this.nodeId = nodeId;
        this.serviceId = serviceId;
        this.executor = executor;
    }

    /**
     * Static and does not check the executor; a null or empty set is logged and skipped.
     */
    public static void notifyPropertyObservers(Set set, Consumer consumer) {
        if (set == null || set.isEmpty()) {
            DMLog.error("SvcWatcher", "notifyServicePropObs: invalid arguments, return.");
        } else {
            set.forEach(new ForwardingConsumer(consumer, 1));
        }
    }

    public final <T> void notifyObservers(Set<T> set, Consumer<T> consumer) {
        // When the executor is null or shut down, nothing is delivered, even to a non-empty set.
        if (executor == null || executor.isShutdown()) {
            DMLog.error("SvcWatcher", "notifyObsOnThread: executorSer is null or shutdown, return.");
        } else if (set == null || set.isEmpty()) {
            DMLog.error("SvcWatcher", "notifyObsOnThread: invalid arguments, return.");
        } else {
            set.forEach(new ActionConsumer(6, this, consumer));
        }
    }

}
