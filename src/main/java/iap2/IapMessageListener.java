/*
 * Receives IAP message titles and texts in place of the native dialog.
 */
package iap2;

public interface IapMessageListener {
    void onMessage(String title,String message);
}
