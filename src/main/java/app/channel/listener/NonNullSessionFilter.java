/*
 * Session filter whose only test is that the session is not null.
 */
package app.channel.listener;

/**
 * 非空session过滤器
 */
public final class NonNullSessionFilter implements SessionManager.SessionFilter {

    @Override
    public final boolean matches(SessionImpl session) {
        if (session == null) {
            return false;
        }

        return true;
    }
}
