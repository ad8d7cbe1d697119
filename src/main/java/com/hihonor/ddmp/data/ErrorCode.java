/*
 * Lists the result codes of the data sync service, each wrapping a fixed int, and lets them cross
 * Binder as that int. A static map, built once from values(), turns a raw int back into its
 * constant. fromCode falls back to UNKNOWN_ERROR for any int not in the map. The Parcelable side
 * writes only the int and reads it back through fromCode, so each constant makes the round trip as
 * itself.
 */
package com.hihonor.ddmp.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * ErrorCode in details
 */
public enum ErrorCode implements Parcelable {
    /**
     * 成功
     */
    SUCCESS(0),

    /**
     * 入参错误
     */
    INVALID_ARGUMENT(372001001),

    /**
     * 服务没连上
     */
    SERVICE_NOT_CONNECTED(372001002),

    /**
     * 服务端返回异常
     */
    REMOTE_EXCEPTION(372001003),

    /**
     * 获取本机UDID失败
     */
    GET_UDID_FAILED(372001004),

    /**
     * Native服务出现异常
     */
    NATIVE_SERVICE_EXCEPTION(372001005),

    /**
     * 内部状态异常
     */
    ILLEGAL_STATE_EXCEPTION(372001006),

    /**
     * 服务端died
     */
    REMOTE_SERVICE_DIED(372001007),

    /**
     * 跨设备传送文件失败
     */
    REMOTE_SEND_FILE_FAILED(372002001),

    /**
     * 获取Windows用户ID超时
     */
    GET_WINDOWS_USER_ID_TIMEOUT(373002002),

    /**
     * 无需同步
     */
    NO_NEED_TO_SYNC(372003000),

    /**
     * Master文件不存在
     */
    MASTER_DB_NOT_EXIST(372003001),

    /**
     * Master文件创建或覆盖失败
     */
    MASTER_DB_CREATE_FILE_FAILED(372003002),

    /**
     * Master文件打开失败
     */
    MASTER_DB_OPEN_FILE_FAILED(372003003),

    /**
     * Slave文件打开失败
     */
    SLAVE_DB_OPEN_FILE_FAILED(372003004),

    /**
     * 目标应用未找到
     */
    TARGET_APP_NOT_FOUND(372003005),

    /**
     * 全同步备份失败
     */
    BACKUP_ALL_FAILED(372003010),

    /**
     * 数据库不是master
     */
    DB_IS_NOT_MASTER(372003011),

    /**
     * 打开备份文件失败
     */
    BACKUP_FILE_OPEN_FAILED(372003012),

    /**
     * SyncLog导出失败
     */
    SYNC_LOG_EXPORT_FAILED(372003013),

    /**
     * 校验全同步，导入失败
     */
    DBCHECK_ALL_IMPORT_FAILED(372003014),

    /**
     * 校验全同步，校验失败
     */
    DBCHECK_ALL_CHECK_FAILED(372003015),

    /**
     * 校验增量同步,导入失败
     */
    DBCHECK_INCRE_IMPORT_FAILED(372003016),

    /**
     * 校验增量同步,校验失败
     */
    DBCHECK_INCRE_CHECK_FAILED(372003017),

    /**
     * 备份文件删除失败
     */
    BACKUP_FILE_DELETE_FAILED(372003018),

    /**
     * 索引页面更新失败
     */
    UPDATE_INDEX_PAGE_FAILED(372003019),

    /**
     * 全同步校验成功
     */
    DBCHECK_ALL_SUCCESS(372003020),

    /**
     * 增量同步校验成功
     */
    DBCHECK_INCRE_SUCCESS(372003021),

    /**
     * 全同步备份成功
     */
    BACKUP_ALL_SUCCESS(372003022),

    /**
     * 增量同步备份成功
     */
    BACKUP_INCRE_SUCCESS(372003023),

    /**
     * 加密的全同步备份成功
     */
    BACKUP_ALL_SUCCESS_ENCRYPTED(372003024),

    /**
     * 加密的增量同步备份成功
     */
    BACKUP_INCRE_SUCCESS_ENCRYPTED(372003025),

    /**
     * 校验未成功
     */
    DBCHECK_UNKNOWN_ERROR(372003030),

    /**
     * 没有权限
     */
    PERMISSION_DENIED_EXCEPTION(372004001),

    /**
     * 包名权限校验失败
     */
    PKG_NAME_PERMISSION_ERROR(372004002),

    /**
     * 本地开关状态已关闭
     */
    LOCAL_PROPERTY_SWITCH_IS_OFF(372005001),

    /**
     * 远端开关状态已关闭
     */
    REMOTE_PROPERTY_SWITCH_IS_OFF(372005002),

    /**
     * 未知错误
     */
    UNKNOWN_ERROR(372999999),

    /**
     * 设备离线
     */
    LINK_TO_COM_ERRCODE_DEVICE_OFFLINE(373001001),

