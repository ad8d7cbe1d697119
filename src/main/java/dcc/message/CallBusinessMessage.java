package dcc.message;

import dcc.sync.AppInfoUtil;

public final class CallBusinessMessage extends DccMessage {
    @Override
    public final String toString() {
        // Reads no instance state; every field prints a fixed default and the ids go through
        // AppInfoUtil.mask(null).
        return "CallBusinessMessage{messageType='null', sourceDeviceId='" + AppInfoUtil.mask(null)
                + "', sourceDeviceType='null', sourceBusinessId='null', destDeviceId='" + AppInfoUtil.mask(null)
                + "', destDeviceType='null', destBusinessId='null', operation=0, mode='null', content='null', version=0, sequence=0, applicationInfo=null, callBackType=0, timestamp=0, roleSrcDevId='"
                + AppInfoUtil.mask(null) + "', operDevId='" + AppInfoUtil.mask(null) + "', extraStr=null}";
    }
}
