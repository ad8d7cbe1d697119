/*
 * Runnable whose kind picks one of three calls: two forward the stored arguments to static
 * QueryInterceptorDatabase methods, and the third reports a changed device property.
 */
package androidx.room;

import android.util.Log;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.hihonor.ddmp.communication.Communicator;
import com.hihonor.devicemanager.Property;

public final class d_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;

    public d_2(Object first, Object second, Object third, int kind) {
        a = kind;
        b = first;
        c = second;
        d = third;
    }

    @Override
    public final void run() {
        int kind = this.a;
        Object third = this.d;
        Object second = this.c;
        Object first = this.b;
        // Kind 0 passes the database, SQL text and argument array to d; kind 1 passes the
        // database, query and program to a. The casts fail with ClassCastException if the objects
        // don't match the kind.
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.d((QueryInterceptorDatabase) first, (String) second, (Object[]) third);
                return;
            case 1:
                QueryInterceptorDatabase.a((QueryInterceptorDatabase) first, (SupportSQLiteQuery) second,
                        (QueryInterceptorProgram) third);
                return;
            default:
                {
                    Property property = (Property) first;
                    String serviceId = (String) second;
                    String deviceId = (String) third;
                    // The property value is sent as its toString text, together with the service
                    // id, device id and property id.
                    String value = property.propertyValue.toString();
                    Log.i("Communicator", "DevicePropertyObserver onChanged");
                    Communicator.nativeOnPropertyChanged(serviceId, deviceId, property.propertyId, value);
                    return;
                }
        }
    }
}
