/*
 * Runnable that calls one static QueryInterceptorStatement method on its stored statement: b when
 * the kind is 0, a for every other kind.
 */
package androidx.room;

public final class i_2 implements Runnable {
    public final int a;
    public final QueryInterceptorStatement b;

    public i_2(QueryInterceptorStatement statement, int kind) {
        a = kind;
        b = statement;
    }

    @Override
    public final void run() {
        int kind = this.a;
        QueryInterceptorStatement statement = this.b;
        switch (kind) {
            case 0:
                QueryInterceptorStatement.b(statement);
                return;
            default:
                QueryInterceptorStatement.a(statement);
                return;
        }
    }
}
