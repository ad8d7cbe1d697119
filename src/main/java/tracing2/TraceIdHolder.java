package tracing2;

import com.hihonor.android.app.HiTraceId;

import java.util.HashMap;

public final class TraceIdHolder {
    public final int kind;
    
    // Holds a HiTraceId when kind is 1
    public Object payload = null;

    /**
     * When kind is 1, the text comes from the HiTraceId held in payload; any other kind uses
     * Object's default class-and-hash text.
     */
    @Override
    public final String toString() {
        switch (kind) {
        case 1:
            // This cast throws a ClassCastException if payload is not a HiTraceId.
            return ((HiTraceId)payload).toString();
        default:
            return super.toString();
        }
    }
    
    public TraceIdHolder(int kind) {
        this.kind = 0;
        payload = new HashMap();
    }
}
