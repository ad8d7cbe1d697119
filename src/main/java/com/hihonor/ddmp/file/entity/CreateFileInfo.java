/*
 * Carries a file creation request over Binder as three immutable values: a name, the caller's
 * package name and an alive time. The constructor takes name before packageName, which is also the
 * order writeToParcel writes and the Parcel constructor reads, even though the fields are declared
 * with packageName first. A change to any one of those three orders must be matched in the other
 * two.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateFileInfo implements Parcelable {
    private final String packageName;
    private final String name;
    private final int aliveTime;

    public CreateFileInfo(String name, String packageName, int aliveTime) {
        this.name = name;
        this.packageName = packageName;
        this.aliveTime = aliveTime;
    }

    public CreateFileInfo(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        aliveTime = in.readInt();
    }

    public static final Creator<CreateFileInfo> CREATOR = new Creator<CreateFileInfo>() {
        @Override
        public CreateFileInfo createFromParcel(Parcel in) {
            return new CreateFileInfo(in);
        }

        @Override
        public CreateFileInfo[] newArray(int size) {
            return new CreateFileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(aliveTime);
    }

    public int getAliveTime() {
        return aliveTime;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
