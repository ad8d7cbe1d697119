/*
 * Immutable record of one fault with internal and external error codes. serviceVersion and
 * sdkVersion are always "0". The short constructor fills the node, app and database identifiers
 * with empty strings rather than null. Fields are package-private, so only same-package code reads
 * them.
 */
package com.hihonor.ddmp.dfx;

public class FaultInfo {
    final String serviceVersion;
    final String sdkVersion;
    final int errorCode;
    final String targetNodeId;
    final String requestAppId;
    final String targetAppId;
    final String requestDbName;
    final int externalErrorCode;

    public FaultInfo(int errorCode, String targetNodeId, String requestAppId, String targetAppId,
            String requestDbName, int externalErrorCode) {
        this.serviceVersion = "0";
        this.sdkVersion = "0";
        this.errorCode = errorCode;
        this.targetNodeId = targetNodeId;
        this.requestAppId = requestAppId;
        this.targetAppId = targetAppId;
        this.requestDbName = requestDbName;
        this.externalErrorCode = externalErrorCode;
    }

    /**
     * Use when no target or requester details are known.
     */
    public FaultInfo(int errorCode, int externalErrorCode) {
        this.serviceVersion = "0";
        this.sdkVersion = "0";
        this.errorCode = errorCode;
        this.targetNodeId = "";
        this.requestAppId = "";
        this.targetAppId = "";
        this.requestDbName = "";
        this.externalErrorCode = externalErrorCode;
    }
}
