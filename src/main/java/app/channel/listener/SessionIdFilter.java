/*
 * Despite the field name, the id given here is compared with each session's peer device id; only
 * an exact match passes, and a null session never does.
 */
package app.channel.listener;

/**
 * 基于peerId过滤session
 */
public final class SessionIdFilter implements SessionManager.SessionFilter {

    private final String sessionId;

    /**
     * construct function
     *
     * @param sessionId sessionId
     */
    public SessionIdFilter(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final boolean matches(SessionImpl session) {
        if (session == null) {
            return false;
        }

        return sessionId.equals(session.getPeerDeviceId());
    }

}
