package fileservice;

import com.hihonor.ddmp.file.entity.ErrorCode;

/**
 * FileOcean初始化回调
 */
public interface InitCallback {
    /**
     * 初始化成功
     */
    void onSuccess();

    /**
     * 初始化失败
     *
     * @param errorCode 错误码
     */
    void onError(ErrorCode errorCode);
}
