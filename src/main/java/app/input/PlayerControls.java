/*
 * Default player control scheme: pressed and released key codes become AG2Action down and up calls
 * on the listener, and each call is skipped while no listener is set. The shoot key goes through
 * the inherited binding instead of straight to the listener, so its release can be held back. Two
 * button positions are fixed when the object is built and drawn each frame through
 * BoosterResources.
 */
package app.input;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.inputmapping.AG2Action;

import app.booster.BoosterResources;

public class PlayerControls extends ControlState {

    public final Vec3 leftButton, rightButton;

    /**
     * Positions come from GameManager's screen size at construction, so a later size change does
     * not move them. With screenWidth 1000 the left button sits at x 318 and the right at x 718.
     * Both use y = 1.1 × screenHeight.
     */
    public PlayerControls(){
        onStart = 1;

        leftButton = new Vec3(GameManager.screenWidth * 0.318f, GameManager.screenHeight * 1.1f);
        rightButton = new Vec3(GameManager.screenWidth * 0.718f, GameManager.screenHeight * 1.1f);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onKeyPressed(int keyCode) {
        // Each listed code sends only a down event, and any other code is ignored.
        switch (keyCode){
            case 114:
                if (listener != null) listener.onActionDown(AG2Action.UP);
                break;

            case 115:
                if (listener != null) listener.onActionDown(AG2Action.DOWN);
                break;

            case 116:
                if (listener != null) listener.onActionDown(AG2Action.LEFT);
                break;

            case 117:
                if (listener != null) listener.onActionDown(AG2Action.RIGHT);
                break;

            case 104:
                if (listener != null) listener.onActionDown(AG2Action.SELECT_GUN_1);
                break;

            case 105:
                if (listener != null) listener.onActionDown(AG2Action.SELECT_GUN_2);
                break;

            case 106:
                if (listener != null) listener.onActionDown(AG2Action.SELECT_GUN_3);
                break;

             case 131:
                if (listener != null) listener.onActionDown(AG2Action.PAUSE);
                break;
                case 179:
                    if (listener != null) listener.onActionDown(AG2Action.STOP_PLAYER);
                    break;

                case 155:
                    if (listener != null) listener.onActionDown(AG2Action.THROW);
                    break;

                    // The laser is reset, then SHOOT goes through the binding, which holds a fast
                    // repeated fire.
                    case 150:
                        BoosterResources.resetLaser();
                        // fire also returns early without a listener, but resetLaser above has
                        // already run by then.
                        binding.fire();
                        break;

                case 176:
                    // The shield is reset before JUMP is sent, and this happens even when no
                    // listener is set.
                    BoosterResources.resetShield();
                    if (listener != null) listener.onActionDown(AG2Action.JUMP);
                    break;

                case 175:
                    if (listener != null) listener.onActionDown(AG2Action.CYCLE_GUNS);
                    break;
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        // The first two cases fall through. Releasing 104 sends up for all three gun selections,
        // 105 sends up for the second and third, and 106 sends up for the third only.
        switch (keyCode){
            case 104:
                if (listener != null) listener.onActionUp(AG2Action.SELECT_GUN_1);
                // falls through
            case 105:
                if (listener != null) listener.onActionUp(AG2Action.SELECT_GUN_2);
                // falls through
            case 106: if (listener != null) listener.onActionUp(AG2Action.SELECT_GUN_3);
                break;

            case 114:
                if (listener != null) listener.onActionUp(AG2Action.UP);
                break;

            case 115:
                if (listener != null) listener.onActionUp(AG2Action.DOWN);
                break;

            case 116:
                if (listener != null) listener.onActionUp(AG2Action.LEFT);
                break;

            case 117:
                if (listener != null) listener.onActionUp(AG2Action.RIGHT);
                break;

            case 131:
                if(listener != null) listener.onActionUp(AG2Action.PAUSE);
                break;

            case 179:
                if(listener != null) listener.onActionUp(AG2Action.STOP_PLAYER);
                break;

            case 176:
                if (listener != null) listener.onActionUp(AG2Action.JUMP);
                break;

                case 175:
                    if (listener != null) listener.onActionUp(AG2Action.CYCLE_GUNS);
                    break;

                case 125:
                    if (listener != null) listener.onActionUp(AG2Action.CHARGE_GUN);
                    break;

            case 150:
                // Once its repeat count has passed 3, the binding sends no up event here. That
                // release is sent later by the binding's update, when its timer ticks.
                binding.release();
                break;

            case 155:
                if(listener != null) listener.onActionUp(AG2Action.THROW);
                break;
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void draw(PolygonSpriteBatch pSBatch) {
        // Both positions are the ones fixed in the constructor. Nothing here checks mode or
        // active.
        BoosterResources.drawBack(pSBatch, leftButton);
        BoosterResources.drawFront(pSBatch, rightButton);
    }

    @Override
    public void onDeselect() {
        // InputManager's select, deselect, press and rebind paths all reach the listener's onReset
        // through this method.
        if(listener != null) listener.onReset();
    }
}
