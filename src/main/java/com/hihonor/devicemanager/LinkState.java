package com.hihonor.devicemanager;

/**
 * 表示连接状态的枚举类
 */
public enum LinkState {
    /**
     * The notLink state
     */
    NOT_LINK,

    /**
     * The linking state
     */
    LINKING,

    /**
     * The linkSuccess state
     */
    LINK_SUCCESS;
}
