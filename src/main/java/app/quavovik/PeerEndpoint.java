/*
 * A value object whose equality rests on both the interface name and the peer address, so it can
 * serve as a map key or set element.
 */
package app.quavovik;

import java.util.Objects;

/**
 * One borrowing link: the local P2P interface and the sharing peer's address on it.
 */
public final class PeerEndpoint {
    public final String localP2pName;
    public final String peerIp;

    public PeerEndpoint(String localP2pName, String peerIp) {
        this.localP2pName = localP2pName;
        this.peerIp = peerIp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PeerEndpoint)) {
            return false;
        }
        PeerEndpoint other = (PeerEndpoint) obj;
        // Objects.equals accepts null fields, so two endpoints with both fields null are equal.
        return Objects.equals(localP2pName, other.localP2pName) && Objects.equals(peerIp, other.peerIp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localP2pName, peerIp);
    }
}
