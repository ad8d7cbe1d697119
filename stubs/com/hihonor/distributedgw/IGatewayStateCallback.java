/*
 * Stand-in for the distributed gateway's state callback (part of the platform's
 * com.hihonor.distributedgw API, which no registry serves): sharing state 1 = sharing through a
 * (new) exit interface, 0 = sharing lost; borrowing state 1 = borrowing up, 0 = down,
 * 3 = the gateway's host (system server) restarted.
 */
package com.hihonor.distributedgw;

public interface IGatewayStateCallback {
    void onSharingStateChanged(String entryIfaceName, String exitIfaceName, int state);

    void onBorrowingStateChanged(String entryIfaceName, String requestIp, int state);
}
