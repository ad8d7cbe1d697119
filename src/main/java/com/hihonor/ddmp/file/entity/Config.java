package com.hihonor.ddmp.file.entity;

/**
 * Plain settings holder, not Parcelable. Every field starts at a default. The setter docs give 0
 * for off and 1 for on for the int flags autoRecoverMount and isUseBR.
 */
public class Config {
    /**
     * 重连类型
     */
    private int reconnectType = 0;

    /**
     * 重连等待客户端重新注册时间
     */
    private int reconnectTime = 0;

    /**
     * 协议层发送超时重发次数
     */
    private int sendRetryTimes = 1;

    /**
     * 协议层发送超时重发间隔(毫秒)
     */
    private int sendRetryTime = 5000;

    /**
     * 是否使用bindRemote
     */
    private int isUseBR = 0;

    /**
     * 是否自动恢复挂载
     */
    private int autoRecoverMount = 0;


    /**
     * 是否启用隐藏功能
     */
    private boolean enableHiddenFun = false;

    /**
     * 获取是否自动恢复挂载属性
     *
     * @return autoRecoverMount
     */
    public int getAutoRecoverMount() {
        return autoRecoverMount;
    }

    /**
     * False until setEnableHiddenFun is called.
     */
    public boolean getEnableHiddenFun() {
        return enableHiddenFun;
    }

    /**
     * 获取isUseBR属性
     *
     * @return isUseBR
     */
    public int getIsUseBR() {
        return isUseBR;
    }

    /**
     * 获取重连时间
     *
     * @return reconnectTime
     */
    public int getReconnectTime() {
        return reconnectTime;
    }

    /**
     * 获取重连类型
     *
     * @return reconnectType
     */
    public int getReconnectType() {
        return reconnectType;
    }

    /**
     * 获取发送重试时间间隔
     *
     * @return sendRetryTime
     */
    public int getSendRetryTime() {
        // Defaults to 5000 ms, that is 5 seconds between resends.
        return sendRetryTime;
    }

    /**
     * 获取发送重试次数
     *
     * @return sendRetryTimes
     */
    public int getSendRetryTimes() {
        // Defaults to a single resend.
        return sendRetryTimes;
    }

    /**
     * 设置是否自动恢复挂载属性
     *
     * @param autoRecoverMount 是否自动恢复挂载,0 不自动恢复 1 自动恢复
     */
    public void setAutoRecoverMount(int autoRecoverMount) {
        this.autoRecoverMount = autoRecoverMount;
    }

    /**
     * 设置是否启用隐藏功能
     * @param isShowFile true:启用 false:不启用
     */
    public void setEnableHiddenFun(boolean isShowFile){
        this.enableHiddenFun = isShowFile;
    }

    /**
     * 设置isUseBR属性
     *
     * @param isUseBR 0 未使用,1使用
     */
    public void setIsUseBR(int isUseBR) {
        this.isUseBR = isUseBR;
    }

    /**
     * 设置重连时间
     *
     * @param reconnectTime 重连时间
     */
    public void setReconnectTime(int reconnectTime) {
        this.reconnectTime = reconnectTime;
    }

    /**
     * 设置重连类型
     *
     * @param reconnectType 重连类型
     */
    public void setReconnectType(int reconnectType) {
        this.reconnectType = reconnectType;
    }

    /**
     * 设置重试发送时间间隔(毫秒)
     *
     * @param sendRetryTime 时间间隔
     */
    public void setSendRetryTime(int sendRetryTime) {
        // No range check is made. Any int, including zero or a negative number, is stored as
        // given.
        this.sendRetryTime = sendRetryTime;
    }

    /**
     * 设置发送重试次数
     *
     * @param sendRetryTimes 次数
     */
    public void setSendRetryTimes(int sendRetryTimes) {
        this.sendRetryTimes = sendRetryTimes;
    }
}
