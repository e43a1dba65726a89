/*
 * Drives a store confirm button that, once all GUI objects exist, builds a ConfirmMenu. That menu
 * clones the button into two currency variants and keeps all three in step. Position syncs pass
 * into the menu to update visibility, and external GUI events make it reload item and level from
 * ItemAssets. The depth of the chosen state follows extraValue, which is 0 while the item is
 * building and the tier index otherwise.
 */
package shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;

import app.currency.ItemAssets;
import app.entities.StateButton;
import app.store.BuildQueue;

public class ConfirmButton extends StateButton {

    public int tierIndex;
    public ConfirmMenu menu;
    public boolean deallocating = false;
    public boolean createChildren;
    public boolean isVariant;

    public ConfirmButton(EntityMapInfo entityMapInfo, int depth, int LM) {
        super(entityMapInfo, depth, LM);
        createChildren = true;
        usesCurrentState = true;
        usesCurrentLevel = true;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: disposing the menu deallocates this button again, and the flag makes
        // that nested call return at once.
        if (deallocating) return;
        deallocating = true;
        if (menu != null) menu.dispose();
        menu = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void syncAttachedPosition() {
        super.syncAttachedPosition();
        if (menu != null) menu.refresh();
    }

    @Override
    public String getFallbackStateKey() {
        return "jsonFiles/confirmButton.json";
    }

    @Override
    public void onCreatedAllObjects() {
        // Copies made with the second constructor leave createChildren false, so this builds no
        // menu for them.
        if (createChildren) super.onCreatedAllObjects();
        else return;
        // ConfirmMenu places the variants using the collider width, so no menu is built without a
        // collider.
        if (collider == null) return;
        try {
            menu = new ConfirmMenu(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGUIExternalEvent(int event) {
        super.onGUIExternalEvent(event);
        if (menu != null) menu.refreshAll();
    }

    @Override
    public void refreshCurrentValues() {
        if (usesCurrentState) actionData = ItemAssets.getSelectedItemId();
        if (usesCurrentLevel) levelIndex = ItemAssets.getSelectedIndex();
        // extraValue is 0 while this item and level are building; otherwise it is the tierIndex
        // that ConfirmMenu assigned (0, 1 or 2).
        if (BuildQueue.isBuilding(actionData, levelIndex)) extraValue = 0;
        else extraValue = tierIndex;

    }

    @Override
    public void paint(PolygonSpriteBatch ultimateSpriteBatch, Vec3 cameraPos) {
        super.paint(ultimateSpriteBatch, cameraPos);
    }



    @Override
    public void selectState(String newState, boolean selectBitmap) {

        if (newState == null) return;
        forceReselect = false;

        super.selectState(newState, selectBitmap);
        // The selected state is drawn at the depth given by extraValue.
        if (currentState != null) currentState.setDepth(extraValue);

    }

    public ConfirmButton(ConfirmButton base, String name) {
        super(base, name);
    }
}
