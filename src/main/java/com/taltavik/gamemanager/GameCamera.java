package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.platform.Bitmap;

/**
 * The world and UI cameras (y pointing down, design size 720x1280) with their viewports. The world
 * camera carries the game's scale (zoom about the screen centre) and rotation; applyScale animates
 * the scale over a number of frames and renderText shows a line of text for a number of frames.
 */
public class GameCamera {
    public OrthographicCamera gameCamera = new OrthographicCamera();
    public OrthographicCamera uiCamera = new OrthographicCamera();
    public Viewport gameViewport = new ExtendViewport(720, 1280, gameCamera);
    public Viewport uiViewport = new ExtendViewport(720, 1280, uiCamera);
    public float scale = 1, rotation, scaleStep, scaleTarget;
    public int scaleFrames, textFrames, textScale;
    public String text;

    public GameCamera() {
        // y points down. Both cameras start at the 720x1280 design size.
        gameCamera.setToOrtho(true, 720, 1280);
        uiCamera.setToOrtho(true, 720, 1280);
    }

    public static void reset() {
        CameraShake.reset();
        CameraFollowBone.shaking = false;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Zoom is the inverse of scale: scale 2 gives zoom 0.5, which draws the world twice as
        // large. A scale of 0 gives infinite zoom.
        gameCamera.zoom = 1f / scale;
        gameCamera.update();
    }

    public float getZoom() {
        return gameCamera.zoom;
    }

    public void setZoom(float zoom) {
        setScale(1f / zoom);
    }

    public void setRotation(float degrees) {
        // rotate is relative, so only the difference from the stored angle is applied: going from
        // 30 to 45 rotates by 15.
        gameCamera.rotate(degrees - rotation);
        rotation = degrees;
        gameCamera.update();
    }

    /**
     * Moves the scale to target in equal steps over the given frames; speed is not used.
     */
    public void applyScale(int speed, float target, int frames) {
        // Zero or negative frames set the target at once, with no animation.
        if (frames <= 0) {
            setScale(target);
            return;
        }
        scaleTarget = target;
        scaleFrames = frames;
        // Example: scale 1 to 2 over 4 frames steps 0.25 a frame.
        scaleStep = (target - scale) / frames;
        CameraShake.shaking = true;
    }

    /**
     * textScale also multiplies the measured width, so the text stays centred at any scale.
     */
    public void renderText(int frames, int textScale, String text) {
        this.text = text;
        this.textFrames = frames;
        this.textScale = textScale;
        CameraFollowBone.shaking = true;
    }

    public void update() {
        if (scaleFrames > 0) {
            // The last frame sets the target exactly, so rounding in the float steps cannot leave
            // the scale off.
            setScale(--scaleFrames == 0 ? scaleTarget : scale + scaleStep);
            CameraShake.shaking = scaleFrames > 0;
        }
    }

    public void draw(PolygonSpriteBatch batch) {
        if (textFrames > 0) {
            // A null text (HurtState's label below the debug level) shows nothing.
            if (text != null) Bitmap.drawStringScaled(batch, text, GameManager.screenWidth / 2f - Bitmap.getStringWidth(text) * textScale / 2f, GameManager.screenHeight * 0.2f, textScale);
            // The counter drops after drawing, so n frames draw the text n times.
            CameraFollowBone.shaking = --textFrames > 0;
        }
    }
}
