package com.hihonor.ddmp.file.entity;

/**
 * event of removeable device arriving
 */
public class RemovableDeviceArrivedEvent extends Event {
    /**
     * constructor
     *
     * @param lakeId    the lake ID
     * @param errorCode the error code
     */
    public RemovableDeviceArrivedEvent(String lakeId, ErrorCode errorCode) {
        super(lakeId, errorCode);
    }

    @Override
    public ErrorCode getErrorCode() {
        return super.getErrorCode();
    }

    /**
     * Performs no action when invoked; this event only carries its lake ID and error code, which
     * the getters return unchanged from Event.
     */
    @Override
    public void operation() {
    }

    @Override
    public String getLakeId() {
        return super.getLakeId();
    }
}
