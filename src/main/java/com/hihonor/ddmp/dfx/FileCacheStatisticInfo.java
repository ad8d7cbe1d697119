/*
 * Records one cache lookup (type, file name and hit flag) built through the nested Builder. Its
 * setters write into a single instance, which build() returns as is. DFXReporter reports the hit
 * flag under the key SUCCESS, and fields never set stay null, false or 0.
 */
package com.hihonor.ddmp.dfx;

public class FileCacheStatisticInfo {
    private String fileName;

    private boolean hit;

    private int type;

    private FileCacheStatisticInfo() {
    }

    public String getFileName() {
        return fileName;
    }

    public boolean getHit() {
        return hit;
    }

    public int getType() {
        return type;
    }

    /**
     * Chained setters return this Builder. Because build() returns the Builder's own instance,
     * later setter calls still change an object already handed out.
     */
    public static class Builder {
        FileCacheStatisticInfo fileCacheStatisticInfo;

        public Builder() {
            this.fileCacheStatisticInfo = new FileCacheStatisticInfo();
        }

        public FileCacheStatisticInfo build() {
            return fileCacheStatisticInfo;
        }

        public Builder setFileName(String fileName) {
            this.fileCacheStatisticInfo.fileName = fileName;
            return this;
        }

        public Builder setHit(boolean hit) {
            this.fileCacheStatisticInfo.hit = hit;
            return this;
        }

        public Builder setType(int type) {
            this.fileCacheStatisticInfo.type = type;
            return this;
        }
    }
}
