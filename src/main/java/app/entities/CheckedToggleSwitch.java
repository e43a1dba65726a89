/*
 * Extends ToggleSwitch with separate "on" and "off" action lists and an optional "checkCondition"
 * read from the keyName entry of the JSON file. triggerActions flips active, updates the bitmap
 * and labels, runs the list for the new state and puts the bitmap on the owner. While a condition
 * key exists, updateEntities recomputes active from it on every update. The base constructor calls
 * the overriding loadActions, so both lists are filled before this constructor's body runs.
 */
package app.entities;

import app.action.Action2;
import app.currency.ItemAssets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

public class CheckedToggleSwitch extends ToggleSwitch {
    public boolean restrictOff;
    public Action2[] onActions;
    public Action2[] offActions;
    public boolean clearing = false;
    public String checkConditionKey;

    public CheckedToggleSwitch(String onImagePath, String offImagePath, String onEntity, String offEntity, String keyName, String jsonPath, EntityMapInfo info, InteractiveEntity ent) {
        super(onImagePath, offImagePath, onEntity, offEntity, keyName, jsonPath, ent);
        JsonReader jsr = new JsonReader();
        JsonValue data = jsr.parse(Gdx.files.internal(jsonPath));
        // data.get(keyName) must exist in the JSON, or these reads fail.
        if (data.get(keyName).has("checkCondition"))
            checkConditionKey = data.get(keyName).getString("checkCondition");
        restrictOff = data.get(keyName).has("restrictOff");
    }

    @Override
    public void release() {
        if (clearing)
            return;
        clearing = true;
        this.onActions = null;
        this.offActions = null;
        super.release();
        clearing = false;
    }

    @Override
    public void runActions(InteractiveEntity owner) {
        // A list missing from the JSON section is null, and then no action runs.
        Action2[] arr = active ? onActions : offActions;
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length; i++) {
            arr[i].perform(LevelManager.getInstance(), owner);
        }
    }

    @Override
    public void activate(int fingerId, int gridX, int gridY, InteractiveEntity owner) {
        // Leaves active unchanged; it only re-applies the current bitmap and labels to the owner.
        selectBitmap(active);
        refreshState();
        owner.currentBitmap = displayBitmap;
    }

    /**
     * Unlike the base class, this keeps the state and only returns the current bitmap.
     */
    @Override
    public Bitmap deactivate(InteractiveEntity owner) {
        //nop
        return displayBitmap;
    }

    @Override
    public void triggerActions(InteractiveEntity owner) {
        // Flipping first makes runActions pick the list for the new state.
        active = !active;
        selectBitmap(active);
        refreshState();
        deactivate(owner);
        runActions(owner);
        owner.currentBitmap = displayBitmap;

    }

    @Override
    public void loadActions(String configPath, InteractiveEntity ent) {
        if (configPath != null) {
            JsonReader jsr = new JsonReader();
            JsonValue stateSection = jsr.parse(Gdx.files.internal(configPath)).get(stateKey);
            JsonValue actionArray = null;
            if (stateSection != null) {
                actionArray = stateSection.get("on");
                onActions = parseActions(actionArray, ent);
                actionArray = stateSection.get("off");
                offActions = parseActions(actionArray, ent);
            }
        }
    }

    @Override
    public void updateEntities(InteractiveEntity owner) {
        super.updateEntities(owner);
        if (checkConditionKey != null) {
            active = ItemAssets.checkCondition(owner, checkConditionKey);
            owner.currentBitmap = this.selectBitmap(active);
            refreshState();
        }
    }
}
