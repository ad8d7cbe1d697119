/*
 * Immutable record of one database sync: the calling package, result codes, time cost and target
 * device details, all set once through the single constructor. DFXReporter reads it through the
 * getters, masking the target node id with anonymize, and attaches app info from a context passed
 * alongside. The codes and time cost are long, so they go into the event with putLong rather than
 * putInt. toString prints every field for logging.
 */
package com.hihonor.ddmp.dfx;

public class DBSyncStatisticInfo {
    private final String callingPackageName;
    private final long errorCode;
    private final long timeCost;
    private final String targetNodeId;
    private final String targetProdId;
    private final String targetAppId;
    private final String dbName;
    private final long externalErrorCode;
    private final String targetDevSystemVersion;
    private final String targetDevProductName;
    private final String targetDevOsVersion;

    /**
     * Argument order matters: errorCode, timeCost and externalErrorCode are all long and the other
     * eight are String, so two swapped arguments of the same type compile without complaint and
     * land under the wrong event keys.
     */
    public DBSyncStatisticInfo(
            String callingPackageName,
            long errorCode,
            long timeCost,
            String targetNodeId,
            String targetProdId,
            String targetAppId,
            String dbName,
            long externalErrorCode,
            String targetDevSystemVersion,
            String targetDevProductName,
            String targetDevOsVersion) {
        this.callingPackageName = callingPackageName;
        this.errorCode = errorCode;
        this.timeCost = timeCost;
        this.targetNodeId = targetNodeId;
        this.targetProdId = targetProdId;
        this.targetAppId = targetAppId;
        this.dbName = dbName;
        this.externalErrorCode = externalErrorCode;
        this.targetDevSystemVersion = targetDevSystemVersion;
        this.targetDevProductName = targetDevProductName;
        this.targetDevOsVersion = targetDevOsVersion;
    }

    public String getCallingPackageName() {
        return callingPackageName;
    }

    public String getDbName() {
        return dbName;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public long getExternalErrorCode() {
        return externalErrorCode;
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

    public String getTargetProdId() {
        return targetProdId;
    }

    public long getTimeCost() {
        return timeCost;
    }

    /**
     * Prints targetNodeId in full, whereas the event path masks it. externalErrorCode is wrapped
     * in quotes even though it is numeric, e.g. externalErrorCode='7'.
     */
    @Override
    public String toString() {
        return "DBSyncStatisticInfo{"
            + "callingPackageName='" + callingPackageName + '\''
            + ", errorCode="
            + errorCode
            + ", timeCost="
            + timeCost
            + ", targetNodeId='" + targetNodeId + '\''
            + ", targetProdId='" + targetProdId + '\''
            + ", targetAppId='" + targetAppId + '\''
            + ", dbName='" + dbName + '\''
            + ", externalErrorCode='" + externalErrorCode + '\''
            + ", targetDevSystemVersion='" + targetDevSystemVersion + '\''
            + ", targetDevProductName='" + targetDevProductName + '\''
            + ", targetDevOsVersion='" + targetDevOsVersion + '\''
            + '}';
    }
}
