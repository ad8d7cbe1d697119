/*
 * Calls onStatusChanged on each OnlineStatusListener. Before that, statusType indexes
 * LinkState.values(), so a value outside that range throws ArrayIndexOutOfBoundsException before
 * the listener is called.
 */
package app.devices.watch;

import com.hihonor.devicemanager.LinkState;
import listener.OnlineStatusListener;

import java.util.function.Consumer;

public final class OnlineStatusConsumer implements Consumer {
    public final int statusType;

    public OnlineStatusConsumer(String str, int i) {
        this.statusType = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        OnlineStatusListener listener = (OnlineStatusListener) obj;
        LinkState state = LinkState.values()[this.statusType];
        listener.onStatusChanged();
    }
}
