package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * class that represent the init configurations for the file service.
 */
public class InitConfig implements Parcelable {
    private final String config;
    private final String pkgName;

    /**
     * constructor
     *
     * @param config  configuration
     * @param pkgName package name
     */
    public InitConfig(String config, String pkgName) {
        this.config = config;
        this.pkgName = pkgName;
    }

    /**
     * Reads config then pkgName, the order writeToParcel uses; the two sides must stay in step.
     */
    public InitConfig(Parcel in) {
        config = in.readString();
        pkgName = in.readString();
    }

    public static final Creator<InitConfig> CREATOR = new Creator<InitConfig>() {
        @Override
        public InitConfig createFromParcel(Parcel in) {
            return new InitConfig(in);
        }

        @Override
        public InitConfig[] newArray(int size) {
            return new InitConfig[size];
        }
    };

    /**
     * get configuration
     *
     * @return configuration
     */
    public String getConfig() {
        return config;
    }

    /**
     * get package name
     *
     * @return package name
     */
    public String getPkgName() {
        return pkgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeString(config);
        dest.writeString(pkgName);
    }
}
