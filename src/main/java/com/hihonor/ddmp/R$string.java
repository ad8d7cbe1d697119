package com.hihonor.ddmp;

/**
 * Holds integer ids of string resources; the private constructor blocks instances.
 */
public final class R$string {
    private R$string() {
    }

    public static final int app_name = 2131558428;

    public static final int hwpush_ability_value = 2131558433;
}
