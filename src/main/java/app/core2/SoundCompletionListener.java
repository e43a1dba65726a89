/*
 * Declares a callback taking an int sound identifier and a long play id.
 */
package app.core2;

public interface SoundCompletionListener {
    public void onComplete(int soundHash, long playId);

}
