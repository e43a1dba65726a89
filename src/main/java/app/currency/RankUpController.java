package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.scene.GameScreenBase;

public class RankUpController extends GameScreenBase {
  public RankUpScreen rankUpScreen;
  public Selector rankDialog;
  public boolean disposing = false;
  public boolean boundingBoxFound;
  public TimedProgress boundingBox;

  public RankUpController(int ID, String[] groups, GameScreen parentScreen) {
    super(ID, groups, parentScreen);
    rankUpScreen = new RankUpScreen(parentScreen);
    rankDialog = new Selector();
  }

  @Override
  public void dispose() {
    // Reentry guard while tearing down; cleared at the end so the controller can be disposed again
    // after reuse.
    if (disposing) {
      return;
    }
    disposing = true;
    if (rankUpScreen != null) {
      rankUpScreen._deallocateClass();
    }
    rankUpScreen = null;
    if (rankDialog != null) {
      rankDialog.dispose();
    }
    rankDialog = null;
    super.dispose();
    disposing = false;
  }

  @Override
  public void activate() {
    super.activate();
    rankUpScreen.parentScreen = gameScreen;
    rankUpScreen.initRankUp();
    // Scene input is disabled while the dialog is up and re-enabled on deactivation, restoring the
    // saved selection.
    if (rankDialog != null) {
      gameScreen.sceneManager.disable();
      rankDialog.addBoundingBoxes(this.rankUpScreen.skeletonCollider, true);
      boundingBoxFound = true;
    }

  }

  @Override
  public void pointerDragged(int _pointerId, int _x, int _y) {

  }

  @Override
  public void onDeactivated() {
    if (gameScreen.sceneManager != null) {
      gameScreen.sceneManager.enable();
      gameScreen.sceneManager.forceSelect(boundingBox);
    }

  }

  @Override
  public void pointerPressed(final int _pointerId, final int _x, final int _y) {
    rankUpScreen.onBoundingBoxTouch(_x, _y);

  }

  @Override
  public boolean pointerReleased(final int _pointerId, final int _x, final int _y) {
    rankUpScreen.onPointerUp(_x, _y);
    return false;
  }

  @Override
  public void pointerMoved(final int _x, final int _y) {
    if (rankDialog != null) {
      rankDialog.onTap(_x, _y);
    }
  }

  @Override
  public void update() {
    if (rankDialog != null) {
      rankDialog.update();
    }

    super.update();
    // Runs once after activation: remember the previously selected box for restoring on exit, then
    // focus the claim box.
    if (boundingBoxFound) {
      boundingBox = rankDialog.getSelected();
      rankDialog.forceSelectByName("boundingbox");
      boundingBoxFound = false;
    }

    rankUpScreen.update();
  }

  @Override
  public void paint(final PolygonSpriteBatch g) {
    super.paint(g);
    rankUpScreen.paintOnGUI(g);
    // The selection highlight shows only while the claim button can be pressed.
    if (rankDialog != null && (RankUpScreen.rankUpAnim.animationId == RankUpScreen.claimIdleAnimId || RankUpScreen.rankUpAnim.animationId == RankUpScreen.claimPressAnimId)) {
      rankDialog.paintSelection(g);
    }
  }

  @Override
  public void keyPressed(int _d) {
    if (rankDialog != null) {
      rankDialog.onButtonUp(_d);
      // key 118 acts as a tap on the selected box
      if (_d == 118) {
        if (rankDialog.getSelected() != null) {
          // Key 118 turns the selected box's value and offsetX into tap coordinates for x and y.
          pointerPressed(0, (int) rankDialog.getSelected().getValue(), (int) rankDialog.getSelected().getOffsetX());
        }
      }
    }
  }

  @Override
  public void keyReleased(int _d) {
    if (rankDialog != null) {
      rankDialog.onButtonDown(_d);
      if (_d == 118) {
        if (rankDialog.getSelected() != null) {
          pointerReleased(0, (int) rankDialog.getSelected().getValue(), (int) rankDialog.getSelected().getOffsetX());
        }
      }

    }
  }

  @Override
  public void onAnimationEvent(int index, float time, String eventName) {

  }

  @Override
  public void onAnimationComplete(int id) {

  }

  @Override
  public void deactivate(final boolean immediate) {
    rankUpScreen.deallocate();
    super.deactivate(immediate);
  }

}
