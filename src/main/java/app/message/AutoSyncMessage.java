/*
 * Immutable message naming a device, an app and a database for an automatic sync. toString masks
 * deviceId through DataSyncLog.mask, so logs show appId and dbName as plain text but never the raw
 * device id.
 */
package app.message;

import message.BaseMessage;

import datasync.DataSyncLog;

public final class AutoSyncMessage extends BaseMessage {
    public final String deviceId;
    public final String appId;
    public final String dbName;

    public AutoSyncMessage(String deviceId, String appId, String dbName) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.dbName = dbName;
    }

    @Override
    public final String toString() {
        StringBuilder append = new StringBuilder("AutoSyncMessage{deviceId='").append(DataSyncLog.mask(this.deviceId)).append("', appId='").append(this.appId).append("', dbName='");
        append.append(this.dbName).append('\'').append('}');
        return append.toString();
    }
}
