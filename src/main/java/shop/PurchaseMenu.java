/*
 * Expands a purchase button into three slots: the original in slot 1 and clones for the PC and USD
 * currency types. It then answers state events by choosing which slots show and where they sit.
 * handleEvent is the entry point; it picks the base state, hides or shows slots, and calls
 * layoutButtons, which detaches the clones, places the visible slots and reattaches them. activate
 * applies each slot's stored lastAction and ends in refreshButtons, which hides zero-cost slots
 * and lays out again. The menu also toggles the static EquipButton.equipInProgress flag that
 * EquipButton instances read.
 */
package shop;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;

import app.debug.DebugManager;
import app.entities.ToggleSwitch;
import app.game.Wallet;
import app.hud.ItemInfoPanel;
import app.store.ShopManager;

/**
 * Manages the currency variants (PC/USD) of a purchase button,
 * handles state transitions for building, unlocking and purchasing,
 * and lays the variants out.
 */
public class PurchaseMenu {

    public PurchaseButton pcVariant, usdVariant;
    public PurchaseButton baseButton;
    public boolean disposed = false;
    public PurchaseButton[] variants;
    public Vec3[] variantPositions;

    public PurchaseMenu(PurchaseButton baseButton) {
        initArrays(baseButton);
        bindEffects(baseButton);
        variants[baseButton.extraValue] = baseButton;
        this.pcVariant = createVariant(baseButton, "PC");
        this.usdVariant = createVariant(baseButton, "USD");
        this.baseButton = baseButton;
        for (int i = 0; i < variants.length; i++) {
            // Reverse order, then swap entries 0 and 1: variantPositions[0] holds the base
            // position, [1] slot 2 and [2] slot 0. layoutButtons reads their y values in that
            // order.
            variantPositions[2 - i] = new Vec3(variants[i].position.coordX, variants[i].position.coordY);
        }
        Vec3 temp = variantPositions[1];
        variantPositions[1] = variantPositions[0];
        variantPositions[0] = temp;
    }

    public void dispose() {
        // The flag is set only while disposal runs, so a nested call returns at once; afterwards
        // every field is null.
        if (disposed) return;
        disposed = true;
        variants = null;
        variantPositions = null;
        if (baseButton != null) baseButton._deallocateClass();
        baseButton = null;
        if (pcVariant != null) pcVariant._deallocateClass();
        pcVariant = null;
        if (usdVariant != null) usdVariant._deallocateClass();
        usdVariant = null;
        disposed = false;
    }

    /**
     * Initializes the internal arrays and marks the given button as the middle variant.
     */
    public final void initArrays(PurchaseButton baseButton) {
        variants = new PurchaseButton[3];
        variantPositions = new Vec3[3];
        baseButton.isVariant = true;
        baseButton.extraValue = 1;

    }

    /**
     * Passes the button's extra value to the labels of its states.
     */
    public final void bindEffects(PurchaseButton baseButton) {
        for (int i = 0; i < baseButton.states.length; i++) {
            if (baseButton.states[i].onEntity != null) ((ItemInfoPanel) baseButton.states[i].onEntity).setItemType(baseButton.extraValue);
            if (baseButton.states[i].offEntity != null) ((ItemInfoPanel) baseButton.states[i].offEntity).setItemType(baseButton.extraValue);

        }
    }

    /**
     * Creates a variant store button for a given currency type.
     */
    public final PurchaseButton createVariant(PurchaseButton base, String currencyType) {
        PurchaseButton variant = new PurchaseButton(base, base.name + "_" + currencyType);
        initVariant(base, currencyType, variant);
        LevelManager.namedEntities.put(variant.name, variant);
        base.addChild(variant);
        // The slot comes from Wallet.currencyTypeOf, so that value has to lie in 0..2.
        variants[variant.extraValue] = variant;
        for (int i = 0; i < variant.states.length; i++) {
            if (base.states[i].equals("canUnlockByRank")) DebugManager.logInfo("STOP");
            // Each copied state is shifted by the variant's offset from the base and tagged with
            // its currency type.
            variant.states[i] = new ToggleSwitch(base.states[i], variant.position.coordX - base.position.coordX, variant.position.coordY - base.position.coordY, variant, Wallet.currencyTypeOf(currencyType));
        }
        return variant;
    }

