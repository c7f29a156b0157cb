/*
 * Returns its int argument unchanged.
 */
package bitflags;

public abstract class IntUtils {
    public static int identity(int data) {
        return data;
    }
}
