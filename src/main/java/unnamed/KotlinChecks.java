package unnamed;

import java.util.Objects;

/** Null checks and small helpers that the app's code calls in place of the language's own. */
public final class KotlinChecks {
    private KotlinChecks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** Always throws: the property [name] was read before it was set. */
    public static void throwUninitializedPropertyAccessException(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static String stringPlus(String prefix, Object value) {
        return prefix + value;
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
