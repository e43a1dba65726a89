/*
 * Builds one renderer for whichever runtime skeleton a SkeletonWrapper holds. It forwards
 * hit-testing, drawing and per-update work to that renderer.
 */
package app.skeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core2.Vec2;
import app.spine38.SpineRenderer38;
import skeleton.SkeletonHitbox;
import sprite.PolygonHitArea;
import app.spine.SpineSkeletonActor;

public class SkeletonRenderProxy {

    /*
     * Forwards calls to the renderer matching the skeleton's runtime version.
     */
    public SkeletonHitbox renderer35;
    public PolygonHitArea renderer41;
    public SpineRenderer38 renderer38;
    public SpineSkeletonActor renderer32;

    /**
     * Checks the wrapper in the same order the wrapper fills its fields (4.1, 3.5, 3.2, 3.8); if
     * none is set, no renderer is built.
     */
    public SkeletonRenderProxy(SkeletonWrapper skeleton) {
        if (skeleton.data41 != null) {
            renderer41 = new PolygonHitArea(skeleton.data41);
        } else if (skeleton.data35 != null) {
            renderer35 = new SkeletonHitbox(skeleton.data35);
        } else if (skeleton.data32 != null) {
            renderer32 = new SpineSkeletonActor(skeleton.data32);
        } else if (skeleton.data38 != null) {
            renderer38 = new SpineRenderer38(skeleton.data38);
        }
    }

    /**
     * Returns the name the active renderer finds under the given point, or null when no renderer
     * was built.
     */
    public String nameAt(float x, float y) {
        if (renderer41 != null) return renderer41.getNameAt(x, y);
        if (renderer35 != null) return renderer35.getNameAt(x, y);
        if (renderer32 != null) return renderer32.getAttachmentNameAt(x, y);
        if (renderer38 != null) return renderer38.getNameAt(x, y);
        return null;
    }

    /**
     * Does nothing when no renderer was built; update below behaves the same way.
     */
    public void draw(PolygonSpriteBatch pp, Vec2 screen) {
        if (renderer41 != null) renderer41.draw(pp, screen);
        else if (renderer35 != null)
            renderer35.drawDebugPolygons(pp, screen);
        else if (renderer32 != null) renderer32.drawDebug(pp, screen);
        else if (renderer38 != null) renderer38.draw(pp, screen);
    }

    /**
     * Each runtime names its refresh step differently; for 3.2 it is the init call.
     */
    public void update() {
        if (renderer41 != null) renderer41.rebuild();
        else if (renderer35 != null)
            renderer35.updateBounds();
        else if (renderer32 != null) renderer32.init();
        else if (renderer38 != null) renderer38.update();
    }
}
