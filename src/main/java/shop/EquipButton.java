package shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;

import app.entities.StateButton;
import app.store.ShopManager;

/**
 * Shop button that equips the selected item and hides while an equip is in progress.
 */
public class EquipButton extends StateButton {

    public static String equipToggleEvent = "equipToggle";
    public static String buyAction = "buy";
    /**
     * Shared by every instance, set true by PurchaseMenu.activate and cleared again in handleEvent
     * or once the item is active.
     */
    public static boolean equipInProgress = false;
    public StateButton linkedItem;
    public String lastAction;
    public boolean deallocating = false;
    public boolean noJsonPath;

    /**
     * Restores the static defaults so a reload starts without a stale equip in progress.
     */
    public static void _initStatic() {
        equipToggleEvent = "equipToggle";
        buyAction = "buy";
        equipInProgress = false;
    }

    public static void _deallocateStatic() {
    }

    public EquipButton(EntityMapInfo entityMapInfo, int depth, int LM) {
        super(entityMapInfo, depth, LM);
        levelIndex = 100;
        usesCurrentLevel = false;
        // With an empty tag the button follows the currently selected item instead of a fixed one.
        if (tag.equals("")) {
            usesCurrentState = true;
        }
        equipInProgress = false;

        if (!entityMapInfo.attributes.containsKey("jsonPath")) {
            noJsonPath = true;
        }

        // Buttons tagged "recommeded" drop their item, so paint and paintContent skip them and
        // event handling stops early.
        if (tag.contains("recommeded")) {
            actionData = null;
        }

    }

    @Override
    public void paintContent(PolygonSpriteBatch PolygonSpriteBatch, Vec3 cameraPos) {
        if (actionData == null) return;
        super.paintContent(PolygonSpriteBatch, cameraPos);
    }


    /**
     * Guard flag stops re-entry if deallocation cycles back to this button.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onReleasedAt(int xPos, int yPos, int pointerId) {
        super.onReleasedAt(xPos, yPos, pointerId);
    }

    @Override
    public void syncAttachedPosition() {
        super.syncAttachedPosition();
        // Only refreshes state while shown; a hidden button stays hidden until event 8000 unhides
        // it.
        if (!hide) updateState(actionData, levelIndex, extraValue, false);
        // Checked after the refresh so an equip in progress always wins over updateState showing
        // the button.
        if (equipInProgress) hide = true;
    }

    @Override
    public String getFallbackStateKey() {
        return (String) entityMapInfo.attributes.getOrDefault("jsonPath", "jsonFiles/equipButton.json");
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs the 8000 visibility check once all objects exist, so the initial hide flag is
        // resolved.
        onGUIExternalEvent(8000);
    }


    public void setPath(String path) {
        actionData = path;
        syncAttachedPosition();
    }


    @Override
    public void onGUIExternalEvent(int event) {
        super.onGUIExternalEvent(event);
        if (tag.contains("recommeded")) return;

        // Event 8000 shows the button when the item is visible, or active and not collectable.
        if (event == 8000 && hide) {
            if (ShopManager.isItemVisible(actionData)) {
                hide = false;
            } else if (actionData != null && ShopManager.isItemActive(actionData) && !ShopManager.isItemCollectable(actionData)) hide = false;
        }

        // Clears the shared flag once the item is no longer active, letting buttons reappear.
        if (equipInProgress && (!ShopManager.isItemActive(actionData))) equipInProgress = false;

    }

    @Override
    public void paint(PolygonSpriteBatch ultimateSpriteBatch, Vec3 cameraPos) {
        if (actionData == null) return;
        super.paint(ultimateSpriteBatch, cameraPos);
    }

    @Override
    public void updateState(String actionData, int level, int extra, boolean selectBitmap) {
        // Null or empty item always hides the button.
        if (actionData == null || actionData.equals("")) {
            hide = true;
            return;
        }

        // Shown only for a visible item not yet active; otherwise hidden unless no jsonPath key is
        // registered.
        if (ShopManager.isItemVisible(actionData) && !ShopManager.isItemActive(actionData)) {
            hide = false;
            selectState(equipToggleEvent, false);
            return;

        } else if (!noJsonPath) hide = true;

    }
}
