/*
 * Draws the gauge in three layers centred on the position minus the camera: the base, then a
 * needle stretched horizontally by displayedRatio, then the top. In debug mode, stamina gauges are
 * hidden from construction on.
 */
package app.gauge;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

public class PlainGauge extends GaugeBase {

    public PlainGauge(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // The base class hides these gauges again in onCreatedAllObjects and clears their
        // conditions; this hides them before that runs.
        if (GameController.isDebugMode) {
            if (tag.contains("stamina") || tag.contains("Stamina")) {
                hide = true;
            }
        }
    }

    @Override
    public void paintContent(PolygonSpriteBatch batch, Vec3 cam) {
        if (hide) return;
        //Draw Gauge Base
        Bitmap.drawBitmapRotated(batch, baseBitmap,
                position.coordX - cam.coordX - baseBitmap.getWidth() / 2,
                position.coordY - cam.coordY - baseBitmap.getHeight() / 2,
                baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2, rotation,
                getScaleX(), getScaleY());

        //Draw Gauge Needle

        float tempScale = (1 * displayedRatio * needleScaleBase()) * getScaleX();
        // In the width correction below, the tempScale * 2/3 factors cancel, leaving 1 -
        // needleBitmap.scale / needle width. With a width of 30 and a scale of 1, the factor is
        // 29/30.
        float scaledScale = needleBitmap.scale * tempScale * 2f / 3f;
        float scaledWidth = needleBitmap.getWidth() * tempScale * 2f / 3f;

        // The needle is drawn with origin 0,0 from the base's left edge, so it grows rightward. At
        // a ratio of 1 it spans the base width; for example, with a base of 300, a needle of 30
        // and a ratio of 0.5, tempScale is 5 and the needle is 150 wide.
        Bitmap.drawBitmapAt(batch, needleBitmap,
                position.coordX - cam.coordX - (baseBitmap.getWidth() / 2) * getScaleX(),
                position.coordY - cam.coordY - (needleBitmap.getHeight() / 2) * getScaleY(),
                0, 0, rotation,
                tempScale * ((scaledWidth - scaledScale) / scaledWidth),
                getScaleY());

        //Draw Gauge Top
        Bitmap.drawBitmapRotated(batch, topBitmap, position.coordX - cam.coordX - topBitmap.getWidth() / 2,
                position.coordY - cam.coordY - topBitmap.getHeight() / 2,
                topBitmap.getWidth() / 2, topBitmap.getHeight() / 2, rotation,
                getScaleX(), getScaleY());
    }

    /**
     * The cast makes the division floating point even if widths are whole numbers.
     */
    private float needleScaleBase() {
        return (float) baseBitmap.getWidth() / needleBitmap.getWidth();
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vec3 cam) {
        super.paintDebug(batch, cam);

    }

}
