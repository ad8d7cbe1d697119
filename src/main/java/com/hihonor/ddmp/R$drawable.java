package com.hihonor.ddmp;

/**
 * Holds integer ids of drawable resources; the private constructor blocks instances.
 */
public final class R$drawable {
    private R$drawable() {
    }

    public static final int ic_launcher = 2131165271;

    public static final int ic_launcher_background = 2131165272;
}
