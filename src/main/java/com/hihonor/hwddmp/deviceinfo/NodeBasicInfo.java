/*
 * Carries a node's name, NodeKind and serial number across a Parcel, written and read in the order
 * name, kind, serial. The kind travels as an int: writeToParcel writes its code field, or -1 when
 * kind is null. The Parcel constructor maps the int back by scanning NodeKind.values() for a
 * matching code. toString masks the serial with MaskUtil.maskString.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

import app.log.MaskUtil;

import java.util.Locale;

import app.link.NodeKind;

/**
 * NodeBasicInfo describes basic node information.
 *
 */
public class NodeBasicInfo implements Parcelable {
    /**
     * Name
     */
    public String name;
    /**
     * Kind
     */
    public NodeKind kind;
    /**
     * Serial number
     */
    public String serial;

    /**
     * Creates a NodeBasicInfo from a parcel
     *
     * @param source Parcel
     */
    public NodeBasicInfo(Parcel source) {
        NodeKind value = null;
        // A null source leaves name, kind and serial all null instead of throwing.
        if (source != null) {
            this.name = source.readString();
            int kindInt = source.readInt();
            // -1 marks an absent kind
            if (kindInt != -1) {
                // Only the low 8 bits are compared, so 0x105 and 0x05 both look for a NodeKind
                // whose code is 5.
                byte kindCode = (byte) (kindInt & 0xFF);
                NodeKind[] values = NodeKind.values();
                int length = values.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    NodeKind tmp = values[i];
                    if (tmp.code == kindCode) {
                        value = tmp;
                        break;
                    }
                    i++;
                }
                // If no constant matches, value is still null and kind stays null, the same as in
                // the -1 case.
                this.kind = value;
            }
            this.serial = source.readString();
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return String.format(Locale.ENGLISH, "NodeBasicInfo(%s, %s, %s)", name, kind, MaskUtil.maskString(serial));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        NodeKind nodeKind = this.kind;
        if (nodeKind == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(nodeKind.code);
        }

        dest.writeString(this.serial);
    }

    public static final Creator<NodeBasicInfo> CREATOR = new Creator<NodeBasicInfo>() {
        @Override
        public NodeBasicInfo createFromParcel(Parcel source) {
            return new NodeBasicInfo(source);
        }

        @Override
        public NodeBasicInfo[] newArray(int size) {
            return new NodeBasicInfo[size];
        }
    };
}
