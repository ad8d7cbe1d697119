/*
 * Session filter that accepts a session exactly when it reports itself as a control session.
 */
package app.channel.listener;

public final class ControlSessionFilter implements SessionManager.SessionFilter {

    @Override
    public final boolean matches(SessionImpl session) {
        if (!session.isControlSession()) {
            return false;
        }

        return true;
    }
}
