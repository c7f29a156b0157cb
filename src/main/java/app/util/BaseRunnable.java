/*
 * Abstract Runnable base; subclasses must still supply run themselves.
 */
package app.util;

public abstract class BaseRunnable implements Runnable {

}
