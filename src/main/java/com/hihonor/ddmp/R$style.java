package com.hihonor.ddmp;

/**
 * Holds integer ids of style resources; the private constructor blocks instances.
 */
public final class R$style {
    private R$style() {
    }

    public static final int AppBaseTheme = 2131623941;

    public static final int AppTheme = 2131623942;
}
