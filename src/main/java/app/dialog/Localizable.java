package app.dialog;

/**
 * Marks the activity and the localization manager, which the extension code holds by this type.
 */
public interface Localizable {
}
