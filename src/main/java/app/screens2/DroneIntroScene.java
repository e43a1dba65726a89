/*
 * Shows a drone cut-scene on top of the level: each frame draws the level, then the shared static
 * backdrop and drone actor at the level camera position, and onEnter updates both. The two static
 * fields must be assigned before this screen runs, because the drawing, update and input handlers
 * use them without a null check. A key press or pointer release ends the scene only when the drone
 * animation's loop total is -1. It then sends event 12 to the actor and switches to the gameplay
 * screen.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.AirStrikeScene;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialTrigger;
import app.common.PlatformService2;
import app.game.GadgetManager;
import app.input.InputManager;
import app.screens3.GameplayScreen;

/**
 * Cut-scene screen that plays a drone animation over the level; a tap or key press skips it once
 * the scene plays on endlessly (its minimum loops are done).
 */
public class DroneIntroScene extends Screen {
   public static TutorialTrigger backdrop;
   public static AirStrikeScene droneActor;
   public boolean disposing = false;

   public DroneIntroScene(int screenId, BaseScreen parent) {
      super(screenId, parent);
   }

   /**
    * Each asset is deallocated only if present, but both fields are cleared either way, so a
    * second call finds nulls and does nothing.
    */
   public static void deallocateAssets() {
      if (backdrop != null) {
         backdrop._deallocateClass();
      }

      backdrop = null;
      if (droneActor != null) {
         droneActor._deallocateClass();
      }

      droneActor = null;
   }

   /**
    * Unlike deallocateAssets, this only drops the static references and does not deallocate the
    * objects they held.
    */
   public static void resetAssets() {
      backdrop = null;
      droneActor = null;
   }

   @Override
   public void loadAssets() {
   }
   @Override
   public void onKeyDown(int keyCode) {
      // Skipping is allowed only once the scene loops endlessly (-1); event 12 is sent before
      // returning to gameplay.
      if (droneActor.animation.platformObject.loopTotal == -1) {
         droneActor.onExternalEvent(12, null);
         GameplayScreen.changeScreen(null);
      }

   }
   @Override
   public void onKeyUp(int keyCode) {
   }
   @Override
   public void onLeave() {
   }
   @Override
   public void draw(PolygonSpriteBatch batch) {
      LevelManager.getInstance().paint(batch);
      backdrop.paint(batch, LevelManager.getInstance().cameraPosition);
      droneActor.paint(batch, LevelManager.getInstance().cameraPosition);
   }
   @Override
   public void drawOverlay(PolygonSpriteBatch batch) {
   }
   @Override
   public void onPointerDown(int pointerId, int x, int y) {
   }
   /**
    * Same skip rule as onKeyDown, and input selection is also cleared so the released pointer does
    * not carry a selection into gameplay.
    */
   @Override
   public void onPointerUp(int pointerId, int x, int y) {
      if (droneActor.animation.platformObject.loopTotal == -1) {
         droneActor.onExternalEvent(12, null);
         GameplayScreen.changeScreen(null);
         InputManager.deselectAll();
      }

   }
   @Override
   public void onPointerDrag(int pointerId, int x, int y) {
   }
   @Override
   public void onEnter() {
      backdrop.update();
      droneActor.update();
   }
   @Override
   public void onPause() {
      InputManager.deselectAll();
      SoundManager.updateAll();
   }
   @Override
   public void onResume() {
      InputManager.deselectAll();
      SoundManager.pauseAll();
      // A machine gun drone is granted only when this scene's animation id equals the hash of
      // "drone" and the player owns none, so repeated calls do not add a second drone.
      if (droneActor.sceneAnimId == PlatformService2.hashString("drone") && GadgetManager.getGadgetCountByName("machineGunDrone", null) == 0) {
         GadgetManager.addMachineGunDrone(1, true, null);
      }

   }
   @Override
   public void onMessage(String message) {
   }
   /**
    * The disposing flag makes a nested call made while the base dispose runs return at once, so
    * teardown happens once per outer call.
    */
   @Override
   public void dispose() {
      if (this.disposing) {
         return;
      }

      this.disposing = true;
      super.dispose();
      this.disposing = false;
   }

   @Override
   public void onCommand(int i, int i1, String[] strArr) {

   }
}
