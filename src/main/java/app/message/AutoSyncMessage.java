package app.message;

import message.BaseMessage;

import datasync.DataSyncLog;

public final class AutoSyncMessage extends BaseMessage {
    public final String deviceId;
    public final String appId;
    public final String dbName;

    public AutoSyncMessage(String str, String str2, String str3) {
        this.deviceId = str;
        this.appId = str2;
        this.dbName = str3;
    }

    @Override
    public final String toString() {
        StringBuilder append = new StringBuilder("AutoSyncMessage{deviceId='").append(DataSyncLog.mask(this.deviceId)).append("', appId='").append(this.appId).append("', dbName='");
        append.append(this.dbName).append('\'').append('}');
        return append.toString();
    }
}
