package nortenex.client;

import dcc.message.DccMessage;

/**
 * Listener of a business for the messages DCC forwards to it.
 */
public interface DccCallBack {
    /**
     * 业务消息到达
     *
     * @param message - DCC转发的消息
     */
    void onBusinessMessage(DccMessage message);
}
