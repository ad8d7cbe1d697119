/*
 * Runnable that calls one of two static tasks on a DistributedFileServiceImpl: action 0 runs
 * runOnAllServerStop, and every other value runs unbindIfIdleTask.
 */
package com.hihonor.ddmp.file;

/**
 * Runnable implement
 *
 */
public final class ServiceTaskRunnable implements Runnable {
    public final int action;
    public final DistributedFileServiceImpl service;

    public ServiceTaskRunnable(DistributedFileServiceImpl service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                DistributedFileServiceImpl.runOnAllServerStop(service);
                break;
            default:
                DistributedFileServiceImpl.unbindIfIdleTask(service);
                break;
        }
    }
}
