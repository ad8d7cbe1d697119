package com.hihonor.networksynergy;

public final class R {
    private R() {
    }
}
