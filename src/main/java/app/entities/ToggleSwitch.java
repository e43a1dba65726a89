/*
 * Holds the visual state shared by a switch-like entity: an on and an off bitmap loaded from the
 * level's assets, two text labels found by name, and actions read from the keyName section of a
 * JSON file. selectBitmap sets displayBitmap from active, and refreshState shows the matching
 * label. Callers change active through activate, deactivate or a subclass, then refreshState, and
 * trigger actions with triggerActions. The base class loads and runs only the "on" list. The copy
 * constructor shares bitmaps and actions with its source, but rebuilds the labels next to a linked
 * item.
 */
package app.entities;

import app.action.Action2;
import app.debug.DebugManager;
import app.hud.ItemInfoPanel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;
import animation.entity.TextLabelEntity;

public class ToggleSwitch {
    public Bitmap offBitmap;
    public Bitmap onBitmap;
    public Bitmap displayBitmap;

    public TextLabelEntity offEntity;
    public TextLabelEntity onEntity;
    public String offEntityName;
    public String onEntityName;
    public String stateKey;

    public boolean active;
    public boolean busy = false;

    public String configPath;
    public Action2[] actions;

    public ToggleSwitch(String onImagePath, String offImagePath, String onEntity, String offEntity, String keyName, String jsonPath, InteractiveEntity ent) {
        LevelManager levelManager = LevelManager.getInstance();
        // Keeps the part after "gameData/", which is 9 characters long; "x/gameData/img/a.png"
        // becomes "img/a.png". The map path minus ".map" ("levels/l1.map" gives "levels/l1") tells
        // getBitmap where to look.
        String imgPth = offImagePath.substring(offImagePath.lastIndexOf("gameData/") + 9);
        Bitmap offBitmapTemp = levelManager.getBitmap(imgPth, ent.entityMapInfo.mapPath.substring(0, ent.entityMapInfo.mapPath.lastIndexOf(".map")));

        levelManager = LevelManager.getInstance();
        imgPth = onImagePath.substring(onImagePath.lastIndexOf("gameData/") + 9);
        Bitmap onBitmapTemp = levelManager.getBitmap(imgPth, ent.entityMapInfo.mapPath.substring(0, ent.entityMapInfo.mapPath.lastIndexOf(".map")));
        if (offBitmapTemp != null)
            GameEntity.downScaleTexture(offBitmapTemp);
        if (onBitmapTemp != null)
            GameEntity.downScaleTexture(onBitmapTemp);

        offBitmap = offBitmapTemp;
        onBitmap = onBitmapTemp;
        stateKey = keyName;
        onEntityName = onEntity;
        offEntityName = offEntity;
        this.configPath = jsonPath;
        // loadActions can be overridden and runs during construction, so a subclass override runs
        // before the subclass's own constructor body.
        this.loadActions(jsonPath, ent);
        active = false;
        selectBitmap(active);
    }

    /**
     * The busy flag makes a re-entrant call during teardown return at once. displayBitmap is
     * always one of onBitmap or offBitmap, the level's cached bitmaps, which copies of this switch
     * share, so they are only dropped here and LevelManager.dispose releases them.
     */
    public void release() {
        if (busy)
            return;
        busy = true;
        if (onEntity != null)
            onEntity._deallocateClass();
        onEntity = null;
        if (offEntity != null)
            offEntity._deallocateClass();
        offEntity = null;
        if (displayBitmap != null && displayBitmap != onBitmap && displayBitmap != offBitmap)
            displayBitmap.dispose();
        displayBitmap = null;
        onBitmap = null;
        offBitmap = null;
        actions = null;
        busy = false;
    }

    /**
     * Must run after the named entities are registered; a missing name leaves that label null, and
     * every other method skips null labels.
     */
    public void bindEntities() {
        onEntity = (TextLabelEntity) LevelManager.namedEntities.get(onEntityName);
        offEntity = (TextLabelEntity) LevelManager.namedEntities.get(offEntityName);
        if (onEntity != null)
            onEntity.setRemove(true);
        if (offEntity != null)
            offEntity.setRemove(true);
        if (onEntity != null && offEntity != null) {
            // The on label takes the off label's anchor so both draw at the same spot.
            onEntity.anchorY = offEntity.anchorY;
            onEntity.anchorX = offEntity.anchorX;
        }
    }

    /**
     * Only ItemInfoPanel labels use the value, as their item type.
     */
    public void setDepth(int depth) {
        if (onEntity != null) {
            if (onEntity instanceof ItemInfoPanel)
                ((ItemInfoPanel) onEntity).setItemType(depth);
        }
        if (offEntity != null) {
            if (offEntity instanceof ItemInfoPanel)
                ((ItemInfoPanel) offEntity).setItemType(depth);
        }
    }

