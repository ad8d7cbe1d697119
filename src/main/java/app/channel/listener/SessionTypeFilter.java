/*
 * Picks the session to one peer device for a route type. Control sessions and sessions named
 * "control" are always rejected, then the peer device id must equal the given id.
 */
package app.channel.listener;

import android.text.TextUtils;

/**
 * 基于路由类型过滤session
 */
public final class SessionTypeFilter implements SessionManager.SessionFilter {

    private final String sessionId;

    private final int sessionType;

    public SessionTypeFilter(String sessionId, int sessionType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    @Override
    public final boolean matches(SessionImpl session) {
        if (session == null) {
            return false;
        }

        // control 对端拉起软总线，状态发展已经ready但是还没注册sessionId
        if (session.isControlSession() || TextUtils.equals(session.getMySessionName(), "control")) {
            return false;
        }

        if (!sessionId.equals(session.getPeerDeviceId())) {
            return false;
        }

        // Type 1 needs an exact route match, while types 3 and 4 accept each other, so a filter
        // built with 4 matches a session on route 3. Any other requested type matches nothing.
        if (sessionType == 1) {
            return sessionType == session.getRouteType();
        }

        if (sessionType == 4 || sessionType == 3) {
            return session.getRouteType() == 4 || session.getRouteType() == 3;
        }

        return false;
    }
}
