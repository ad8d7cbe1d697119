/*
 * Marker interface shared by Event and Property; adds nothing beyond Parcelable.
 */
package com.hihonor.devicemanager;

import android.os.Parcelable;

public interface ISimpleGettableData extends Parcelable {
}
