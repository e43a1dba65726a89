/*
 * Holds one static method that takes no input and does nothing.
 */
package notifications;

public abstract class NoOpHelper {
  // Intentionally empty.
  public static void doNothing() {}
}
