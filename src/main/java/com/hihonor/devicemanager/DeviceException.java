/*
 * Checked exception that carries an ErrorCode alongside its message, so callers can branch on the
 * code.
 */
package com.hihonor.devicemanager;

public final class DeviceException extends Exception {
    public final ErrorCode errorCode;

    /**
     * Without arguments the code defaults to INVALID_ARGUMENT and the message stays null.
     */
    public DeviceException() {
        this.errorCode = ErrorCode.INVALID_ARGUMENT;
    }

    public DeviceException(ErrorCode code, String message) {
        super(message);
        this.errorCode = code;
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    @Override
    public final String getMessage() {
        return super.getMessage();
    }
}
