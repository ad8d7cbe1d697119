/*
 * Plain data holder for one business entry from the JSON config. Because Gson builds it through
 * the default constructor, keys missing from the JSON keep these empty defaults.
 */
package com.hihonor.ddmp.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Business
 */
public final class Business {
    public String businessId = "";
    public String packageName = "";
    public String businessType = "";
    public List<String> permissions = new ArrayList<>();
    public String serviceId = "";
    public String propertyId = "";
}
