/*
 * Shows one full-screen image and closes on the first touch or pointer move. Input handlers only
 * set closeRequested; the next update call performs the switch. It either hands
 * GameManager.currentCanvas to the screen given to the constructor or, when none was given, calls
 * GameController.resetGameView(500).
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import app.util.Logger;

public class LevelClearScreen2
        extends BaseScreen {
    public Bitmap background;
    public BaseScreen nextScreen;
    public boolean closeRequested;

    public LevelClearScreen2() {
        Logger.log("htmlSupportView const. ");
        // Screen id 530 is set before the image loads, and it applies to both constructors because
        // the one-argument constructor chains here.
        this.screenId = 530;
        this.background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");
    }

    public LevelClearScreen2(BaseScreen nextScreen) {
        this();
        this.nextScreen = nextScreen;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float f) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBitmap(polygonSpriteBatch, this.background, 0.0f, 0.0f);
        Logger.log("paint htmlsupportview");
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onTouchUp(int n, int n2, int n3) {
    }

    @Override
    public void onTouchDragged(int n, int n2, int n3) {
    }

    @Override
    public void onTouchDown(int n, int n2, int n3) {
        // A touch also shows the save-me ad before asking to close; the screen change itself waits
        // for update.
        GameController.showSaveMeAd();
        this.closeRequested = true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void update() {
        if (this.closeRequested) {
            this.closeRequested = false;
            // nextScreen is cleared once used, so any later close request falls back to
            // resetGameView.
            if (this.nextScreen == null) {
                GameController.resetGameView(500);
            } else {
                GameManager.currentCanvas = this.nextScreen;
                this.nextScreen = null;
            }
        }
    }

    @Override
    public void onEntityNamed(int n, String string) {
    }

    @Override
    public void onDialogResult(int n, int n2, String[] stringArray) {
    }

    @Override
    public void advance() {
        this.background.dispose();
        this.background = null;
    }

    @Override
    public void onAdDownloaded(String string) {
    }

    @Override
    public void onAdDownloadFailed(String string) {
    }

    @Override
    public void onKeyDown(int n, int n2) {
    }

    @Override
    public void onKeyUp(int n, int n2) {
    }

    @Override
    public void onPointerMoved(int n, int n2) {
        // Pointer movement counts as a close request just like a touch, but without showing the
        // ad.
        this.closeRequested = true;
    }
}
