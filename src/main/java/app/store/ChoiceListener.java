/*
 * Callback handed the chosen option as a string; PurchaseHelper keeps one pending.
 */
package app.store;

public interface ChoiceListener {
    public void onChoice(String option);
}
