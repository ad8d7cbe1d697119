package ipc2;

import com.hihonor.ddmp.file.FileLake;
import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.Event;

import java.util.Map;

/**
 * 批量卷挂载监听
 */
public interface BatchAttachListener {
    /**
     * 挂载成功的文件湖，key为本地路径
     *
     * @param lakes 文件湖
     */
    void onAttached(Map<String, FileLake> lakes);

    /**
     * 挂载失败的卷
     *
     * @param id 节点id或本地路径
     * @param errors key为本地路径或文件湖id，value为错误码
     */
    void onAttachFailed(String id, Map<String, ErrorCode> errors);

    /**
     * 文件湖事件
     *
     * @param event 事件
     */
    void onEvent(Event event);
}
