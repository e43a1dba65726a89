/*
 * Runs a configured list of actions when a cinematic event reaches this map entity, or when other
 * code calls it directly. Once every object exists, onCreatedAllObjects parses the "action"
 * attribute into Action2 instances. It also resolves the comma-separated "toggleButtonsToCheck"
 * names into ActionSwitch entities from LevelManager.namedEntities. runActionsIfToggled gates the
 * same actions on those switches, and most lifecycle hooks are empty, so the object neither draws
 * nor collides.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import app.action.Action2;
import app.entities.ActionSwitch;
import cinematic.Cinematic;

public class CinematicTrigger extends AnimatedGameObject {
    /**
     * Null until onCreatedAllObjects runs, and runActions treats null as nothing to do.
     */
    public Action2[] actions;
    /**
     * Null when the map has no toggleButtonsToCheck attribute, which turns runActionsIfToggled
     * into a no-op.
     */
    public ActionSwitch[] toggleButtons;
    public boolean disposing = false;

    public CinematicTrigger(EntityMapInfo entityMapInfo) {
        super(100, entityMapInfo);
    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int animationPlayed) {

    }

    @Override
    public void animationEvent(int animationPlayed, float trackTime, String event) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Vec3 cameraOffset) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
        // Every cinematic event runs all actions after the base handler, whatever its name or
        // params.
        super.onCinematicEvent(event, params, cinematic);
        runActions();
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherGameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        actions = parseActions(entityMapInfo.attributes.get("action"));
        String toggleButtonsToCheck = entityMapInfo.attributes.get("toggleButtonsToCheck");
        if (toggleButtonsToCheck != null) {
            // For "a,b" this builds a two-slot array filled in the same order as the names.
            String[] buttonNames = GeometryUtil.split(toggleButtonsToCheck, ",");
            toggleButtons = new ActionSwitch[buttonNames.length];
            for (int i = 0; i < buttonNames.length; i++) {
                toggleButtons[i] = (ActionSwitch) LevelManager.namedEntities.get(buttonNames[i]);
            }
        }
    }

    private Action2[] parseActions(String inputString) {
        // Missing or empty input yields a zero-length array, so runActions then loops zero times.
        if (inputString == null || inputString.equals("")) {
            return new Action2[0];
        }

        String[] actionTokens = GeometryUtil.split(inputString, ",");
        Action2[] newActionArray = new Action2[actionTokens.length];

        for (int i = 0; i < actionTokens.length; i++) {
            // Each comma-separated token is a pair split on ">". For "x>y", create receives "x"
            // and "y", with null as its third argument.
            String[] token = GeometryUtil.split(actionTokens[i], ">");
            newActionArray[i] = Action2.create(token[0], token[1], null);
        }

        return newActionArray;
    }

    public void runActionsIfToggled() {
        if (toggleButtons == null) {
            return;
        }

        // Any switch that is on stops the run, so the actions fire only when every listed switch
        // is off.
        for (int i = 0; i < toggleButtons.length; i++) {
            if (toggleButtons[i].isOn) {
                return;
            }
        }

        runActions();
    }

    public final void runActions() {
        if (actions == null) {
            return;
        }

        for (int i = 0; i < actions.length; i++) {
            actions[i].perform(LevelManager.getInstance(), null);
        }
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call made while super._deallocateClass is running returns at
        // once.
        if (disposing) {
            return;
        }
        disposing = true;
        actions = null;
        toggleButtons = null;
        super._deallocateClass();
        disposing = false;
    }
}
