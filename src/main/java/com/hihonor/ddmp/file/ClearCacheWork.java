/*
 * Background WorkManager job that deletes, depth first, the stroge_cache directory under the
 * parent of the app's external files directory.
 */
package com.hihonor.ddmp.file;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.hihonor.ddmp.file.util.DfsLog;

import java.io.File;

/**
 * 清理 stroge_cache 目录下的缓存文件
 *
 */
public class ClearCacheWork extends Worker {

    public ClearCacheWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Children are removed before their directory because File.delete fails on a non-empty
     * directory, and failed deletes are not reported. A path that names a plain file is deleted
     * directly by the last step.
     */
    public static void deleteRecursively(String rootDir) {
        File dir = new File(rootDir);
        if (dir.isDirectory()) {
            File[] childFiles = dir.listFiles();
            for (File file : childFiles) {
                if (file.isDirectory()) {
                    deleteRecursively(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    @NonNull
    @Override
    public Result doWork() {
        DfsLog.w(this.getClass().getSimpleName(), "doWork");
        File externalDir = getApplicationContext().getExternalFilesDir(null);
        File cacheDir = externalDir == null ? null : externalDir.getParentFile();
        if (cacheDir != null) {
            deleteRecursively(cacheDir.getAbsolutePath() + "/stroge_cache/");
        }
        // Success is returned even when external storage is unavailable or some files could not be
        // deleted, so WorkManager does not retry the job.
        return Result.success();
    }
}
