/*
 * Callbacks for start, stop and destroy, plus additions and removals given by type and sn.
 */
package devicemanager.listener;

public interface ServiceListener {
    void onStart();

    void onStop();

    void onDestroy();

    void onAdded(String type, String sn);

    void onRemoved(String type, String sn);
}