    /**
     * Initializes a variant button by setting its name, extra info, and position.
     */
    public final void initVariant(PurchaseButton baseButton, String currencyType, PurchaseButton variantButton) {
        variantButton.entityMapInfo.name = baseButton.name + "_" + currencyType;
        variantButton.isVariant = true;
        variantButton.extraValue = Wallet.currencyTypeOf(currencyType);
        // Direction is opposite to ConfirmMenu: with base x 100 and width 40, slot 0 goes to 60
        // and slot 2 to 140.
        variantButton.position.coordX = baseButton.position.coordX + (variantButton.extraValue - 1) * baseButton.collider.getWidth();
        variantButton.collider.setPosition(variantButton.position.coordX, variantButton.position.coordY);
        variantButton.states = new ToggleSwitch[baseButton.states.length];
        variantButton.isGUIEntity = true;
    }

    public void hideAllButtons() {
        ((GameEntity) LevelManager.namedEntities.get(variants[0].name)).hide = true;
        ((GameEntity) LevelManager.namedEntities.get(variants[1].name)).hide = true;
        ((GameEntity) LevelManager.namedEntities.get(variants[2].name)).hide = true;
    }

    /**
     * Hides the outer variants and shows only the middle one.
     */
    public final void showSelectedOnly() {
        ((GameEntity) LevelManager.namedEntities.get(variants[0].name)).hide = true;
        ((GameEntity) LevelManager.namedEntities.get(variants[1].name)).hide = false;
        ((GameEntity) LevelManager.namedEntities.get(variants[2].name)).hide = true;
    }

    /**
     * Event names are the base button's state keys; each branch decides which slots show, and only
     * some branches lay out or activate.
     */
    public void handleEvent(String event) {
        if (event.equals("canUnlockByRank")) {
            showSelectedOnly();
        } else if (event.equals("purchased")) {
            showSelectedOnly();
        } else if (event.equals("canPurchase") || event.equals("insufficientPurchaseCredits") || event.equals("canUpgrade") || event.equals("insufficientUnlockCredits") || event.equals("canBuild") || event.equals("insufficientBuildCredits")) {
            // In debug mode the cost checks are skipped, and activate then reselects every slot's
            // stored state.
            if (GameController.isDebugMode) {
                pcVariant.hide = true;
                usdVariant.hide = true;
                layoutButtons();
                EquipButton.equipInProgress = false;
                baseButton.currentState.selectBitmap(false);
                baseButton.lastAction = event;
                pcVariant.lastAction = pcVariant.getPurchaseStateKey();
                usdVariant.lastAction = usdVariant.getPurchaseStateKey();
                activate();
                return;
            }
            // The base shows singleBuildNow when the item type isn't 9 and a cost at currency slot
            // 1 or 0 is non-zero. It is hidden when the item is free, and otherwise shows BuyNow.
            if (ShopManager.getItemType(baseButton.actionData) != 9 && (ShopManager.getItemCost(baseButton.actionData, baseButton.levelIndex, 1) != 0 || ShopManager.getItemCost(baseButton.actionData, baseButton.levelIndex, 0) != 0)) {
                baseButton.selectState("singleBuildNow", false);
            } else if (ShopManager.isItemFree(baseButton.actionData, baseButton.levelIndex)
            ) baseButton.hide = true;
            else baseButton.selectState("BuyNow", false);
            pcVariant.hide = true;
            usdVariant.hide = true;
            layoutButtons();
            // Clears the shared flag so EquipButton instances stop hiding on sync; this path does
            // not call activate.
            EquipButton.equipInProgress = false;
            baseButton.currentState.selectBitmap(false);
            baseButton.lastAction = event;
            pcVariant.lastAction = pcVariant.getPurchaseStateKey();
            usdVariant.lastAction = usdVariant.getPurchaseStateKey();

        } else if (event.contains("fbShare")) {
            // Hides all three by name, then shows the base alone before layout.
            hideAllButtons();
            baseButton.hide = false;
            layoutButtons();
        } else if (event.equals("canUnlock") || event.equals("insufficientUnlockCredits")) {
            baseButton.lastAction = event;
            pcVariant.lastAction = pcVariant.getPurchaseStateKey();
            usdVariant.lastAction = usdVariant.getPurchaseStateKey();
            // activate ends in refreshButtons, which lays the slots out.
            activate();
        } else if (event.equals("insufficientSpeedBuildCredits") || event.equals("canSpeedBuild")) {
            for (int i = 0; i < variants.length; i++) {
                // Hides a slot when its level is -999 or its build time for that currency is zero;
                // no layout follows.
                if (variants[i].levelIndex == -999 || ShopManager.getBuildTime(variants[i].actionData, variants[i].levelIndex, variants[i].extraValue) == 0) variants[i].setHidden(true);
                else variants[i].setHidden(false);
            }
        } else {
            // Any other event shows all three slots.
            for (int i = 0; i < variants.length; i++) {
                variants[i].hide = false;
            }
        }
    }

