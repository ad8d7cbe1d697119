/*
 * Stand-in for the platform's com.hihonor.android.os.HwMountManagerEx, which asks vold to mount
 * and unmount the distributed file system. There is no vold here: every call is answered from its
 * inputs (0 for a call with a path, -1 without one; mountFuse hands back the read end of a pipe as
 * the FUSE device).
 */
package com.hihonor.android.os;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public final class HwMountManagerEx {
    private HwMountManagerEx() {
    }

    public static int abortFuseConnection(String path) {
        return answer(path);
    }

    public static int configFuseReadAheadSize(String path, long size) {
        return answer(path);
    }

    public static int mountBind(String src, String target, long flags) {
        return answer(src == null ? null : target);
    }

    public static ParcelFileDescriptor mountFuse(String path, long flags, String data) {
        if (answer(path) != 0) {
            return null;
        }
        try {
            return ParcelFileDescriptor.createPipe()[0];
        } catch (IOException e) {
            return null;
        }
    }

    public static int umount(String path, int flags) {
        return answer(path);
    }

    private static int answer(String path) {
        return path == null || path.isEmpty() ? -1 : 0;
    }
}
