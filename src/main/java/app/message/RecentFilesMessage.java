package app.message;

import message.BaseMessage;

import datasync.DataSyncLog;

import com.hihonor.ddmp.data.entity.RecentFileMeta;

import java.util.ArrayList;

public final class RecentFilesMessage extends BaseMessage {
    public final String deviceId;
    public final ArrayList<RecentFileMeta> recentFiles;
    public final String uuid;

    public RecentFilesMessage(String str, String str2, ArrayList<RecentFileMeta> arrayList) {
        this.deviceId = str;
        this.uuid = str2;
        this.recentFiles = arrayList;
    }

    @Override
    public final String toString() {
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
