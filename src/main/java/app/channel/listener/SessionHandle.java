package app.channel.listener;

/**
 * A session as SessionManager logs it; SessionImpl is the one implementation.
 */
public interface SessionHandle {
}
