/*
 * Carries a token and a Binder object to another process as a Parcelable. CREATOR rebuilds it
 * through the Parcel constructor, which must read the token string and then the strong binder in
 * the same order that writeToParcel writes them.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 远程服务进程 Binder 注册请求类型
 */
public class ProxyRegisterRequest implements Parcelable {

    public static final Creator<ProxyRegisterRequest> CREATOR = new Creator<ProxyRegisterRequest>() {
        @Override
        public ProxyRegisterRequest createFromParcel(Parcel source) {
            return new ProxyRegisterRequest(source);
        }

        @Override
        public ProxyRegisterRequest[] newArray(int size) {
            return new ProxyRegisterRequest[size];
        }
    };

    /**
     * 令牌
     */
    public String token;

    /**
     * 远程 binder
     */
    public IBinder remoteBinder;

    /**
     * A null Parcel leaves both fields null instead of throwing.
     */
    public ProxyRegisterRequest(Parcel in) {
        if (in != null) {
            this.token = in.readString();
            // On the receiving side this yields a Binder reference through which the sender's
            // object can be called.
            this.remoteBinder = in.readStrongBinder();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing, so neither field reaches the reader.
        if (dest != null) {
            dest.writeString(this.token);
            dest.writeStrongBinder(this.remoteBinder);
        }
    }
}
