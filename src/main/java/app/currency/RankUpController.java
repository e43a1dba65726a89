/*
 * Hosts the rank-up sequence as a screen. It builds a RankUpScreen and a Selector and forwards
 * touch, key and frame calls to them. It draws the selection highlight only while the claim button
 * animations play. On entry it disables the scene manager and hands the screen's collider boxes to
 * the Selector; on exit it re-enables the manager and restores the selection saved on the first
 * frame after entry.
 */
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
    // The disposing flag stops a re-entrant call from freeing the screen and selector twice; it is
    // cleared at the end so a later dispose runs again.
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
  public void onEnter() {
    super.onEnter();
    // The screen's parent is replaced with game here, and the panel-out completion later uses that
    // parent to leave the screen.
    rankUpScreen.parentScreen = game;
    rankUpScreen.initRankUp();
    if (rankDialog != null) {
      game.sceneManager.disable();
      rankDialog.addBoundingBoxes(this.rankUpScreen.skeletonCollider, true);
      boundingBoxFound = true;
    }

  }

  @Override
  public void onTouchDragged(int _pointerId, int _x, int _y) {

  }

  @Override
  public void onExit() {
    if (game.sceneManager != null) {
      game.sceneManager.enable();
      game.sceneManager.forceSelect(boundingBox);
    }

  }

  @Override
  public void onTouchDown(final int _pointerId, final int _x, final int _y) {
    rankUpScreen.onBoundingBoxTouch(_x, _y);

  }

  @Override
  public boolean onTouchUp(final int _pointerId, final int _x, final int _y) {
    rankUpScreen.onPointerUp(_x, _y);
    return false;
  }

  @Override
  public void onMouseMoved(final int _x, final int _y) {
    if (rankDialog != null) {
      rankDialog.onTap(_x, _y);
    }
  }

  @Override
  public void updateLogic() {
    if (rankDialog != null) {
      rankDialog.update();
    }

    super.updateLogic();
    // Runs once after onEnter. The selection that was active before the boxes were added is kept
    // in boundingBox for onExit, then the claim box is selected so keys act on it.
    if (boundingBoxFound) {
      boundingBox = rankDialog.getSelected();
      rankDialog.forceSelectByName("boundingbox");
      boundingBoxFound = false;
    }

    rankUpScreen.update();
  }

  @Override
  public void draw(final PolygonSpriteBatch g) {
    super.draw(g);
    rankUpScreen.paintOnGUI(g);
    // The highlight shows only while the claim button idles or is pressed, the only times a tap on
    // it is accepted.
    if (rankDialog != null && (RankUpScreen.rankUpAnim.animationId == RankUpScreen.claimIdleAnimId || RankUpScreen.rankUpAnim.animationId == RankUpScreen.claimPressAnimId)) {
      rankDialog.paintSelection(g);
    }
  }

  @Override
  public void onKeyDown(int _d) {
    if (rankDialog != null) {
      rankDialog.onButtonDown(_d);
      // key 118 acts as a tap on the selected box
      if (_d == 118) {
        if (rankDialog.getSelected() != null) {
          // Key 118 turns the selected box's select x and y into tap coordinates.
          onTouchDown(0, (int) rankDialog.getSelected().getSelectX(), (int) rankDialog.getSelected().getSelectY());
        }
      }
    }
  }

  @Override
  public void onKeyUp(int _d) {
    if (rankDialog != null) {
      rankDialog.onButtonUp(_d);
      // Releasing key 118 sends the matching touch-up at the same selected point, which completes
      // the emulated tap.
      if (_d == 118) {
        if (rankDialog.getSelected() != null) {
          onTouchUp(0, (int) rankDialog.getSelected().getSelectX(), (int) rankDialog.getSelected().getSelectY());
        }
      }

    }
  }

  @Override
  public void onSkeletonEvent(int index, float time, String eventName) {

  }

  @Override
  public void onSkeletonComplete(int id) {

  }

  @Override
  public void onVisibilityChanged(final boolean immediate) {
    rankUpScreen.deallocate();
    super.onVisibilityChanged(immediate);
  }

}
