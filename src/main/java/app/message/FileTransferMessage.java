package app.message;

import message.BaseMessage;

import java.io.FileDescriptor;

public final class FileTransferMessage extends BaseMessage {
    public final String appName;
    public final FileDescriptor fileDescriptor;
    public final String fileName;
    public final String filePath;
    public final int fileSize;
    public final String mimeType;
    public final String sessionId;

    public FileTransferMessage(String str, String str2, String str3, String str4, FileDescriptor fileDescriptor2, int i6, String str5) {
        this.fileName = str;
        this.filePath = str2;
        this.appName = str3;
        this.sessionId = str4;
        this.fileDescriptor = fileDescriptor2;
        this.fileSize = i6;
        this.mimeType = str5;
    }
}
