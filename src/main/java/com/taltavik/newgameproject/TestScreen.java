/*
 * A minimal test screen that draws "TEST" at (100,100) each render and resets the game view when
 * the top strip of the screen is touched. Every other callback is left empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.platform.Bitmap;

public class TestScreen extends BaseScreen {

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float dt) {
        Bitmap.drawString(polygonSpriteBatch,"TEST",100.0f,100.0f);
    }

    @Override
    public void renderModels(ModelBatch modelBatch) {

    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onTouchDown(int pointer, int screenX, int screenY) {
        // The check is strict, so a touch at y 99 resets the view but one at y 100 does not.
        if (screenY < 100)
            GameController.resetGameView(500);
    }

    @Override  public void onShow(){}
    @Override public void onResume(){}
    @Override public void onBackPressed(){}
    @Override public void onEntityNamed(int screenId, String name) {}
    @Override public void onDialogResult(int screenId, int id, String[] data) {}
    @Override public void update (){}
    @Override public void onKeyDown(int keycode, int count) {}
    @Override public void onKeyUp(int keycode, int count) {}
    @Override public void onTouchDragged(int pointer, int screenX, int screenY) {}
    @Override public void onTouchUp(int pointer, int screenX, int screenY){}
    @Override public  void onScrollEvent(int x, int y){}
    @Override public  void advance(){}

}
