package com.hihonor.ddmp.communication;

import com.google.gson.reflect.TypeToken;

import java.util.List;

// Carries the generic List<Business> type for Gson deserialization.
public final class BusinessListType extends TypeToken<List<Business>> {
    /**
     * Subclassing keeps the type argument, which erasure would otherwise drop.
     */
    public BusinessListType() {
    }
}
