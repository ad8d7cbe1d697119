/*
 * Callback for disconnect events: implementers supply disConnect, while checkBeforeOperation
 * allows every operation and business messages are ignored unless overridden.
 */
package nortenex.client;

import datasync.CallBusinessCmd;
import dcc.message.DccMessage;

/**
 * Disconnect listener.
 */
public interface DisconnectListener extends DccCallBack {
    /**
     * 执行与设备断连回调事件
     *
     * @param callBusCmd - 断连事件业务命令
     * @return - isSupportDeviceDisconnect
     */
    boolean disConnect(CallBusinessCmd callBusCmd);

    default boolean checkBeforeOperation(CallBusinessCmd callBusCmd) {
        return true;
    }

    @Override
    default void onBusinessMessage(DccMessage message) {
    }
}
