package com.hihonor.ddmp.file.entity;

/**
 * event of removable device removed
 */
public class RemovableDeviceRemovedEvent extends Event {

    /**
     * constructor
     *
     * @param lakeId    lakeId
     * @param errorCode errorCode
     */
    public RemovableDeviceRemovedEvent(String lakeId, ErrorCode errorCode) {
        super(lakeId, errorCode);
    }

    @Override
    public ErrorCode getErrorCode() {
        return super.getErrorCode();
    }

    /**
     * Performs no action when invoked; the event only carries the lake ID and error code, and the
     * getters just pass through to Event.
     */
    @Override
    public void operation() {
    }

    @Override
    public String getLakeId() {
        return super.getLakeId();
    }
}
