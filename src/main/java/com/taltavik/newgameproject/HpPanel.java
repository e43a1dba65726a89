/*
 * Shows a full-screen Spine overlay made from the red-screen skeleton, centred on screen. show
 * marks the panel active and starts the enter animation. While the panel is active, refresh
 * advances the skeleton and fixes the root bone rotation at 90, and render draws it unless debug
 * hiding or a camera override is on. When any animation track completes, the listener callback
 * starts the exit animation and clears active, so refresh and render stop after the first
 * completed animation.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.SpineSkeleton;
import app.camera.CameraManager;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.debug.DebugManager;

public class HpPanel implements SkeletonListener {
    public SpineSkeleton skeleton;
    public boolean active;
    public int type;
    public int enterAnim;
    public int loopAnim;
    public int exitAnim;


    public HpPanel(int type) {
        AnimationIds.loadRedScreen();
        skeleton = new SpineSkeleton(this, AnimationIds.redScreenSkeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);

        // Scale the root bone to fit the screen aspect ratio
        float ratio = (float) Gdx.app.getGraphics().getHeight()/Gdx.app.getGraphics().getWidth();
        if(ratio > 2.11F) skeleton.skeleton.getRootBone().setScale(1.3F,1f);
        else if(ratio > 2.0F) skeleton.skeleton.getRootBone().setScale(1.25F,1f);
        else if(ratio > 1.78F) skeleton.skeleton.getRootBone().setScale(1.2f,1f);
        else skeleton.skeleton.getRootBone().setScale(1.05f,1f);

        this.type = type;

        // Animation ids are hashes of the animation names, and they are what setAnimation
        // receives.
        enterAnim = PlatformService2.hashString("hp_enter") ;
        loopAnim = PlatformService2.hashString("hp_loop");
        exitAnim = PlatformService2.hashString("hp_exit");
    }

    private void playEnterAnimation() {
        skeleton.setAnimation(enterAnim, 1);
    }
    public final void playExitAnimation() {
        skeleton.setAnimation(exitAnim, 1);
    }

    public void show() {
        // Only type 102 changes the camera scale when the panel is shown.
        if(type == 102) {
            CameraManager.setScale(300,30,30);
        }
        active = true;
        playEnterAnimation();
    }
    public void hide() {
        playExitAnimation();
    }

    public void render(PolygonSpriteBatch pbInput) {
        // The panel stays hidden while the camera override is active, even if active is true.
        if (!active || DebugManager.hideGameObjects || CameraManager.isOverrideActive()) return;
        SpineSkeleton.drawSkeleton(pbInput, skeleton.skeleton);
    }

    public void refresh() {
        if(active) {
            skeleton.update();
            // The rotation is applied after skeleton.update, so the frame that is drawn keeps the
            // root bone at 90.
            skeleton.skeleton.getRootBone().setRotation(90);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float spineTime, String e) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Any completed track ends the panel. The exit animation is set, but active becomes false
        // at once, so it is neither advanced nor drawn.
        playExitAnimation();
        active = false;
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {

    }
}
