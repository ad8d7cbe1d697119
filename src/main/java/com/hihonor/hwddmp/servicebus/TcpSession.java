/*
 * Holds one session's file descriptor together with string and integer metadata, and moves both
 * across Binder as a Parcelable. The descriptor is reference counted under pfdLock. acquireFd adds
 * a reference and returns the raw number. releaseFd removes one, and once the count drops to zero
 * it closes the descriptor and zero-fills payload. writeToParcel and CREATOR share one field
 * order, and CREATOR dups the received descriptor and takes its first reference.
 */
package com.hihonor.hwddmp.servicebus;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class TcpSession implements Parcelable {
    private static final String TAG = "TcpSession";

    /**
     * acquireFd, releaseFd and the descriptor write in writeToParcel all hold this lock, so the
     * descriptor is not closed and nulled while another thread uses it.
     */
    public final ReentrantLock pfdLock = new ReentrantLock();

    public final AtomicInteger refCount = new AtomicInteger();

    public ParcelFileDescriptor pfd;

    public int type;

    public String busName;

    public String clientName;

    public String token;

    public byte[] payload;

    public boolean connected;

    public int state;

    public int lastError;

    public int linkId;

    public TcpSession() {
        pfd = null;
        busName = "";
        clientName = "";
        token = "";
        payload = null;
        connected = false;
        state = 0;
        lastError = -1;
        linkId = -1;
    }

    /**
     * Returns -1 without changing the count when pfd is null, when it reports a negative number,
     * or when getFd throws IllegalStateException because the descriptor is already closed.
     */
    public final int acquireFd() {
        ReentrantLock lock = pfdLock;
        lock.lock();
        try {
            if (pfd == null) {
                Log.e(TAG, "get pfd failed, pfd is null");
                return -1;
            }
            int fd = pfd.getFd();
            if (fd < 0) {
                Log.e(TAG, "get pfd failed");
                return -1;
            }
            refCount.getAndIncrement();
            return fd;
        } catch (IllegalStateException e) {
            Log.e(TAG, "fd has been already closed");
            return -1;
        } finally {
            lock.unlock();
        }
    }

    /**
     * A negative fd, such as -1 from a failed acquireFd, is ignored. Example: CREATOR leaves the
     * count at 1, a caller's acquireFd raises it to 2, and only the second of two releases closes
     * the descriptor.
     */
    public final void releaseFd(int fd) {
        ReentrantLock lock = pfdLock;
        lock.lock();
        if (fd < 0) {
            // Unlocked here because this return comes before the try whose finally releases the
            // lock.
            lock.unlock();
            return;
        }
        try {
            refCount.getAndDecrement();
            if (refCount.get() <= 0) {
                try {
                    if (pfd != null) {
                        pfd.close();
                        pfd = null;
                    }
                } catch (IOException e2) {
                    Log.e(TAG, "Failed to close pfd");
                }
                if (payload != null) {
                    Arrays.fill(payload, (byte) 0);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TcpSession [fd=");
        Object obj;
        // Each acquire is released at once, so the count ends where it started; a failed acquire
        // yields -1, which prints as null.
        int validfd = acquireFd();
        releaseFd(validfd);
        if (validfd >= 0) {
            validfd = acquireFd();
            releaseFd(validfd);
            obj = Integer.valueOf(validfd);
        } else {
            obj = "null";
        }
        sb.append(obj).append(", busName=").append(busName).append("]");
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        pfdLock.lock();
        try {
            // The 1 or 0 flag tells CREATOR whether a descriptor follows; the fields written after
            // it must keep CREATOR's read order.
            if (pfd != null) {
                parcel.writeInt(1);
                pfd.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        } finally {
            pfdLock.unlock();
        }
        parcel.writeString(busName);
        parcel.writeString(clientName);
        parcel.writeString(token);
        parcel.writeInt(type);
        parcel.writeByteArray(payload);
        parcel.writeInt(connected ? 1 : 0);
        parcel.writeInt(state);
        parcel.writeInt(lastError);
        parcel.writeInt(linkId);
    }

    public static final Creator<TcpSession> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            TcpSession session = new TcpSession();
            session.pfd = null;
            try {
                if (parcel.readInt() != 0) {
                    ParcelFileDescriptor pfd = ParcelFileDescriptor.CREATOR.createFromParcel(parcel);
                    try {
                        // The session keeps its own duplicate, and the parcel's descriptor is
                        // closed in finally even if dup throws. A failed read or dup leaves pfd
                        // null while the other fields are still read.
                        session.pfd = pfd.dup();
                        Log.i(TAG, "dupfd=" + session.pfd.getFd() + ", closing readfd=" + pfd.getFd());
                    } finally {
                        pfd.close();
                    }
                    session.acquireFd();
                }
            } catch (IllegalStateException | IOException ignore) {
                Log.e(TAG, "read or dup pfd failed");
            }
            session.busName = parcel.readString();
            session.clientName = parcel.readString();
            session.token = parcel.readString();
            session.type = parcel.readInt();
            session.payload = parcel.createByteArray();
            session.connected = parcel.readInt() != 0;
            session.state = parcel.readInt();
            session.lastError = parcel.readInt();
            session.linkId = parcel.readInt();
            return session;
        }

        @Override
        public final Object[] newArray(int size) {
            return new TcpSession[size];
        }
    };
}
