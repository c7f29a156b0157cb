/*
 * Exposes one compile-time int constant through an abstract holder class.
 */
package app.resources;

public abstract class ResourceIdHolder {

    public static final int resourceId = 2131558405;

}
