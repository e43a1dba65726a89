/*
 * Shows a HUD weapon slot while a loadout gun's ammo status is not "ok". In mode 1001 it picks the
 * item to offer from the current level, and in other modes from the current mode. Each update
 * decides whether the slot is shown, sets its bitmap, points the child equip button at the item
 * key and writes that item's counter into the power label. The data attribute decides whether the
 * slot serves primary or secondary guns. When the slot's conditions fail, or in any time-limited
 * mode, the slot and all its children are hidden.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.currency.ItemAssets;
import app.currency.StaminaBoundsEntity;
import app.store.ShopManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelManager;
import shop.EquipButton;

public class GunSlotIcon extends StaminaBoundsEntity {
    public int slotIndex; // 1-based slot number handed to the equip button
    /**
     * Set by the first showSlot that finds an equip-button child, and kept from then on.
     */
    public EquipButton gunLabel;
    /**
     * The child label that carries a power attribute, found once all objects exist. If several
     * children qualify, the last one wins.
     */
    public TextLabelEntity powerLabel;
    /**
     * The item whose counter the power label shows. It is not cleared when the slot is hidden.
     */
    public String currentKey;

    public GunSlotIcon(EntityMapInfo mapInfo) {
        super(mapInfo);
        hide = true;
        resetChildren();
    }

    /**
     * Hides this slot and every child, and unlinks the item from each child with ID 1008. The null
     * check matters because the constructor calls this, and the children may not be attached yet.
     */
    public final void resetChildren() {
        hide = true;
        if (childrenList != null)
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).hide = true;
                // 1008: equip button
                if (((GameEntity) childrenList.get(i)).ID == 1008) {
                    ((EquipButton) childrenList.get(i)).linkedItem = null;
                }
            }
    }

    public boolean isReleasing = false;
    /**
     * Releases the two cached child references before the base release and nulls them. The flag
     * turns a re-entrant call into a no-op.
     */
    public void _deallocateClass() {
        if(isReleasing) return;
        isReleasing = true;

        if(gunLabel!=null) gunLabel._deallocateClass();
        gunLabel = null;
        if(powerLabel!=null) powerLabel._deallocateClass();
        powerLabel = null;
        super._deallocateClass();
        isReleasing = false;
    }

    /**
     * Unhides the slot and every child, then tells each equip button its slot and item key.
     * lastAction is slotIndex - 1 as a string: the subtraction runs before the concatenation, so
     * slot 2 gives "1".
     */
    public final void showSlot(String key) {
        hide = false;
        if (childrenList != null)
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).hide = false;
                if (((GameEntity) childrenList.get(i)).ID == 1008) {
                    ((EquipButton) childrenList.get(i)).lastAction = slotIndex - 1 + "";
                    ((EquipButton) childrenList.get(i)).setPath(key);
                    if (gunLabel == null) {
                        gunLabel = ((EquipButton) childrenList.get(i));
                    }
                }
            }
    }

    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs once children exist. A child qualifies only if it is a TextLabelEntity and has a
        // power key in its map attributes.
        for (int i = 0; i < childrenList.size(); i++) {
            if (childrenList.get(i) instanceof TextLabelEntity && ((GameEntity) childrenList.get(i)).entityMapInfo.attributes.containsKey("power")) {
                powerLabel = (TextLabelEntity) childrenList.get(i);
            }
        }
    }

    public void onGUIExternalEvent(int eventId) {
        super.onGUIExternalEvent(eventId);
    }

    @Override
    public void paint(PolygonSpriteBatch ppb, Vec3 cameraPos) {
        if (hide) return;

        super.paint(ppb, cameraPos);
    }

    public void update() {
        super.update();
        // While the slot is hidden, its children are hidden again and equip buttons unlinked on
        // every update, before the slot is evaluated again below.
        if (hide) {
            if (childrenList != null)
                for (int i = 0; i < childrenList.size(); i++) {
                    ((GameEntity) childrenList.get(i)).hide = true;
                    if (((GameEntity) childrenList.get(i)).ID == 1008) {
                        ((EquipButton) childrenList.get(i)).linkedItem = null;
                    }
                }
        }
        // mode 1001 takes its guns from the current level instead of the mode
        if (LevelManager.currentMode == null || (LevelManager.currentMode.modeId == 1001 && (LevelManager.getCurrentLevel() == null))) {
            // Reached when there is no current mode, or in mode 1001 with no current level. The
            // null mode is tested first, so modeId is never read from null.
            resetChildren();
        } else {
            // Mode 1001 reads item keys from the current level: secondaryName and tertiaryName for
            // primary slots, and ratingLabel and extraMission for the secondary slot.
            if (LevelManager.currentMode.modeId == 1001) {
                // The data is lower-cased, so "primary" matches in any case. It is tested before
                // "secondary", so data that names both takes this branch.
                if (entityMapInfo.attributes.get("data").toLowerCase().contains("primary")) {
                    // First primary slot: shown when loadout primary 0 exists and its ammo status
                    // is anything but "ok".
                    if (ArmoryLoadout.getPrimaryAt(0) != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(0).gunName).equals("ok")) {
                        slotIndex = 1;
                        // showSlot points the button at secondaryName. If that item is already
                        // enabled, the else branch switches the bitmap, currentKey and button path
                        // to tertiaryName.
                        showSlot(LevelManager.getCurrentLevel().secondaryName);
                        if (!ShopManager.isItemEnabled(LevelManager.getCurrentLevel().secondaryName)) {
                            currentKey = LevelManager.getCurrentLevel().secondaryName;
                            image = ItemAssets.loadBitmap(currentKey);
                        } else {
                            currentKey = LevelManager.getCurrentLevel().tertiaryName;
                            image = ItemAssets.loadBitmap(LevelManager.getCurrentLevel().tertiaryName);
                            if (gunLabel != null)
                                gunLabel.setPath(LevelManager.getCurrentLevel().tertiaryName);
                        }
                    } else if (ShopManager.isItemVisible("secondPrimaryGunSlot") && ArmoryLoadout.getPrimaryAt(1) != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(1).gunName).equals("ok")) {
                        // Second primary slot: needs the shop item secondPrimaryGunSlot to be
                        // visible and loadout primary 1 to be short of ammo. The two keys swap
                        // roles compared with slot 1.
                        slotIndex = 2;
                        showSlot(LevelManager.getCurrentLevel().tertiaryName);
                        if (!ShopManager.isItemEnabled(LevelManager.getCurrentLevel().tertiaryName)) {
                            currentKey = LevelManager.getCurrentLevel().tertiaryName;
                            image = ItemAssets.loadBitmap(currentKey);
                        } else {
                            image = ItemAssets.loadBitmap(LevelManager.getCurrentLevel().secondaryName);
                            currentKey = LevelManager.getCurrentLevel().secondaryName;
                            if (gunLabel != null)
                                gunLabel.setPath(currentKey);
                        }
                    } else {
                        resetChildren();
                    }
                } else if (entityMapInfo.attributes.get("data").toLowerCase().contains("Secondary".toLowerCase())) {
                    // The secondary slot is numbered 1, whichever of its two branches applies.
                    slotIndex = 1;

                    // The pistol is checked before the melee weapon, so when both lack ammo the
                    // pistol's key is shown. The melee status is looked up by the weapon key
                    // itself, not by a gunName.
                    if (ArmoryLoadout.getPistolAt(0) != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPistolAt(0).gunName).equals("ok")) {
                        currentKey = LevelManager.getCurrentLevel().ratingLabel;
                        showSlot(LevelManager.getCurrentLevel().ratingLabel);
                        image = ItemAssets.loadBitmap(LevelManager.getCurrentLevel().ratingLabel);
                    } else if (ArmoryLoadout.getMeleeGun() != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getMeleeGun()).equals("ok")) {
                        currentKey = LevelManager.getCurrentLevel().extraMission;
                        showSlot(LevelManager.getCurrentLevel().extraMission);
                        image = ItemAssets.loadBitmap(LevelManager.getCurrentLevel().extraMission);
                    } else {
                        resetChildren();
                    }
                }
            } else
                //////////////////////////////// GENERAL MODES ////////////////////////////////////////
                if (entityMapInfo.attributes.get("data").toLowerCase().contains("primary")) {
                // General modes repeat the mode 1001 logic, using the mode's primaryGun and
                // secondaryGun as the two keys. For example, when primaryGun is already enabled,
                // slot 1 shows secondaryGun's bitmap and counter.
                if (ArmoryLoadout.getPrimaryAt(0) != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(0).gunName).equals("ok")) {
                    slotIndex = 1;
                    showSlot(LevelManager.currentMode.primaryGun);
                    if (!ShopManager.isItemEnabled(LevelManager.currentMode.primaryGun)) {
                        currentKey = LevelManager.currentMode.primaryGun;
                        image = ItemAssets.loadBitmap(currentKey);
                    } else {
                        currentKey = LevelManager.currentMode.secondaryGun;
                        image = ItemAssets.loadBitmap(currentKey);
                        if (gunLabel != null)
                            gunLabel.setPath(LevelManager.currentMode.secondaryGun);
                    }
                } else if (ShopManager.isItemVisible("secondPrimaryGunSlot") && ArmoryLoadout.getPrimaryAt(1) != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(1).gunName).equals("ok")) {
                    slotIndex = 2;
                    showSlot(LevelManager.currentMode.secondaryGun);
                    if (!ShopManager.isItemEnabled(LevelManager.currentMode.secondaryGun)) {
                        currentKey = LevelManager.currentMode.secondaryGun;
                        image = ItemAssets.loadBitmap(currentKey);
                    } else {
                        image = ItemAssets.loadBitmap(LevelManager.currentMode.primaryGun);
                        currentKey = LevelManager.currentMode.primaryGun;
                        if (gunLabel != null) gunLabel.setPath(currentKey);
                    }
                } else {
                    resetChildren();
                }
            } else if (entityMapInfo.attributes.get("data").toLowerCase().contains("Secondary".toLowerCase())) {
                slotIndex = 1;
                // A pistol short of ammo shows the mode's item key, and a melee weapon short of
                // ammo shows its special key.
                if (ArmoryLoadout.getPistolAt(0) != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPistolAt(0).gunName).equals("ok")) {
                    currentKey = LevelManager.currentMode.item;
                    showSlot(LevelManager.currentMode.item);
                    image = ItemAssets.loadBitmap(LevelManager.currentMode.item);
                } else if (ArmoryLoadout.getMeleeGun() != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getMeleeGun()).equals("ok")) {
                    currentKey = LevelManager.currentMode.special;
                    showSlot(LevelManager.currentMode.special);
                    image = ItemAssets.loadBitmap(LevelManager.currentMode.special);
                } else {
                    resetChildren();
                }
            }
        }

        // Runs after the selection, so the counter belongs to the key chosen on this update. A
        // hidden slot leaves the label text as it was.
        if (!hide && powerLabel != null && currentKey != null) {
            powerLabel.setText(ShopManager.getItemCounter(currentKey) + "");
        }

        // Applied last, so in a time-limited mode the slot ends every update hidden, whatever was
        // chosen above.
        if (LevelManager.currentMode != null && LevelManager.currentMode.timeLimited) {
            resetChildren();
        }
    }
}
