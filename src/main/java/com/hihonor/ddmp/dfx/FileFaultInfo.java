/*
 * Mutable holder for a file operation fault, whose public fields DFXReporter reads directly in its
 * attach, sync-file and single-file fault sends. The Builder creates one instance and each setter
 * writes into it; build() returns that same object. Because the fields are public, the caller can
 * still change them after build(). No field has a default beyond Java's 0 and null, so any string
 * left unset is passed to putString as null.
 */
package com.hihonor.ddmp.dfx;

public final class FileFaultInfo {
    public int errorCode;

    public int externalErrorCode;

    public String operationType;

    /**
     * Read only by the attach fault send; the sync-file and single-file fault events leave it out.
     */
    public String pkgName;

    public String sdkVersion;

    public String serviceVersion;

    public String targetDevOsVersion;

    public String targetDevProductName;

    public String targetDevSystemVersion;

    /**
     * Sent unmasked by the attach and sync-file sends; the single-file send leaves it out.
     */
    public String targetNodeId;

    /**
     * Chained setters return this Builder. There is no validation, so a fault can be built with
     * any subset of fields set.
     */
    public static class Builder {
        FileFaultInfo fileFaultInfo;

        public Builder() {
            this.fileFaultInfo = new FileFaultInfo();
        }

        public FileFaultInfo build() {
            return fileFaultInfo;
        }

        public Builder setErrorCode(int errorCode) {
            this.fileFaultInfo.errorCode = errorCode;
            return this;
        }

        public Builder setExternalErrorCode(int externalErrorCode) {
            this.fileFaultInfo.externalErrorCode = externalErrorCode;
            return this;
        }

        public Builder setOperationType(String operationType) {
            this.fileFaultInfo.operationType = operationType;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.fileFaultInfo.pkgName = pkgName;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.fileFaultInfo.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setServiceVersion(String serviceVersion) {
            this.fileFaultInfo.serviceVersion = serviceVersion;
            return this;
        }

        public Builder setTargetDevOsVersion(String targetDevOsVersion) {
            this.fileFaultInfo.targetDevOsVersion = targetDevOsVersion;
            return this;
        }

        public Builder setTargetDevProductName(String targetDevProductName) {
            this.fileFaultInfo.targetDevProductName = targetDevProductName;
            return this;
        }

        public Builder setTargetDevSystemVersion(String targetDevSystemVersion) {
            this.fileFaultInfo.targetDevSystemVersion = targetDevSystemVersion;
            return this;
        }

        public Builder setTargetNodeId(String targetNodeId) {
            this.fileFaultInfo.targetNodeId = targetNodeId;
            return this;
        }
    }
}
