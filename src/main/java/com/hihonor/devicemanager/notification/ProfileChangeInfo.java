/*
 * Carries a list of profile objects of any Parcelable type across a Parcel. The list is created
 * empty with the object, and the Parcel constructor appends into it whatever readList decodes.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 对端Profile发生变化信息
 */
public class ProfileChangeInfo<T extends Parcelable> implements Parcelable {

    public static final Creator<ProfileChangeInfo> CREATOR = new Creator<ProfileChangeInfo>() {
        @Override
        public ProfileChangeInfo createFromParcel(Parcel in) {
            return new ProfileChangeInfo(in);
        }

        @Override
        public ProfileChangeInfo[] newArray(int size) {
            return new ProfileChangeInfo[size];
        }
    };
    /**
     * Profile信息
     */
    public final ArrayList<T> profiles = new ArrayList<>();

    public ProfileChangeInfo(Parcel in) {
        in.readList(profiles, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element with its type, so every entry must be a value Parcel can
        // write. The receiver resolves each class through this class's loader.
        dest.writeList(profiles);
    }
}
