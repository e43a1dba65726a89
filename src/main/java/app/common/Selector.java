/*
 * Filter over game sprites, with separate accept and reject tests.
 */
package app.common;

import com.taltavik.gamemanager.GameSprite;

public interface Selector {
    public boolean accepts(GameSprite gameSprite);

    public boolean rejects(GameSprite gameSprite);
}
