/*
 * Stand-in for the device's native library databus_session (the native methods of
 * DataBusSessionNative), as a Robolectric shadow. It keeps one listener handle per created
 * listener and the descriptors registered with each, and writes data only to a descriptor that a
 * listener has registered, through that descriptor, as the library writes to a channel's socket.
 */
package com.hihonor.hwddmp.servicebus;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(DataBusSessionNative.class)
public class ShadowDataBusSessionNative {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Set<Integer>> TRIGGERS = new ConcurrentHashMap<>();

    @Implementation
    protected static long createListenerNative(Object listener, String name, int flags) {
        long handle = NEXT_HANDLE.getAndIncrement();
        TRIGGERS.put(handle, ConcurrentHashMap.newKeySet());
        return handle;
    }

    @Implementation
    protected static int addTriggerNative(long handle, int fd, int events) {
        Set<Integer> fds = TRIGGERS.get(handle);
        return fds != null && fd >= 0 && fds.add(fd) ? 0 : -1;
    }

    @Implementation
    protected static int delTriggerNative(long handle, int fd) {
        Set<Integer> fds = TRIGGERS.get(handle);
        return fds != null && fds.remove(fd) ? 0 : -1;
    }

    /** Returns the bytes written to fd: len when some listener watches fd, else -1. */
    @Implementation
    protected static long sendDataNative(int fd, byte[] data, long offset, long len, int flags) {
        if (data == null || offset < 0 || len < 0 || offset + len > data.length) {
            return -1;
        }
        for (Set<Integer> fds : TRIGGERS.values()) {
            if (fds.contains(fd)) {
                FileDescriptor descriptor = new FileDescriptor();
                ReflectionHelpers.setField(descriptor, "fd", fd);
                try {
                    // not closed: the descriptor stays the channel's
                    new FileOutputStream(descriptor).write(data, (int) offset, (int) len);
                } catch (IOException e) {
                    return -1;
                }
                return len;
            }
        }
        return -1;
    }
}
