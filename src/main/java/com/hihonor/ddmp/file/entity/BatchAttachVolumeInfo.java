/*
 * Describes a batch attach request whose public fields the caller fills directly before the object
 * is sent over Binder. The path map is carried as a Bundle of string values. writeToParcel copies
 * each entry into the Bundle, and the Parcel constructor copies the Bundle back into an ArrayMap
 * through putPathFromBundle and putPath. The read order mirrors the write order: three strings,
 * the bundle, fsType, strategy, binder, then additionalStrategy.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import java.util.Map;

public class BatchAttachVolumeInfo implements Parcelable {
    // 业务ID
    public String businessId;
    // 节点Id
    public String nodeId;
    // 批量挂载路径映射表
    public Map<String, String> pathMap;
    // binder
    public IBinder binder;
    // 包名
    public String pkgName;
    // 文件系统类型
    public FSType fsType;
    // 批量挂载策略
    public Strategy strategy = Strategy.ATOM;
    // 批量挂载额外策略参数
    public String additionalStrategy;

    /**
     * 初始化
     */
    public BatchAttachVolumeInfo() {
    }

    /**
     * Reading from a parcel replaces the ATOM default with whatever strategy was written,
     * including null.
     */
    public BatchAttachVolumeInfo(Parcel in) {
        businessId = in.readString();
        nodeId = in.readString();
        pkgName = in.readString();
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        // The map is sized to the bundle's entry count. For example, a bundle of three paths
        // yields a three-slot map, which the forEach that follows then fills.
        pathMap = new ArrayMap<>(bundle.size());
        bundle.keySet().forEach(key -> putPathFromBundle(this, bundle, key));
        fsType = in.readParcelable(FSType.class.getClassLoader());
        strategy = in.readParcelable(Strategy.class.getClassLoader());
        binder = in.readStrongBinder();
        additionalStrategy = in.readString();
    }

    public static final Creator<BatchAttachVolumeInfo> CREATOR =
        new Creator<BatchAttachVolumeInfo>() {
            @Override
            public BatchAttachVolumeInfo createFromParcel(Parcel in) {
                return new BatchAttachVolumeInfo(in);
            }

            @Override
            public BatchAttachVolumeInfo[] newArray(int size) {
                return new BatchAttachVolumeInfo[size];
            }
        };

    /**
     * This static bridge lets the lambda in the Parcel constructor add each key through the
     * instance method putPath.
     */
    private static void putPathFromBundle(@NonNull BatchAttachVolumeInfo batchAttachVolumeInfo,
        Bundle bundle, String key) {
        batchAttachVolumeInfo.putPath(bundle, key);
    }

    private void putPath(Bundle bundle, String key) {
        pathMap.put(key, bundle.getString(key));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(businessId);
        dest.writeString(nodeId);
        dest.writeString(pkgName);
        // pathMap must be non-null here, because its size sizes the Bundle. Each map entry becomes
        // one string extra under the same key.
        Bundle bundle = new Bundle(pathMap.size());
        pathMap.forEach((key, value) -> {
            bundle.putString(key, value);
        });
        dest.writeBundle(bundle);
        dest.writeParcelable(fsType, flags);
        dest.writeParcelable(strategy, flags);
        dest.writeStrongBinder(binder);
        dest.writeString(additionalStrategy);
    }
}
