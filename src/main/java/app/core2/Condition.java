/*
 * Declares a single argument-free boolean check for callers to implement.
 */
package app.core2;

public interface Condition {
    public boolean test();
}
