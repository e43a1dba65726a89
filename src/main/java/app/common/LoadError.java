/*
 * Holds a failure message and its cause; the constructor leaves exception unset.
 */
package app.common;

public class LoadError {
    public String message;
    public Throwable cause;
    public Exception exception;

    public LoadError(String msg, Throwable cause) {
        this.message = msg;
        this.cause = cause;
    }
}
