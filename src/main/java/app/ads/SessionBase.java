/*
 * Abstract TimedSession subclass that adds nothing; concrete subclasses implement its four
 * abstract methods.
 */
package app.ads;

public abstract class SessionBase extends TimedSession {
}
