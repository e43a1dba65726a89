/*
 * Turns one confirm button into a set of three: the original in slot 1, plus two clones for the PC
 * and USD currency types, each registered by name and attached as a child of the original. The
 * constructor depends on its order: initArrays marks the base as slot 1, bindEffects passes that
 * slot to the state labels, and then each variant is placed relative to the base and filled with
 * copies of its states. Later, refreshAll reloads item data into all three, and updateButtonStates
 * decides which are shown and what extraValue each carries.
 */
package shop;

import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;

import app.entities.ToggleSwitch;
import app.game.Wallet;
import app.hud.ItemInfoPanel;
import app.store.BuildQueue;
import app.store.ShopManager;

public class ConfirmMenu {

    public ConfirmButton baseButton;
    public boolean disposed = false;
    public ConfirmButton pcButton, usdButton;
    public ConfirmButton[] buttons;
    public Vec3[] positions;


    public ConfirmMenu(ConfirmButton baseButton) {

        initArrays(baseButton);
        bindEffects(baseButton);
        buttons[baseButton.extraValue] = baseButton;
        this.pcButton = createVariant(baseButton, "PC");
        this.pcButton.tierIndex = 0;
        this.usdButton = createVariant(baseButton, "USD");
        this.usdButton.tierIndex = 2;
        this.baseButton = baseButton;
        this.baseButton.tierIndex = 1;
        // Positions are stored in reverse slot order and then entries 0 and 1 are swapped. This
        // leaves positions[0] at the base button, positions[1] at slot 2 and positions[2] at slot
        // 0.
        for (int i = 0; i < buttons.length; i++) {
            positions[2 - i] = new Vec3(buttons[i].position.coordX, buttons[i].position.coordY);
        }
        Vec3 temp = positions[1];
        positions[1] = positions[0];
        positions[0] = temp;

    }

    public void dispose() {
        // The flag is set only while disposal runs, so a nested call returns at once; afterwards
        // every field is null.
        if (disposed) return;
        disposed = true;
        buttons = null;
        positions = null;
        if (baseButton != null) baseButton._deallocateClass();
        baseButton = null;
        if (pcButton != null) pcButton._deallocateClass();
        pcButton = null;
        if (usdButton != null) usdButton._deallocateClass();
        usdButton = null;
        disposed = false;
    }

    public final void initArrays(ConfirmButton baseButton) {
        buttons = new ConfirmButton[3];
        positions = new Vec3[3];
        baseButton.isVariant = true;
        baseButton.extraValue = 1;
    }

    public final void bindEffects(ConfirmButton baseButton) {
        for (int i = 0; i < baseButton.states.length; i++) {
            // The casts expect each state's on and off entities to be ItemInfoPanels; here
            // extraValue is still the 1 set by initArrays.
            if (baseButton.states[i].onEntity != null) ((ItemInfoPanel) baseButton.states[i].onEntity).setItemType(baseButton.extraValue);
            if (baseButton.states[i].offEntity != null) ((ItemInfoPanel) baseButton.states[i].offEntity).setItemType(baseButton.extraValue);

        }
    }

    public final ConfirmButton createVariant(ConfirmButton base, String currencyType) {
        ConfirmButton variant = new ConfirmButton(base, base.name + "_" + currencyType);
        initVariant(base, currencyType, variant);
        LevelManager.namedEntities.put(variant.name, variant);
        base.addChild(variant);
        // The slot comes from Wallet.currencyTypeOf, so that value has to lie in 0..2 for the
        // three-element array.
        buttons[variant.extraValue] = variant;
        for (int i = 0; i < variant.states.length; i++) {
            // Each state is copied with an offset equal to the variant's distance from the base,
            // so its labels move with the variant.
            variant.states[i] = new ToggleSwitch(base.states[i], variant.position.coordX - base.position.coordX, variant.position.coordY - base.position.coordY, variant, Wallet.currencyTypeOf(currencyType));
        }
        return variant;
    }

    public final void initVariant(ConfirmButton baseButton, String currencyType, ConfirmButton variantButton) {
        variantButton.entityMapInfo.name = baseButton.name + "_" + currencyType;
        variantButton.isVariant = true;
        variantButton.extraValue = Wallet.currencyTypeOf(currencyType);
        // Variants sit one collider width from the base, mirrored by slot: with base x 100 and
        // width 40, slot 0 lands at 140 and slot 2 at 60.
        variantButton.position.coordX = baseButton.position.coordX + (variantButton.extraValue - 1) * -baseButton.collider.getWidth();
        variantButton.collider.setPosition(variantButton.position.coordX, variantButton.position.coordY);
        variantButton.states = new ToggleSwitch[baseButton.states.length];
        variantButton.isGUIEntity=true;
    }

    public void refresh() {
        updateButtonStates();
    }

    public void refreshAll() {
        for (int i = 0; i < buttons.length; i++) buttons[i].refreshCurrentValues();
    }

    public void updateButtonStates() {
        for (int i = 0; i < buttons.length; i++) {
            // A button with an item id and a level from 0 to 99 (not -999) is hidden whenever
            // ShopManager.consumeItem returns false for them.
            if (buttons[i].levelIndex != -999 && buttons[i].levelIndex < 100 && buttons[i].actionData != null && !ShopManager.consumeItem(buttons[i].actionData, buttons[i].levelIndex)) buttons[i].setHidden(true);
            else if (buttons[i].levelIndex == -999 || ShopManager.getItemCost(buttons[i].actionData, buttons[i].levelIndex, buttons[i].extraValue) == 0) {
                buttons[i].setHidden(true);
                buttons[i].extraValue = i;
            } else if (BuildQueue.isBuilding(buttons[i].actionData, buttons[i].levelIndex)) {
                buttons[i].setHidden(false);
                buttons[i].extraValue = 0;
            } else {
                buttons[i].setHidden(false);
                buttons[i].extraValue = i;
            }
            // Whatever the branch above chose, any button other than the base is hidden while its
            // listed item is in the build queue.
            if (buttons[i].actionData != null && buttons[i].levelIndex != -999 && ShopManager.containsItem(buttons[i].actionData) && BuildQueue.isBuilding(buttons[i].actionData, buttons[i].levelIndex) && !buttons[i].equals(baseButton)) {
                buttons[i].hide = true;
            }
        }
    }
}
