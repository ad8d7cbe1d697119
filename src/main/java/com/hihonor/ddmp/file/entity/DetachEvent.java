/*
 * An Event for a lake detach whose operation does nothing and whose getters return the base class
 * values unchanged.
 */
package com.hihonor.ddmp.file.entity;

public class DetachEvent extends Event {
    public DetachEvent(String lakeId, ErrorCode errorCode){
        super(lakeId,errorCode);
    }
    @Override
    public void operation() {

    }

    @Override
    public ErrorCode getErrorCode() {
        return super.getErrorCode();
    }

    @Override
    public String getLakeId() {
        return super.getLakeId();
    }
}
