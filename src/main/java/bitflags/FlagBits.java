/*
 * Tests the lowest and second-lowest bits of an int as flags.
 */
package bitflags;

public abstract class FlagBits {
    public static final boolean hasFirstBit(int data) {
        return (data & 1) != 0;
    }
    public static final boolean hasSecondBit(int data) {
        return (data & 2) != 0;
    }
}
