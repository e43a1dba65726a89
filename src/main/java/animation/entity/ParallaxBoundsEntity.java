/*
 * Places one textured decoration in the level at a depth, and shifts it on screen by the camera's
 * distance from it times a factor taken from that depth. The constructor builds an axis-aligned
 * box around the rotated image and widens it by a depth-based margin; updateObjectBounds later
 * rebuilds that box from the current position. Visibility checks, debug outlines and the parallax
 * edge getters all add the same shift to these bounds. Visibility is controlled three ways: the
 * visible flag set by switches, and hide, which update sets from the conditions that
 * onCreatedAllObjects parses.
 */
package animation.entity;

import app.camera.CameraManager;
import app.currency.ItemAssets;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.StopToggleScreen;
import com.taltavik.platform.Bitmap;

public class ParallaxBoundsEntity extends GameEntity {

    /**
     * Texture size in pixels after the downscale, without the entity's scale; used for drawing
     * offsets, the pivot and the margin added to the bounds.
     */
    public float width;
    public float height;
    public Bitmap image;


    /**
     * Box around the image before the depth margin is added; the left/right/top/bottom fields may
     * then be wider than these.
     */
    public float baseLeft;
    public float baseRight;
    public float baseTop;
    public float baseBottom;
    /**
     * Screen shift per unit of camera distance; for example depth 200 gives -200/1000 = -0.2, and
     * any depth within 20 of zero gives 0.
     */
    public float parallaxFactor;
    public final boolean lockX;
    public final boolean lockY;

    /**
     * Edges of the rotated box minus the position, kept so the bounds can be rebuilt around a
     * moved position; only the 1001 test reads them.
     */
    public float leftOffset;
    public float rightOffset;
    public float bottomOffset;
    public float topOffset;
    public Vec3 pivot;

    /**
     * Set by switch events; paint also skips the entity while the inherited hide flag is set, so
     * both must allow drawing.
     */
    public boolean visible;
    public String[] hideConditions;


    /**
     * True only while _deallocateClass runs, so a nested call during teardown returns at once.
     */
    public boolean disposed = false;

    public ParallaxBoundsEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.image = entityMapInfo.bitmaps[0];
        GameEntity.downScaleTexture(image);
        width = (float) image.getWidth();
        height = (float)image.getHeight();

        // Y grows downward here: top is the centre minus half the scaled height, bottom the centre
        // plus it.
        this.left = this.baseLeft = (entityMapInfo.position[0] - (width / 2 ) * Math.abs(this.getScaleX()));
        this.right = this.baseRight = (entityMapInfo.position[0] + (width / 2 )* Math.abs(this.getScaleX()));
        this.top = this.baseTop = (entityMapInfo.position[1] - (height/ 2) * Math.abs(this.getScaleY()));
        this.bottom = this.baseBottom = (entityMapInfo.position[1] + (height/ 2) * Math.abs(this.getScaleY()));


        //if object is moving with player update its depth
        if(entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            // The depth is written back into the map info array, so later reads of position[2], as
            // in updateObjectBounds, see the overridden value.
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            this.position.coordZ = entityMapInfo.position[2];

        }
        if (Math.abs(entityMapInfo.position[2]) > 20) {
            this.parallaxFactor = -entityMapInfo.position[2] / 1000;
        } else this.parallaxFactor = 0;

        // GUI entities are locked on both axes, so they get no parallax shift whatever their
        // attributes say.
        this.lockX = entityMapInfo.attributes.getOrDefault("lockX", "false").equals("true") || isGUIEntity;
        this.lockY = entityMapInfo.attributes.getOrDefault("lockY", "false").equals("true") || isGUIEntity;

        // Negating the absolute value rotates the corners by the same angle for a positive or a
        // negative rotation, always about the map position rather than the current one.
        float rotationDiff = Math.abs(this.rotation);
        rotationDiff = -rotationDiff;
        Vec3[] vertices = new Vec3[4];

        Vec3 topRight = new Vec3(right, top);
        Vec3 topLeft = new Vec3(left, top);
        Vec3 bottomRight = new Vec3(right, bottom);
        Vec3 bottomLeft = new Vec3(left, bottom);


        float[] arr = new float[4];
        Vec3 v = new Vec3();
        // top right
        v.coordX = GeometryUtil.rotatePointX(entityMapInfo.position[0], entityMapInfo.position[1], topRight.coordX, topRight.coordY, rotationDiff);
        v.coordY = GeometryUtil.rotatePointY(entityMapInfo.position[0], entityMapInfo.position[1], topRight.coordX, topRight.coordY, rotationDiff);
        topRight.coordX = v.coordX;
        topRight.coordY = v.coordY;
        vertices[0] = topRight;

