/*
 * Session filter that keeps sessions whose data channel carries the wanted group id. A null
 * session never matches, and neither does one with no channel, whose group id is taken as null.
 */
package app.channel.listener;

import app.channel.DataChannel;
import app.log.LogUtil;

public final class GroupIdFilter implements SessionManager.SessionFilter {

    private final String groupId;

    public GroupIdFilter(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public final boolean matches(SessionImpl session) {
        if (session == null) {
            return false;
        }

        DataChannel channel = session.channel;
        String sessionGroupId;
        if (channel == null) {
            LogUtil.logWarn("SessionImpl", "getGroupId: channel is null");
            sessionGroupId = null;
        } else {
            sessionGroupId = channel.getGroupId();
        }
        return groupId.equals(sessionGroupId);
    }
}
