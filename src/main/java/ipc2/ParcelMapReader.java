/*
 * Reads one key/FileLake entry from parcel for each accept call, so IntStream.range(0, n).forEach
 * with this reader reads n entries. The layout is a string key, an int flag and then the lake; a
 * zero flag stores null under the key. The index argument is not used.
 */
package ipc2;

import android.os.Parcel;

import com.hihonor.ddmp.file.FileLake;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

public final class ParcelMapReader implements IntConsumer {
    public final Parcel parcel;
    public final Map map;

    public ParcelMapReader(Parcel parcel, HashMap map) {
        this.parcel = parcel;
        this.map = map;
    }

    @Override
    public final void accept(int i) {

        String key  =parcel.readString();
        //通过CREATOR将序列化数据还原成对象
        FileLake file = parcel.readInt() != 0 ? FileLake.CREATOR.createFromParcel(parcel) : null;
        // A repeated key replaces the earlier entry, so the map can end up with fewer than n
        // entries.
        map.put(key, file);
    }
}