    public void activate(int fingerId, int gridX, int gridY, InteractiveEntity owner) {
        active = true;
        selectBitmap(active);
        refreshState();
    }

    public Bitmap deactivate(InteractiveEntity owner) {
        active = false;
        selectBitmap(active);
        refreshState();
        return displayBitmap;
    }

    public void refreshState() {
        // setHidden(!active) on the on label means that active true shows the on label and hides
        // the off label, and false does the reverse.
        setOnEntityActive(!active);
        setOffEntityActive(active);
    }

    public void triggerActions(InteractiveEntity owner) {
        runActions(owner);
    }

    public void setOnEntityActive(boolean state) {
        if (onEntity != null)
            onEntity.setHidden(state);
    }

    public void setOffEntityActive(boolean state) {
        if (offEntity != null)
            offEntity.setHidden(state);
    }

    public void runActions(InteractiveEntity owner) {
        if (this.actions == null) {
            return;
        }
        for (int i = 0; i < this.actions.length; i++) {
            this.actions[i].perform(LevelManager.getInstance(), owner);
        }
    }

    public void updateEntities(InteractiveEntity owner) {
        if (onEntity != null) {
            onEntity.update();
        }
        if (offEntity != null) {
            offEntity.update();
        }
    }

    public void loadActions(String configPath, InteractiveEntity ent) {
        if (configPath != null) {
            JsonReader jsr = new JsonReader();
            JsonValue stateSection = jsr.parse(Gdx.files.internal(configPath)).get(stateKey);
            JsonValue actionArray = null;
            if (stateSection != null) {
                actionArray = stateSection.get("on");
                this.actions = parseActions(actionArray, ent);
            }
        }
    }

    /**
     * Each child's name is split and its first token becomes the action type, while the child's
     * string value is passed as the argument. A null array returns null, which runActions treats
     * as no actions.
     */
    public Action2[] parseActions(JsonValue array, InteractiveEntity ent) {
        if (array == null) {
            return null;
        }
        Action2[] result = new Action2[array.size];
        for (int i = 0; i < array.size; i++) {
            JsonValue value = array.get(i);
            String line = value.name;
            String[] tokens = GeometryUtil.split(line, "\\|");
            Action2 action = Action2.create(tokens[0], array.getString(i), ent);
            result[i] = action;
        }
        return result;
    }

    public Bitmap selectBitmap(boolean state) {
        displayBitmap = state ? onBitmap : offBitmap;
        return displayBitmap;
    }

    /**
     * Copy constructor: bitmaps and the actions array are shared with the source, not copied.
     */
    public ToggleSwitch(ToggleSwitch ts, float posx, float posy, InteractiveEntity linkedItem, int depth) {
        this.offBitmap = ts.offBitmap;
        this.onBitmap = ts.onBitmap;
        stateKey = ts.stateKey;
        if (offBitmap != null)
            GameEntity.downScaleTexture(offBitmap);
        if (onBitmap != null)
            GameEntity.downScaleTexture(onBitmap);

        if (ts.onEntity != null) {
            if (ts.onEntity instanceof ItemInfoPanel) {
                ItemInfoPanel panel = new ItemInfoPanel(ts.onEntity.entityMapInfo);
                onEntity = panel;
                onEntity.position.coordX += posx;
                onEntity.position.coordY += posy;
                onEntity.isGUIEntity = true;
                ((ItemInfoPanel) onEntity).linkedItem = linkedItem;
                ((ItemInfoPanel) onEntity).dataKey = ((ItemInfoPanel) ts.onEntity).dataKey;
                ((ItemInfoPanel) onEntity).itemType = depth;
                linkedItem.addChild(onEntity);
                DebugManager.logInfo(this.onEntity.position + " ON TEXT POS");
            } else {
                onEntity = new TextLabelEntity(ts.onEntity.entityMapInfo);
            }
        }

        if (ts.offEntity != null) {
            if (ts.offEntity instanceof ItemInfoPanel) {
                ItemInfoPanel panel = new ItemInfoPanel(ts.offEntity.entityMapInfo);
                offEntity = panel;
                offEntity.position.coordX += posx;
                offEntity.position.coordY += posy;
                offEntity.isGUIEntity = true;
                panel.linkedItem = linkedItem;
                ((ItemInfoPanel) offEntity).setItemType(depth);
                ((ItemInfoPanel) offEntity).dataKey = ((ItemInfoPanel) ts.offEntity).dataKey;
                linkedItem.addChild(offEntity);
                DebugManager.logInfo(this.offEntity.position + " OFF TEXT POS");
            } else {
                offEntity = new TextLabelEntity(ts.offEntity.entityMapInfo);
            }
        }

        onBitmap = ts.onBitmap;
        offBitmap = ts.offBitmap;

        onEntityName = ts.onEntityName;
        offEntityName = ts.offEntityName;

        configPath = ts.configPath;
        actions = ts.actions;
    }

}