    /**
     * Detaches the currency variants (PC/USD) from the base button.
     */
    public final void detachButtons() {
        baseButton.removeChild(pcVariant);
        baseButton.removeChild(usdVariant);

    }

    /**
     * Reloads item id and level from ItemAssets into all three slots.
     */
    public void refreshAll() {
        for (int i = 0; i < variants.length; i++) variants[i].refreshCurrentValues();
    }

    public void layoutButtons() {
        detachButtons();

        // Layout is anchored to the entity registered as panel2, with leftEdge one button width
        // left of its left edge.
        GameEntity panel = (GameEntity) LevelManager.namedEntities.get("panel2");

        float buttonWidth = baseButton.collider.getWidth();
        float leftEdge = panel.left - buttonWidth;

        int visibleCount = 0;
        // Purchase and build states lay the visible slots out in a row; any other state stacks
        // them in a column.
        if (baseButton.currentState.stateKey.equals("canPurchase") || baseButton.currentState.stateKey.equals("insufficientPurchaseCredits") || baseButton.currentState.stateKey.equals("canBuild") || baseButton.currentState.stateKey.equals("insufficientBuildCredits")) {
            for (int i = 0; i < variants.length; i++) {
                if (!variants[i].hide) visibleCount++;
            }
            if (visibleCount == 2) {
                leftEdge = panel.left - buttonWidth;
            }
            int order = 0;
            // With two or three visible, slots go left to right from leftEdge in slot order, each
            // step adding that slot's width. For example, panel.left 300 and width 50 with slots 0
            // and 2 visible put slot 0 at 250 and slot 2 at 300. With exactly one visible, every
            // slot, hidden ones included, goes to the base's map x at variantPositions[0].y.
            for (int i = 0; i < variants.length; i++) {
                if (visibleCount != 1 && !variants[i].hide) {
                    variants[i].setPositionAndUpdate(leftEdge, variantPositions[order].coordY);
                    order++;
                    leftEdge += variants[i].collider.getWidth();
                } else if (visibleCount == 1) {
                    variants[i].setPositionAndUpdate(baseButton.entityMapInfo.position[0], variantPositions[order].coordY);
                }
            }
        } else {
            // visible variants are stacked in one column
            int order = 0;
            // The column shares the x of variantPositions[0], the base position, and takes
            // successive stored y values.
            for (int i = 0; i < variants.length; i++) {
                if (!variants[i].hide) {
                    variants[i].setPositionAndUpdate(variantPositions[0].coordX, variantPositions[order].coordY);
                    order++;
                }
            }
        }

        attachButtons();

        // The base's state labels take the y of the PC clone's labels at the same state index.
        for (int i = 0; i < baseButton.states.length; i++) {
            if (baseButton.states[i].onEntity != null) baseButton.states[i].onEntity.position.coordY = pcVariant.states[i].onEntity.position.coordY;
            if (baseButton.states[i].offEntity != null) baseButton.states[i].offEntity.position.coordY = pcVariant.states[i].offEntity.position.coordY;

        }
    }

    /**
     * Attaches the currency variants (PC/USD) to the base button.
     */
    public final void attachButtons() {
        baseButton.addChild(pcVariant);
        baseButton.addChild(usdVariant);


    }

    /**
     * Applies each variant's stored state and refreshes the buttons.
     */
    public void activate() {
        // Raising the shared flag makes EquipButton instances hide on their next sync.
        EquipButton.equipInProgress = true;
        for (int i = 0; i < variants.length; i++) {
            // forceReselect is raised before each selectState call, and the bitmap of the new
            // state becomes the slot's current bitmap.
            variants[i].forceReselect = true;
            variants[i].selectState(variants[i].lastAction, true);
            variants[i].currentBitmap = variants[i].currentState.selectBitmap(false);
        }
        refreshButtons();
    }

    public void refreshButtons() {
        for (int i = 0; i < variants.length; i++) {
            // Slots with level -999 or zero cost for their currency are hidden, and every slot
            // gets its index back as extraValue.
            if (variants[i].levelIndex == -999 || ShopManager.getItemCost(variants[i].actionData, variants[i].levelIndex, variants[i].extraValue) == 0) {
                variants[i].setHidden(true);
                variants[i].extraValue = i;
            } else {
                variants[i].setHidden(false);
                variants[i].extraValue = i;
            }
        }

        layoutButtons();

    }


}
