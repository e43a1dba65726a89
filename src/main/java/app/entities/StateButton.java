/*
 * A multi-state shop button: each state is a ToggleSwitch with its own on and off textures, texts
 * and actions, and only currentState is drawn and receives input. loadAttributes builds the states
 * from the textureAndTextObjects attribute, and parseStateData turns tag into the item id, level
 * and currency. onCreatedAllObjects binds every state's entities and selects the first state.
 * updateState maps ShopManager.getUnlockState to a state key and passes it to selectState, which
 * swaps currentState, refreshes it and notifies tutorialDisplay. syncAttachedPosition, run before
 * each cinematic timeline update, updates the current state and re-evaluates hideConditions;
 * external event 8000 re-reads the selection and forces an update.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

import app.currency.ItemAssets;
import app.debug.DebugManager;
import app.game.Wallet;
import app.store.ShopManager;
import shop.ConfirmButton;
import shop.PurchaseButton;
import shop.PurchaseMenu;

public class StateButton extends InteractiveEntity {

    public ToggleSwitch[] states;
    public ToggleSwitch currentState;
    public boolean isSettingState;

    /**
     * When set, refreshCurrentValues re-reads levelIndex from the selected index.
     */
    public boolean usesCurrentLevel;
    /**
     * When set, refreshCurrentValues re-reads actionData from the selected item id.
     */
    public boolean usesCurrentState;
    public PurchaseMenu tutorialDisplay;
    public boolean isRefreshing;
    /**
     * When true, selectState leaves hide unchanged, and unlock code 11 shows canUnlockByRank
     * instead of hiding the button.
     */
    public boolean showWhenLocked;
    public Vec3 stateChangeHandler;

    /**
     * Makes selectState rebuild even when the key matches currentState; updateState sets it, and a
     * completed selection clears it.
     */
    public boolean forceReselect;

    public boolean deallocating = false;

    public StateButton(StateButton toClone, String name) {
        super(toClone, name);
        // The clone starts on the first state and re-parses tag into item, level and currency.
        selectState(states[0].stateKey, false);
        parseStateData();
    }

    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        if (hide) {
            return;
        }

        // When there is no current state, or it has no display bitmap, the entity's own
        // currentBitmap is drawn, if it has one.
        if (currentState == null || currentState.displayBitmap == null) {
            if (currentBitmap != null)
                Bitmap.drawBitmapRotated(polygonSpriteBatch, currentBitmap, position.coordX - point.coordX - currentBitmap.getWidth() / 2, position.coordY - point.coordY - currentBitmap.getHeight() / 2, currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2, rotation, getScaleX() * scaleMultiplier, getScaleY() * scaleMultiplier);
        } else {
            // Drawn centred on position relative to the camera point, rotated about its centre,
            // and scaled by the entity scale times scaleMultiplier.
            Bitmap.drawBitmapRotated(polygonSpriteBatch, currentState.displayBitmap, position.coordX - point.coordX - currentState.displayBitmap.getWidth() / 2, position.coordY - point.coordY - currentState.displayBitmap.getHeight() / 2, currentState.displayBitmap.getWidth() / 2, currentState.displayBitmap.getHeight() / 2, rotation, getScaleX() * scaleMultiplier, getScaleY() * scaleMultiplier);
        }

        // Only one of the state's entities is drawn over the bitmap: offEntity while inactive,
        // onEntity while active.
        if (currentState != null && currentState.offEntity != null && !currentState.active) {
            currentState.offEntity.paint(polygonSpriteBatch, point);
        }

        if (currentState != null && currentState.onEntity != null && currentState.active) {
            currentState.onEntity.paint(polygonSpriteBatch, point);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guard against re-entrant deallocation
        if (deallocating) {
            return;
        }
        deallocating = true;

        // The states array is dropped, but only the current state is released.
        states = null;
        if (currentState != null) {
            currentState.release();
        }
        currentState = null;
        if (tutorialDisplay != null) {
            tutorialDisplay.dispose();
        }
        tutorialDisplay = null;
        if (stateChangeHandler != null) {
            stateChangeHandler.dispose();
        }
        stateChangeHandler = null;
        super._deallocateClass();

        deallocating = false;

    }

    @Override
    public void onDragged(int x, int y, int pointer) {

    }

    @Override
    public void onPressedAt(int x, int y, int pointer) {
        if (hide || isDisabled) {
            return;
        }
        // Input goes straight to the current state; a hidden or disabled button ignores it.
        currentState.activate(x, y, pointer, this);
    }

    @Override
    public void onReleasedAt(int x, int y, int pointer) {
        if ((hide || isDisabled)){
            return;
        }
        // Actions fire before the state is deactivated.
        currentState.triggerActions(this);
        currentState.deactivate(this);
    }

    @Override
    public void onUpdateState() {
        currentState.deactivate(this);
    }

    @Override
    public void loadAttributes(EntityMapInfo mapInfo) {
        attributes = mapInfo.attributes;
        // Entries are separated by ';', each as
        // key=onTexture,offTexture[,enabledText[,disabledText]]. For example,
        // 'canUpgrade=a.png,b.png,Upgrade' gives key canUpgrade, both textures under
        // mapDataPath/gameData/, and an empty disabledText. Each entry needs an '=' and two
        // texture names.
        String[] stateTokens = GeometryUtil.splitString((String) mapInfo.entityMap.get("textureAndTextObjects"), ";");
        states = new ToggleSwitch[stateTokens.length];
        String condition = (String) attributes.get("hideCondition");
        if (condition != null) {
            // Conditions are separated by '|'; syncAttachedPosition hides the button if any of
            // them holds.
            hideConditions = GeometryUtil.splitString(condition, "|");
        }
        // tag is empty when the data attribute is absent; parseStateData splits it.
        tag = mapInfo.attributes.getOrDefault("data", "");
        // Every state gets the same fallback key, and the base class returns null.
        String fallbackKey = getFallbackStateKey();
        for (int i = 0; i < stateTokens.length; i++) {
            String[] stateData = GeometryUtil.splitString(stateTokens[i], "=");
            String key = stateData[0];
            String[] parts = GeometryUtil.splitString(stateData[1], ",");

            String enabledText = parts.length > 2 ? parts[2] : "";
            String disabledText = parts.length > 3 ? parts[3] : "";

            String onTexturePath = mapInfo.attributes.get("mapDataPath") + "/gameData/" + parts[0];
            String offTexturePath = mapInfo.attributes.get("mapDataPath") + "/gameData/" + parts[1];
            ToggleSwitch switchEntry;
            // Keys containing 'toggle' in any letter case get a CheckedToggleSwitch, which also
            // receives the map info.
            if (key.toLowerCase().contains("toggle")) {
                switchEntry = new CheckedToggleSwitch(onTexturePath, offTexturePath, enabledText, disabledText, key, fallbackKey, mapInfo, this);
            } else {
                switchEntry = new ToggleSwitch(onTexturePath, offTexturePath,enabledText , disabledText, key, fallbackKey,this);

            }
            states[i] = switchEntry;
        }
    }

    @Override
    public float getHeightForTutorial() {
        // For singleBuildNow and BuyNow the offset is scaled by 0.1. A bitmap 200 high gives 60
        // normally and 6 for those keys; with no bitmap the result is 0.
        if (currentState != null && currentState.displayBitmap != null) {
            if (currentState.stateKey.equals("singleBuildNow") || currentState.stateKey.equals("BuyNow")) {
                return getTutorialHeightOffset() * 0.1f;
            } else {
                return getTutorialHeightOffset();
            }

        } else {
            return 0;
        }
    }

    @Override
    public float getTutorialHeightOffset() {
        if (currentState != null && currentState.displayBitmap != null) {

            return currentState.displayBitmap.getHeight() * 0.3f;
        } else {
            return 0;
        }
    }

    @Override
    public float getTutorialWidthOffset() {
        if (currentState != null && currentState.displayBitmap != null) {

            // Width offset is 30% of the current bitmap width, or 0 without one.
            return currentState.displayBitmap.getWidth() * 0.3f;
        } else {
            return 0;
        }
    }

    @Override
    public float getSelectHeight() {
        // Only for this one named button while it shows a bitmap whose path contains "Promote":
        // half height here, and the y below is shifted by 30.
        if (name != null && name.equals("GUI_MultiStateButton.009")) {
            if (currentState != null && currentState.displayBitmap != null && currentState.displayBitmap.path.contains("Promote")) {
                return super.getSelectHeight() / 2;
            }
        }

        return super.getSelectHeight();
    }

    @Override
    public void syncAttachedPosition() {
        // The current state's updateEntities runs on every sync, with the button passed in.
        if (currentState != null) {
            currentState.updateEntities(this);
        }
        // hide ends true if any condition holds, because the loop stops at the first true one, and
        // false otherwise. This overrides the hide value set by selectState or updateState on
        // every sync.
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                hide = ItemAssets.checkCondition(this, hideConditions[i]);
                if (hide) {
                    break;
                }
            }
        }
    }

    public String getFallbackStateKey() {
        // Subclasses may return a key; when it is non-null, onCreatedAllObjects loads that key's
        // actions into every state.
        return null;
    }

    public String getPurchaseStateKey() {
        // Returns a state key for the current item, level and currency instead of selecting it;
        // codes not listed give null. Its mapping is close to updateState's but not identical,
        // e.g. code 3 gives canUnlock here.
        return switch (ShopManager.getUnlockState(actionData, levelIndex, extraValue, 0)) {
            case 12:
                yield "upgradeFull";
            case 5:
                yield "purchased";
            case 2:
                // A PurchaseButton builds unless the currency is 2 or the item type is 9; other
                // buttons get canPurchase.
                yield this instanceof PurchaseButton && extraValue != 2 && ShopManager.getItemType(actionData) != 9 ? "canBuild" : "canPurchase";
            case 4:
                // Not selectable is checked before not visible; an item that is both selectable
                // and visible reports upgrade credits.
                if (!ShopManager.isItemSelectable(actionData)) {
                    yield "insufficientUnlockCredits";
                }
                if (!ShopManager.isItemVisible(actionData)) {
                    yield this instanceof PurchaseButton && extraValue != 2 && ShopManager.getItemType(actionData) != 9 ? "insufficientBuildCredits" : "insufficientPurchaseCredits";
                }
                yield "insufficientUpgradeCredits";
            case 3:
                yield "canUnlock";
            case 14:
                yield "noInfo";
            case 10:
                yield "unlocked";
            case 1:
                yield "canUpgrade";
            case 11:
                yield "canUnlock";
            case 15:
                yield "canUnlockByRank";
            case 9:
                // Affordability is the build time priced in extraValue's currency.
                yield Wallet.canAfford(ShopManager.getBuildTime(actionData, levelIndex, extraValue), extraValue) ? "canSpeedBuild" : "insufficientSpeedBuildCredits";
            case 13:
                yield "slotFull";
            default:
                yield null;
        };
    }

    public void resetStates() {
        // Re-enables both entities of every state; selectState calls this before comparing keys.
        for (int i = 0; i < states.length; i++) {
            ToggleSwitch state = states[i];
            state.setOnEntityActive(true);
            state.setOffEntityActive(true);
        }
    }

    @Override
    public float getSelectY() {
        // Pairs with the special case in getSelectHeight for the same name and bitmap.
        if (name != null && name.equals("GUI_MultiStateButton.009")) {
            if (currentState != null && currentState.displayBitmap != null && currentState.displayBitmap.path.contains("Promote")) {
                return super.getSelectY() - 30;
            }
        }

        return super.getSelectY();
    }

    /**
     * tag is itemId|level|currency. "current" in the first two fields follows the selected
     * item or index and is re-read by refreshCurrentValues. A missing level also follows the
     * selected index, and a non-numeric level throws NumberFormatException.
     */
    public void parseStateData() {
        String[] data = GeometryUtil.splitString(tag, "|");
        if (data[0].contains("current")) {
            usesCurrentState = true;
            actionData = ItemAssets.getSelectedItemId();
        } else {
            actionData = data[0];
        }
        if (data.length > 1) {
            if (data[1].contains("current")) {
                levelIndex = ItemAssets.getSelectedIndex();
                usesCurrentLevel = true;
            } else {
                levelIndex = Integer.parseInt(data[1]);
            }
        } else {
            usesCurrentLevel = true;
            levelIndex = ItemAssets.getSelectedIndex();
        }
        // A currency field containing "current" leaves extraValue as it was.
        if (data.length > 2 && !data[2].contains("current")) {
            extraValue = Wallet.currencyTypeOf(data[2]);
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Unlike ForceImageButton, syncing here runs before the cinematic timeline update.
        syncAttachedPosition();
    }

    @Override
    public void updateChildren() {
        super.updateChildren();
    }

    public void setPositionAndUpdate(float x, float y) {
        // Old parameters are saved before x changes, then the children and collider follow the new
        // position.
        saveOldParameters();
        this.position.coordX = x;
        updateChildren();
        syncColliderPosition();
    }

    public StateButton(EntityMapInfo mapInfo, int x, int y) {
        super(mapInfo, x, y);
        parseStateData();

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        for (int i = 0; i < states.length; i++) {
            // States bind their entities here, after every object has been created.
            states[i].bindEntities();
            if (getFallbackStateKey() != null) {
                states[i].loadActions(getFallbackStateKey(), this);
            }
        }
        // The first state becomes current; with event false, tutorialDisplay is notified of it.
        selectState(states[0].stateKey, false);

        // PurchaseButton instances log each state's key and on and off entities.
        if (this instanceof PurchaseButton) {
            for (int i = 0; i < states.length; i++) {
                DebugManager.logInfo(" state Name " + states[i].stateKey);
                DebugManager.logInfo(" state ON TEX  " + states[i].onEntity);
                DebugManager.logInfo(" state OFF  TEX  " + states[i].offEntity);
            }
        }
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        // Event 8000 re-reads the selection, refreshes the tutorial menu, forces updateState and
        // re-lays out the menu. Event 8002 only hides the menu's buttons, and other ids are
        // ignored.
        if (eventID == 8000) {
            refreshCurrentValues();
            if (tutorialDisplay != null) {
                tutorialDisplay.refreshAll();
            }
            updateState(actionData, levelIndex, extraValue, true);
            if (tutorialDisplay != null) {
                tutorialDisplay.layoutButtons();
            }
        } else if (8002 == eventID) {
            if (tutorialDisplay != null) {
                tutorialDisplay.hideAllButtons();
            }
        }
    }

    public void refreshCurrentValues() {
        if (usesCurrentState) {
            actionData = ItemAssets.getSelectedItemId();
        }
        if (usesCurrentLevel) {
            levelIndex = ItemAssets.getSelectedIndex();
        }
    }

    public void selectState(String key, boolean event) {

        // A rebuild happens when there is no current state, the key differs or forceReselect is
        // set; otherwise the same state is only refreshed below.
        if (currentState == null || !key.equals(currentState.stateKey) || forceReselect) {
            if (actionData != null && !actionData.equals("")) {
                // A hidden item aborts before any change, leaving currentState and forceReselect
                // as they were.
                if (ShopManager.isItemHidden(actionData)) {
                    return;
                }

            }
            for (int i = 0; i < states.length; i++) {

                resetStates();

                if (states[i].stateKey.equals(key)) {

                    // Buttons with showWhenLocked keep whatever hide value they had.
                    if (!showWhenLocked) {
                        hide = false;
                    }

                    currentState = states[i];

                    // Only the button that is LevelManager.overlayObject keeps its state's active
                    // flag; any other button starts the state inactive.
                    if (LevelManager.overlayObject == null || !LevelManager.overlayObject.equals(this)) {
                        currentState.active = false;
                    }
                    // The bitmap follows the active flag as settled just above.
                    currentState.selectBitmap(currentState.active);
                    states[i].refreshState();
                    // Passing event true suppresses the tutorial notification; every call in this
                    // class passes false.
                    if (tutorialDisplay != null && !event)
                        tutorialDisplay.handleEvent(currentState.stateKey);
                    break;
                }
            }
        } else {
            if (tutorialDisplay != null && !event)
                tutorialDisplay.handleEvent(currentState.stateKey);
            currentState.refreshState();
            return;
        }
        // Also reached when no state matches the key: currentState is unchanged, but the menu is
        // still laid out and forceReselect is cleared.
        if (tutorialDisplay != null) {
            tutorialDisplay.layoutButtons();
        }
        forceReselect = false;

    }

    public void updateState(String itemId, int levelInt, int currencyToBuy, boolean forceRefresh) {
        // forceRefresh makes selectState rebuild even if the key is unchanged.
        forceReselect = forceRefresh;
        // With a current state, a null id (unless forced), level -999, an empty id or an
        // unavailable item only refreshes the current state.
        if (currentState != null && ((!forceRefresh && itemId == null) || levelInt == -999 || itemId.equals("") || !ShopManager.isItemAvailable(itemId, levelInt))) {
            forceReselect = false;
            currentState.refreshState();
            return;
        }
        // Each unlock code picks a state key; codes not listed leave the button as it was, with
        // forceReselect still set.
        switch (ShopManager.getUnlockState(itemId, levelInt, currencyToBuy, 0)) {
            case 1:
                selectState("canUpgrade", false);
                break;
            case 2:
                // For a PurchaseButton, blocked items show fbShare, currency 2 or item types 9 and
                // 4 purchase, and all others build.
                if (this instanceof PurchaseButton) {
                    if (ShopManager.isItemBlocked(actionData)) {
                        selectState("fbShare", false);
                    } else if (extraValue == 2 || ShopManager.getItemType(actionData) == 9 || ShopManager.getItemType(actionData) == 4) {
                        selectState("canPurchase", false);
                    } else {
                        selectState("canBuild", false);
                    }
                } else {
                    selectState("canPurchase", false);
                }

                break;
            case 4:
                if (!ShopManager.isItemSelectable(itemId)) {
                    selectState("insufficientUnlockCredits", false);
                } else if (!ShopManager.isItemVisible(itemId) && levelInt == 100) {
                    if (this instanceof PurchaseButton) {
                        if (ShopManager.isItemBlocked(actionData)) {
                            selectState("fbShare", false);
                        } else if (extraValue == 2 || ShopManager.getItemType(actionData) == 9 || ShopManager.getItemType(actionData) == 4) {
                            selectState("insufficientPurchaseCredits", false);
                        } else {
                            selectState("insufficientBuildCredits", false);
                        }
                    } else {
                        selectState("insufficientPurchaseCredits", false);
                    }
                } else {
                    selectState("insufficientUpgradeCredits", false);
                }
                break;
            case 3:
                selectState("canUnlockByRank", false);
                break;
            case 14:
                selectState("noInfo", false);
                break;
            case 5:
                selectState("purchased", false);
                break;
            case 12:
                // A ConfirmButton hides instead of showing upgradeFull; only a later selectState
                // or a hide condition undoes this.
                if (this instanceof ConfirmButton) {
                    hide = true;
                } else {
                    selectState("upgradeFull", false);
                }

                break;
            case 10:
                selectState("unlocked", false);
                break;
            case 13:
                selectState("slotFull", false);
                break;
            case 11:
                // Without showWhenLocked the button is hidden; otherwise it shows canUnlockByRank.
                if (!showWhenLocked) {
                    hide = true;
                } else {
                    selectState("canUnlockByRank", false);
                }
                break;

            case 15:
                selectState("canUnlockByRank", false);
                break;
            case 9:
                // The speed-build key depends on whether the build time, priced in extraValue's
                // currency, is affordable.
                selectState(Wallet.canAfford(ShopManager.getBuildTime(itemId, levelInt, currencyToBuy), extraValue) ? "canSpeedBuild" : "insufficientSpeedBuildCredits", false);
                break;

        }
    }
}
