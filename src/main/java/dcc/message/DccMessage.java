package dcc.message;

import dcc.sync.AppInfoUtil;

public class DccMessage {
    @Override
    public String toString() {
        // Reads no instance state; ids and content print as AppInfoUtil.mask(null).
        return "DccMessage{messageType='null', sourceDeviceId='" + AppInfoUtil.mask(null)
                + "', sourceBusinessId='null', destDeviceId='" + AppInfoUtil.mask(null) + "', destBusinessId='null', content='"
                + AppInfoUtil.mask(null) + "', version=0, sequence=0, timestamp=0, addStr=null}";
    }
}
