/*
 * Guards that throw on a bad argument or state and otherwise return the input for chaining.
 */
package preconditions;

public abstract class Checks {
    public static int checkNonNegative(final int data) {
        // Zero passes; only negatives throw.
        if (data < 0) {
            throw new IllegalArgumentException();
        }
        return data;
    }
    public static Object requireObject(final Object data) {
        // Calling getClass on null throws a NullPointerException that carries no message.
        data.getClass();
        return data;
    }
    public static Object requireNonNullMessage(final Object data, final Object message) {
        if (data == null) {
            // String.valueOf turns a null message into "null".
            throw new NullPointerException(String.valueOf(message));
        }
        return data;
    }
    public static void checkArgument(final boolean condition, final Object message) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
    public static void checkState(final boolean condition, final String message) {
        if (!condition) {
            // The message is passed as given and may be null.
            throw new IllegalStateException(message);
        }
    }

}
