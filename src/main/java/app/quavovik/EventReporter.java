/*
 * Holds one report's values in public fields, which the caller fills before calling report().
 * report() copies into a single HiView event only the fields the type needs, so a field that does
 * not match the type is set but never sent.
 */
package app.quavovik;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;

/**
 * One network-synergy DFX event, reported to HiView. Types: 1 flow statistics, 2 session
 * statistics, 3 session error, 4 close, 5 server error. The event ids are not in the repo;
 * 992600000 + type is chosen here.
 */
public final class EventReporter {
    /**
     * Fixed at construction. It picks both the event id (type 3 gives 992600003) and which fields
     * report() adds.
     */
    public final int type;
    public String businessName;
    public int businessType;
    public int networkType;
    public int errorCode;
    public String peerDevName;
    public String peerDevVersion;
    public int totalFlow;
    public int sessionTime;
    public int wifiToMobile;
    public int mobileToWifi;
    public int wifiSwitchCount;
    public int mobileToNoneCount;
    public int noneToMobileCount;
    public int mobileNoneCount;
    public int connectDuration;
    public int borrowDuration;
    public int sessionFlowDuration;
    public int totalDuration;
    public int connType;

    public EventReporter(int type) {
        this.type = type;
    }

    /**
     * Every type sends BUSINESS_NAME and ERROR_CODE.
     */
    public final void report() {
        HiEventEx event = new HiEventEx(992600000 + type).putString("BUSINESS_NAME", businessName)
                .putInt("ERROR_CODE", errorCode);
        // Type 5 is reported with only the two shared keys, so the business, network and peer
        // fields are skipped for it.
        if (type == 5) {
            HiViewEx.report(event);
            return;
        }
        // Types 3 and 4 stop after these keys. Type 1 adds the durations and CONN_TYPE, and type 2
        // adds the flow and network-switch counters.
        event.putInt("BUSINESS_TYPE", businessType).putInt("NETWORK_TYPE", networkType)
                .putString("PEER_DEV_NAME", peerDevName).putString("PEER_DEV_VERSION", peerDevVersion);
        if (type == 1) {
            event.putInt("CONNECT_DURATION", connectDuration).putInt("BORROW_DURATION", borrowDuration)
                    .putInt("SESSION_FLOW_DURATION", sessionFlowDuration).putInt("TOTAL_DURATION", totalDuration)
                    .putInt("CONN_TYPE", connType);
        } else if (type == 2) {
            event.putInt("TOTAL_FLOW", totalFlow).putInt("SESSION_TIME", sessionTime)
                    .putInt("WIFI_TO_MOBILE", wifiToMobile).putInt("MOBILE_TO_WIFI", mobileToWifi)
                    .putInt("WIFI_SWITCH_COUNT", wifiSwitchCount).putInt("MOBILE_TO_NONE_COUNT", mobileToNoneCount)
                    .putInt("NONE_TO_MOBILE_COUNT", noneToMobileCount).putInt("MOBILE_NONE_COUNT", mobileNoneCount);
        }
        // One report per call. Calling report() again sends a new event built from the fields as
        // they are then.
        HiViewEx.report(event);
    }
}
