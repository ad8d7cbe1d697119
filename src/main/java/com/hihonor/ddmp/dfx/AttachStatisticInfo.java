/*
 * Holds one set of attach statistics (codes, timing, channel and target device strings) that
 * DFXReporter copies field by field into a HiEvent. The constructor is private, so instances come
 * only from the nested Builder. Each setter writes straight into the single instance the Builder
 * created, and build() returns that same instance rather than a copy. Any field never set stays at
 * 0 or null and is reported that way.
 */
package com.hihonor.ddmp.dfx;

public class AttachStatisticInfo {
    private int channelType;

    private int errorCode;

    private int externalErrorCode;

    private String pkgName;

    private String targetDevOsVersion;

    private String targetDevProductName;

    private String targetDevSystemVersion;

    private String targetDevType;

    private int time;

    private int type;

    /**
     * Private so that only the nested Builder can create instances; it also writes the private
     * fields directly instead of going through setters.
     */
    private AttachStatisticInfo() {
    }

    public int getChannelType() {
        return channelType;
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

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    /**
     * Setters return the Builder itself so calls chain, e.g. new
     * Builder().setType(1).setErrorCode(0).build(). Because build() hands out the instance the
     * Builder keeps, a setter called after build() still changes the object already returned, and
     * calling build() twice yields the same object.
     */
    public static class Builder {
        /**
         * The one instance this Builder fills; it is created in the constructor and returned by
         * build().
         */
        AttachStatisticInfo attachStatisticInfo;

        public Builder() {
            this.attachStatisticInfo = new AttachStatisticInfo();
        }

        public AttachStatisticInfo build() {
            return attachStatisticInfo;
        }

        public Builder setChannelType(int channelType) {
            this.attachStatisticInfo.channelType = channelType;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            this.attachStatisticInfo.errorCode = errorCode;
            return this;
        }

        public Builder setExternalErrorCode(int externalErrorCode) {
            this.attachStatisticInfo.externalErrorCode = externalErrorCode;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.attachStatisticInfo.pkgName = pkgName;
            return this;
        }

        public Builder setTargetDevOsVersion(String targetDevOsVersion) {
            this.attachStatisticInfo.targetDevOsVersion = targetDevOsVersion;
            return this;
        }

        public Builder setTargetDevProductName(String targetDevProductName) {
            this.attachStatisticInfo.targetDevProductName = targetDevProductName;
            return this;
        }

        public Builder setTargetDevSystemVersion(String targetDevSystemVersion) {
            this.attachStatisticInfo.targetDevSystemVersion = targetDevSystemVersion;
            return this;
        }

        public Builder setTargetDevType(String targetDevType) {
            this.attachStatisticInfo.targetDevType = targetDevType;
            return this;
        }

        public Builder setTime(int time) {
            this.attachStatisticInfo.time = time;
            return this;
        }

        public Builder setType(int type) {
            this.attachStatisticInfo.type = type;
            return this;
        }
    }
}
