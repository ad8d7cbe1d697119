/*
 * BiConsumer for Map.forEach that writes each entry into target in a form chosen by type. Type 0
 * writes a string key, a presence flag and the ErrorCode into a Parcel. Any other type puts the
 * key and its string value into a Bundle.
 */
package ipc2;

import android.os.Bundle;
import android.os.Parcel;

import com.hihonor.ddmp.file.entity.ErrorCode;

import java.util.function.BiConsumer;

public final class ParcelWriter implements BiConsumer {
    public final Object target;
    public final int type;
    public ParcelWriter(int type,Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        int type = this.type;
        Object target = this.target;

        String key = (String) obj;
        switch (type) {
            case 0:  Parcel parcel = (Parcel) target;
                ErrorCode errorCode = (ErrorCode) obj2;
                parcel.writeString(key);
                // Writes 1 and then the ErrorCode, or 0 alone for null, so readers that check
                // readInt() != 0 know whether an ErrorCode follows.
                if (errorCode != null)
                {
                    parcel.writeInt(1);
                    errorCode.writeToParcel(parcel, 0);
                }
                else
                {
                    parcel.writeInt(0);
                }

                break;
                default:
                    // For any type other than 0, target must be a Bundle and values must be
                    // Strings, or the casts throw ClassCastException.
                    Bundle bundle = (Bundle) target;
                    bundle.putString(key, (String) obj2);
                break;
        }
    }
}
