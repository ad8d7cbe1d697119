/*
 * Parcelable request naming the app and the node ID whose UDID the service should look up. The two
 * strings travel in appId, nodeId order.
 */
package com.hihonor.ddmp.data.request;

import android.os.Parcel;
import android.os.Parcelable;

public final class GetUdidRequest implements Parcelable {
    public String appId = "";
    public String nodeId = "";

    public GetUdidRequest() {}

    /**
     * Values read here replace the empty-string defaults, so a null written by the sender arrives
     * as null.
     */
    public GetUdidRequest(Parcel in) {
        appId = in.readString();
        nodeId = in.readString();
    }

    public static final Creator<GetUdidRequest> CREATOR =
            new Creator<GetUdidRequest>() {
                @Override
                public GetUdidRequest createFromParcel(Parcel in) {
                    return new GetUdidRequest(in);
                }

                @Override
                public GetUdidRequest[] newArray(int size) {
                    return new GetUdidRequest[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(nodeId);
    }
}
