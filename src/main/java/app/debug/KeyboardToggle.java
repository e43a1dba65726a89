/*
 * Turns quick key sequences into debug toggles. onKeyPressed adds each key code to a running sum
 * and restarts the sum when more than a second has passed since the previous press. When the sum
 * equals one of four totals, it shows the on-screen keyboard, flips a DebugCheats flag or flips
 * DebugConsole visibility, then restarts the sum. Every other callback does nothing.
 */
package app.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.common.PlatformService2;
import com.taltavik.platform.GameGDX;

public class KeyboardToggle extends Glyph {

    public boolean disposing = false;
    public int keyCount;
    public long lastKeyTime;
    /**
     * Gap in milliseconds allowed between consecutive presses; it is measured from the previous
     * press, not from the first one in the sequence.
     */
    public final int keyTimeoutMs = 1000;

    public static KeyboardToggle instance;

    /**
     * Besides creating the single instance, this initialises the platform handler when GameGDX has
     * no touch gesture detector yet.
     */
    public static KeyboardToggle getInstance() {
        if (instance == null) {
            instance = new KeyboardToggle();
            if (GameGDX.instance.touchGestureDetector == null) {
                PlatformService2.initPlatformHandler();
            }
        }
        return instance;
    }

    @Override
    public void dispose() {
        // Re-entry guard so that a nested dispose() reached through super.dispose() returns at
        // once.
        if(disposing) return;
        disposing = true;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDeactivate(String menuKey) {

    }

    @Override
    public void onEntityNamed(int worldID, String newName) {

    }

    @Override
    public void onDialogResult(int id, int buttonIndex, String[] checkboxes) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivate(String menuKey) {

    }

    @Override
    public void update() {

    }

    @Override
    public void renderDebug(PolygonSpriteBatch batch, float deltaTime) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {

    }

    @Override
    public void renderModels(ModelBatch batch) {

    }

    @Override
    public void advance() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void onKeyPressed(int keyCode, int scanCode) {
        long now = PlatformService2.getCurrentTimeMillis();
        // The very first press also resets the sum, since lastKeyTime starts at 0.
        if (now - lastKeyTime > keyTimeoutMs) {
            keyCount = 0;
        }
        lastKeyTime = now;
        // key codes pressed within the timeout are summed into a combo
        keyCount += keyCode;

        // Only an exact total acts. Presses with codes 150 then 210 within a second sum to 360 and
        // toggle the console, while a sum that passes every total keeps growing until a one-second
        // pause.
        switch (keyCount) {
            case 242:
                Gdx.input.setOnscreenKeyboardVisible(true);
                DebugManager.logInfo("showing keyboard");
                keyCount = 0;
                break;
            case 354:
                DebugCheats.getInstance().stressEnabled = !DebugCheats.getInstance().stressEnabled;
                keyCount = 0;
                break;
            case 357:
                DebugCheats.getInstance().sleepEnabled = !DebugCheats.getInstance().sleepEnabled;
                keyCount = 0;
                break;
            case 360:
                DebugConsole.getInstance().visible = !DebugConsole.getInstance().visible;
                keyCount = 0;
                break;
        }
    }

    @Override
    public void onKeyDown(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyUp(int keyCode, int scanCode) {

    }
}
