/*
 * Draws a measuring guide for a touch gesture. onTouchDown records startPoint, onTouchDragged
 * moves endPoint, and onTouchUp clears both, so renderOverlay shows something only while a touch
 * is held. For each point it draws full-screen crosshairs and labels: screen coordinates,
 * coordinates converted through DebugManager, and the distance between the points in both spaces.
 * A red line joins the two points.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class PathOverlay extends Glyph {

    public static PathOverlay instance;

    public static PathOverlay getInstance() {
        if (instance == null) {
            instance = new PathOverlay();
        }
        return instance;
    }

    /**
     * Screen-pixel positions, null when no gesture is in progress; endPoint stays null until the
     * first drag.
     */
    public Vec3 startPoint, endPoint;
    public boolean disposing = false;

    @Override
    public void dispose() {
        if(disposing) return;
        disposing = true;
        // Each Vec3 is disposed before its reference is dropped.
        if(startPoint != null) startPoint.dispose();
        startPoint = null;
        if(endPoint != null) endPoint.dispose();
        endPoint = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDeactivate(String menuKey) {

    }

    @Override
    public void onEntityNamed(int worldID, String newName) {

    }

    @Override
    public void onDialogResult(int id, int buttonIndex, String[] checkboxes) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivate(String menuKey) {

    }

    @Override
    public void update() {

    }

    @Override
    public void renderDebug(PolygonSpriteBatch batch, float deltaTime) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        if (startPoint == null) {
            return;
        }
        // Any exception while drawing is printed, and the rest of the overlay is skipped for that
        // frame instead of propagating into the render loop.
        try {
            // A horizontal and a vertical 3-pixel bar, each spanning the whole screen, cross at
            // the start point.
            Bitmap.drawFilledRect(batch, 0, startPoint.coordY, GameManager.screenWidth, 3, 150, 110, 0, 255);
            Bitmap.drawFilledRect(batch, startPoint.coordX, 0, 3, GameManager.screenHeight, 150, 110, 0, 255);
            Bitmap.drawPoint(batch, startPoint);
            Bitmap.drawText(batch, "sc: "+startPoint, startPoint.coordX, startPoint.coordY);
            if (endPoint != null) {
                Bitmap.drawFilledRect(batch, 0, endPoint.coordY, GameManager.screenWidth, 3, 150, 110, 0, 255);
                Bitmap.drawFilledRect(batch, endPoint.coordX, 0, 3, GameManager.screenHeight, 150, 110, 0, 255);
                Bitmap.drawPoint(batch, endPoint);
                Bitmap.drawLine(batch, startPoint.coordX, startPoint.coordY, endPoint.coordX, endPoint.coordY, 2, 255, 0, 0, 255);
                // The end-point labels stack at y offsets of -60, -30, 0 and +30 so they do not
                // overlap.
                Bitmap.drawTextAt(batch, "screen dist: "+ GeometryUtil.distance(startPoint, endPoint), endPoint.coordX, endPoint.coordY - 60, Vec3.ZERO);
                Bitmap.drawTextAt(batch, "sc: "+endPoint, endPoint.coordX, endPoint.coordY - 30, Vec3.ZERO);


                Bitmap.drawColoredText(batch, "wo: (" + DebugManager.toScreenX(endPoint.coordX) + "," + DebugManager.toScreenY(endPoint.coordY) + ")", endPoint.coordX, endPoint.coordY, 0,255,0, 255 );
                // This distance is taken between the converted end and start points, not converted
                // from the screen distance.
                Bitmap.drawColoredText(batch, "world dist: "+ GeometryUtil.distance(DebugManager.toScreenX(endPoint.coordX), DebugManager.toScreenY(endPoint.coordY), DebugManager.toScreenX(startPoint.coordX), DebugManager.toScreenY(startPoint.coordY)), endPoint.coordX, endPoint.coordY + 30, 0,255,0, 255 );


            }
            Bitmap.drawColoredText(batch, "wo: (" + DebugManager.toScreenX(startPoint.coordX) + "," + DebugManager.toScreenY(startPoint.coordY) + ")", startPoint.coordX, startPoint.coordY + 20, 0,255,0, 255 );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderModels(ModelBatch batch) {

    }

    @Override
    public void advance() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // Every new touch starts a fresh measurement at the touch position.
        startPoint = new Vec3();
        startPoint.coordX = x;
        startPoint.coordY = y;
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // A drag with no recorded start still creates one, holding whatever coordinates a new Vec3
        // has, so rendering has a start to draw from.
        if (startPoint == null) {
            startPoint = new Vec3();
        }
        if (endPoint == null) {
            endPoint = new Vec3();
        }
        endPoint.coordX = x;
        endPoint.coordY = y;
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        startPoint = null;
        endPoint = null;
    }

    @Override
    public void onKeyPressed(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyDown(int keyCode, int scanCode) {

    }

    @Override
    public void onKeyUp(int keyCode, int scanCode) {

    }
}
