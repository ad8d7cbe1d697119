/*
 * Reports that a set of devices went online, went offline or was updated, together with which
 * notifications should match: all, nearby or cloud. The two nested enums are written by
 * writeParcelable as a class name plus an ordinal, and the devices are written as a typed list.
 * CREATOR reads them back in that same order. Unlike DeviceChangeType, both enums here map an
 * unknown ordinal to their first constant instead of to null.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.OnlineType;

import java.util.ArrayList;

/**
 * 在线状态变化类型
 */
public class OnlineStatusChangeInfo implements Parcelable {
    public static final Creator<OnlineStatusChangeInfo> CREATOR = new Creator<OnlineStatusChangeInfo>() {
        @Override
        public OnlineStatusChangeInfo createFromParcel(Parcel source) {
            return new OnlineStatusChangeInfo(source);
        }

        @Override
        public OnlineStatusChangeInfo[] newArray(int size) {
            return new OnlineStatusChangeInfo[size];
        }
    };

    /**
     * 在线状态类型
     *
     */
    public final OnlineStatusChangeType statusType;

    /**
     * 通知匹配类型
     *
     */
    public final NotificationMatchType matchType;

    /**
     * 设备列表
     */
    public final ArrayList<OnlineType> devices;

    public OnlineStatusChangeInfo(Parcel in) {
        statusType = in.readParcelable(getClass().getClassLoader());
        matchType = in.readParcelable(getClass().getClassLoader());
        // writeTypedList stores a count followed by each element. A null list is written as -1 and
        // createTypedArrayList returns null for it, so devices may be null on the receiving side.
        devices = in.createTypedArrayList(OnlineType.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(statusType, 0);
        dest.writeParcelable(matchType, 0);
        dest.writeTypedList(devices);
    }

    /**
     * The wire values are the ordinals ONLINE 0, OFFLINE 1 and UPDATE 2.
     */
    public enum OnlineStatusChangeType implements Parcelable {
        ONLINE,
        OFFLINE,
        UPDATE;

        public static final Creator<OnlineStatusChangeType> CREATOR =
                new Creator<OnlineStatusChangeType>() {
                    @Override
                    public OnlineStatusChangeType createFromParcel(Parcel source) {
                        int i = source.readInt();
                        // An ordinal such as 3 or 5 decodes as ONLINE rather than failing.
                        // Negative values pass this check and throw on values()[i].
                        if (i >= values().length) {
                            return ONLINE;
                        } else {
                            return values()[i];
                        }
                    }

                    @Override
                    public OnlineStatusChangeType[] newArray(int size) {
                        return new OnlineStatusChangeType[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    /**
     * The wire values are the ordinals MATCH_ALL 0, MATCH_NEARBY 1 and MATCH_CLOUD 2.
     */
    public enum NotificationMatchType implements Parcelable {
        MATCH_ALL,
        MATCH_NEARBY,
        MATCH_CLOUD;

        public static final Creator<NotificationMatchType> CREATOR =
                new Creator<NotificationMatchType>() {
                    @Override
                    public NotificationMatchType createFromParcel(Parcel source) {
                        int i = source.readInt();
                        // The same fallback applies: any value from 3 upward decodes as MATCH_ALL.
                        if (i >= values().length) {
                            return MATCH_ALL;
                        } else {
                            return values()[i];
                        }
                    }

                    @Override
                    public NotificationMatchType[] newArray(int size) {
                        return new NotificationMatchType[size];
                    }
                };

        @Override

        public int describeContents() {
            return 0;
        }

        @Override

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }
}
