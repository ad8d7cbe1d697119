package com.hihonor.ddmp.common;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures the generic type List<Business> in a subclass, so Gson can build a list of Business
 * objects instead of raw maps.
 */
public final class BusinessListType extends TypeToken<List<Business>> {
}
