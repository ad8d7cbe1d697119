package com.hihonor.ddmp.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 同步标记
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DataSyncManager$SyncFlags {

}
