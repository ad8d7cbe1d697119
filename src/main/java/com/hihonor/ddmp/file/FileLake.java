/*
 * Parcelable description of one lake: its ids, paths, name, type and file system type, plus a
 * FileOcean that carries out file operations. createFile, openFile and openCacheFile check their
 * arguments and then delegate to the ocean, as do getAlias and getMountedList. The ocean is not
 * written to the parcel, so a FileLake read from one has a null ocean until setOcean is called.
 * Every delegating method throws NullPointerException before that.
 */
package com.hihonor.ddmp.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.FSType;
import com.hihonor.ddmp.file.entity.LakeType;

import exception.FileLakeException;
import helpers.RequestParams;

import java.io.FileDescriptor;
import java.util.List;

public class FileLake implements Parcelable {
    public static final Parcelable.Creator<FileLake> CREATOR = new Parcelable.Creator<FileLake>() {
        @Override
        public FileLake createFromParcel(Parcel in) {
            return new FileLake(in);
        }

        @Override
        public FileLake[] newArray(int size) {
            return new FileLake[size];
        }
    };

    private final String id;

    private final String nodeId;

    private final String localPath;

    private final String name;

    private final String remotePath;

    private final LakeType type;

    private final FSType fsType;

    private FileOcean ocean;

    public FileLake(String id, String nodeId, String localPath, String name, String remotePath,
        LakeType type, FileOcean ocean, FSType fsType) {
        this.id = id;
        this.nodeId = nodeId;
        this.localPath = localPath;
        this.name = name;
        this.remotePath = remotePath;
        this.type = type;
        this.ocean = ocean;
        this.fsType = fsType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    public FileLake(Parcel in) {
        this.id = in.readString();
        this.nodeId = in.readString();
        this.localPath = in.readString();
        this.name = in.readString();
        this.remotePath = in.readString();
        this.type = in.readParcelable(LakeType.class.getClassLoader());
        this.fsType = in.readParcelable(FSType.class.getClassLoader());
    }

    public ErrorCode createFile(FileDescriptor fd, String fileName, int aliveTime)
        throws FileLakeException {
        // An fd that is null or no longer valid is refused before the ocean is reached.
        if (fd == null || !fd.valid()) {
            throw new FileLakeException("fd must be valid");
        }
        RequestParams.checkName(fileName);
        // Only an aliveTime of 1 or more gets through; 0 or a negative value throws.
        if (aliveTime <= 0) {
            throw new FileLakeException("alive time must not be positive number");
        }
        return ocean.createFile(fd, fileName, aliveTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAlias() throws FileLakeException {
        // The alias is looked up in the ocean by this lake's id.
        return ocean.getAlias(id);
    }

    public FSType getFsType() {
        return fsType;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public List<String> getMountedList() throws FileLakeException {
        return ocean.getMountedList();
    }

    public String getName() {
        return name;
    }

    public String getNodeId() {
        return nodeId;
    }

    public FileOcean getOcean() {
        return ocean;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public LakeType getType() {
        return type;
    }

    public FileDescriptor openCacheFile(String nodeId, String remotePath, int permission)
        throws FileLakeException {
        RequestParams.checkNodeId(nodeId);
        RequestParams.checkName(remotePath);
        // Any permission of 1 or more is passed on unchanged. Checks run in the order node id,
        // path, permission, so the first failing one throws.
        if (permission <= 0) {
            throw new FileLakeException("permission must not be positive number");
        }
        return ocean.openCacheFile(nodeId, remotePath, permission);
    }

    public FileDescriptor openFile(String nodeId, String remotePath, int permission)
        throws FileLakeException {
        RequestParams.checkNodeId(nodeId);
        RequestParams.checkName(remotePath);
        if (permission <= 0) {
            throw new FileLakeException("permission must not be positive number");
        }
        return ocean.openFile(nodeId, remotePath, permission);
    }

    /**
     * 注册监听器，当前为空实现
     *
     * @param clientListener 添加的监听器
     */
    public void registerObserver(ClientListener clientListener) {
    }

    /**
     * Needed after unparcelling, since the Parcel constructor leaves ocean unset.
     */
    public void setOcean(FileOcean ocean) {
        this.ocean = ocean;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nodeId);
        dest.writeString(localPath);
        dest.writeString(name);
        dest.writeString(remotePath);
        dest.writeParcelable(type, flags);
        dest.writeParcelable(fsType, flags);
    }
}
