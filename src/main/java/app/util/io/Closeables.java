package app.util.io;

import exceptions.Throwables;

import java.io.Closeable;
import java.io.IOException;

public abstract class Closeables {
    // Closes the closeable; a failure while closing is attached to an earlier cause as suppressed
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable != null) {
            // When an earlier cause exists, any failure from close, even an Error, is suppressed
            // onto it so the original keeps propagating.
            if (cause != null) {
                try {
                    closeable.close();
                    return;
                } catch (Throwable closeException) {
                    Throwables.addSuppressed(cause, closeException);
                    return;
                }
            }
            try {
                closeable.close();
            } catch (IOException e) {
                // With no cause, an IOException escapes unchecked and runtime exceptions pass
                // through unchanged. A null closeable does nothing.
                throw sneakyThrow(e);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // It never returns. The RuntimeException return type only lets callers write throw, and
        // the erased cast never fails.
        throw (T) thrown;
    }
}
