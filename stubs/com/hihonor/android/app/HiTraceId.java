/*
 * Stand-in for the platform's com.hihonor.android.app.HiTraceId (a system API no registry
 * serves): a 16-byte trace id, the chain id followed by the span id.
 */
package com.hihonor.android.app;

import java.nio.ByteBuffer;

public class HiTraceId {
    public static final int BYTES = 16;

    private final long chainId;
    private final long spanId;

    HiTraceId(long chainId, long spanId) {
        this.chainId = chainId;
        this.spanId = spanId;
    }

    public HiTraceId(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        this.chainId = bytes.length >= 8 ? buffer.getLong() : 0;
        this.spanId = bytes.length >= BYTES ? buffer.getLong() : 0;
    }

    long getChainId() {
        return chainId;
    }

    public boolean isValid() {
        return chainId != 0;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(BYTES).putLong(chainId).putLong(spanId).array();
    }

    @Override
    public String toString() {
        return Long.toHexString(chainId) + "." + Long.toHexString(spanId);
    }
}
