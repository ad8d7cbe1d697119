package nortenex.client;

import datasync.CallBusinessCmd;

/**
 * Disconnect listener.
 */
public interface DisconnectListener {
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
}
