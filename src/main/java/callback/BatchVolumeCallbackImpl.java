/*
 * Binder callback stub that turns incoming attach results into listener calls. Each constructor
 * sets exactly one of the two listeners, and every callback prefers batchListener and otherwise
 * falls back to listener. The batch listener gets whole maps or events, while the single listener
 * gets one call per entry. Lakes are bound to ocean before any listener sees them.
 */
package callback;

import com.hihonor.ddmp.file.FileLake;
import com.hihonor.ddmp.file.FileOcean;
import com.hihonor.ddmp.file.entity.DetachEvent;
import com.hihonor.ddmp.file.entity.ErrorCode;
import com.hihonor.ddmp.file.entity.Event;
import com.hihonor.ddmp.file.entity.EventCode;
import com.hihonor.ddmp.file.entity.ReconnectEvent;
import com.hihonor.ddmp.file.entity.RemovableDeviceArrivedEvent;
import com.hihonor.ddmp.file.entity.RemovableDeviceRemovedEvent;

import java.util.HashMap;
import java.util.Map;

import ipc2.AttachListener;
import ipc2.BatchAttachListener;
import ipc2.BatchVolumeCallback;

/**
 * Receives the service's attach results for one attach call and passes them to the caller's
 * listener: the AttachListener of a single attach or the BatchAttachListener of a batch.
 */
public final class BatchVolumeCallbackImpl extends BatchVolumeCallback.Stub {
    public final FileOcean ocean;

    private final AttachListener listener;

    private final BatchAttachListener batchListener;

    @Override
    public final void onVolumeBatch(String appId, HashMap map) {
        // The raw map is treated as path to ErrorCode without a runtime check; entries of another
        // type fail only when a listener uses them.
        Map<String, ErrorCode> errors = map;
        if (batchListener != null) {
            batchListener.onAttachFailed(appId, errors);
        } else if (listener != null) {
            // With a single listener, each failed entry triggers its own onAttachFailed(key,
            // errorCode) call.
            errors.forEach(listener::onAttachFailed);
        }
    }

    @Override
    public final void onLakesChanged(Map<String, FileLake> map) {
        // 为每个文件湖绑定所属的文件海
        for (Map.Entry<String, FileLake> entry : map.entrySet()) {
            FileLake fileLake = entry.getValue();
            // Binding the ocean before dispatch means any listener sees lakes that already belong
            // to this callback's ocean.
            fileLake.setOcean(this.ocean);
            // Puts back the same lake object; the map's contents are unchanged apart from the
            // ocean set on it.
            entry.setValue(fileLake);
        }
        if (batchListener != null) {
            batchListener.onAttached(map);
        } else if (listener != null) {
            map.values().forEach(listener::onAttached);
        }
    }

    @Override
    public final void onEvent(EventCode errCode, String path) {
        Event event;
        // Three codes map to their own event types. Every other code, including error codes,
        // becomes a DetachEvent that carries the code's numeric value.
        switch (errCode) {
            case RECONNECT_EVENT:
                event = new ReconnectEvent(path, errCode.GetErrorCode());
                break;
            case REMOVABLE_DEVICE_ARRIVED:
                event = new RemovableDeviceArrivedEvent(path, errCode.GetErrorCode());
                break;
            case REMOVABLE_DEVICE_REMOVED:
                event = new RemovableDeviceRemovedEvent(path, errCode.GetErrorCode());
                break;
            default:
                event = new DetachEvent(path, errCode.GetErrorCode());
                break;
        }
        if (batchListener != null) {
            batchListener.onEvent(event);
        } else if (listener != null) {
            listener.onEvent(event);
        }
    }

    public BatchVolumeCallbackImpl(FileOcean fileOcean, AttachListener listener) {
        this.ocean = fileOcean;
        this.listener = listener;
        this.batchListener = null;
    }

    public BatchVolumeCallbackImpl(FileOcean fileOcean, BatchAttachListener listener) {
        this.ocean = fileOcean;
        this.listener = null;
        this.batchListener = listener;
    }
}
