/*
 * Stand-in for the platform's com.hihonor.distributedgw.InternetSharingRequest (the distributed
 * gateway's request, a system API no registry serves): which interfaces, which peer address and
 * which kind of device a sharing or borrowing request is about.
 */
package com.hihonor.distributedgw;

public final class InternetSharingRequest {
    private final String entryIfaceName;
    private final String exitIfaceName;
    private final String requestIp;
    private final int deviceType;
    private final int option;

    private InternetSharingRequest(Builder builder) {
        entryIfaceName = builder.entryIfaceName;
        exitIfaceName = builder.exitIfaceName;
        requestIp = builder.requestIp;
        deviceType = builder.deviceType;
        option = builder.option;
    }

    public String getEntryIfaceName() {
        return entryIfaceName;
    }

    public String getExitIfaceName() {
        return exitIfaceName;
    }

    public String getRequestIp() {
        return requestIp;
    }

    public static final class Builder {
        private String entryIfaceName;
        private String exitIfaceName;
        private String requestIp;
        private int deviceType;
        private int option;

        public Builder setEntryIfaceName(String name) {
            entryIfaceName = name;
            return this;
        }

        public Builder setExitIfaceName(String name) {
            exitIfaceName = name;
            return this;
        }

        public Builder setRequestIp(String ip) {
            requestIp = ip;
            return this;
        }

        public Builder setDeviceType(int type) {
            deviceType = type;
            return this;
        }

        public Builder setOption(int value) {
            option = value;
            return this;
        }

        public InternetSharingRequest build() {
            return new InternetSharingRequest(this);
        }
    }
}
