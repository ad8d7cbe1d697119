package dcc.message;

import datasync.DataSyncLog;

public class DccMessage {
    /**
     * The business this message is for; NorteNexService hands it to that business's listener.
     */
    public String destBusinessId;

    @Override
    public String toString() {
        // Reads no instance state; ids and content print as DataSyncLog.mask(null).
        return "DccMessage{messageType='null', sourceDeviceId='" + DataSyncLog.mask(null)
                + "', sourceBusinessId='null', destDeviceId='" + DataSyncLog.mask(null) + "', destBusinessId='null', content='"
                + DataSyncLog.mask(null) + "', version=0, sequence=0, timestamp=0, addStr=null}";
    }
}
