/*
 * Stand-in for the kernel's dup(2) behind android.system.Os.dup, which Robolectric leaves as a
 * native method that answers null. The duplicate opens the same file through /proc/self/fd/<n>, as
 * ShadowDescriptorParcelFileDescriptor does for the descriptors it takes in. Registered in
 * robolectric.properties after Robolectric's shadow, which it extends.
 */
package com.hihonor.ddmp.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;

@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowDescriptorLinux extends ShadowLinux {
    @Implementation
    protected FileDescriptor dup(FileDescriptor fd) throws IOException {
        return ShadowDescriptorParcelFileDescriptor.reopen(ReflectionHelpers.getField(fd, "fd")).getFD();
    }
}
