/*
 * Holds one channel's wait state: the session and ready signal that completePending sets, plus an
 * error code and single-thread ownership that tryAcquire and setErrCode manage under lock.
 */
package app.channel.listener;

import android.os.ConditionVariable;

public final class PendingChannel {

    public final Object lock = new Object();
    public int errCode = 0;  // 0 = OK / no error
    public boolean inUse = false;           // 是否有线程正在使用此 chId
    public long ownerThreadId = 0;          // 占用方线程 ID（用于重入判断）
    public SessionImpl session = null;
    public final int timeoutMs;
    /**
     * Starts closed; completePending opens it, and it stays open, so later waiters pass at once.
     */
    public final ConditionVariable ready = new ConditionVariable(false);

    public PendingChannel() {
        timeoutMs = 20000;
    }

    public PendingChannel(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * 尝试获取独占使用权。
     * @return 当前错误码；被其他线程占用时返回 600029
     */
    public final int tryAcquire() {
        synchronized (lock) {
            if (inUse) {
                // 同线程重入允许，不同线程拒绝
                if (Thread.currentThread().getId() == ownerThreadId) {
                    return errCode; // 同线程重入
                }
                return 600029;
            }
            inUse = true;
            ownerThreadId = Thread.currentThread().getId();
            return errCode;
        }
    }

}
