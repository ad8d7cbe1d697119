/*
 * Single Runnable that dispatches on kind. Kind 0 notifies a content observer target, and any
 * other kind runs the target message queue's consume loop.
 */
package com.hihonor.ddmp.data.communication;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DataMessageService.AutoSyncContentObserver.notifyChange((DataMessageService.AutoSyncContentObserver)target);
                break;
            default:
                // The target must match the kind, or the cast throws ClassCastException.
                DataChangeMessageQueue.runConsumeQueue((DataChangeMessageQueue)target);
                break;
        }
    }
}
