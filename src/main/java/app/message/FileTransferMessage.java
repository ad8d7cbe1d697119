/*
 * Immutable BaseMessage holding the details of one file transfer. The constructor takes the device
 * id, requesting app id, target app id, database name, FileDescriptor, error code and file name in
 * that order, which differs from the order the fields are declared.
 */
package app.message;

import message.BaseMessage;

import java.io.FileDescriptor;

public final class FileTransferMessage extends BaseMessage {
    public final String targetAppId;
    public final FileDescriptor fileDescriptor;
    public final String deviceId;
    public final String requestAppId;
    public final int errorCode;
    public final String fileName;
    public final String dbName;

    public FileTransferMessage(String deviceId, String requestAppId, String targetAppId, String dbName, FileDescriptor fileDescriptor, int errorCode, String fileName) {
        this.deviceId = deviceId;
        this.requestAppId = requestAppId;
        this.targetAppId = targetAppId;
        this.dbName = dbName;
        this.fileDescriptor = fileDescriptor;
        this.errorCode = errorCode;
        this.fileName = fileName;
    }
}
