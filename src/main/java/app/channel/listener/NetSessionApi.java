/*
 * Declares the session operations callers use: identity and address lookups, liveness, command
 * sending, close marking and error codes.
 */
package app.channel.listener;

public interface NetSessionApi {
    long getChannelId();

    int sendCommand(byte[] data);

    boolean isAlive();

    String getRemoteName();

    String getPeerIP();

    String getPeerDeviceId();

    String getMyIP();

    void markClosedByUser();

    int leaseSession();

    int getErrorCode();
}
