package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

public final class StdlibHelpers {
    private StdlibHelpers() {
    }

    /**
     * Closes [closeable] at the end of its use. When the use failed with [cause], a failure to
     * close is added to it as suppressed, so the first failure is the one that is thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    public static <T> boolean contains(T[] array, T element) {
        for (T item : array) {
            if (Objects.equals(item, element)) {
                return true;
            }
        }
        return false;
    }
}
