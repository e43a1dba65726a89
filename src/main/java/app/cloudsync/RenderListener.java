/*
 * Declares callbacks to draw sprites with a texture, advance by elapsed time and set two print
 * flags.
 */
package app.cloudsync;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public interface RenderListener {
    void render(HashMap sprites, Texture texture);

    void update(float deltaTime);

    void setFlags(boolean printCalled, boolean printDuplicateInstances);
}
