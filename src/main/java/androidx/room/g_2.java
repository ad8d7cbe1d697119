/*
 * Runnable whose constructor overload fixes the kind. The database overload sets 0 and forwards
 * name and value list to e; the map overload sets 1 and forwards name, property map and latch to
 * Communicator.runSetLocalDeviceProperties.
 */
package androidx.room;

import com.hihonor.ddmp.communication.Communicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class g_2 implements Runnable {
    public final int a;
    /**
     * c and d hold different types per kind, database or map and list or latch, and are cast back
     * in run.
     */
    public final Object c;
    public final String b;
    public final Object d;

    public g_2(QueryInterceptorDatabase database, String name, ArrayList values) {
        a = 0;
        this.c = database;
        this.b = name;
        this.d = values;
    }

    public g_2(String name, Map properties, CountDownLatch latch) {
        a = 1;
        this.b = name;
        this.c = properties;
        this.d = latch;
    }

    @Override
    public final void run() {
        int kind = this.a;
        String name = this.b;
        Object third = this.d;
        Object first = this.c;
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.e((QueryInterceptorDatabase) first, name, (List) third);
                return;
            default:
                Communicator.runSetLocalDeviceProperties(name, (Map) first, (CountDownLatch) third);
                return;
        }
    }
}
