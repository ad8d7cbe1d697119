/*
 * Stand-in for the device's native library "DataSyncCommon" that BusinessConfig loads in its
 * static initializer. BusinessConfig declares no native methods, so the library has nothing to
 * answer here: with this shadow listed in robolectric.properties and com.hihonor.ddmp.common
 * instrumented, Robolectric skips the System.loadLibrary call and the class works as written.
 */
package com.hihonor.ddmp.shadows;

import com.hihonor.ddmp.common.BusinessConfig;

import org.robolectric.annotation.Implements;

@Implements(BusinessConfig.class)
public class ShadowBusinessConfig {
}
