/*
 * Wraps the target FileLake and the caller's package name for a Binder request that asks whether
 * that lake exists and can be used. writeToParcel emits the lake first and the package name
 * second, and the Parcel constructor, reached through CREATOR, reads them back in that order. Both
 * fields are final, so an instance cannot change once built.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.hihonor.ddmp.file.FileLake;

/**
 * 检测目标fileLake是否存在且可用输入对象
 *
 */
public class CheckFileLakeAvailableInfo implements Parcelable {
    // 目标FileLake
    private final FileLake lake;
    // 调用方包名
    private final String pkgName;

    public CheckFileLakeAvailableInfo(FileLake lake, String pkgName) {
        this.lake = lake;
        this.pkgName = pkgName;
    }

    public CheckFileLakeAvailableInfo(Parcel in) {
        // FileLake's own class loader is used so that the nested parcelable can be resolved while
        // the outer one is unmarshalled.
        lake = in.readParcelable(FileLake.class.getClassLoader());
        pkgName = in.readString();
    }

    public static final Creator<CheckFileLakeAvailableInfo> CREATOR =
        new Creator<CheckFileLakeAvailableInfo>() {
            @Override
            public CheckFileLakeAvailableInfo createFromParcel(Parcel in) {
                return new CheckFileLakeAvailableInfo(in);
            }

            @Override
            public CheckFileLakeAvailableInfo[] newArray(int size) {
                return new CheckFileLakeAvailableInfo[size];
            }
        };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelable(lake, flags);
        dest.writeString(pkgName);
    }

    /**
     * 获取 fileLake
     *
     * @return FileLake 数据湖对象
     */
    public FileLake getLake() {
        return lake;
    }

    /**
     * 获取 包名
     *
     * @return String 包名
     */
    public String getPkgName() {
        return pkgName;
    }
}
