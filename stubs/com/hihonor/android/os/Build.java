/*
 * Stand-in for the platform's com.hihonor.android.os.Build: only VERSION.MAGIC_SDK_INT, the
 * platform API level that MountUtil compares with 38 and 39. This host plays a platform recent
 * enough for the HwMountManagerEx route.
 */
package com.hihonor.android.os;

public final class Build {
    private Build() {
    }

    public static final class VERSION {
        public static final int MAGIC_SDK_INT = 40;

        private VERSION() {
        }
    }
}
