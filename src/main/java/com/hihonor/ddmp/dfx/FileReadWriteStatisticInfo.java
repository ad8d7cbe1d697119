/*
 * Holds one statistic record about a file read or write toward a target device: package, kind,
 * channel, target device details, internal and external error codes, file size, bytes handled,
 * file type and name, total time and data source. Unlike the file-manager record, its fields are
 * public and its constructor is implicit. Callers may therefore create or change it directly, as
 * well as through the nested Builder, which fills a single instance and returns it from build.
 */
package com.hihonor.ddmp.dfx;

/**
 * FileReadWriteStatisticInfo
 */
public final class FileReadWriteStatisticInfo {
    public String pkgName;

    public int type;

    public int channelType;

    public String targetDevSystemVersion;

    public String targetDevOsVersion;

    public String targetDevProductName;

    public String targetDevType;

    public int errorCode;

    public int externalErrorCode;

    /**
     * Kept as a long, like bytes and totalTime, so values past the int range are stored without
     * wrapping.
     */
    public long fileSize;

    public long bytes;

    public String fileType;

    public String fileName;

    /**
     * A long here, while the file-manager record keeps its total time as an int.
     */
    public long totalTime;

    public int dataSource;

    /**
     * Builder
     */
    public static class Builder {
        /**
         * The one record every setter writes into; made in the constructor and never swapped.
         */
        FileReadWriteStatisticInfo fileReadWriteStatisticInfo;

        public Builder() {
            fileReadWriteStatisticInfo = new FileReadWriteStatisticInfo();
        }

        /**
         * Returns the live instance rather than a copy, so later setter calls, or direct writes to
         * its public fields, show up in anything already holding it.
         */
        public FileReadWriteStatisticInfo build() {
            return fileReadWriteStatisticInfo;
        }

        /**
         * Setters store values as given, without checks, and return this for chaining.
         */
        public Builder setBytes(long bytes) {
            fileReadWriteStatisticInfo.bytes = bytes;
            return this;
        }

        public Builder setChannelType(int channelType) {
            fileReadWriteStatisticInfo.channelType = channelType;
            return this;
        }

        public Builder setDataSource(int dataSource) {
            fileReadWriteStatisticInfo.dataSource = dataSource;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            fileReadWriteStatisticInfo.errorCode = errorCode;
            return this;
        }

        public Builder setExternalErrorCode(int externalErrorCode) {
            fileReadWriteStatisticInfo.externalErrorCode = externalErrorCode;
            return this;
        }

        public Builder setFileName(String fileName) {
            fileReadWriteStatisticInfo.fileName = fileName;
            return this;
        }

        public Builder setFileSize(long fileSize) {
            fileReadWriteStatisticInfo.fileSize = fileSize;
            return this;
        }

        public Builder setFileType(String fileType) {
            fileReadWriteStatisticInfo.fileType = fileType;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            fileReadWriteStatisticInfo.pkgName = pkgName;
            return this;
        }

        public Builder setTargetDevOsVersion(String targetDevOsVersion) {
            fileReadWriteStatisticInfo.targetDevOsVersion = targetDevOsVersion;
            return this;
        }

        public Builder setTargetDevProductName(String targetDevProductName) {
            fileReadWriteStatisticInfo.targetDevProductName = targetDevProductName;
            return this;
        }

        public Builder setTargetDevSystemVersion(String targetDevSystemVersion) {
            fileReadWriteStatisticInfo.targetDevSystemVersion = targetDevSystemVersion;
            return this;
        }

        public Builder setTargetDevType(String targetDevType) {
            fileReadWriteStatisticInfo.targetDevType = targetDevType;
            return this;
        }

        public Builder setTotalTime(long totalTime) {
            fileReadWriteStatisticInfo.totalTime = totalTime;
            return this;
        }

        public Builder setType(int type) {
            fileReadWriteStatisticInfo.type = type;
            return this;
        }
    }
}
