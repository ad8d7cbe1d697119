/*
 * Stand-in for the descriptor passing that a device's kernel and binder give ParcelFileDescriptor,
 * where Robolectric's own shadow only knows descriptors it opened itself and hands a parcelled one
 * over only once the sender has closed it. A ParcelFileDescriptor made from a raw descriptor
 * (adoptFd, dup, the FileDescriptor constructor), as the file service makes from the ones the
 * native layer hands it, gets the same open file through /proc/self/fd/<n>; writing one into a
 * Parcel duplicates its descriptor at once, as binder does, so the receiver can use it while the
 * call is still running; detachFd hands the descriptor over; dup of a regular file's descriptor
 * opens the same file (Robolectric's reads it into a copy, which fails on a write-only descriptor
 * and keeps writes from the file), and so does dup of a parcelled one (Robolectric's shares the
 * parcelled one's file, which closing the parcelled one closes). Registered in robolectric.properties
 * after Robolectric's shadow, which it extends.
 */
package com.hihonor.ddmp.shadows;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(ParcelFileDescriptor.class)
public class ShadowDescriptorParcelFileDescriptor extends ShadowParcelFileDescriptor {
    /** Files whose descriptors were detached: their new owner closes them. */
    private static final List<RandomAccessFile> DETACHED = new ArrayList<>();

    @RealObject
    private ParcelFileDescriptor realDescriptor;

    @Implementation
    protected void __constructor__(FileDescriptor fd, FileDescriptor commChannel) {
        Shadow.invokeConstructor(ParcelFileDescriptor.class, realDescriptor,
                from(FileDescriptor.class, fd), from(FileDescriptor.class, commChannel));
        int raw = ReflectionHelpers.getField(fd, "fd");
        // -1: Robolectric's own placeholder for a descriptor still to come from a Parcel
        if (raw >= 0) {
            ReflectionHelpers.setField(ShadowParcelFileDescriptor.class, this, "file", reopen(raw));
        }
    }

    @Implementation
    @Override
    protected void writeToParcel(Parcel out, int flags) {
        Map<Integer, RandomAccessFile> inTransit =
                ReflectionHelpers.getStaticField(ShadowParcelFileDescriptor.class, "filesInTransitById");
        AtomicInteger nextId = ReflectionHelpers.getStaticField(ShadowParcelFileDescriptor.class, "NEXT_FILE_ID");
        int id = nextId.incrementAndGet();
        inTransit.put(id, reopen(getFd()));
        out.writeInt(id);
        if ((flags & Parcelable.PARCELABLE_WRITE_RETURN_VALUE) != 0) {
            try {
                realDescriptor.close();
            } catch (IOException e) {
                // the receiver has its own descriptor
            }
        }
    }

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

    @Implementation
    @Override
    protected ParcelFileDescriptor dup() throws IOException {
        return dup(getFileDescriptor());
    }

    @Implementation
    protected int detachFd() {
        int fd = getFd();
        synchronized (DETACHED) {
            DETACHED.add(ReflectionHelpers.getField(this, "file"));
        }
        ReflectionHelpers.setField(ShadowParcelFileDescriptor.class, this, "file", null);
        ReflectionHelpers.setField(ShadowParcelFileDescriptor.class, this, "closed", true);
        return fd;
    }

    static RandomAccessFile reopen(int fd) {
        String path = "/proc/self/fd/" + fd;
        try {
            return new RandomAccessFile(path, "rw");
        } catch (FileNotFoundException e) {
            try {
                return new RandomAccessFile(path, "r");
            } catch (FileNotFoundException notReadable) {
                throw new IllegalArgumentException("not an open descriptor: " + path, notReadable);
            }
        }
    }
}
