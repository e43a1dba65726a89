/*
 * Declares a single callback that receives one string value as its response.
 */
package R;

public interface ResponseCallback {
    public void onResponse(String value);
}
