/*
 * Base for a control scheme: subclasses turn key codes into listener calls and draw themselves,
 * and refresh advances the SHOOT binding's repeat timer before the subclass's own per-frame
 * update. The current and previous mode are static, so every instance shares them.
 */
package app.input;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.inputmapping.AG2Action;

public abstract class ControlState {
    public static int previousMode;
    public static int currentMode;

    /**
     * The binding keeps this state as its owner and reads owner.listener each time it fires, so a
     * listener set later with setListener is still reached.
     */
    public ActionBinding binding = new ActionBinding(this, AG2Action.SHOOT);

    public boolean active = false;

    public ActionListener2 listener;

    public int onStart;

    public void setListener(ActionListener2 listener) {
        this.listener = listener;
    }

    public static void releaseStatic() {
    }

    /**
     * previousMode has to be saved before currentMode is overwritten, or both would end up holding
     * newMode.
     */
    public static void setCurrentMode(int newMode) {
        previousMode = currentMode;
        currentMode = newMode;
    }

    public abstract void onShow();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onUpdate();

    public abstract void draw(PolygonSpriteBatch pSBatch);

    public abstract void onDeselect();

    public final void refresh() {
        binding.update();
        onUpdate();
    }
}
