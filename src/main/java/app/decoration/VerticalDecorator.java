package app.decoration;

import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.debug.EntityEditor;

/**
 * Decoration type that places decorations at points dropped down the sides of
 * each collider, or along the collider edges while entities are selected.
 */
public class VerticalDecorator extends DecorationLoader {
    public static VerticalDecorator instance;
    /**
     * Static, so it keeps its contents after release resets the instance.
     */
    public static KeyValueMap pendingRemoval = new KeyValueMap();
    public KeyValueMap paths;
    public ObjectList points;

    public static VerticalDecorator getInstance(){
        if(instance == null){
            instance = new VerticalDecorator();
        }
        return instance;
    }

    public VerticalDecorator() {
        paths = new KeyValueMap();
        points = new ObjectList();
    }

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public void setPath(String path) {
        // Decoration types are read from the "pathDeco" subfolder under the given path.
        paths = loadAll("Vertical Decorator", path + "/pathDeco");
    }

    /**
     * {@code code == 113} rebuilds the decorations, {@code code == 167} removes the pending ones.
     */
    @Override
    public void onEvent(int code) {
        if(code == 113) {
            try {
                refresh();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(code == 167) {
            removeEntities(pendingRemoval);
            pendingRemoval = new KeyValueMap();
        }
    }

    /**
     * Reset the outlets array for each decorator, then recreate the decorator entities.
     */
    public final void refresh() {
        // With a selection, points are only computed along edges and clipped, and no entities are
        // created; without one, the previous batch is replaced.
        if(EntityEditor.getInstance().selection.size() > 0) {
            ObjectList points = collectPoints();
            for (int i = 0; i < paths.keys().length; i++) {
                DecorationSettings key = ((DecorationSettings) paths.keys()[i]);
                key.attachToEdges(points);
                clipToArea(key.points);
            }
            System.out.println();
        } else {
            if (pendingRemoval.size() > 0) {
                removeEntities(pendingRemoval);
                pendingRemoval = new KeyValueMap();
            }
            ObjectList points = collectPoints();
            for (int i = 0; i < paths.keys().length; i++) {
                DecorationSettings key = ((DecorationSettings) paths.keys()[i]);
                // add a vertical point
                key.attachVertically(points);
            }
            // The new entities become the next batch to remove, so each refresh replaces the last
            // one.
            pendingRemoval = createDecorations(paths);
        }
    }

    /**
     * Remove all points outside the area set by {@code DecorationManager.setBounds}.
     */
    public final ObjectList clipToArea(ObjectList points) {
        float minX = GeometryUtil.screenToWorldX(DecorationManager.getInstance().minX);
        float minY = GeometryUtil.screenToWorldY(DecorationManager.getInstance().minY);
        float maxX = GeometryUtil.screenToWorldX(DecorationManager.getInstance().maxX);
        float maxY = GeometryUtil.screenToWorldY(DecorationManager.getInstance().maxY);
        // go backwards so removals don't shift the points not yet visited
        for(int i = points.size() -1; i >= 0; i--){
            Vec3 point = (Vec3) points.get(i);
            // Accepts both orders of min and max, since screen-to-world conversion can flip an
            // axis.
            if((point.coordX >= minX && point.coordX <= maxX) || (point.coordX >= maxX && point.coordX <= minX)) {
                if ((point.coordY >= minY && point.coordY <= maxY) || (point.coordY >= maxY && point.coordY <= minY)) {
                    System.out.println();
                } else {
                    points.removeAt(i);
                }
            } else {
                points.removeAt(i);
            }
        }
        return points;
    }

    /**
     * Copies the level's colliders into a new list.
     * @return a new list holding every collider of the level.
     */
    public ObjectList collectPoints() {
        // Despite its name, this list holds colliders, not points.
        ObjectList points = new ObjectList();
        ObjectList colliders = LevelManager.getInstance().colliders;
            for (int j = 0; j < colliders.size(); j++) {
                    points.add(colliders.get(j));
            }
        return points;
    }
}
