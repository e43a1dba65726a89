/*
 * Static holder for shared dialog UI assets, all null until loadAssets runs. loadAssets registers
 * the button sound, loads the box and button textures, and wraps them in nine-patches and
 * drawables. It also loads the close image and takes the shared font from GameController.
 */
package app.screens4;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.FontRenderer;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public abstract class UiAssets {
    public static Bitmap closeButtonImage;
    public static Texture boxTexture;
    public static Texture buttonTexture;
    public static Texture greenButtonTexture;
    public static NinePatchDrawable buttonDrawable;
    public static NinePatchDrawable greenButtonDrawable;
    public static NinePatchDrawable boxDrawable;
    public static FontRenderer gameScreen;
    public static NinePatch buttonPatch;
    public static NinePatch boxPatch;
    public static NinePatch greenButtonPatch;
    public static Bitmap dialogImage;
    public static Bitmap pauseImage;

    public static void loadAssets() {
        // The sound is registered under a fixed numeric id that the sound manager uses to look it
        // up.
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
        boxTexture = new Texture("Images/boxpatch_9v3.png");
        // The four numbers are the left, right, top and bottom border sizes in pixels that stay
        // unscaled when the patch stretches.
        boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);
        buttonTexture = new Texture("Images/buttonpatch.9.png");
        buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);

        greenButtonTexture = new Texture("Images/buttonpatchGreen.9.png");
        greenButtonPatch = new NinePatch(greenButtonTexture, 23, 24, 20, 19);

        closeButtonImage = new Bitmap("Images/close.png");

        boxDrawable = new NinePatchDrawable(boxPatch);
        buttonDrawable = new NinePatchDrawable(buttonPatch);
        greenButtonDrawable = new NinePatchDrawable(greenButtonPatch);

        // The cast throws ClassCastException if font2 is not a FontRenderer; PackDialog draws its
        // countdown text with this font.
        gameScreen = (FontRenderer) GameController.font2;
    }

    public static void releasePatches() {
        boxPatch = null;
        buttonDrawable = null;
    }
}
