/*
 * Obtains the DataMessageService instance for the given context once, at construction.
 */
package dcc.dataservice;

import android.content.Context;

import com.hihonor.ddmp.data.communication.DataMessageService;

public final class DataMessageHolder {
    public final DataMessageService dataMessageService;

    public DataMessageHolder(Context context) {
        dataMessageService = DataMessageService.getInstance(context);
    }
}
