/*
 * Shows tutorial prompts in a Spine pop-up anchored at 0.24 of the screen width and 0.88 of its
 * height. setTips installs a new prompt set only when the index changes and no camera override is
 * active. It also highlights the related control actions and replays the pop-up animation. onEnter
 * updates the prompts and the skeleton each frame. drawOverlay draws the skeleton, then each
 * prompt at the world position of the shake bone, so prompts follow the animation. A connected
 * controller switches to the alternate list.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.TutorialPrompt;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import animation.entity.SkeletonAsset;
import app.camera.CameraManager;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.screens3.GameplayScreen;

public class TutorialPopUp extends Screen {
   public float tipX;
   public float tipY;
   /**
    * Bone named "shake" in the pop-up skeleton; its world position is the draw origin for every
    * prompt.
    */
   public Bone shakeBone;
   public ObjectList tips;
   public SpineSkeleton tipAnim;
   public ObjectList alternateTips;
   /**
    * Index of the prompt set now shown. It starts at 0, so a first setTips call with index 0 is
    * ignored.
    */
   public int tipIndex;

   public TutorialPopUp(int screenId, BaseScreen parent) {
      super(screenId, parent);
      this.tipX = (float)GameManager.screenWidth * 0.24F;
      this.tipY = (float)GameManager.screenHeight * 0.88F;
      this.tips = null;
      // The pop-up skeleton asset is loaded at scale 0.49, and the shake bone is looked up once
      // from it.
      this.tipAnim = new SpineSkeleton(this, new SkeletonAsset("Images/GUI/GamePlayView/tutorialImages/anim", 0.49F));
      this.shakeBone = this.tipAnim.skeleton.findBone("shake");
   }
   private void showPopUp() {
      // Places the skeleton at the anchor and starts the popUp animation without looping; the
      // immediate update applies it before the next draw.
      this.tipAnim.skeleton.setPosition(this.tipX, this.tipY);
      this.tipAnim.setAnimationByNameLooped("popUp", false);
      this.tipAnim.update();
   }
   public final void drawTips(PolygonSpriteBatch batch, float x, float y, ObjectList items) {
      if (items != null) {
         ObjectCursor cursor = items.iterator();

         while(cursor.next()) {
            ((TutorialPrompt.PromptItem)cursor.current()).draw(batch, x, y);
         }

      }
   }
   public void setTips(ObjectList tips, ObjectList alternateTips, int tipIndex, AG2Action[] actions) {
      // While a camera override is active, calls are ignored and the current prompts and index
      // stay unchanged.
      if (tipIndex != this.tipIndex && !CameraManager.isOverrideActive()) {
         GameplayScreen.gameWorld.getControls().highlightActions(actions);
         this.tips = tips;
         this.alternateTips = alternateTips;
         this.tipIndex = tipIndex;
         // A null tips list clears the main prompts without replaying the pop-up; drawTips returns
         // early on a null list.
         if (tips != null) {
            this.showPopUp();
         }
      }

   }
   /**
    * Unlike drawTips, this needs a non-null list; onEnter checks both lists before calling it.
    */
   public final void updateTips(ObjectList items) {
      ObjectCursor cursor = items.iterator();

      while(cursor.next()) {
         ((TutorialPrompt.PromptItem)cursor.current()).update();
      }

   }
   @Override
   public void loadAssets() {
   }
   @Override
   public void onKeyDown(int keyCode) {
   }
   @Override
   public void onKeyUp(int keyCode) {
   }
   @Override
   public void onLeave() {
   }
   @Override
   public void draw(PolygonSpriteBatch batch) {
   }
   @Override
   public void drawOverlay(PolygonSpriteBatch batch) {
      // Drawing is gated on alternateTips, not tips, so without an alternate list nothing is drawn
      // even when main tips are set.
      if (this.alternateTips != null) {
         SpineSkeleton.drawSkeleton(batch, this.tipAnim.skeleton);
         float boneX = this.shakeBone.getWorldX();
         float boneY = this.shakeBone.getWorldY();
         if (GameGDX.controllerConnected) {
            this.drawTips(batch, boneX, boneY, this.alternateTips);
         } else {
            this.drawTips(batch, boneX, boneY, this.tips);
         }
      }

   }
   @Override
   public void onPointerDown(int pointerId, int x, int y) {
   }
   @Override
   public void onPointerUp(int pointerId, int x, int y) {
   }
   @Override
   public void onPointerDrag(int pointerId, int x, int y) {
   }
   @Override
   public void onEnter() {
      // Alternate prompts are updated only with a controller connected, matching the list that
      // drawOverlay shows.
      if (this.tips != null) {
         this.updateTips(this.tips);
         if (GameGDX.controllerConnected && this.alternateTips != null) {
            this.updateTips(this.alternateTips);
         }
         this.tipAnim.update();
      }

   }
   @Override
   public void onPause() {
   }
   @Override
   public void onResume() {
   }
   @Override
   public void onMessage(String message) {
   }

   @Override
   public void onCommand(int i, int i1, String[] strArr) {

   }
}
