/*
 * Abstract base for listener event messages. Every event holds the id of the lake it belongs to
 * and an ErrorCode, both fixed at construction, and each subclass supplies operation as its
 * callback action.
 */
package com.hihonor.ddmp.file.entity;

/**
 * Event 是到监听的事件消息抽象分装类
 */
public abstract class Event {
    private static final String TAG = "Event";

    private ErrorCode errorCode;
    private String lakeId;
    public Event(String lakeId, ErrorCode errorCode){
        this.lakeId=lakeId;
        this.errorCode=errorCode;
    }

    /**
     * 当监听到回调事件时，在监听事件中实现回调业务
     */
    public abstract void operation();

    /**
     * 获取事件错误code
     * @return ErrorCode
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * 获取事件所属的数据湖id
     * @return 数据湖id
     */
    public String getLakeId() {
        return lakeId;
    }
}
