/*
 * Product description holding identifying strings plus a list of service models. It is mapped to
 * JSON through fastjson names and copied across processes as a parcel. Reading and writing follow
 * the same six-field order, with the service list in fifth place.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import galvodor.DeepCloneable;

import java.util.ArrayList;

public class ProductModel extends DeepCloneable implements Parcelable {
    public static final Parcelable.Creator<ProductModel> CREATOR = new Parcelable.Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
    /**
     * The JSON key is prdID, which differs in case from the field name.
     */
    @JSONField(name = "prdID")
    public String prdId;
    @JSONField(name = "basicInfo")
    public String basicInfo;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "description")
    public String description;
    /**
     * Starts empty for no-arg and JSON construction; the parcel constructor replaces it with
     * whatever the parcel holds.
     */
    @JSONField(name = "serviceList")
    public ArrayList serviceList = new ArrayList();
    @JSONField(name = "version")
    public String version;

    public ProductModel() {
    }

    public ProductModel(Parcel in) {
        this.prdId = in.readString();
        this.basicInfo = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        // The ServiceModel class loader lets readArrayList resolve the Parcelable entries that
        // writeList wrote.
        this.serviceList = in.readArrayList(ServiceModel.class.getClassLoader());
        this.version = in.readString();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prdId);
        dest.writeString(this.basicInfo);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeList(this.serviceList);
        dest.writeString(this.version);
    }

    @Override
    public final String toString() {
        // Logs only the id and version, leaving the longer text fields out.
        return "{prodId=" + this.prdId + ", ver=" + this.version + "}";
    }
}
