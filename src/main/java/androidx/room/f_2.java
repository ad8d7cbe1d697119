/*
 * Runnable that calls one static method on a stored QueryInterceptorDatabase: g for kind 0, b for
 * every other kind.
 */
package androidx.room;

public final class f_2 implements Runnable {
    public final int a;
    public final QueryInterceptorDatabase b;

    public f_2(QueryInterceptorDatabase database, int kind) {
        a = kind;
        b = database;
    }

    @Override
    public final void run() {
        int kind = this.a;
        QueryInterceptorDatabase database = this.b;
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.g(database);
                return;
            default:
                QueryInterceptorDatabase.b(database);
                return;
        }
    }
}
