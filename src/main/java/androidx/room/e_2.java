/*
 * Runnable holding a QueryInterceptorDatabase and a string: kind 0 passes both to k, and any other
 * kind passes them to i unchanged.
 */
package androidx.room;

public final class e_2 implements Runnable {
    public final int a;
    public final QueryInterceptorDatabase b;
    public final String c;

    public e_2(QueryInterceptorDatabase database, String value, int kind) {
        a = kind;
        b = database;
        c = value;
    }

    @Override
    public final void run() {
        int kind = this.a;
        String value = this.c;
        QueryInterceptorDatabase database = this.b;
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.k(database, value);
                return;
            default:
                QueryInterceptorDatabase.i(database, value);
                return;
        }
    }
}
