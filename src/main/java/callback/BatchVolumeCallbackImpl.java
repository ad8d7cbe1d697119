package callback;

import com.hihonor.ddmp.file.FileLake;
import com.hihonor.ddmp.file.FileOcean;
import com.hihonor.ddmp.file.entity.EventCode;

import java.util.HashMap;
import java.util.Map;

import ipc2.BatchVolumeCallback;

/**
 * The int constructor argument is ignored; both constructors only store the ocean.
 */
public final class BatchVolumeCallbackImpl extends BatchVolumeCallback.Stub {
    public final FileOcean ocean;

    @Override
    public final void onVolumeBatch(String appId, HashMap map) {
    }

    @Override
    public final void onLakesChanged(Map<String, FileLake> map) {
        // 为每个文件湖绑定所属的文件海
        for (Map.Entry<String, FileLake> entry : map.entrySet()) {
            FileLake fileLake = entry.getValue();
            // Lakes are changed in place, so the caller's map holds lakes bound to this ocean
            // after the call.
            fileLake.setOcean(this.ocean);
            entry.setValue(fileLake);
        }
    }

    @Override
    public final void onEvent(EventCode errCode, String path) {

    }

    public BatchVolumeCallbackImpl(FileOcean fileOcean, int i) {
        this.ocean = fileOcean;
    }

    public BatchVolumeCallbackImpl(FileOcean fileOcean) {
        this(fileOcean, 0);
    }
}
