package preconditions;

import java.util.Objects;

// Static utilities for operating on objects
public abstract class ObjectUtils {
    /**
     * The exception message is the given name, and a non-null value is returned unchanged.
     */
    public static Object requireNonNullNamed(final Object value, final String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
        return value;
    }

    public static int hashAll(final Object... values) {
        // The varargs array goes to Objects.hash, so the result depends on element order, and a
        // null array hashes to 0.
        return JavaObjects.hashValues(values);
    }
    public static boolean areEqual(final Object data1, final Object data2) {
        // Null-safe: two nulls are equal, and otherwise it uses the first argument's equals.
        return JavaObjects.equalValues(data1, data2);
    }

    public static abstract class JavaObjects {
        public static boolean equalValues(final Object data1, final Object data2) {
            return Objects.equals(data1, data2);
        }
        public static int hashValues(final Object... values) {
            return Objects.hash(values);
        }
    }
}
