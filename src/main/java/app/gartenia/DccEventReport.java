/*
 * Builds a HiEventEx telemetry event from the public fields of a DCC report.
 * DccEventUtils.getEventId(category) gives the event id, and ErrorMessages.ordinal(category) picks
 * which fields are written and under which keys.
 */
package app.gartenia;

import app.quavovik.ErrorMessages;
import app.quavovik.DccEventUtils;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;

public final class DccEventReport implements HiViewEx.Reportable {
    public int category;
    public int errorCode;
    public int errorType;
    public long delay;
    public int sessionType;
    public String packageName;
    public String sessionName;
    public String peerSessionName;
    public String serviceName;
    public String nodeId;
    public String sessionId;

    @Override
    public final HiEventEx toGarteNia() {
        HiEventEx event = new HiEventEx(DccEventUtils.getEventId(this.category));
        // Ordinal 0 writes the service name and error type, 2 the error code and package, 3 the
        // session fields and 4 the bus fields. Any other ordinal returns the event carrying only
        // its id.
        int i6 = ErrorMessages.ordinal(this.category);
        if (i6 != 0) {
            if (i6 != 2) {

                if (i6 == 3) {
                    event.putString("PackageName", this.packageName).putString("NODEID", this.nodeId).putString("MySessionName", this.sessionName).putString("PeerSessionName", this.peerSessionName).putInt("SessionType", this.sessionType).putString("Param", null).putInt("ErrorCode", this.errorCode);
                } else if (i6 == 4) {
                    // In this branch the "Bus" key takes sessionName and "Err" takes errorCode.
                    event.putString("Bus", this.sessionName).putInt("Err", this.errorCode).putLong("Delay", this.delay).putInt("SessionType", this.sessionType).putString("SessionId", this.sessionId);
                }
            } else {
                event.putInt("ErrorCode", this.errorCode).putString("PackageName", this.packageName);
            }

        } else {
            event.putString("SERVICE_NAME", this.serviceName).putInt("ERROR_TYPE", this.errorType);
        }
        return event;
    }
}
