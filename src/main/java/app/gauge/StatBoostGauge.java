/*
 * Shop gauge for one stat level. It draws a base, a pointer showing the value and upgrade preview,
 * a needle showing the current ratio plus the shop bonus, and a top. The tag, either "stat|level"
 * or just "level", is parsed after all objects exist; level-only gauges take their stat from the
 * selected item on each external event. Each instance registers in LevelManager.pendingObjects so
 * gauges can be found by level. updateContent sets the ratio, then targetValue, then the bonus
 * display, because updateBonusDisplay reads bonusRatio and targetValue from the earlier steps.
 */
package app.gauge;

import app.currency.ItemAssets;
import app.store.BuildQueue;
import app.store.ShopManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

import java.util.Locale;

public class StatBoostGauge extends GaugeBase {

    public float bonusRatio;
    public Bitmap pointerBitmap;
    public String statName;
    public int level;
    public boolean levelOnly;
    public boolean highlighted;

    public StatBoostGauge(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // The pointer is a fourth bitmap at index 3, loaded apart from the three in loadBitmaps.
        pointerBitmap = entityMapInfo.bitmaps[3];
        GameEntity.downScaleTexture(pointerBitmap);
        // highlightByLevel casts every entry in this list to StatBoostGauge, so the list must hold
        // only these gauges.
        LevelManager.pendingObjects.add(this);
    }

    public static void highlightByLevel(String item, int level){
        if(LevelManager.pendingObjects == null) return;
        for (int i = 0; i < LevelManager.pendingObjects.size(); i++){
            // Every gauge with a matching level is highlighted; none are ever unhighlighted here.
            if(((StatBoostGauge)LevelManager.pendingObjects.get(i)).level == level){
                ((StatBoostGauge)LevelManager.pendingObjects.get(i)).setHighlighted(true);
            }
        }
    }

    @Override
    public void paintContent(PolygonSpriteBatch batch, Vec3 cam) {
        if (hide) return;

        //Draw gauge base
        Bitmap.drawBitmapRotated(batch, baseBitmap, position.coordX - cam.coordX - baseBitmap.getWidth() / 2,
                position.coordY - cam.coordY - baseBitmap.getHeight() / 2,
                baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2, rotation,
                getScaleX(), getScaleY());


        //Draw gauge pointer

        float tempScale = displayedBonus * baseBitmap.getWidth() / pointerBitmap.getWidth() * getScaleX();
        // As for the needle, the width correction reduces to 1 - pointerBitmap.scale / pointer
        // width.
        float scaledScale = pointerBitmap.scale * tempScale * 2f / 3f;
        float scaledWidth = pointerBitmap.getWidth() * tempScale * 2f / 3f;

        // The pointer is drawn before the needle, so the needle lies over it.
        Bitmap.drawBitmapRotated(batch, pointerBitmap,
                position.coordX - cam.coordX - (baseBitmap.getWidth() / 2) * getScaleX(),
                position.coordY - cam.coordY - (pointerBitmap.getHeight() / 2) * getScaleY(),
                0, 0, rotation,
                tempScale * ((scaledWidth - scaledScale) / scaledWidth),
                getScaleY());


        //Draw gauge needle

        tempScale = displayedRatio * baseBitmap.getWidth() / needleBitmap.getWidth() * getScaleX();
        // The needle spans the base width at a displayedRatio of 1.
        scaledScale = needleBitmap.scale * tempScale * 2f / 3f;
        scaledWidth = needleBitmap.getWidth() * tempScale * 2f / 3f;

        Bitmap.drawBitmapRotated(batch, needleBitmap,
                position.coordX - cam.coordX - (baseBitmap.getWidth() / 2) * getScaleX(),
                position.coordY - cam.coordY - (needleBitmap.getHeight() / 2) * getScaleY(),
                0, 0, rotation,
                tempScale * ((scaledWidth - scaledScale) / scaledWidth)
                , getScaleY());


        //Draw gauge top
        Bitmap.drawBitmapRotated(batch, topBitmap, position.coordX - cam.coordX - topBitmap.getWidth() / 2,
                position.coordY - cam.coordY - topBitmap.getHeight() / 2,
                topBitmap.getWidth() / 2, topBitmap.getHeight() / 2, rotation,
                getScaleX(), getScaleY());
    }


    @Override
    public void updateDisplayRatio() {
        if (maxValue == 0) return;

        targetRatio = currentValue / maxValue;
        // The shop's percent value for this stat and level is added to the raw ratio; for example,
        // 40/100 plus 0.1 gives 0.5. bonusRatio keeps that same addition for the pointer.
        targetRatio += ShopManager.getPercentValue(statName, level, getMaxValue(), currentValue / maxValue);
        bonusRatio = ShopManager.getPercentValue(statName, level, getMaxValue(), currentValue / maxValue);

        displayedRatio = GeometryUtil.lerp(displayedRatio, targetRatio, 0.05f);

        // Eased values above 0.99 are set to exactly 1, so the needle settles at full.
        if (displayedRatio > 0.99) {
            displayedRatio = 1;
        }

        // Unlike the base class, snapping here needs both stamina mode and save-progress.
        if (staminaMode && GameController.isSaveProgressEnabled) {
            displayedRatio = targetRatio;
        }
    }

    @Override
    public float getCurrentValue() {
        // Reads by statName and level, not by the tag.
        return ItemAssets.getStatValue(statName, level, this);


    }

    @Override
    public float getMaxValue() {
        return ItemAssets.getStatBaseValue(statName, level);

    }

