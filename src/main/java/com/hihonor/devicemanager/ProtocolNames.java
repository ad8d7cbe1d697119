/*
 * Static helpers that turn integer profile and connection type codes into readable names, plus a
 * string-append helper.
 */
package com.hihonor.devicemanager;

import app.quavovik.ErrorMessages;

public final class ProtocolNames {
    public static int[] _values() {
        return ErrorMessages.createValues(8);
    }

    /**
     * Appends the object's toString to the caller's builder, so the builder is changed, and
     * returns the builder's full text.
     */
    public static String appendToString(Object sessionImpl, StringBuilder builder) {
        builder.append(sessionImpl.toString());
        return builder.toString();
    }

    /**
     * Codes 1 to 4 map to names; anything else, such as 0, returns the text "null", not a null
     * reference.
     */
    public static String profileTypeName(int profileType) {
        if (profileType == 1) {
            return "PROFILE_JSON";
        }
        if (profileType == 2) {
            return "PROFILE_TLV";
        }
        if (profileType == 3) {
            return "BLE_RAW";
        }
        if (profileType == 4) {
            return "UNKNOWN";
        }
        return "null";
    }

    /**
     * Covers codes 1 to 8; any other value returns the string "null".
     */
    public static String connectionTypeName(int connectionType) {
        switch (connectionType) {
            case 1:
                return "AUTO";
            case 2:
                return "BLE";
            case 3:
                return "COAP";
            case 4:
                return "USB";
            case 5:
                return "MAGICLINK_AP";
            case 6:
                return "MAGICLINK_COAP";
            case 7:
                return "BT";
            case 8:
                return "MAGICLINK_BLE";
            default:
                return "null";
        }
    }
}
