/*
 * Abstract GUI gauge that reads a stat's current and base value on every update and turns them
 * into a fill ratio, which subclasses draw. The constructor stores the "data" attribute as the tag
 * and loads three bitmaps. onCreatedAllObjects later reads the "|"-separated hideCondition
 * attribute, and updateContent checks those conditions each update before eases displayedRatio
 * toward targetRatio. External events 8000 and 8001 refresh an optional label. Deallocation
 * disposes every bitmap, with a flag that guards against re-entry.
 */
package app.gauge;

import app.currency.GuiEntity;
import app.currency.ItemAssets;

import animation.entity.TextLabelEntity;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

public abstract class GaugeBase extends GuiEntity {

    /**
     * Taken from entityMapInfo.bitmaps in a fixed order: index 0 is the top, 1 the base and 2 the
     * needle.
     */
    public Bitmap baseBitmap, needleBitmap, topBitmap;
    public String[] hideConditions;
    public float currentValue, maxValue;
    /**
     * targetRatio is currentValue / maxValue, and displayedRatio trails it by an interpolation
     * step of 0.05 per update unless a snap applies.
     */
    public float displayedRatio, targetRatio;
    public float targetValue, displayedBonus, targetBonus;
    /**
     * Set when the tag contains lowercase "stamina"; it makes updateDisplayRatio skip easing.
     */
    public boolean staminaMode;
    public TextLabelEntity label;
    /**
     * While true, updateContent returns at once, so values, hiding and ratios all stay frozen.
     */
    public boolean paused;
    public GaugeBase(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // The tag must be set before the stamina check below, which reads it.
        setStatName(entityMapInfo.attributes.get("data"));
        loadBitmaps(entityMapInfo);
        if (tag.contains("stamina")) {
            staminaMode = true;
        }
    }

    @Override
    public void updateContent() {
        if (paused) return;
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                // The loop stops at the first condition that holds, so any single true condition
                // hides the gauge; when all are false, hide ends false. With no conditions, hide
                // is left as it is.
                hide = ItemAssets.checkCondition(null, hideConditions[i]);
                if (hide) break;
            }
        }
        currentValue = getCurrentValue();
        maxValue = getMaxValue();

        // A current value of -1 is treated as full: it becomes the max, so the ratio is 1.
        if (currentValue == -1) {
            currentValue = getMaxValue();
        }

        updateDisplayRatio();
    }

    public void updateDisplayRatio() {
        // A zero max would divide by zero, so the previous ratios are kept.
        if (maxValue == 0) return;

        targetRatio = currentValue / maxValue;
        displayedRatio = GeometryUtil.lerp(displayedRatio, targetRatio, 0.05f);

        // Stamina gauges, or any gauge while save-progress is enabled, jump straight to the target
        // instead of easing.
        if (staminaMode || GameController.isSaveProgressEnabled) {
            displayedRatio = targetRatio;
        }
    }

    public float getCurrentValue() {
        if (tag == null) return 0;
        // With no tag the value is 0, which gives an empty gauge; otherwise -999 is passed as the
        // level argument.
        return ItemAssets.getStatValue(tag, -999, this);
    }

    public float getMaxValue() {
        return ItemAssets.getStatBaseValue(tag, -999);
    }

    public void loadBitmaps(EntityMapInfo entityMapInfo) {
        this.topBitmap = entityMapInfo.bitmaps[0];
        this.baseBitmap = entityMapInfo.bitmaps[1];
        this.needleBitmap = entityMapInfo.bitmaps[2];

        // Each bitmap is downscaled after it is stored in its field.
        GameEntity.downScaleTexture(topBitmap);
        GameEntity.downScaleTexture(baseBitmap);
        GameEntity.downScaleTexture(needleBitmap);
    }

    public void setStatName(String statName) {
        this.tag = statName;
    }

    @Override
    public void animationEvent(int trackIndex, float currTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // The flag stops a nested call, made by the label or by super._deallocateClass, from
        // running this body twice. It is cleared at the end so that a later deallocation can run
        // again.
        if (deallocating) return;
        deallocating = true;
        if (label != null) {
            label._deallocateClass();
        }
        // Each reference is nulled after disposal, so a repeated deallocation skips dispose on
        // bitmaps already freed.
        label = null;
        if (needleBitmap != null) {
            needleBitmap.dispose();
        }
        needleBitmap = null;

        if (topBitmap != null) {
            topBitmap.dispose();
        }
        topBitmap = null;

        if (baseBitmap != null) {
            baseBitmap.dispose();
        }
        baseBitmap = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String hideConditionValue = entityMapInfo.attributes.get("hideCondition");
        if (hideConditionValue != null) {
            // The hideCondition attribute holds several conditions separated by "|".
            hideConditions = GeometryUtil.splitString(hideConditionValue, "|");
        }

        // In debug mode, stamina gauges are hidden for good. Clearing hideConditions means
        // updateContent never resets hide.
        if (GameController.isDebugMode) {
            if (tag.contains("stamina") || tag.contains("Stamina")) {
                hideConditions = null;
                hide = true;
            }
        }

    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
        // Only events 8000 and 8001 refresh the label text.
        if(eventID == 8001 || eventID == 8000)
        {
            if ( label != null)
            {
                String text = "" + getCurrentValue();

                // The -1 sentinel is shown as "`" instead of a number.
                text = (text.equals("-1") || text.equals("-1.0")) ? "`" : text;

                label.setText(text);
            }
        }

    }

    @Override
    public boolean shouldUpdateObject(ScalableRect shouldRenderRect) {
        if (isGUIEntity) {
            // For GUI entities, the position minus the level offset must lie strictly inside the
            // screen on both axes; points on an edge count as outside. Other entities need their x
            // inside the rect and a vertical overlap with it.
            return ((position.coordX - LevelManager.offset.coordX < GameManager.screenWidth && position.coordX - LevelManager.offset.coordX > 0) && (position.coordY - LevelManager.offset.coordY < GameManager.screenHeight && position.coordY - LevelManager.offset.coordY > 0));
        } else {
            return (this.position.coordX > shouldRenderRect.left && this.position.coordX < shouldRenderRect.right && this.top < shouldRenderRect.bottom && this.bottom > shouldRenderRect.top);
        }
    }

    @Override
    public void updateObjectBounds() {
        // The bounds array holds left, top, right and bottom offsets relative to the position.
        left = position.coordX + entityMapInfo.bounds[0];
        top = position.coordY + entityMapInfo.bounds[1];
        right = position.coordX + entityMapInfo.bounds[2];
        bottom = position.coordY + entityMapInfo.bounds[3];

    }
}
