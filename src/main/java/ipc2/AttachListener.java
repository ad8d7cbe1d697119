package ipc2;

import com.hihonor.ddmp.file.FileLake;
import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.Event;

/**
 * 单个卷挂载监听
 */
public interface AttachListener {
    /**
     * 挂载成功
     *
     * @param fileLake 文件湖
     */
    void onAttached(FileLake fileLake);

    /**
     * 挂载失败
     *
     * @param localPath 本地路径
     * @param errorCode 错误码
     */
    void onAttachFailed(String localPath, ErrorCode errorCode);

    /**
     * 文件湖事件
     *
     * @param event 事件
     */
    void onEvent(Event event);
}
