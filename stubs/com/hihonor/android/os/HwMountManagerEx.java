/*
 * Stand-in for the platform's com.hihonor.android.os.HwMountManagerEx, which asks vold to mount
 * and unmount the distributed file system. There is no vold here: every call is recorded and
 * answered from its inputs (0 for a call with a path, -1 without one; mountFuse hands back the
 * read end of a pipe as the FUSE device).
 */
package com.hihonor.android.os;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class HwMountManagerEx {
    private static final List<String> CALLS = new ArrayList<>();

    private HwMountManagerEx() {
    }

    public static int abortFuseConnection(String path) {
        return record("abortFuseConnection " + path, path);
    }

    public static int configFuseReadAheadSize(String path, long size) {
        return record("configFuseReadAheadSize " + path + " " + size, path);
    }

    public static int mountBind(String src, String target, long flags) {
        return record("mountBind " + src + " " + target + " " + flags, src == null ? null : target);
    }

    public static ParcelFileDescriptor mountFuse(String path, long flags, String data) {
        if (record("mountFuse " + path + " " + flags + " " + data, path) != 0) {
            return null;
        }
        try {
            return ParcelFileDescriptor.createPipe()[0];
        } catch (IOException e) {
            return null;
        }
    }

    public static int umount(String path, int flags) {
        return record("umount " + path + " " + flags, path);
    }

    /** The calls made so far, oldest first. */
    public static synchronized List<String> getCalls() {
        return new ArrayList<>(CALLS);
    }

    private static synchronized int record(String call, String path) {
        CALLS.add(call);
        return path == null || path.isEmpty() ? -1 : 0;
    }
}
