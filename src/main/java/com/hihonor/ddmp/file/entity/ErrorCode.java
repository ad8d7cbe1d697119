/*
 * Defines the shared error codes as enum constants, each pairing a numeric code with a short
 * message. A static map, built once after the constants exist, turns a number back into its
 * constant. getStatus uses that map and substitutes FAIL for any number it does not know. Only the
 * number crosses Binder: writeToParcel writes the code and CREATOR decodes it through getStatus.
 * The receiver therefore gets the matching constant of its own enum, and the message comes from
 * that local copy.
 */
package com.hihonor.ddmp.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共错误码
 *
 */
public enum ErrorCode implements Parcelable {
    /**
     * SUCCESS and FAIL use the small codes 0 and 1. Every other constant uses a nine-digit code
     * whose leading six digits name its group; for example, 371006002 belongs to group 371006.
     */
    SUCCESS(0, "SUCCESS"),

    /**
     * getStatus also returns FAIL for any unregistered number. A FAIL received from a parcel may
     * therefore mean a real failure or a code that this side's enum does not define.
     */
    FAIL(1, "FAIL"),

    // 文件系统相关公共错误码
    // 371002 - 配置相关
    // 371002001 - 本地配置开关没打开
    LOCAL_PROPERTY_SWITCH_IS_OFF(371002001, "local property switch is off"),
    // 371002002 - 远端配置开关没打开
    REMOTE_PROPERTY_SWITCH_IS_OFF(371002002, "remote property switch is off"),

    // 371003 - 挂载相关
    // 371003001 - vold服务为空
    VOLD_IS_NULL(371003001, "vold server is null"),
    // 371003002
    MOUNT_FUSE_ERROR(371003002, "mount fuse error"),
    // 371003003
    MOUNT_BIND_ERROR(371003003, "mount bind error"),
    // 371003004 - 卸载
    UMOUNT_ERROR(371003004, "umount error"),

    // 371006 - SDK内部挂载相关
    // 371006001 - 本地开关没打开
    LOCAL_SWITCH_OFF(371006001, "local switch off"),
    // 371006002 - 远端路径不存在
    REMOTE_PATH_NOT_EXIST(371006002, "remote path not exist"),
    // 371006003 - 本地挂载，本地无此路径
    LOCAL_PATH_NOT_EXIST(371006003, "local path not exist"),
    // 371006004 - 远端开关未开启
    REMOTE_SWITCH_OFF(371006004, "remote switch off"),
    // 371006005 - 卸载未挂载路径
    NOT_MOUNTED(371006005, "not mounted"),
    // 371006006 - 作为挂载点已经挂载
    MOUNT_POINT_HAS_BEEN_MOUNTED(371006006, "path has been mounted"),
    // 371006007 - 卸载信息在SDK内部不存在
    UMOUNT_INFO_NOT_EXIST(371006007, "umount info not exist"),
    // 371006008 - 本地路径禁止挂载
    LOCAL_PATH_NOT_ALLOW_MOUNT(371006008, "local path not allow mount"),
    // 371006009 - 挂载信息在服务端不存在
    MOUNTINFO_NOT_EXIST_IN_SERVER(371006009, "mountinfo not exist in server"),
    // 371006010 - 卸载失败，文件被打开
    FILE_OPEN(371006010, "file is opening"),
    // 371006012 - 没有权限访问远端设备
    IT_PERMISSION_DENIED(371006012, "IT permissiond"),
    // 371006015 - 设备离线导致分离
    DETACH_OF_DEVICE_OFFLINE(371006015, "detach of device offline"),

    // 371011 - SDK公共错误
    // 371011001 - nodeId无效
    INVALID_NODEID(371011001, "invalid nodeId"),
    // 371011002 - 远端服务连接失败
    REMOTE_SERVICE_CONNECTION_FAILED(371011002, "remote service connection failed"),
    // 371011003 - 本地服务未连接
    LOCAL_SERVICE_NOT_CONNECTED(371011003, "local service not connected"),
    // 371011004 - 服务初始化失败
    SERVICE_NOT_INITIALIZED(371011004, "service initialization failed"),
    // 371011005 - 无效参数
    INVALID_PARAMS(371011005, "invalid params"),
    // 371011006 - 本地nodeId不存在
    LOCAL_NODEID_NOT_EXIST(371011006, "local nodeId not exist"),
    // 371011007 - 远程调用异常
    REMOTE_EXCEPTION(371011007, "remote exception"),
    // 371011008 - 远端服务已死亡
    REMOTE_SERVICE_DIED(371011008, "remote service died"),
    // 371011013 - 等待服务端响应超时
    SERVICE_RESPONSE_TIMEOUT(371011013, "wait for server response time out"),

