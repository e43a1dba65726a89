/*
 * Places a side-mission gate on the map as a Spine skeleton, configured from the map entry's
 * "area" and "gameMode" attributes. The constructor picks the area's side-mission set, the mode's
 * animation and matching mission, and, for clock and shield modes, a random survival skin and map
 * path. It hides the gate unless the required challenge is selected, some level is still open and
 * level (1,4) is unlocked. A tap spends the flow on stamina: with enough, it plays cinematics,
 * unhides items and refreshes GUI buttons; otherwise it shows an out-of-energy dialog. Its size
 * comes from the skeleton's "boundingbox" attachment.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeleton;
import app.action.Action2;
import app.common.PlatformService2;
import app.gauge.GaugeBase;
import app.entities.ActionSwitch;
import app.entities.ForceImageButton;
import animation.entity.ParallaxBoundsEntity;
import app.game.PlayerProgress;

public class EnergyGate extends levelselect.BaseEntity
{
    
    /**
     * Each tag is the hashed animation name passed to setAnimation with -1 when the constructor
     * matches the game mode.
     */
    public static final int ShieldTag = PlatformService2.hashString("Shield");
    public static final int SkullTag = PlatformService2.hashString("Skull");
    public static final int ClockTag = PlatformService2.hashString("clock");
    public app.core.GameModeConfig gameModeInfo;
    public com.taltavik.platform.SpineSkeleton skeletonAnimator;
    public boolean deallocating = false;

    public String skinPath;
    public String mapPath;
    /** The gate states are the challenge ids of the area's missions: boss, time and wave. */
    public static final int skullState = 1005, clockState = 1007, shieldState = 1006;

    /** Loads the area's mission of the given challenge, so its goal, limits and cost apply. */
    public void setState(int challengeId) {
        // Every matching mission triggers loadFrame, so if several share the challenge id the last
        // match is the one left loaded; with no match nothing changes.
        for (int i = 0; i < animationSet.missions.size(); i++) {
            if (((SideMissionSet.SideMission) animationSet.missions.get(i)).challengeId == challengeId) loadFrame(i);
        }
    }

    public EnergyGate(EntityMapInfo entityMapInfo) {
        super(2409, entityMapInfo);

        AnimationIds.ensureLoaded();
        // Map bounds are offsets from the entity position, so bounds[0] = -40 with position[0] =
        // 100 gives left = 60.
        this.left = entityMapInfo.bounds[0] + entityMapInfo.position[0];
        this.top = entityMapInfo.bounds[1] + entityMapInfo.position[1];
        this.right = entityMapInfo.bounds[2] + entityMapInfo.position[0];
        this.bottom = entityMapInfo.bounds[3] + entityMapInfo.position[1];
        this.entityMapInfo = entityMapInfo;
        drawOrder = entityMapInfo.position[2];
        // Integer.parseInt throws NumberFormatException if the attribute is not a number, which
        // aborts construction.
        animationSet = SideMissionManager.getSideMission(Integer.parseInt(entityMapInfo.attributes.get("area")));

        gameModeInfo = com.taltavik.newgameproject.LevelManager.getSurvivalModeById(Integer.parseInt(entityMapInfo.attributes.get("gameMode")));


        // Only the clock (1007) and shield (1006) modes get a skin; the skull mode leaves skinPath
        // and mapPath null.
        if(gameModeInfo.modeId==1007 || gameModeInfo.modeId==1006){
            // pick a random survival skin
            int choice=  PlatformService2.randomIntInRange(1,6);
            switch (choice){
                case 1: {
                    skinPath="maps/survival/1-1_skin";
                    mapPath = "maps/survival/1-1_skin/1-1_skin";
                    break;
                }

                case 2: {
                    skinPath = "maps/survival/3-1_skin";
                    mapPath = "maps/survival/3-1_skin/3-1_skin";
                    break;
                }

                case 3: {
                    skinPath = "maps/survival/4-1_skin";
                    mapPath = "maps/survival/4-1_skin/4-1_skin";
                    break;
                }

                case 4: {
                    skinPath = "maps/survival/4-2_skin";
                    mapPath = "maps/survival/4-2_skin/4-2_skin";
                    break;
                }

                case 5: {
                    skinPath = "maps/survival/5-1_skin";
                    mapPath = "maps/survival/5-1_skin/5-1_skin";
                    break;
                }
            }

            // The suffix depends on the area's level id, so case 4 with levelId 5 yields
            // "maps/survival/4-2_skin/4-2_skin_cyborg.map".
            if(animationSet.levelId<=3) {
                mapPath += "_basic.map";
            }else {
                mapPath += "_cyborg.map";
            }
        }



        // The skeleton must exist before the mode switch below calls setAnimation on it.
        skeletonAnimator = new SpineSkeleton(this, AnimationIds.sideMissionSkeleton);

        // A mode id outside these three sets no animation and loads no mission.
        switch (gameModeInfo.modeId) {
            case 1005: {
                skeletonAnimator.setAnimation(SkullTag, -1);
                setState(skullState);
                break;
            }
            case 1007: {
                skeletonAnimator.setAnimation(ClockTag, -1);
                setState(clockState);
                break;
            }
            case 1006: {
                skeletonAnimator.setAnimation(ShieldTag, -1);
                setState(shieldState);
                break;
            }
        }

        // The gate hides when the challenge flag is not selected or every level of the set is
        // done.
        if (!animationSet.isChallengeSelected(GateContext.requiredFlag) || animationSet.isAllLevelsDone()) {
            hide = true;
        }

        // This check is independent of the one above: even an open challenge stays hidden until
        // level (1,4) is unlocked.
        if(!com.taltavik.newgameproject.LevelManager.getLevelById(com.taltavik.newgameproject.LevelManager.getLevelIndex(1,4)).isUnlocked()){
            hide = true;
        }

        // The skeleton is anchored at the vertical middle of the bounds: top 50 and bottom 250
        // place it 100 above position[1].
        skeletonAnimator.skeleton.setPosition(entityMapInfo.position[0], entityMapInfo.position[1] + Math.abs(top - bottom) / 2);

        position.coordX = entityMapInfo.position[0];
        position.coordY = entityMapInfo.position[1];
        position.coordZ = entityMapInfo.position[2];

        // The skeleton is advanced three times during construction, before any update() from the
        // game loop.
        skeletonAnimator.update();
        skeletonAnimator.update();
        skeletonAnimator.update();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // A hidden gate never reports a hit; the comparisons are strict and the lower edge is
        // extended by 100.
        return !hide && x > left && x < right && y > top && y < bottom + 100;
    }

    @Override
    public void onTapped(int pointer, int x, int y) {
        // unlockInfo and the context are set before staminaCost is read, and the mode is selected
        // whether or not stamina suffices.
        SideMissionManager.unlockInfo = this;
        GateContext.refresh();
        com.taltavik.newgameproject.LevelManager.selectSurvivalModeByName(gameModeInfo.modeName);
        if (PlayerProgress.hasEnoughStamina(GateContext.staminaCost)) {
            SoundManager.playSoundBasic(157, false);
            Action2 action = Action2.create("playCinematic", "s_Cinematic_Node.050", null);
            Action2 action2 = Action2.create("playCinematic", "s_Cinematic_Node.008", null);
            // The string is a comma-separated list of "unhide>name" actions, performed only after
            // both cinematics.
            Action2 action3[] = GeometryUtil.parseActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
            action.perform(LevelManager.getInstance(), null);
            action2.perform(LevelManager.getInstance(), null);

            // unlockInfo and the context are set again after the cinematics have run.
            SideMissionManager.unlockInfo = this;
            GateContext.refresh();
            for (int i = 0; i < action3.length; i++) {
                action3[i].perform(LevelManager.getInstance(), null);
            }

            // Each cast assumes the named entity exists and is an ActionSwitch; a missing one
            // makes the following refreshConditions call throw.
            ActionSwitch a = (ActionSwitch) LevelManager.namedEntities.get("s_GUI_Button.002");
            ActionSwitch b = (ActionSwitch) LevelManager.namedEntities.get("s_GUI_Button.016");
            ActionSwitch c = (ActionSwitch) LevelManager.namedEntities.get("s_GUI_Button.003");
            ActionSwitch d = (ActionSwitch) LevelManager.namedEntities.get("s_GUI_Button.004");
            ActionSwitch f = (ActionSwitch) LevelManager.namedEntities.get("s_GUI_Button.014");
            ActionSwitch p = (ActionSwitch) LevelManager.namedEntities.get("s_GUI_Button.011");
            a.refreshConditions();
            b.refreshConditions();
            c.refreshConditions();
            d.refreshConditions();
            f.refreshConditions();
            p.refreshConditions();
            ((ForceImageButton) LevelManager.namedEntities.get("s_GUI_Button.001")).isLocked = false;
        } else {
            PlatformService2.showDialog("Out of Energy!", "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.", "Recharge");
            ((app.screens4.DialogScreen) GameManager.currentCanvas.getScreens().get(0)).closeSprite.visible = true;
            cinematic.Cinematic cinematic = (cinematic.Cinematic) LevelManager.namedEntities.get("upperPanel_Cinematic_Node.013");
            // An activation failure is only logged, so the error sound below still plays.
            try {
                cinematic.activate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SoundManager.playSoundBasic(152, false);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float alpha, String event) {

    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry if super._deallocateClass leads back here, and it is cleared
        // afterwards so a later call works again.
        if (deallocating) return;
        deallocating = true;

        if (skeletonAnimator != null)skeletonAnimator.dispose();
        skeletonAnimator = null;
        gameModeInfo = null;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public float getHeight() {
        float height = 0;

        // Bounding-box vertices are flattened x,y pairs; height takes the y values at odd indices,
        // so ys 10, -30 and 55 give 85, truncated to a whole number.
        if (skeletonAnimator.skeleton.findSlot("boundingbox") != null && skeletonAnimator.skeleton.getAttachment("boundingbox", "boundingbox") != null) {
            float[] vertices = (((BoundingBoxAttachment) skeletonAnimator.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices());
            float maxY = vertices[1];
            float minY = maxY;
            // Stopping at length - 1 keeps i + 1 in range, and the start at 2 skips the pair
            // already used to seed maxY and minY.
            for (int i = 2; i < vertices.length - 1; i += 2) {
                float value = vertices[i + 1];
                if (value > maxY) {
                    maxY = value;
                }
                if (value < minY) {
                    minY = value;
                }
            }
            height = (int) (maxY - minY);
        }
        return height;

    }

    @Override
    public float getWidth() {
        // Without the slot or attachment both size methods return 0.
        float width = 0;
        if (skeletonAnimator.skeleton.findSlot("boundingbox") != null && skeletonAnimator.skeleton.getAttachment("boundingbox", "boundingbox") != null) {
            float[] vertices = (((BoundingBoxAttachment) skeletonAnimator.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices());
            float maxX = vertices[0];
            float minX = maxX;
            // Width uses the x values at even indices, so xs -20, 35 and 15 give 55.
            for (int i = 2; i < vertices.length - 1; i += 2) {
                float value = vertices[i];
                if (value > maxX) {
                    maxX = value;
                }

                if (value < minX) {
                    minX = value;
                }
            }
            width = (int) (maxX - minX);
        }
        return width;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        try {
            // With no children there is nothing to adjust.
            if (childrenList == null)
                return;
            for (int i = 0; i < childrenList.size(); i++) {
                // While the video is not ready, gauge and parallax children have their hide
                // conditions cleared both in the map attributes and on the object; each removal is
                // guarded separately so one failure does not skip the other.
                if (childrenList.get(i) instanceof GaugeBase && !GameController.isVideoReady) {
                    try {
                        ((GameEntity) childrenList.get(i)).entityMapInfo.attributes.remove("hideCondition");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ((GaugeBase) childrenList.get(i)).hideConditions = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (childrenList.get(i) instanceof ParallaxBoundsEntity && !GameController.isVideoReady) {
                    try {
                        ((GameEntity) childrenList.get(i)).entityMapInfo.attributes.remove("hideCondition");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ((ParallaxBoundsEntity) childrenList.get(i)).hideConditions = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Scale is relative to the value saved on highlight: speed 1.2 with savedScale 0.5 sets
        // 0.6.
        skeletonAnimator.skeleton.getRootBone().setScale(speed * savedScale);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // A hidden gate draws nothing, though update still advances its skeleton.
        if (hide) {
            return;
        }
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, skeletonAnimator.skeleton, point);

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void setHighlighted(boolean highlight) {
        if (highlight) {
            // The root bone value is saved on highlight and restored on unhighlight, so the two
            // must alternate.
            savedScale = skeletonAnimator.skeleton.getRootBone().getScaleX();
        } else {
            skeletonAnimator.skeleton.getRootBone().setScale(savedScale);
        }
    }

    @Override
    public void update() {
        // Hiding children is one-way: this loop sets hide on every child each frame but never
        // clears it.
        if ((hide || GameController.isDebugMode) && childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).hide = true;
            }
        }
        skeletonAnimator.update();
    }

    @Override
    public void updateObjectBounds()
    {
        super.updateObjectBounds();
    }
}
