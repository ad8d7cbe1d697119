package dcc.message;

import datasync.DataSyncLog;

public final class CallBusinessMessage extends DccMessage {
    @Override
    public final String toString() {
        // Reads no instance state; every field prints a fixed default and the ids go through
        // DataSyncLog.mask(null).
        return "CallBusinessMessage{messageType='null', sourceDeviceId='" + DataSyncLog.mask(null)
                + "', sourceDeviceType='null', sourceBusinessId='null', destDeviceId='" + DataSyncLog.mask(null)
                + "', destDeviceType='null', destBusinessId='null', operation=0, mode='null', content='null', version=0, sequence=0, applicationInfo=null, callBackType=0, timestamp=0, roleSrcDevId='"
                + DataSyncLog.mask(null) + "', operDevId='" + DataSyncLog.mask(null) + "', extraStr=null}";
    }
}