    // 371013 - RMFS相关
    // 371013001 - 远端文件服务存在
    RMFS_FILE_SERVER_EXIST(371013001, "rmfs file server exist"),
    // 371013002 - 远端文件服务不存在
    RMFS_FILE_SERVER_NOT_EXIST(371013002, "rmfs file server not exist"),
    // 371013003 - rmfs服务为空
    RMFS_SERVER_NULL(371013003, "rmfs server null"),
    // 371013004 - 远端文件存在
    RMFS_FILE_EXIST(371013004, "rmfs file exist"),
    // 371013005 - 远端文件不存在
    RMFS_FILE_NOT_EXIST(371013005, "rmfs file not exist"),
    // 371013006 - 文件描述符无效
    RMFS_BAD_FD(371013006, "rmfs bad fd"),
    // 371013007
    RMFS_MOUNTED_LIST_EMPTY(371013007, "rmfs mounted device list empty"),
    // 371013008 - rmfs打开文件失败
    RMFS_OPEN_FILE_FAILED(371013008, "rmfs open file failed"),

    // 链路相关公共错误码
    // 交互链路连接类错误码
    // 373000 - 通信相关
    // 373000001 - 发送失败
    LINK_TO_COM_ERRCODE_FAIL_IN_SEND(373000001, "failed to send"),
    // 373000002 - 通信通用错误
    COMM_ERRCODE_FAIL(373000002, "communicator common error"),
    // 373000003 - 通信参数无效
    COMM_ERRCODE_INVALID_PARAM(373000003, "communicator invalid param"),
    // 373000004 - 通信未初始化
    COMM_ERRCODE_NO_INIT(373000004, "communicator no init"),
    // 373000005 - 通信内存不足
    COMM_ERRCODE_NO_MEMORY(373000005, "communicator no memory"),
    // 373000006 - 创建session服务失败
    COMM_ERRCODE_CREATE_SESSION_SERVER_FAIL(373000006, "communicator create session server fail"),

    // 373001 - 设备离线
    // 373001001 - 设备离线
    LINK_TO_COM_ERRCODE_DEVICE_OFFLINE(373001001, "device offline"),

    // 373002 - 版本信息
    // 373002001 - 版本升级提示
    LINK_TO_COM_ERRCODE_UPGRADE_VERSION_PROMPT(373002001, "upgrade version prompt"),

    // 373003 - 组网
    // 373003001 - 通道打开失败
    LINK_TO_COM_ERRCODE_CHANNEL_OPEN_FAIL(373003001, "channel open fail"),
    // 373003002 - 连接建立重试
    LINK_TO_COM_ERRCODE_CONNECT_ESTABLISHMENT_RETRY(373003002, "connect establishment retry"),
    // 373003003 - P2P认证连接打开失败
    LINK_TO_COMM_ERRCODE_SOFTBUS_P2P_OPEN_AUTHCONN_FAILED(373003003, "P2P_OPEN_AUTHCONN_FAILED"),
    // 373003004 - P2P连接失败
    LINK_TO_COMM_ERRCODE_SOFTBUS_P2P_ERROR_CONNECT_FAILED(
            373003004,
            "P2P_ERROR_CONNECT_FAILED"
    ),
    // 373003005 - 复用P2P Group失败
    LINK_TO_COMM_ERRCODE_SOFTBUS_P2P_ERROR_REUSE_GROUP_FAILED(
        373003005,
        "P2P_ERROR_REUSE_GROUP_FAILED"
    ),
    // 373003006 - P2P IP为空
    LINK_TO_COMM_ERRCODE_P2P_IP_NULL(373003006, "P2P_IP_NULL"),
    // 373003007 - 设置帧协商失败
    LINK_TO_COMM_ERRCODE_SETTING_FRAME_NEGO_FAIL(373003007, "SETTING_FRAME_NEGO_FAIL"),
    // 373003008 - 调用sendTo发送数据失败
    LINK_TO_COMM_ERRCODE_SENDTO_FUNC_FAIL(373003008, "SENDTO_FUNC_FAIL"),

    // 373004 - P2P能力占用
    // 373004001 - 对端P2P能力被占用
    LINK_TO_COM_ERRCODE_OPPOSITE_P2P_CAPABILITY_OCCUPIED(
        373004001,
        "p2p capability occupied"
    ),
    // 373004002 - 双方P2P能力被占用
    LINK_TO_COM_ERRCODE_BOTH_P2P_CAPABILITY_OCCUPIED(
        373004002,
        "both p2p capability occupied"
    ),
    // 373004003 - 热点已开启
    LINK_TO_COM_ERRCODE_P2P_CAPABILITY_OCCUPIED_HOTSPOT(
        373004003,
        "hotspot on"
    ),
    // 373004004 - 已连接PC
    LINK_TO_COM_ERRCODE_PC_CONNECTED(
        373004004,
        "pc connected"
    ),
    // 373004005 - 本端session数量超过限制
    LINK_TO_COMM_ERRCODE_LOCAL_EXCEEDED_MAX_COUNT(373004005, "local session exceeded count"),
    // 373004006 - 对端session数量超过限制
    LINK_TO_COMM_ERRCODE_PEER_EXCEEDED_MAX_COUNT(373004006, "peer session exceeded count"),
    // 373004007 - 重连失败
    LINK_TO_COMM_ERRCODE_RECONNECTION_ABNORMAL(373004007, "reconnection failed"),
    // 373004008 - 动态组网中
    LINK_TO_COMM_ERRCODE_DYNAMIC_NETWORKING_IN_PROGRESS(373004008, "dynamic networking in progress"),
    // 373004009 - 动态组网失败
    LINK_TO_COMM_ERRCODE_DYNAMIC_NETWORKING_FAILURE(373004009, "dynamic networking failure"),

