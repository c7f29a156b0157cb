package functions;

/**
 * Returns its argument as the wanted type, or null when it is not of that type.
 */
public interface SafeCast {
    public Object invoke(final Object data);
}
