/*
 * Holds one statistic record about a file-manager operation toward a target device: its kind,
 * channel, the target's system, OS, product and device type, total time, an internal and an
 * external error code, a count and a package name. Instances come only from the nested Builder,
 * because the constructor is private. The builder writes the private fields directly, and build
 * hands back that same object, which then exposes them through read-only getters.
 */
package com.hihonor.ddmp.dfx;

public class FileManagerStatisticInfo {
    private int type;

    private int channelType;

    private String targetDevSystemVersion;

    private String targetDevOsVersion;

    private String targetDevProductName;

    private String targetDevType;

    private int totalTime;

    private int errorCode;

    private int externalErrorCode;

    private int count;

    private String pkgName;

    /**
     * Private, so the Builder is the only way to get an instance; int fields left unset stay 0 and
     * strings left unset stay null.
     */
    private FileManagerStatisticInfo() {

    }

    public int getChannelType() {
        return channelType;
    }

    public int getCount() {
        return count;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getExternalErrorCode() {
        return externalErrorCode;
    }

    public String getPkgName() {
        return pkgName;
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

    public String getTargetDevType() {
        return targetDevType;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getType() {
        return type;
    }

    public static class Builder {
        /**
         * The single record this builder fills; it is created once, in the constructor, and never
         * replaced.
         */
        FileManagerStatisticInfo fileManagerStatisticInfo;

        public Builder() {
            fileManagerStatisticInfo = new FileManagerStatisticInfo();
        }

        /**
         * Returns the same object the setters write to, not a copy, so calling build twice gives
         * the same instance and any setter called afterwards still changes a record already handed
         * out.
         */
        public FileManagerStatisticInfo build() {
            return fileManagerStatisticInfo;
        }

        /**
         * Every setter stores its value unchanged, with no range or null check, and returns this
         * so calls can be chained.
         */
        public Builder setChannelType(int channelType) {
            fileManagerStatisticInfo.channelType = channelType;
            return this;
        }

        public Builder setCount(int count) {
            fileManagerStatisticInfo.count = count;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            fileManagerStatisticInfo.errorCode = errorCode;
            return this;
        }

        public Builder setExternalErrorCode(int externalErrorCode) {
            fileManagerStatisticInfo.externalErrorCode = externalErrorCode;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            fileManagerStatisticInfo.pkgName = pkgName;
            return this;
        }

        public Builder setTargetDevOsVersion(String targetDevOsVersion) {
            fileManagerStatisticInfo.targetDevOsVersion = targetDevOsVersion;
            return this;
        }

        public Builder setTargetDevProductName(String targetDevProductName) {
            fileManagerStatisticInfo.targetDevProductName = targetDevProductName;
            return this;
        }

        public Builder setTargetDevSystemVersion(String targetDevSystemVersion) {
            fileManagerStatisticInfo.targetDevSystemVersion = targetDevSystemVersion;
            return this;
        }

        public Builder setTargetDevType(String targetDevType) {
            fileManagerStatisticInfo.targetDevType = targetDevType;
            return this;
        }

        public Builder setTotalTime(int totalTime) {
            fileManagerStatisticInfo.totalTime = totalTime;
            return this;
        }

        public Builder setType(int type) {
            fileManagerStatisticInfo.type = type;
            return this;
        }
    }
}
