/*
 * Immutable record of a database sync fault, which DFXReporter reads through the getters when it
 * builds a HiEvent. The short constructor takes only the two error codes and sets every other
 * string field to an empty string. The long constructor takes all the request and target details.
 * Both constructors fix serviceVersion and sdkVersion at "0".
 */
package com.hihonor.ddmp.dfx;

public class DBFaultInfo {
    private final int errorCode;
    private final int externalErrorCode;
    private final String requestAppId;
    private final String requestDbName;
    private final String sdkVersion;
    private final String serviceVersion;
    private final String targetAppId;
    private final String targetDevOsVersion;
    private final String targetDevProductName;
    private final String targetDevSystemVersion;
    private final String targetNodeId;

    /**
     * Used when only the codes are known; because the strings are empty rather than null, every
     * string getter returns a non-null value for an object built this way.
     */
    public DBFaultInfo(int errorCode, int externalErrorCode) {
        this.serviceVersion = "0";
        this.sdkVersion = "0";
        this.errorCode = errorCode;
        this.targetNodeId = "";
        this.requestAppId = "";
        this.targetAppId = "";
        this.requestDbName = "";
        this.externalErrorCode = externalErrorCode;
        this.targetDevSystemVersion = "";
        this.targetDevProductName = "";
        this.targetDevOsVersion = "";
    }

    /**
     * Strings are stored exactly as passed, so a null argument reaches the event unchanged; of
     * these, only targetNodeId is passed through DFXReporter.anonymize before reporting.
     */
    public DBFaultInfo(
        int errorCode,
        String targetNodeId,
        String requestAppId,
        String targetAppId,
        String requestDbName,
        int externalErrorCode,
        String targetDevSystemVersion,
        String targetDevProductName,
        String targetDevOsVersion) {
        this.serviceVersion = "0";
        this.sdkVersion = "0";

        this.errorCode = errorCode;
        this.targetNodeId = targetNodeId;
        this.requestAppId = requestAppId;
        this.targetAppId = targetAppId;
        this.requestDbName = requestDbName;
        this.externalErrorCode = externalErrorCode;
        this.targetDevSystemVersion = targetDevSystemVersion;
        this.targetDevProductName = targetDevProductName;
        this.targetDevOsVersion = targetDevOsVersion;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getExternalErrorCode() {
        return externalErrorCode;
    }

    public String getRequestAppId() {
        return requestAppId;
    }

    public String getRequestDbName() {
        return requestDbName;
    }

    /**
     * Returns the literal rather than the field, but both constructors set the field to "0", so
     * the result is the same either way; getServiceVersion below works the same.
     */
    public String getSdkVersion() {
        return "0";
    }

    public String getServiceVersion() {
        return "0";
    }

    public String getTargetAppId() {
        return targetAppId;
    }

    public String getTargetDevOsVersion() {
        return targetDevOsVersion;
    }

    public String getTargetDevProductName() {
        return targetDevProductName;
    }

    public String getTargetDevSystemVersion() {
        return targetDevSystemVersion;
    }

    public String getTargetNodeId() {
        return targetNodeId;
    }
}
