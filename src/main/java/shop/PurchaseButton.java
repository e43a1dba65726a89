package shop;

import com.taltavik.newgameproject.EntityMapInfo;

import app.currency.ItemAssets;
import app.entities.StateButton;
import app.store.ShopManager;

/**
 * A store button used for purchasing or unlocking items.
 * Its currency variants are managed by a PurchaseMenu.
 */
public class PurchaseButton extends StateButton {

    /**
     * State key applied when the purchase menu activates.
     */
    public String lastAction;
    public boolean deallocating = false;
    public boolean createChildren;
    public boolean isVariant;

    public PurchaseButton(EntityMapInfo entityMapInfo, int depth, int LM) {
        super(entityMapInfo, depth, LM);
        // Every button starts in the "singleBuildNow" state, including variants built by the copy
        // constructor.
        selectState("singleBuildNow", false);

        createChildren = true;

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
    public String getFallbackStateKey() {
        return entityMapInfo.attributes.getOrDefault("jsonPath", "jsonFiles/purchaseAndUnlockCharacter.json");
    }

    @Override
    public void parseStateData() {
        super.parseStateData();
    }

    /**
     * Creates sub-buttons for each currency type once GUI loads.
     */
    @Override
    public void onCreatedAllObjects() {

        // Variants share this class; only buttons with createChildren build a PurchaseMenu, and
        // only when a collider exists.
        if (createChildren) {
            super.onCreatedAllObjects();
            if (collider == null) return;
            // The menu is created only for the character and gadget purchase layouts.
            if (getFallbackStateKey().contains("purchaseAndUnlockCharacter") || getFallbackStateKey().contains("purchaseAndUnlockGadgets"))
                tutorialDisplay = new PurchaseMenu(this);
        }
    }

    /**
     * Re-applies the state on event 8006; otherwise hides the button when the item is hidden.
     */
    @Override
    public void onGUIExternalEvent(int event) {
        // Event 8006 re-applies the state with bitmap selection and skips the base handling and
        // hidden check.
        if (event == 8006) {
            updateState(actionData, levelIndex, extraValue, true);
        } else {
            super.onGUIExternalEvent(event);
            if (ShopManager.isItemHidden(actionData)) hide = true;
        }
    }

    /**
     * Refreshes the item ID and level index from ItemAssets if configured.
     */
    @Override
    public void refreshCurrentValues() {
        if (usesCurrentState) actionData = ItemAssets.getSelectedItemId();
        if (usesCurrentLevel) levelIndex = ItemAssets.getSelectedIndex();
    }

    /**
     * Selects the purchased state for level -999, otherwise defers to the base behaviour.
     */
    @Override
    public void updateState(String actionData, int level, int extra, boolean selectBitmap) {
        // Level -999 marks an already purchased item and bypasses the base state logic.
        if (level == -999) {
            selectState("purchased", false);
            return;
        }
        super.updateState(actionData, level, extra, selectBitmap);
    }

    /**
     * Copy constructor used for currency variants; state is reset to "singleBuildNow".
     */
    public PurchaseButton(PurchaseButton base, String name) {
        super(base, name);
        selectState("singleBuildNow", false);
    }

}
