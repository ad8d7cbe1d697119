/*
 * Pairs a FileLake with an additional-strategy string for transfer between processes.
 * writeToParcel nests the lake as a Parcelable and then writes the string. The Parcel constructor,
 * reached through CREATOR, reads them back in that order.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.hihonor.ddmp.file.FileLake;

/**
 * class that represent positive strategy.
 */
public class SetPositiveStrategyInfo implements Parcelable {
    private final FileLake lake;
    private final String additionalStrategy;

    /**
     * constructor
     *
     * @param fileLake           file lake object
     * @param additionalStrategy additional strategy
     */
    public SetPositiveStrategyInfo(FileLake fileLake, String additionalStrategy) {
        this.lake = fileLake;
        this.additionalStrategy = additionalStrategy;
    }

    public SetPositiveStrategyInfo(Parcel in) {
        // The lake is read first because writeToParcel writes it first. FileLake's class loader is
        // passed so readParcelable can locate its CREATOR.
        lake = in.readParcelable(FileLake.class.getClassLoader());
        this.additionalStrategy = in.readString();
    }

    public static final Creator<SetPositiveStrategyInfo> CREATOR = new Creator<SetPositiveStrategyInfo>() {
        @Override
        public SetPositiveStrategyInfo createFromParcel(Parcel in) {
            return new SetPositiveStrategyInfo(in);
        }

        @Override
        public SetPositiveStrategyInfo[] newArray(int size) {
            return new SetPositiveStrategyInfo[size];
        }
    };

    /**
     * get lake
     *
     * @return lake
     */
    public FileLake getLake() {
        return lake;
    }

    /**
     * get additional strategy
     *
     * @return additional strategy
     */
    public String getAdditionalStrategy() {
        return additionalStrategy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // writeParcelable records the lake's class name ahead of its contents, which lets the read
        // side pick the right CREATOR. The flags are passed on unchanged.
        dest.writeParcelable(lake, flags);
        dest.writeString(additionalStrategy);
    }
}
