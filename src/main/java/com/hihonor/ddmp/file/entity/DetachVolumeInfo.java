/*
 * Names the lake to detach and the requesting package for a Binder call; both are written and read
 * as two strings, lakeId then pkgName. Unlike most of the request types here, its fields are not
 * final. The setters can therefore change an instance after construction or after it has been
 * rebuilt from a parcel.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DetachVolumeInfo implements Parcelable {
    private String lakeId;
    private String pkgName;
    /**
     * @param lakeId 数据湖id
     * @param pkgName 包名
     */
    public DetachVolumeInfo(String lakeId, String pkgName) {
        this.lakeId = lakeId;
        this.pkgName = pkgName;
    }

    /**
     * This must read lakeId before pkgName to match writeToParcel. Swapping the two reads would
     * silently exchange the two values.
     */
    public DetachVolumeInfo(Parcel in) {
        lakeId = in.readString();
        pkgName = in.readString();
    }

    public static final Creator<DetachVolumeInfo> CREATOR = new Creator<DetachVolumeInfo>() {
        @Override
        public DetachVolumeInfo createFromParcel(Parcel in) {
            return new DetachVolumeInfo(in);
        }

        @Override
        public DetachVolumeInfo[] newArray(int size) {
            return new DetachVolumeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lakeId);
        dest.writeString(pkgName);
    }

    /**
     * 返回数据湖id
     * @return 数据湖id
     */
    public String getLakeId() {
        return lakeId;
    }

    /**
     * 返回包名
     * @return 包名
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * 设置数据湖id
     */
    public void setLakeId(String lakeId) {
        this.lakeId = lakeId;
    }

    /**
     * 设置包名称
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
