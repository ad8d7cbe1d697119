/*
 * Parcelable carrier for one binder token. The token is written and read as a strong binder, so
 * the receiving process gets a live reference to the same remote object.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class AccountLogoutRequest implements Parcelable {
    public static final Creator<AccountLogoutRequest> CREATOR = new Creator<AccountLogoutRequest>() {
        @Override
        public AccountLogoutRequest createFromParcel(Parcel in) {
            return new AccountLogoutRequest(in);
        }

        @Override
        public AccountLogoutRequest[] newArray(int size) {
            return new AccountLogoutRequest[size];
        }
    };

    /**
     * Stays null after the no-argument constructor until a caller assigns it; a null token is
     * written and read back as null.
     */
    public IBinder token;

    public AccountLogoutRequest() {
    }

    public AccountLogoutRequest(Parcel in) {
        this.token = in.readStrongBinder();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(this.token);
    }
}