        // bottom left
        v.coordX = GeometryUtil.rotatePointX(entityMapInfo.position[0], entityMapInfo.position[1], bottomLeft.coordX, bottomLeft.coordY, rotationDiff);
        v.coordY = GeometryUtil.rotatePointY(entityMapInfo.position[0], entityMapInfo.position[1], bottomLeft.coordX, bottomLeft.coordY, rotationDiff);
        bottomLeft.coordX = v.coordX;
        bottomLeft.coordY = v.coordY;
        vertices[1] = bottomLeft;

        // top left
        v.coordX = GeometryUtil.rotatePointX(entityMapInfo.position[0], entityMapInfo.position[1], topLeft.coordX, topLeft.coordY, rotationDiff);
        v.coordY = GeometryUtil.rotatePointY(entityMapInfo.position[0], entityMapInfo.position[1], topLeft.coordX, topLeft.coordY, rotationDiff);
        topLeft.coordX = v.coordX;
        topLeft.coordY = v.coordY;
        vertices[2] = topLeft;

        // bottom right
        v.coordX = GeometryUtil.rotatePointX(entityMapInfo.position[0], entityMapInfo.position[1], bottomRight.coordX, bottomRight.coordY, rotationDiff);
        v.coordY = GeometryUtil.rotatePointY(entityMapInfo.position[0], entityMapInfo.position[1], bottomRight.coordX, bottomRight.coordY, rotationDiff);
        bottomRight.coordX = v.coordX;
        bottomRight.coordY = v.coordY;
        vertices[3] = bottomRight;

        // The result is the axis-aligned box that holds all four rotated corners, and it replaces
        // both the live and the base bounds.
        findExtremes(arr, vertices);
        left = arr[0];
        right = arr[1];
        top = arr[2];
        bottom = arr[3];
        baseLeft = arr[0];
        baseRight = arr[1];
        baseBottom = arr[3];
        baseTop = arr[2];

        this.leftOffset = left - this.position.coordX;
        this.rightOffset = right - this.position.coordX;
        this.bottomOffset = this.bottom - this.position.coordY;
        this.topOffset = this.top - this.position.coordY;

