/*
 * Single-method contract in which update() applies the constraint, taking no arguments and
 * returning nothing.
 */
package app.constraints;

public interface Constraint {
	public void update ();
}
