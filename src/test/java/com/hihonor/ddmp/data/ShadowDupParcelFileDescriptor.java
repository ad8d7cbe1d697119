package com.hihonor.ddmp.data;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Host correction for Robolectric: its ParcelFileDescriptor.dup(FileDescriptor) reads the file
 * into a temporary copy, so it fails on a write-only descriptor and writes to the duplicate never
 * reach the file. As on a device, the duplicate here opens the same file (through
 * /proc/self/fd); descriptors that are no regular file keep Robolectric's copy.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDupParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor orig) throws IOException {
        int fd = ReflectionHelpers.getField(orig, "fd");
        Path path = Paths.get("/proc/self/fd/" + fd);
        File file = path.toFile().exists() ? path.toRealPath().toFile() : null;
        if (file == null || !file.isFile()) {
            return ShadowParcelFileDescriptor.dup(orig);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
