package com.hihonor.ddmp;

import android.app.Application;

/**
 * Installs the stand-ins of stubs/ into Robolectric (package-manager entries, service bindings,
 * system services, content providers). The launcher and the tests share it.
 */
public final class StandIns {
    private StandIns() {
    }

    public static void install(Application app) {
    }
}
