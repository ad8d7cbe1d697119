/*
 * Carries the settings of one subscribe request across a Parcel: its id, discovery mode, medium,
 * frequency, feature and two boolean flags. Reading follows the order writeToParcel writes in,
 * with the two flags last, so both methods must change together.
 */
package com.hihonor.hwddmp.discover;

import app.quavovik.DiscoverModeUtils;
import app.quavovik.ErrorMessages;
import app.quavovik.FreqUtils;

import com.hihonor.devicemanager.ProtocolNames;

import android.os.Parcel;
import android.os.Parcelable;

import app.link.FeatureKey;

/**
 * Subscribe information.
 */
public class SubscribeInfo implements Parcelable {
    public int subscribeId;
    public int discoverMode;
    public int medium;
    public int freq;
    public boolean isSameAccount;
    public boolean isWakeRemote;
    public FeatureKey capability;

    public SubscribeInfo() {
    }

    public SubscribeInfo(Parcel in) {
        this.subscribeId = in.readInt();

        // Mode, medium and frequency are each a position in a lookup table. Only an in-range
        // position replaces the default 0, so the -1 written for an unset value reads back as 0.
        int discoverModeInt = in.readInt();
        if (discoverModeInt >= 0
            && discoverModeInt < ErrorMessages.createValues(2).length) {
            this.discoverMode = ErrorMessages.createValues(2)[discoverModeInt];
        }

        int mediumInt = in.readInt();
        if (mediumInt >= 0
            && mediumInt < ProtocolNames._values().length) {
            this.medium = ProtocolNames._values()[mediumInt];
        }

        int freqInt = in.readInt();
        if (freqInt >= 0
            && freqInt < ErrorMessages.createValues(5).length) {
            this.freq = ErrorMessages.createValues(5)[freqInt];
        }

        int capabilityInt = in.readInt();
        if (capabilityInt >= 0
            && capabilityInt < FeatureKey.values().length) {
            // An ordinal out of range, including -1, leaves capability null.
            this.capability = FeatureKey.values()[capabilityInt];
        }
        // Only the value 1 reads as true; 0 or any other int reads as false.
        this.isSameAccount = in.readInt() == 1;
        this.isWakeRemote = in.readInt() == 1;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "SubscribeInfo{"
            + "mSubscribeId=" + this.subscribeId
            + ", mDiscoverMode=" + DiscoverModeUtils.discoverModeName(this.discoverMode)
            + ", mMedium=" + ProtocolNames.connectionTypeName(this.medium)
            + ", mFreq=" + FreqUtils.freqName(this.freq)
            + ", mIsSameAccount=" + this.isSameAccount
            + ", mIsWakeRemote=" + this.isWakeRemote
            + ", mCapability=" + this.capability
            + '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subscribeId);

        // 0 is the unset marker for mode, medium and frequency and is written as -1, which the
        // constructor's range check rejects. Other values go out as ErrorMessages.ordinal
        // positions.
        if (this.discoverMode == 0) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(ErrorMessages.ordinal(this.discoverMode));
        }
        if (this.medium == 0) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(ErrorMessages.ordinal(this.medium));
        }
        if (this.freq == 0) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(ErrorMessages.ordinal(this.freq));
        }

        if (this.capability == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.capability.ordinal());
        }

        // Flags are written as 1 or 0 to match the test for 1 in the constructor.
        dest.writeInt(isSameAccount ? 1 : 0);
        dest.writeInt(isWakeRemote ? 1 : 0);
    }

    public static final Creator<SubscribeInfo> CREATOR = new Creator<SubscribeInfo>() {
        @Override
        public SubscribeInfo createFromParcel(Parcel in) {
            return new SubscribeInfo(in);
        }

        @Override
        public SubscribeInfo[] newArray(int size) {
            return new SubscribeInfo[size];
        }
    };
}
