package functions;

/**
 * A function of two arguments.
 */
public interface Operation {
    public Object invoke(final Object data1, final Object data2);
}