    /**
     * 远端需要版本升级
     */
    LINK_TO_COM_ERRCODE_UPGRADE_VERSION_PROMPT(373002001),

    /**
     * 逻辑通道打开失败
     */
    LINK_TO_COM_ERRCODE_CHANNEL_OPEN_FAIL(373003001),

    /**
     * 连接建立重试
     */
    LINK_TO_COM_ERRCODE_CONNECT_ESTABLISHMENT_RETRY(373003002),

    /**
     * 对端P2P通道占用
     */
    LINK_TO_COM_ERRCODE_OPPOSITE_P2P_CAPABILITY_OCCUPIED(373004001),

    /**
     * 本端和对端P2P通道都占用
     */
    LINK_TO_COM_ERRCODE_BOTH_P2P_CAPABILITY_OCCUPIED(373004002),

    /**
     * P2P通道被热点占用
     */
    LINK_TO_COM_ERRCODE_P2P_CAPABILITY_OCCUPIED_HOTSPOT(373004003),

    /**
     * PC 连接
     */
    LINK_TO_COM_ERRCODE_PC_CONNECTED(373004004),

    /**
     * 本端超过最大连接数
     */
    LINK_TO_COMM_ERRCODE_LOCAL_EXCEEDED_MAX_COUNT(373004005),

    /**
     * 远端超过最大连接数
     */
    LINK_TO_COMM_ERRCODE_PEER_EXCEEDED_MAX_COUNT(373004006),

    /**
     * 重连异常
     */
    LINK_TO_COMM_ERRCODE_RECONNECTION_ABNORMAL(373004007),

    /**
     * 动态组网中
     */
    LINK_TO_COMM_ERRCODE_DYNAMIC_NETWORKING_IN_PROGRESS(373004008),

    /**
     * 动态组网失败
     */
    LINK_TO_COMM_ERRCODE_DYNAMIC_NETWORKING_FAILURE(373004009),

    /**
     * 连接断开
     */
    LINK_TO_COM_ERRCODE_CONNECTION_DISCONNECT(373005001),

    /**
     * 动态组网断开连接重连
     */
    LINK_TO_COMM_ERRCODE_RECONNECT_BY_DYNAMIC(373005002),

    /**
     * 未定义处理
     */
    LINK_TO_COM_ERRCODE_UNDEFINED_PROCESSING_ERRROR(373999999),

    /**
     * 发送失败
     */
    LINK_TO_COM_ERRCODE_FAIL_IN_SEND(373000001),

    /**
     * 未录入业务ID
     */
    BUS_ERRCODE_NO_CONFIG_BUSINESS(373008001),

    /**
     * 未配置权限
     */
    BUS_ERRCODE_NO_CONFIG_PERMISSION(373008002),
    /**
     * ServiceReady 未就绪，不可操作。
     */
    DEVICEMANAGER_TO_COM_ERRCODE_NO_SERVICEREADY(373006001);

    /**
     * code
     */
    public final int code;
    /**
     * Raw HashMap from boxed Integer code to ErrorCode, filled by the static block below and read
     * by fromCode; every code declared above is distinct, so each constant has its own entry.
     */
    public static final HashMap CODE_MAP = new HashMap();

    static {
        // The static block runs after all constants are constructed, so values() already holds
        // every code here; it must stay below the CODE_MAP initializer, because static
        // initializers run in textual order and the map would otherwise still be null.
        ErrorCode[] errorCodes = values();

        for (ErrorCode errorCode : errorCodes) {
            // The int code autoboxes to Integer, and fromCode's get(int) boxes the same way, so
            // lookups match by Integer.equals; if two constants ever shared a code, the one
            // declared later would overwrite the earlier entry.
            CODE_MAP.put(errorCode.code, errorCode);
        }

    }

    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * fromCode
     *
     * @param code code
     * @return ErrorCode
     */
    public static ErrorCode fromCode(int code) {
        // Example: fromCode(372003001) finds MASTER_DB_NOT_EXIST and fromCode(0) finds SUCCESS;
        // fromCode(42) finds nothing, get returns null and the method returns UNKNOWN_ERROR, so
        // the result is never null.
        ErrorCode errorCode = (ErrorCode) CODE_MAP.get(code);
        return errorCode == null ? UNKNOWN_ERROR : errorCode;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the int code is written, not the name or ordinal, so the reading side needs only
        // the same code table; a code it does not know decodes as UNKNOWN_ERROR.
        dest.writeInt(this.code);
    }

    /**
     * CREATOR
     */
    public static final Creator<ErrorCode> CREATOR = new Creator<ErrorCode>() {
        @Override
        public ErrorCode createFromParcel(Parcel in) {
            // Reads exactly the one int that writeToParcel wrote and maps it through fromCode, so
            // an unrecognised code yields UNKNOWN_ERROR rather than null.
            return ErrorCode.fromCode(in.readInt());
        }

        @Override
        public ErrorCode[] newArray(int size) {
            return new ErrorCode[size];
        }
    };
}
