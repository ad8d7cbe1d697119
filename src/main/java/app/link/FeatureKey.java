/*
 * Enumerates feature keys, each holding a fixed string label that toString returns instead of the
 * constant name.
 */
package app.link;

/**
 * Feature 键名常量
 */
public enum FeatureKey {
    HEART_BEAT("HeartBeat"),
    CAST_PLUS("castPlus"),
    DVKIT("dvKit"),
    PC_COLLABORATION("pc_collaboration"),
    RESERVED1("reserved1"),
    RESERVED2("reserved2"),
    /**
     * Has the same label as PC_COLLABORATION, so the two print identically.
     */
    PC_COLLABORATION2("pc_collaboration"),
    MLINK_BIND("mlink_bind"),
    MLINK_NET("mlink_net"),
    MLINK_ALL_STATUS("mlink_all_status"),
    MBB("mbb");

    public final String mLabel;

    FeatureKey(String label) {
        this.mLabel = label;
    }

    @Override
    public final String toString() {
        return mLabel;
    }
}
