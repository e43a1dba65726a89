/*
 * One-method callback interface; execute() runs a consent action with no arguments and no result.
 */
package app.consent;

public interface ConsentAction {

	void execute();
}
