/*
 * Session filter matching sessions whose own session name equals the fixed package name set in the
 * constructor; null sessions never match.
 */
package app.channel.listener;

public final class PackageSessionFilter implements SessionManager.SessionFilter {
    private final String packageName;

    public PackageSessionFilter() {
        this.packageName = "com.hihonor.networksynergy";
    }

    @Override
    public final boolean matches(SessionImpl session) {
        if (session == null) {
            return false;
        }

        return packageName.equals(session.getMySessionName());
    }
}
