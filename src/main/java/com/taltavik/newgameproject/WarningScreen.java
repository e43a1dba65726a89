/*
 * Plays a warning animation over the running gameplay view as a separate screen. draw renders the
 * gameplay scene through GameplayScreen, and drawOverlay draws the warning skeleton on top.
 * onPause starts the entry animation, and the completion callback moves through entry, loop and
 * end in that order. Completing the end animation activates the static warningSwitch and then
 * calls GameplayScreen.changeScreen with null.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.SpineSkeleton;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.GameManager;

public class WarningScreen extends Screen {
    /**
     * Static, and activated when the end animation completes, so it must be assigned before the
     * sequence reaches that point.
     */
    public static Switch_v2 warningSwitch;
    public SpineSkeleton warningSkeleton;
    public int entryAnimId;
    public int loopAnimId;
    public int endAnimId;

    public WarningScreen(int id, BaseScreen baseScreen) {
        super(id, baseScreen);
        this.name = "ScreenWarning";
        AnimationIds.loadWarningScreen();
        // The screen itself is passed as the skeleton's listener, which routes animation
        // completions to animationStateCompleteOfSkeleton.
        warningSkeleton = new SpineSkeleton(this, AnimationIds.warningScreenSkeleton);
        warningSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        // Ids are name hashes. The completion callback compares the value it receives against
        // these three ids.
        entryAnimId = PlatformService2.hashString("warning_entry");
        loopAnimId = PlatformService2.hashString("warning_loop");;
        endAnimId = PlatformService2.hashString("warning_end");;
    }

    @Override
    public void onPause() {
        ObjectCursor enemyCursor = GameplayScreen.gameWorld.getEnemies().iterator();

        while (enemyCursor.next()) {
            EnemyEntity enemy = (EnemyEntity) enemyCursor.current();
        }
        // The entry animation starts here, which begins the sequence.
        playEntryAnimation();
    }

    @Override
    public void onEnter() {
        // Each call advances GameplayScreen's subsystems first and then the warning skeleton; the
        // skeleton's completions drive the sequence below.
        GameplayScreen.getInstance().updateSubsystems();
        warningSkeleton.update();
    }

    @Override
    public void loadAssets() {

    }

    @Override
    public void onResume() {
        ObjectCursor enemyCursor = GameplayScreen.gameWorld.getEnemies().iterator();
        while (enemyCursor.next()) {
            EnemyEntity enemy = (EnemyEntity) enemyCursor.current();
        }
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void draw(PolygonSpriteBatch pbInput) {
        // The gameplay scene is drawn as the background; the warning itself is drawn in
        // drawOverlay.
        GameplayScreen.getInstance().drawGameplay(pbInput);
    }

    @Override
    public void onMessage(String cmd) {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch pbInput) {

        SpineSkeleton.drawSkeleton(pbInput, warningSkeleton.skeleton);
    }

    @Override
    public void onCommand(int _completeFlag, int _returnFlag, String[] paramValues) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerDrag(int x, int y, int pointer) {

    }

    public final void playEntryAnimation() {
        warningSkeleton.setAnimation(entryAnimId, 1);
    }

    public final void playLoopAnimation() {
        warningSkeleton.setAnimation(loopAnimId, 1);
    }

    public void playEndAnimation() {
        warningSkeleton.setAnimation(endAnimId, 1);
    }


    @Override
    public void animationStateCompleteOfSkeleton(int state) {

        // Any value other than the three ids is ignored, so the sequence only moves forward from
        // entry to loop to end.
        if (state == entryAnimId) {
            playLoopAnimation();
        } else if (state == loopAnimId) {
            playEndAnimation();
        } else if (state == endAnimId) {
            // The switch is activated before the screen change, so the switch takes effect before
            // the screen is left.
            warningSwitch.activate();
            GameplayScreen.changeScreen(null);
        }

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float spineTime, String e) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {
    }
}
