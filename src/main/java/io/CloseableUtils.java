/*
 * Closes a resource at the end of a guarded block. With no earlier exception, a failure from close
 * propagates. With one, a close failure is added to it as suppressed, so the original exception
 * stays the one thrown. Any throwable from this path, checked ones included, is rethrown without
 * being declared.
 */
package io;

import java.io.Closeable;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import internal.PlatformSupport;

import org.jetbrains.annotations.Nullable;

public final class CloseableUtils {
    @PublishedApi
    @SinceKotlin(version = "1.1")
    public static final void closeFinally(@Nullable Closeable $this$closeFinally, @Nullable Throwable cause) {
        try {
            // A null resource is a no-op, so callers need no null check.
            if ($this$closeFinally == null) {
                return;
            }

            if (cause == null) {
                $this$closeFinally.close();
            } else {
                try {
                    $this$closeFinally.close();
                } catch (Throwable closeException) {
                    // Skips self-suppression, because Throwable.addSuppressed rejects being given
                    // the same throwable with IllegalArgumentException.
                    if (cause != closeException) {
                        PlatformSupport.IMPLEMENTATION.addSuppressed(cause, closeException);
                    }
                }
            }
        } catch (Throwable thrown) {
            // throwUnchecked always throws; the throw here only marks that this path never
            // continues.
            throw throwUnchecked(thrown);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
