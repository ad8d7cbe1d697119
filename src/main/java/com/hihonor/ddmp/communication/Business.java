/*
 * Plain data holder for one business entry; string fields default to empty and permissions to an
 * empty mutable list.
 */
package com.hihonor.ddmp.communication;

import java.util.ArrayList;
import java.util.List;

public final class Business {
    public String businessId = "";
    public String packageName = "";
    public String businessType = "";
    public List<String> permissions = new ArrayList<>();
    public String serviceId = "";
    public String propertyId = "";

    public Business() {
    }
}