    @Override
    public void loadBitmaps(EntityMapInfo entityMapInfo) {
        super.loadBitmaps(entityMapInfo);

    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // The same re-entry guard as the base class, with the pointer freed before the base
        // bitmaps.
        if (deallocating) return;
        deallocating = true;
        if (pointerBitmap != null) {
            pointerBitmap.dispose();
        }
        pointerBitmap = null;
        super._deallocateClass();
        deallocating = false;
    }

    public final boolean isPercentStat() {
        // Percent stats are item types 1 and 7 at levels 3 or 4, type 8 at levels 1 or 2, and
        // "airstrike" at levels 1 or 2.
        if (ShopManager.getItemType(statName) == 1 || ShopManager.getItemType(statName) == 7) {
            return level == 3 || level == 4;
        } else if (ShopManager.getItemType(statName) == 8) {
            return level == 1 || level == 2;
        } else if (statName.equals("airstrike")) {
            return level == 1 || level == 2;
        }
        return false;
    }

    public final void updateBonusDisplay() {
        if (maxValue == 0) return;
        // At the -1 sentinel, targetValue is usually also -1, so -1 / -1 gives 1 and targetBonus
        // becomes 1 + bonusRatio. maxValue is refetched on the next update.
        if (getCurrentValue() == -1) {
            maxValue = -1;
        }
        // For example, a targetValue of 60, a max of 100 and a bonusRatio of 0.1 give 0.7.
        targetBonus = ((targetValue / maxValue) + bonusRatio);
        displayedBonus = GeometryUtil.lerp(displayedBonus, targetBonus, 0.05f);
    }

    public final float computeTargetValue() {
        // Only the selected level previews its upgrade value; the others show their current value.
        if (ItemAssets.getSelectedIndex() != this.level) {
            return getCurrentValue();
        } else return ItemAssets.getUpgradeValue(statName, level);
    }

    @Override
    public void updateContent() {
        // Unlike the base version, this ignores the paused flag.
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                hide = ItemAssets.checkCondition(null, hideConditions[i]);
                if (hide) break;
            }
        }
        currentValue = getCurrentValue();
        maxValue = getMaxValue();

        if (currentValue == -1) {
            currentValue = getMaxValue();
        }

        updateDisplayRatio();
        targetValue = computeTargetValue();
        updateBonusDisplay();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // With an empty tag, level stays 0 and statName stays null.
        if (tag == null || tag.equals(""))
            return;

        // "stat|level" sets both fields, and a single part sets only the level. Any part after the
        // second is ignored, and a level that is not a number makes Integer.parseInt throw
        // NumberFormatException.
        String[] taggy = GeometryUtil.splitString(tag, "|");
        if (taggy.length == 1) {
            if (taggy[0].equals("")) return;
            level = Integer.parseInt(taggy[0]);
            levelOnly = true;
        } else {
            level = Integer.parseInt(taggy[1]);
            statName = taggy[0];
        }

    }

    @Override
    public void onGUIExternalEvent(int eventID) {

        if (levelOnly) {
            // For item type 9, only the part of the selected id before the first "X" is the stat
            // name.
            if (ShopManager.getItemType(ItemAssets.getSelectedItemId()) == 9) {
                statName = GeometryUtil.splitString(ItemAssets.getSelectedItemId(), "X")[0];
            } else {
                statName = ItemAssets.getSelectedItemId();
            }
        }
        // Availability sets hide on every event, replacing any value from hideConditions.
        hide = !ShopManager.isItemAvailable(statName, level);
        if (label != null) {
            String text = "" + getCurrentValue();
            if (text.equals("-1") || text.equals("-1.0")) {
                text = "`";
            } else if ((hide || !ShopManager.consumeItem(statName, level) || ItemAssets.getSelectedIndex() != level) && !BuildQueue.isBuilding(statName, level)) {
                // Type 1 at level 2 keeps decimals, percent stats get "%", adrenaline level 1 gets
                // "sec", and the rest are truncated to int. Every case shows quantity times the
                // current value.
                if (ShopManager.getItemType(statName) == 1 && level == 2) {
                    float val = ShopManager.getItemQuantity(statName, level) * getCurrentValue();
                    text = val + "";
                } else if (isPercentStat()) {
                    float val = ShopManager.getItemQuantity(statName, level) * getCurrentValue();
                    text = (int) val + "%";
                } else if (statName.equals("adrenaline") && level == 1) {
                    float val = ShopManager.getItemQuantity(statName, level) * getCurrentValue();
                    text = (int) val + "sec";
                } else {
                    float val = ShopManager.getItemQuantity(statName, level) * getCurrentValue();
                    text = (int) val + "";
                }
            } else {
                // Current value plus the gain of the pending upgrade
                float value = ShopManager.getItemQuantity(statName, level) * getCurrentValue();
                // The *100 and /100 cancel apart from float rounding. With a quantity of 2, an
                // upgrade value of 12 and a current value of 10, the gain is 4.
                float valVal = (ShopManager.getItemQuantity(statName, level) * ((ItemAssets.getUpgradeValue(statName, level) - getCurrentValue()) * 100) / 100);
                if (ShopManager.getItemType(statName) == 1 && level == 2) {
                    // Rounded to two decimals, without grouping and with a decimal point, so
                    // Float.parseFloat reads it back.
                    text = value + "+" + Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", valVal));
                } else if (isPercentStat()) {
                    // For example, "20%+4%".
                    text = (int) value + "%+" + (int) valVal + "%";
                } else if (statName.equals("adrenaline") && level == 1) {
                    // For example, "20sec +4 sec".
                    text = (int) value + "sec +" + (int) valVal + " sec";
                } else {
                    text = (int) value + "+" + (int) valVal + "";
                }
            }
            label.setText(text);
            // The label is shown or hidden together with the gauge.
            label.setHidden(hide);
        }

    }

    @Override
    public void reset() {
        super.reset();
    }

}
