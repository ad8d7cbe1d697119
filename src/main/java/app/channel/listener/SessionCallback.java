package app.channel.listener;

/**
 * The owner of the session server: told of sessions opening, closing and reconnecting, and given
 * the commands a session receives.
 */
public interface SessionCallback {
    void onSessionOpened(SessionImpl session);

    void onSessionClosed(SessionImpl session);

    /** A known channel was opened again. */
    void onSessionReconnected(SessionImpl session);

    void onSessionReconnecting(SessionImpl session, int errCode);

    void onSessionReconnectFailed(SessionImpl session, int errCode);

    /** A command from the peer, with its trace id already taken off. */
    void onCommandReceived(SessionImpl session, byte[] command);
}
