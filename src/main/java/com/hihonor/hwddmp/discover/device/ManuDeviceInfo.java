/*
 * Wraps another DeviceInfo and adds three product identifiers, so both can cross a Parcel as one
 * object. Every device getter and toString forward to the wrapped deviceInfo, so it must be set
 * before they are called; the no-argument constructor leaves it null. The parcel form is a JSON
 * string with the three identifiers, followed by a one-element list holding the wrapped object,
 * and the Parcel constructor reads them in that same order.
 */
package com.hihonor.hwddmp.discover.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.hwddmp.discover.ConnectAddr;
import com.hihonor.hwddmp.discover.DeviceInfo;

import app.link.FeatureKey;
import app.link.NodeKind;
import app.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManuDeviceInfo extends DeviceInfo {
    public static final Parcelable.Creator<ManuDeviceInfo> CREATOR = new Parcelable.Creator<ManuDeviceInfo>() {
        @Override
        public final ManuDeviceInfo createFromParcel(Parcel in) {
            return new ManuDeviceInfo(in);
        }

        @Override
        public final ManuDeviceInfo[] newArray(int size) {
            return new ManuDeviceInfo[size];
        }
    };
    public String productId;
    public String subProductId;
    public String manuProductId;
    public DeviceInfo deviceInfo;

    /**
     * Reads the JSON string before the list, matching writeToParcel. A JSON failure, such as the
     * empty string written when serialization failed, leaves the identifiers null but still reads
     * the list, so the parcel position stays aligned.
     */
    public ManuDeviceInfo(Parcel in) {
        LogUtil.logInfo("ManuDeviceInfo", "create from Parcel");
        try {
            String jsonStr = in.readString();
            JSONObject object = new JSONObject(jsonStr);
            // optString with a null fallback turns a missing key back into null, and
            // JSONObject.put stores no key for a null field, so a null identifier round-trips as
            // null.
            this.productId = object.optString("ProductId", null);
            this.subProductId = object.optString("SubProductId", null);
            this.manuProductId = object.optString("ManuProductId", null);
        } catch (JSONException e) {
            LogUtil.logError("ManuDeviceInfo", "create from Parcel failed");
        }
        List<DeviceInfo> infoList = new ArrayList(1);
        in.readList(infoList, DeviceInfo.class.getClassLoader());
        this.deviceInfo = infoList.get(0);
    }

    public ManuDeviceInfo() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        try {
            JSONObject object = new JSONObject();
            object.put("ProductId", this.productId);
            object.put("SubProductId", this.subProductId);
            object.put("ManuProductId", this.manuProductId);
            dest.writeString(object.toString());
        } catch (JSONException e) {
            LogUtil.logError("ManuDeviceInfo", "writeToParcel: failed");
            dest.writeString("");
        }
        // The wrapped object goes in a one-element list so writeList records its class and the
        // reader can rebuild the matching DeviceInfo subtype.
        List<DeviceInfo> infoList = new ArrayList(1);
        infoList.add(this.deviceInfo);
        dest.writeList(infoList);
    }

    @Override
    public final String getDevIdHash() {
        return this.deviceInfo.getDevIdHash();
    }

    @Override
    public final String getDeviceName() {
        return this.deviceInfo.getDeviceName();
    }

    @Override
    public final NodeKind getDeviceType() {
        return this.deviceInfo.getDeviceType();
    }

    @Override
    public final List<ConnectAddr> getConnectAddrs() {
        return this.deviceInfo.getConnectAddrs();
    }

    @Override
    public final List<FeatureKey> getCapabilityList() {
        return this.deviceInfo.getCapabilityList();
    }

    @Override
    public final String toString() {
        // The device name is replaced by its length, or the text null, so the name itself never
        // appears in the string.
        return "DeviceInfo{mDevIdHash='" + this.deviceInfo.getDevIdHash() + '\'' + ", mDeviceType=" + this.deviceInfo.getDeviceType() + ", mDeviceName='" + (this.deviceInfo.getDeviceName() == null ? "null" : Integer.valueOf(deviceInfo.getDeviceName().length())) + '\'' + ", mProductId=" + this.productId + ", mSubProductId=" + this.subProductId + ", mManuProductId=" + this.manuProductId + ", mConnectAddrs=" + this.deviceInfo.getConnectAddrs() + ", mCapabilityList=" + this.deviceInfo.getCapabilityList() + '}';
    }
}
