/*
 * Four callbacks, one for each event: open, close, resume and pause.
 */
package devicemanager.listener;

public interface LifecycleListener {

    void onOpen();

    void onClose();

    void onResume();

    void onPause();

}
