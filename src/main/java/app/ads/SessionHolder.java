/*
 * Mutable holder pairing one TimedSession with active and finished flags.
 */
package app.ads;

public class SessionHolder {
	public TimedSession session;
	public boolean active;
	public boolean finished;
}