    // 373005 - 链路断连
    // 373005001 - 连接断开
    LINK_TO_COM_ERRCODE_CONNECTION_DISCONNECT(373005001, "connection disconnect"),
    // 373005002 - 动态组网重连
    LINK_TO_COMM_ERRCODE_RECONNECT_BY_DYNAMIC(373005002, "reconnect by dynamic"),

    // 373007
    // 373007001 - 功耗管控限制
    LINK_TO_COMM_ERRCODE_POWER_KIT_LIMIT(373007001, "power kit limit"),
    // 373007002 - session重连中
    SESSION_RECONNECTING(373007002, "session reconnecting"),
    // 373007003 - session重连失败
    SESSION_RECONNECT_FAILED(373007003, "session reconnect failed"),

    // 373999 - 未定义错误
    // 373999999 - 未定义的处理错误
    LINK_TO_COM_ERRCODE_UNDEFINED_PROCESSING_ERRROR(373999999, "undefined processing error"),

    // 功能配置类错误码
    // 373008 - 配置相关
    // 373008001 - 未配置业务类型
    BUS_ERRCODE_NO_CONFIG_BUSINESS(373008001, "not config business"),
    // 373008002 - 未配置权限
    BUS_ERRCODE_NO_CONFIG_PERMISSION(373008002, "not config permission"),

    // 赋能服务类错误码
    // 373006 - 服务
    // 373006001 - 服务未就绪
    DEVICEMANAGER_ERRCODE_NOT_SERVICEREADY(373006001, "devicemanager service not ready")
    ;

    /**
     * This numeric code is the only part written to a parcel, and it is the key in TYPES_BY_VALUE.
     */
    private final int errorCode;

    /**
     * The message never crosses the parcel, so a receiver shows its own enum's text for the
     * decoded constant.
     */
    private final String errorMsg;

    /**
     * Each constant's arguments are stored as given; nothing checks the code's range or whether it
     * is unique.
     */
    ErrorCode(int code, String msg) {
        this.errorCode = code;

        this.errorMsg = msg;
    }

    /**
     * A reverse lookup from numeric code to constant. The static block fills it once, and
     * afterwards it is only read.
     */
    private static final Map<Integer, ErrorCode> TYPES_BY_VALUE = new HashMap<>();

    static {
        // Enum constants are constructed before this static block runs, so values() already holds
        // every constant here. If two constants shared a code, the later one in declaration order
        // would own the key.
        for (ErrorCode status : values()) {
            TYPES_BY_VALUE.put(status.errorCode, status);
        }
    }

    /**
     * 根据code获取对应错误码信息
     *
     * @param value code
     * @return 错误码信息
     */
    @NonNull
    public static ErrorCode getStatus(int value) {
        // The int is boxed and looked up in the map. For example, getStatus(371006002) returns
        // REMOTE_PATH_NOT_EXIST.
        ErrorCode status = TYPES_BY_VALUE.get(value);

        // An unknown code such as 42 maps to FAIL rather than null, so callers of getStatus and
        // parcel decoding never receive null.
        return status == null ? ErrorCode.FAIL : status;
    }

    /**
     * The enum holds no file descriptors, hence 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the numeric code is written; the name and ordinal are not sent. Reordering the
        // constants leaves the wire form unchanged, but changing a constant's number changes it.
        dest.writeInt(errorCode);
    }

    /**
     * CREATOR returns the shared enum constant rather than a new object, so unmarshalled values
     * can be compared with ==.
     */
    public static final Creator<ErrorCode> CREATOR = new Creator<ErrorCode>() {
        @Override
        public ErrorCode createFromParcel(Parcel in) {
            // Decoding goes through the same lookup, so a code missing from the receiver's enum
            // arrives as FAIL instead of causing unmarshalling to fail.
            return ErrorCode.getStatus(in.readInt());
        }

        @Override
        public ErrorCode[] newArray(int size) {
            return new ErrorCode[size];
        }
    };

    /**
     * Returns the numeric code, which is the value EventCode stores and maps back through
     * getStatus.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the message text, which is local to this side of any Binder call.
     */
    public String getErrorMsg() {
        return errorMsg;
    }
}
