/*
 * Immutable BaseMessage carrying a device id, a uuid and a list of RecentFileMeta entries. The
 * list reference is stored as passed, so later changes the caller makes to the list show through.
 */
package app.message;

import message.BaseMessage;

import datasync.DataSyncLog;

import com.hihonor.ddmp.data.entity.RecentFileMeta;

import java.util.ArrayList;

public final class RecentFilesMessage extends BaseMessage {
    public final String deviceId;
    public final ArrayList<RecentFileMeta> recentFiles;
    public final String uuid;

    public RecentFilesMessage(String deviceId, String uuid, ArrayList<RecentFileMeta> recentFiles) {
        this.deviceId = deviceId;
        this.uuid = uuid;
        this.recentFiles = recentFiles;
    }

    @Override
    public final String toString() {
        // The printed prefix is "RecentFileMessage", not the class name. deviceId is masked, and
        // the list prints through its own toString.
        StringBuilder sb = new StringBuilder("RecentFileMessage{deviceId='");
        sb.append(DataSyncLog.mask(this.deviceId));
        sb.append('\'');
        sb.append(", uuid='");
        sb.append(this.uuid);
        sb.append('\'');
        sb.append(", recentFiles=");
        sb.append(this.recentFiles);
        sb.append('}');
        return sb.toString();
    }
}
