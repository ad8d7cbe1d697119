package datasync;

import com.hihonor.controlcenter_aar.annotation.DccExclude;

import nortenex.client.NorteNexCallBack;
import dcc.message.CallBusinessMessage;

/**
 * The constructor keeps neither argument, so norteNexCallBack is the only state an instance holds.
 */
public final class CallBusinessCmd {

    @DccExclude
    public NorteNexCallBack norteNexCallBack;

    /**
     * CallBusinessCmd
     *
     * @param message message
     * @param calleeSide calleeSide
     */
    public CallBusinessCmd(CallBusinessMessage message, boolean calleeSide) {
    }

    @Override
    public final String toString() {
        // Every field except the callback prints a fixed literal. The four device ids each come
        // from DataSyncLog.mask called with null, not from any value of this object.
        return "CallBusinessCmd{"
                + "localDeviceId='"
                + DataSyncLog.mask(null)
                + '\''
                + ", localDeviceType='null'"
                + ", localBusinessId='null'"
                + ", remoteDeviceId='"
                + DataSyncLog.mask(null)
                + '\''
                + ", remoteDeviceType='null'"
                + ", remoteBusinessId='null'"
                + ", operation=0"
                + ", mode='null'"
                + ", extraString='null'"
                + ", version=0"
                + ", sequence=0"
                + ", applicationInfo=null"
                + ", callBackType=0"
                + ", norteNexCallBack="
                + norteNexCallBack
                + ", timestamp=0"
                + ", roleSrcDevId="
                + DataSyncLog.mask(null)
                + ", operDevId="
                + DataSyncLog.mask(null)
                + '}';
    }
}
