/*
 * A rectangular, tappable level-select area bound to one level, which owns a LevelNode that shows
 * the level's animated marker. The constructor looks up the level by id, chooses a state (0 last
 * unlocked, 1 locked, 2 unlocked), builds the node and adds it to the game manager's shared entity
 * list, then loads reward and requirement values from the area's side-mission set. A tap plays the
 * node's pop-up animation and a sound. When the node's animation completes, it calls back into
 * onPlayPressed, which either shows an out-of-stamina dialog or selects the level and reveals the
 * play GUI. Deallocation runs in both directions between area and node, and a busy flag on each
 * side stops the recursion.
 */
package levelselect;

import app.action.Action2;
import app.common.PlatformService2;
import app.currency.GameScreen;
import app.currency.SideMissionManager;
import app.currency.SideMissionSet;
import app.currency.TimedProgress;
import app.entities.ActionSwitch;
import app.entities.ForceImageButton;
import app.game.PlayerProgress;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

import animation.entity.ParallaxScrollPlatform;

import java.io.IOException;

public class BaseEntity extends GameEntity implements TimedProgress {

    public Level level;
    public LevelNode levelNode;
    public SideMissionSet animationSet;

    public SideMissionSet.SideMission config;
    // 0: last unlocked level, 1: locked, 2: unlocked
    public int state = 0;

    public static int STATE_OPEN = 1;
    public static int STATE_LOCKED = 2;
    public static int STATE_DEFAULT = 3;
    public static int STATE_COUNT;

    public boolean isBusy = false;
    public int requiredLevel;
    public float xpMultiplier, hpMultiplier, requiredProgress, cashMultiplier;

    public float left, right, top, bottom;


    /**
     * Sets nothing: level and levelNode stay null and all four bounds stay 0, so containsPoint is
     * false for every point.
     */
    public BaseEntity(int id, EntityMapInfo e) {

    }

    /**
     * The selector's confirm key going up: the area is tapped, as a touch release taps it.
     */
    @Override
    public void dispose() {
        // onTapped does not read its pointer or coordinates, so the values passed here only
        // satisfy its signature.
        onTapped(0,(int) position.coordX,(int) position.coordY);
    }

    /**
     * The confirm key going down does nothing, as a touch press does nothing.
     */
    @Override
    public void onConfirmDown() {
    }

    @Override
    public void reset() {

    }

    @Override
    public float getTutorialHeightOffset() {
        // Half the vertical extent; the absolute value makes the order of top and bottom
        // irrelevant, e.g. top 100 and bottom 40 give 30.
        return (Math.abs(top - bottom) / 2.0f);
    }

    @Override
    public float getTutorialWidthOffset() {
        return (Math.abs(left - right) / 2.0f);
    }

    public static SpriteFont levelFont = null;

    public boolean containsPoint(float x, float y) {
        // The bounds are exclusive, so a point on an edge misses. A point is inside only when left
        // < right and top < bottom; reversed bounds contain nothing.
        return (x > left && x < right && y > top && y < bottom);
    }

