/*
 * Runnable that runs one of three static calls on a stored QueryInterceptorDatabase, chosen by the
 * kind given at construction.
 */
package androidx.room;

public final class b_2 implements Runnable {
    public final int a;
    public final QueryInterceptorDatabase b;

    public b_2(QueryInterceptorDatabase database, int kind) {
        a = kind;
        b = database;
    }

    @Override
    public final void run() {
        int kind = this.a;
        QueryInterceptorDatabase database = this.b;
        // Kind 0 calls l, kind 1 calls h, and any other kind falls through to c.
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.l(database);
                return;
            case 1:
                QueryInterceptorDatabase.h(database);
                return;
            default:
                QueryInterceptorDatabase.c(database);
                return;
        }
    }
}
