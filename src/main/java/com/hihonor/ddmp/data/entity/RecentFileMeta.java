/*
 * Parcelable holder for a file's path, size and last write time, written and read as two longs
 * followed by a string.
 */
package com.hihonor.ddmp.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class RecentFileMeta implements Parcelable {
    public long lastWriteTime;

    public long fileSize;

    public String filePath;

    public RecentFileMeta() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field.
     */
    public RecentFileMeta(Parcel in) {
        this.lastWriteTime = in.readLong();
        this.fileSize = in.readLong();
        // A filePath that was null when written comes back as null.
        this.filePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lastWriteTime);
        dest.writeLong(this.fileSize);
        dest.writeString(this.filePath);
    }

    @Override
    public String toString() {
        return "RecentFileMeta{" +
                "lastWriteTime=" + lastWriteTime +
                ", fileSize=" + fileSize +
                ", filePath='" + filePath + '\'' +
                '}';
    }

    public static final Creator<RecentFileMeta> CREATOR = new Creator<RecentFileMeta>() {
        @Override
        public RecentFileMeta createFromParcel(Parcel source) {
            return new RecentFileMeta(source);
        }

        @Override
        public RecentFileMeta[] newArray(int size) {
            return new RecentFileMeta[size];
        }
    };
}