    public BaseEntity(EntityMapInfo e, int id, float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;

        // A failed lookup is only printed, but the state choice and the side-mission lookup below
        // read level, so id must name an existing level.
        try {
            level = (Level) LevelManager.levels.get(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        entityMapInfo = e;
        // One font is shared by every instance and is loaded by the first constructor call.
        // _initStatic and _deallocateStatic reset it.
        if (levelFont == null) {
            try {
                levelFont = new SpriteFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // The map info's rotation is zeroed before LevelNode is built from it.
        e.rotation = new float[]{0, 0, 0};
        // The last unlocked level takes state 0 even though it is also unlocked. Other unlocked
        // levels take 2, and the rest take 1.
        if (id == LevelManager.getLastLevelUnlocked()) {
            state = 0;
        } else if (level.isUnlocked()) {
            state = 2;
        } else {
            state = 1;
        }

        // Every area passes the same node id, 10. The node's animation is chosen from the state
        // computed above.
        levelNode = new LevelNode(10, e, state, level);

        levelNode.setParentArea(this);
        com.taltavik.gamemanager.LevelManager.getInstance().allEntities.add(levelNode);
        position = new Vec3(e.position[0],e.position[1]);

        // The level's area id string is parsed as an int, so a non-numeric id throws
        // NumberFormatException here.
        animationSet = SideMissionManager.getSideMission(Integer.parseInt(level.getAreaId()));

        // Frame 3 (STATE_DEFAULT) is loaded for every area whatever its state.
        loadFrame(STATE_DEFAULT);
    }

    public void loadFrame(int state) {

        // Missions are indexed by the given number, and the chosen mission is kept in config.
        SideMissionSet.SideMission set = (SideMissionSet.SideMission) animationSet.missions.get(state);

        int i = set.waveIndex;
        // -999 means pick a random wave: with 4 waves, i is drawn from 0 to 3. Both requiredLevel
        // and requiredProgress then come from that same index, so timers must be at least as long
        // as waves.
        if (i == -999) {
            i = PlatformService2.randomIntBelow(set.waves.length);
        }

        requiredLevel = (int) set.waves[i];
        xpMultiplier = set.xpMultiplier;
        hpMultiplier = set.hpMultiplier;
        cashMultiplier = set.cashMultiplier;
        requiredProgress = set.timers[i];

        config = set;
    }

    public float getWidth() {
        return Math.abs(right - left);
    }

    public float getHeight() {
        return Math.abs(bottom - top);
    }

    public void onTapped(int pointerId, int xScreen, int yScreen) {
        // The pop-up plays for every state. Sound follows only for states 0 and 2: 157 when the
        // level is not always unlocked and stamina suffices, otherwise 152.
        levelNode.playPopUp();
        if (state == 0 || state == 2) {
            if (!level.alwaysUnlocked && PlayerProgress.hasEnoughStamina(level.getStaminaRequired())) {
                SoundManager.playSoundBasic(157, false);
            } else {
                SoundManager.playSoundBasic(152, false);
            }
        }
    }

    @Override
    public float getSelectWidth() {
        return levelNode.animation.getWidth();
    }

    @Override
    public void onPressedEventForTutorial(int pointerId, int xScreen, int yScreen) {

    }

    @Override
    public void onReleasedEventForTutorial(int pointerId, int xScreen, int yScreen) {
        // The release counts only when the screen point maps inside the bounds;
        // GameScreen.overlayScreen must then be non-null for the tapped flag to be set.
        if (containsPoint(GeometryUtil.screenToWorldX(xScreen), GeometryUtil.screenToWorldY(yScreen))) {
            onTapped(pointerId, xScreen, yScreen);
            GameScreen.overlayScreen.tapped = true;
        }
    }

    @Override
    public boolean isBlackLayer() {
        return false;
    }

    @Override
    public float getSelectY() {
        // Screen Y of the position. paint prints getSelectX (screen X) and then
        // this.
        return GeometryUtil.worldToScreenY(position.coordY);
    }

    @Override
    public void update() {

    }

    @Override
    public void setHighlightScale(float targetValue) {
        setSpeed(targetValue);
    }

    public void setSpeed(float targetValue) {
        // Scales from savedScale saved by setHighlighted(true). Before that it is 0, so the node gets
        // scale 0.
        levelNode.setNodeScale(targetValue * savedScale);
    }

    @Override
    public float getSelectOrder() {
        // Selection order is the entity's z coordinate.
        return position.coordZ;
    }

    @Override
    public float getSelectX() {
        return GeometryUtil.worldToScreenX(position.coordX);
    }

    @Override
    public float getSelectHeight() {
        return levelNode.animation.getHeight();
    }

    @Override
    public boolean isHidden() {
        return hide;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 cameraDrawPosition) {
        // Draws the text "x, y" of its screen position at its camera-relative world position; e.g.
        // getSelectX 120.5 and getSelectY 40 print "120.5, 40.0".
        Bitmap.drawString(polyBatch, getSelectX() + ", " + getSelectY(), position.coordX - cameraDrawPosition.coordX, position.coordY - cameraDrawPosition.coordY);
    }

    @Override
    public void _deallocateClass() {
        // LevelNode._deallocateClass calls back into this method. isBusy makes that nested call
        // return at once, so the two objects release each other once and do not recurse.
        if (isBusy) {
            return;
        }
        isBusy = true;
        if (levelNode != null) {
            levelNode._deallocateClass();
        }
        levelNode = null;
        super._deallocateClass();
        isBusy = false;
    }

    @Override
    public String toString() {
        if (level != null) {
            // Describes the area by its level's trimmed text when a level was found.
            return level.toString().trim();
        }
        return super.toString();
    }

    public static void _initStatic() {
        levelFont = null;
    }

    public static void _deallocateStatic() {
        // The shared font is disposed before the reference is dropped.
        if (levelFont != null) {
            levelFont.dispose();
        }
        levelFont = null;
    }

    @Override
    public boolean isGuiItem() {
        return false;
    }

    public float savedScale;

    @Override
    public void setHighlighted(boolean value) {
        if (value) {
            // Highlighting saves the node's scale and unhighlighting restores it.
            savedScale = levelNode.getScaleX();
        } else {
            // Restores the scale saved when highlighting began. If no highlight came first,
            // savedScale is 0.
            levelNode.setScale(savedScale);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIdx, float time, String eventData) {

    }

    @Override
    public void paintEntity(PolygonSpriteBatch spriteBatch, Vec3 cameraDrawPosition) {
        super.paintEntity(spriteBatch, cameraDrawPosition);
    }

    @Override
    public void animationStateComplete(int trackIdx) {

    }

    @Override
    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch polyBatch, Vec3 cameraPosition) {
        // Draws the node's skeleton first, then its tutorial overlay on top.
        levelNode.paint(polyBatch, cameraPosition);
        levelNode.paintForTutorialGUIOnPaint(polyBatch, cameraPosition);
    }

    @Override
    public void resetEntity() {

    }

    /**
     * Reached from LevelNode.animationStateComplete after the pop-up. Only states 0 and 2 can
     * start a level; locked areas play sound 152.
     */
    public void onPlayPressed() {
        if (state == 0 || state == 2) {
            if (!PlayerProgress.hasEnoughStamina(level.getStaminaRequired())) {
                // Without enough stamina, a recharge dialog opens with its close sprite shown, and
                // nothing else changes.
                PlatformService2.createDialog(2021, "Out of Energy!", "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.", "Recharge").closeSprite.visible = true;
            } else {
                // Selects the level by index, then plays the two cinematics and unhides the two
                // entities from the comma-separated action list, all against the game manager
                // instance.
                LevelManager.selectLevelById(level.getLevelIndex());

                Action2 a2 = Action2.create("playCinematic", "s_Cinematic_Node.050", null);
                Action2 a3 = Action2.create("playCinematic", "s_Cinematic_Node.008", null);
                Action2 a4[] = GeometryUtil.parseActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
                a2.perform(com.taltavik.gamemanager.LevelManager.getInstance(), null);
                a3.perform(com.taltavik.gamemanager.LevelManager.getInstance(), null);
                for (int i = 0; i < a4.length; i++) {
                    a4[i].perform(com.taltavik.gamemanager.LevelManager.getInstance(), null);
                }
                // These scene entities are fetched by name and used without null checks, so each
                // must exist in the loaded scene with the cast type.
                ParallaxScrollPlatform parallaxScrollPlatform = ((ParallaxScrollPlatform) com.taltavik.gamemanager.LevelManager.namedEntities.get("levelSelectGUI_Deco_Polygon.005"));
                parallaxScrollPlatform.setVisible(true);
                ActionSwitch playerButton = (ActionSwitch) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.002");
                ActionSwitch upgradeButton = (ActionSwitch) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.016");
                ActionSwitch getReadyButton = (ActionSwitch) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.003");
                ActionSwitch lockaDialog = (ActionSwitch) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.004");
                // The GUI buttons re-evaluate their conditions now that a level is selected, and
                // the back button is unlocked.
                playerButton.refreshConditions();
                upgradeButton.refreshConditions();
                getReadyButton.refreshConditions();
                ForceImageButton backButton = (ForceImageButton) com.taltavik.gamemanager.LevelManager.namedEntities.get("s_GUI_Button.001");
                backButton.isLocked = false;
                lockaDialog.refreshConditions();
            }
        } else {
            SoundManager.playSoundBasic(152, false);
        }
    }
}