        // Example: depth 200 gives percent 200/800 = 0.25; with width 100 and screenWidth 800 each
        // side moves out by 0.25 × (100 + 1760) / 2 = 232.5. The margin grows quickly as the depth
        // nears 1000, and deeper layers get none.
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {

            if (!lockX) {
                float percent = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]));
                left -=    percent * ((width + (2.2f * GameManager.screenWidth)) / 2);
                right += percent * (((width) + (2.2f * GameManager.screenWidth)) / 2);
            }

            if (!lockY) {
                float percent = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]));
                top -= percent * ((height + (2.2f * GameManager.screenHeight)) / 2);

                bottom += percent * (((height) + (2.2f * GameManager.screenHeight)) / 2);
            }

        }
        visible = true;
        // In debug mode, stamina images start hidden through both flags.
        if(GameController.isDebugMode && (name.contains("stamina") || name.contains("Stamina"))){
            visible = false;
            hide = true;
        }
        // Half the unscaled texture size, so drawing rotates and scales about the image centre.
        pivot = new Vec3(width / 2, height / 2);
    }

    /**
     * Uses the stored bounds without any parallax shift, and points on an edge count as outside.
     */
    public boolean containsPoint(float x, float y) {
        return x > left && x < right && y > top && y < bottom;
    }

    public float getParallaxFactor() {
        return parallaxFactor;
    }

    public boolean isLockX() {
        return lockX;
    }

    public boolean isLockY() {
        return lockY;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    /**
     * Fills arr as [minX, maxX, minY, maxY], seeded from the first vertex, so vertices needs at
     * least one element. Example: corners (0,0), (4,-2), (1,3) give [0, 4, -2, 3].
     */
    public final void findExtremes(float[] arr, Vec3[] vertices) {
        arr[0] = arr[1] = vertices[0].coordX;
        arr[2] = arr[3] = vertices[0].coordY;

        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i].coordX < arr[0]) arr[0] = vertices[i].coordX;
            if (vertices[i].coordX > arr[1]) arr[1] = vertices[i].coordX;
            if (vertices[i].coordY < arr[2]) arr[2] = vertices[i].coordY;
            if (vertices[i].coordY > arr[3]) arr[3] = vertices[i].coordY;
        }
    }


    @Override
    public void _deallocateClass() {
        if (disposed)
            return;
        disposed = true;

        hideConditions = null;

        if (image != null) {
            image.dispose();
        }
        image = null;

        if (pivot != null) {
            pivot.dispose();
        }
        pivot = null;
        super._deallocateClass();
        disposed = false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {

    }

    @Override
    public void animationStateComplete(int index) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect cameraBoundRect) {
        // rect 1001 is tested with the stored offsets against the camera centre
        if(cameraBoundRect.index == 1001) {
            // Example: camera centre 1000, position 600, factor -0.2 gives a shift of (1000 - 600)
            // × -0.2 = -80.
            float parallaxX = (CameraManager.getCenterX() - this.position.coordX) * (lockX ? 0 : parallaxFactor);
            float parallaxY = (CameraManager.getCenterY() - this.position.coordY) * (lockY ? 0 : parallaxFactor);
            float left = this.position.coordX + parallaxX + leftOffset;
            float right = this.position.coordX + parallaxX + rightOffset;
            float top = this.position.coordY + parallaxY + topOffset;
            float bottom = this.position.coordY + parallaxY + bottomOffset;

            // Overlap test with strict comparisons, so boxes that only touch at an edge do not
            // count.
            return (left < cameraBoundRect.right && right > cameraBoundRect.left)
                        && (top < cameraBoundRect.bottom && bottom > cameraBoundRect.top);
        }
        // Any other rect is tested with the widened bounds, shifted by the rect's own centre.
        return  shouldUpdateObject(cameraBoundRect);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch pbatch, Vec3 cameraPosition) {
        // The shift here is measured from the update rect's centre, not the camera centre that
        // paint uses, so the outlines follow the same bounds as the parallax getters.
        float parallaxX = (LevelManager.updateRect.getCenterX() - this.position.coordX) * (lockX ? 0 : parallaxFactor);
        float parallaxY = (LevelManager.updateRect.getCenterY() - this.position.coordY) * (lockY ? 0 : parallaxFactor);

        if(DebugManager.showGrid) {
            // Each edge is drawn 3 wide in its own colour: left, right, top, then bottom.
            Bitmap.drawLine(pbatch, this.left + parallaxX - cameraPosition.coordX,
                    this.top + parallaxY - cameraPosition.coordY,
                    this.left + parallaxX - cameraPosition.coordX,
                    this.bottom + parallaxY - cameraPosition.coordY,
                    3,
                    255, 255, 0, 255);

            Bitmap.drawLine(pbatch, this.right + parallaxX - cameraPosition.coordX,
                    this.top + parallaxY - cameraPosition.coordY,
                    this.right + parallaxX - cameraPosition.coordX,
                    this.bottom + parallaxY - cameraPosition.coordY,
                    3,
                    255, 150, 0, 255);

            Bitmap.drawLine(pbatch, this.right + parallaxX - cameraPosition.coordX,
                    this.top + parallaxY - cameraPosition.coordY,
                    this.left + parallaxX - cameraPosition.coordX,
                    this.top + parallaxY - cameraPosition.coordY,
                    3,
                    64, 224, 208, 255);

            Bitmap.drawLine(pbatch, this.right + parallaxX - cameraPosition.coordX,
                    this.bottom + parallaxY - cameraPosition.coordY,
                    this.left + parallaxX - cameraPosition.coordX,
                    this.bottom + parallaxY - cameraPosition.coordY,
                    3,
                    0, 0, 255, 255);
        }

    }


    @Override
    public float getBottomWithParallax() {
        // Like the other three getters, this uses the update rect's centre, and a locked axis gets
        // no shift.
        float parallaxY = (LevelManager.updateRect.getCenterY() - this.position.coordY) * (lockY ? 0 : parallaxFactor);
        return this.bottom + parallaxY;
    }

    @Override
    public float getLeftWithParallax() {
        float parallaxX = (LevelManager.updateRect.getCenterX() - this.position.coordX) * (lockX ? 0 : parallaxFactor);
        return this.left + parallaxX;
    }

    @Override
    public float getRightWithParallax() {
        float parallaxX = (LevelManager.updateRect.getCenterX() - this.position.coordX) * (lockX ? 0 : parallaxFactor);
        return this.right + parallaxX;
    }

    @Override
    public float getTopWithParallax() {
        float parallaxY = (LevelManager.updateRect.getCenterY() - this.position.coordY) * (lockY ? 0 : parallaxFactor);
        return this.top + parallaxY;
    }

    @Override
    public void onCreatedAllObjects() {
        // Conditions are read only once all objects exist, so update does nothing before this
        // runs.
        super.onCreatedAllObjects();

        String hideConditionString = this.entityMapInfo.attributes.get("hideCondition");
        if (hideConditionString != null) {
            // Several conditions in the attribute are separated by "|".
            this.hideConditions = GeometryUtil.splitString(hideConditionString, "|");
        }
    }



    @Override
    public void onExternalEvent(int eventId, GameEntity source) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String targetPropertyId, String targetPropertyValue) {
        // Other property ids are ignored; any value except "true", in any case, hides the entity.
        if (targetPropertyId.equalsIgnoreCase("visible"))
            this.visible = targetPropertyValue.equalsIgnoreCase("true");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        // A global stop flag suppresses drawing of every instance, whatever its own visibility.
        if(StopToggleScreen.decoImageStopped)
            return;

        if(!visible || hide)
            return;

        float parallaxX = (CameraManager.getCenterX() - this.position.coordX) * (lockX ? 0 : parallaxFactor);
        float parallaxY = (CameraManager.getCenterY() - this.position.coordY) * (lockY ? 0 : parallaxFactor);
        // The debug switch forces alpha 100 out of 255 and overrides the tint alpha.
        int decorationTransparency = DebugManager.decorationTransparent ? 100 : (int) (this.tintColor.a * 255);

        // The top-left corner uses the unscaled half size; the pivot, rotation and scale passed
        // along place the scaled image about its centre.
        Bitmap.drawTexture(polygonSpriteBatch, image, this.position.coordX - width / 2 - cameraPosition.coordX + parallaxX, this.position.coordY - height / 2 - cameraPosition.coordY + parallaxY,
                -1, -1, -1, -1, (int) (this.tintColor.r * 255), (int) (this.tintColor.g * 255), (int) (this.tintColor.b * 255), decorationTransparency, pivot.coordX, pivot.coordY, this.rotation, this.getScaleX(), this.getScaleY());
        drawBounds(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public boolean shouldUpdateObject(ScalableRect cameraBoundRect) {
        // Same shift rule as paint, but measured from the given rect's centre, and applied to the
        // widened bounds.
        float parallaxX = (cameraBoundRect.getCenterX() - this.position.coordX) * (lockX ? 0 : parallaxFactor);
        float parallaxY = (cameraBoundRect.getCenterY() - this.position.coordY) * (lockY ? 0 : parallaxFactor);
        return (this.left + parallaxX < cameraBoundRect.right && this.right + parallaxX > cameraBoundRect.left)
                && (this.top + parallaxY < cameraBoundRect.bottom && this.bottom + parallaxY > cameraBoundRect.top);
    }

    @Override
    public void update() {
        // Stops at the first condition that holds, so hide is true if any holds and false
        // otherwise; with no conditions hide is left as it was.
        if(hideConditions != null){
            for (int i = 0; i < hideConditions.length; i++){
                this.hide = ItemAssets.checkCondition(null, hideConditions[i]);
                if(hide)
                    break;
            }
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // A timeline may have moved the entity, so the bounds are rebuilt from its current
        // position.
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        // Rebuilt from the current position with no rotation step, and the offsets used by the
        // 1001 test are not changed.
        this.left = this.baseLeft = (this.position.coordX - (width / 2 ) * Math.abs(this.getScaleX()));
        this.right = this.baseRight = (this.position.coordX + (width / 2 )* Math.abs(this.getScaleX()));
        this.top = this.baseTop = (this.position.coordY - (height/ 2) * Math.abs(this.getScaleY()));
        this.bottom = this.baseBottom = (this.position.coordY + (height/ 2) * Math.abs(this.getScaleY()));

        // Unlike the constructor, this widening adds the margin on both axes, whatever lockX and
        // lockY say.
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {

            float percent = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]));
            left -=    percent * ((width + (2.2f * GameManager.screenWidth)) / 2);
            right += percent * (((width) + (2.2f * GameManager.screenWidth)) / 2);

            top -= percent * ((height + (2.2f * GameManager.screenHeight)) / 2);
            bottom += percent * (((height) + (2.2f * GameManager.screenHeight)) / 2);
        }
    }
}
