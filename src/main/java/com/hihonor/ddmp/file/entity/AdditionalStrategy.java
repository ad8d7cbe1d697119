/*
 * Holds one int strategy type, fixed at construction and only readable afterwards.
 */
package com.hihonor.ddmp.file.entity;

/**
 * 附加挂载策略，序列化为 {"type": type}
 */
public class AdditionalStrategy {
    private final int type;

    public AdditionalStrategy(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
