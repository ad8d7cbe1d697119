/*
 * Stand-in for the device's native library "dfx" that DFXReporter.start loads. DFXReporter
 * declares no native methods, so the library has nothing to answer here: with this shadow listed
 * in robolectric.properties and com.hihonor.ddmp.dfx instrumented, Robolectric skips the
 * System.loadLibrary call and the events go to the HiView stand-in.
 */
package com.hihonor.ddmp.shadows;

import com.hihonor.ddmp.dfx.DFXReporter;

import org.robolectric.annotation.Implements;

@Implements(DFXReporter.class)
public class ShadowDFXReporter {
}
