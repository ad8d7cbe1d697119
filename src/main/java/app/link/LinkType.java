/*
 * Enumerates link types, each holding a lowercase string label that toString returns instead of
 * the constant name.
 */
package app.link;

/**
 * Link 类型标识常量
 */
public enum LinkType {
    P2P("p2p"),
    LAN("lan"),
    BLE("ble"),
    BR("br"),
    COAP("coap"),
    MAGICLINK_AP("magiclink_ap"),
    MQTT("mqtt"),
    MAGICLINK_COAP("magiclink_coap"),
    MAGICLINK_BLE("magiclink_ble"),
    MAGICLINK_BLE_PROXY("magiclink_ble_proxy"),
    MAGICRING_BLE_PROXY("magicring_ble_proxy"),
    MBB("mbb"),
    MESH("mesh"),
    ERROR("error");

    public final String mLabel;

    LinkType(String label) {
        this.mLabel = label;
    }

    @Override
    public final String toString() {
        // Being final, no constant body can override this, so MAGICLINK_BLE_PROXY, for example,
        // prints magiclink_ble_proxy.
        return mLabel;
    }
}
