/*
 * Finds the screen regions of each object the platform reports, keeps them in selectionMap, picks
 * one as selected and eases display values toward it. updateViewBounds must run first, because
 * rebuildSelection samples inside viewBounds and applySelection clips to it. tick is meant to run
 * once per frame: every updateInterval-th call rebuilds the regions, and every call animates the
 * display. The current selection survives a rebuild while its key is still found. Otherwise, when
 * the platform has a focus key, that key is chosen, or the key nearest the origin if the focus key
 * was not found.
 */
package selection;

import app.core2.GameController;
import app.core2.MathUtils2;
import app.core2.ScaledBounds;
import app.common.KeyValueMap;
import app.common.ObjectList;

public abstract class SelectionManager {
    public static boolean useColors; // Gives each new bounds a random tint when set
    public static boolean active = true;
    public static int updateInterval = 20; // Update interval

    public static int cellWidth = 20; // Internal value that defines cell width
    public static int cellHeight = 20;
    /**
     * Maps each key to its Bounds; applySelection replaces it after each rebuild, and selectKey
     * and updateDisplay read it.
     */
    public static KeyValueMap selectionMap;

    public static Object selectedKey; // Key of the current selection
    public static float angle; // Selection angle

    /**
     * Sine of angle, refreshed on each display update while a key is selected.
     */
    public static float sinAngle;

    // Selection mark variables
    public static float displayX;
    /**
     * These four ease toward the selected bounds: displayX toward its height, displayY its width,
     * displayWidth its centre x and displayHeight its centre y.
     */
    public static float displayY;
    public static float displayWidth;
    public static float displayHeight;
    public static ScaledBounds viewBounds;
    public static int tickCounter;

    public static void clearSelection() {
        if (selectionMap != null)
            selectionMap.clear();
        selectedKey = null;
    }

    public static void clearSelectedKey() {
        selectedKey = null;
    }

    public static Object findClosestKey(ObjectList keys, KeyValueMap areas) {
        // Seeded with the first key, so a key is returned even if no entry has bounds, which means
        // the list must not be empty. Distance is measured from the origin to each bounds' x, y
        // corner.
        Object closest = keys.get(0);
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < keys.size(); i++) {
            Bounds bounds = (Bounds) areas.get(keys.get(i));
            if (bounds != null) {
                float dist = MathUtils2.distance(0.0F, 0.0F, bounds.getX(), bounds.getY());
                if (dist < minDist) {
                    closest = keys.get(i);
                    minDist = dist;
                }
            }
        }
        return closest;
    }

    public static void updateViewBounds() {
        viewBounds = new ScaledBounds(0f, 0f, GameController.getPlatformFlags(), GameController.getPlatformCode());
    }

    // Scans the view and collects the bounds of each key found
    public static void rebuildSelection() {
        // The scan is skipped only when there is no scene and the platform is inactive; in that
        // case the map is emptied and nothing is selected.
        if (GameController.activeScene == null && GameController.platform.isInactive()) {
            clearSelection();
            return;
        }

        ObjectList keys = new ObjectList();
        KeyValueMap areas = new KeyValueMap();
        int stepX = cellWidth;
        int stepY = cellHeight;
        int mapWidth = GameController.platform.getScreenWidth() / stepX;
        int mapHeight = GameController.platform.getScreenHeight() / stepX;

        int curX = (int) viewBounds.getLeft();
        int curY = (int) viewBounds.getBottom();

        // Samples start at the view's left and bottom and step one cell at a time; with cellWidth
        // 20 and a view from 0 to 100, a row samples x = 0, 20, ..., 100 and wraps at 120.
        do {
            Object key = GameController.platform.getObjectAt(0, curX, curY);

            if (key == null)
                key = GameController.platform.getSecondaryObjectAt(0, curX, curY);

            // A key equal to "-999" is treated as no object.
            if (key != null && !key.equals("-999")) {
                Bounds bounds = (Bounds) areas.get(key);

                // On the first sighting of a key, its bounds start as a zero-size box at this
                // sample and grow outward one unit at a time along this row and this column.
                // Growth continues while the lookup returns the same object instance and stays
                // inside the view.
                if (bounds == null) {
                    bounds = new Bounds();
                    bounds.x1 = curX;
                    bounds.y1 = curY;
                    bounds.setTag(key);
                    if (useColors)
                        bounds.tint = Bounds.colorFor(key.hashCode());
                    areas.put(key, bounds);
                    keys.add(key);

                    // check neighbours horizontally
                    Object nKey;
                    int c;

                    c = curX;
                    do {
                        c--;
                        nKey = GameController.platform.getObjectAt(0, c, curY);

                        if (nKey == null)
                            nKey = GameController.platform.getSecondaryObjectAt(0, c, curY);

                        // The test uses reference identity, so an equal but distinct key object
                        // stops the walk.
                        if (nKey == null || nKey != key || c < viewBounds.getLeft() || c > viewBounds.getRight())
                            break;

                        bounds.clampPosition(c, curY);
                    } while (true);


                    c = curX;
                    do {
                        c++;

                        nKey = GameController.platform.getObjectAt(0, c, curY);

                        if (nKey == null)
                            nKey = GameController.platform.getSecondaryObjectAt(0, c, curY);

                        if (nKey == null || nKey != key || c < viewBounds.getLeft() || c > viewBounds.getRight())
                            break;

                        bounds.clampPosition(c, curY);
                    } while (true);

                    // check neighbors vertically
                    c = curY;
                    do {
                        c--;
                        nKey = GameController.platform.getObjectAt(0, curX, c);

                        if (nKey == null)
                            nKey = GameController.platform.getSecondaryObjectAt(0, curX, c);

                        if (nKey == null || nKey != key || c < viewBounds.getBottom() || c > viewBounds.getTop())
                            break;

                        bounds.clampPosition(curX, c);
                    } while (true);

                    c = curY;
                    do {
                        c++;

                        nKey = GameController.platform.getObjectAt(0, curX, c);

                        if (nKey == null)
                            nKey = GameController.platform.getSecondaryObjectAt(0, curX, c);

                        if (nKey == null || nKey != key || c < viewBounds.getBottom() || c > viewBounds.getTop())
                            break;

                        bounds.clampPosition(curX, c);
                    } while (true);

                } else {
                    // A key met again on a later sample only stretches its bounds to cover this
                    // point.
                    bounds.clampPosition(curX, curY);
                }
                // After a hit, the scan jumps past the bounds' right edge instead of one cell,
                // then wraps to the next row once it is beyond the view.
                curX = (int) (bounds.getRight() + 1);
                if (curX > viewBounds.getRight()) {
                    curX = (int) viewBounds.getLeft();
                    curY += stepY;
                    if (curY >= viewBounds.getTop())
                        break;
                }
            } else {
                // advance one cell to the right
                curX += stepX;
                if (curX > viewBounds.getRight()) {
                    curY += stepY;
                    if (curY >= viewBounds.getTop())
                        break;
                    curX = 0;
                }
            }
        } while (true);

        applySelection(areas, keys, GameController.platform.getFocusKey());

    }

    public static void applySelection(KeyValueMap map, ObjectList keys, Object selectedKey) {
        for (Object obj : map.values()) {
            Bounds ba = (Bounds) obj;
            ba.clipTo(viewBounds);
        }
        selectionMap = map;
        // SelectionManager.selectedKey is the static current selection; the parameter with the
        // same name is the fallback.
        Bounds bounds = (Bounds) map.get(SelectionManager.selectedKey);
        if (SelectionManager.selectedKey != null && bounds != null)
            return;

        clearSelectedKey();

        if (selectedKey != null) {
            if (map.containsKey(selectedKey)) {
                selectKey(selectedKey);
            } else if (keys.size() > 0) {
                // keys is known to be non-empty here; a null fallback key leaves nothing selected.
                selectKey(findClosestKey(keys, map));
            }
        }
    }

    public static void selectKey(Object selectedKey) {
        clearSelectedKey();
        if (selectedKey != null) {
            SelectionManager.selectedKey = selectedKey;
            angle = 0.0f;
            // The key must have bounds in selectionMap; the display values snap to their targets
            // here, so updateDisplay's easing starts from them.
            Bounds ba = (Bounds) selectionMap.get(selectedKey);
            displayX = ba.getHeight();
            displayY = ba.getWidth();
            displayWidth = ba.getCenterX();
            displayHeight = ba.getCenterY();
            GameController.setPlatformScale(ba.getCenterX(), ba.getCenterY());
        }
    }

    // Rebuilds the selection every updateInterval calls, then updates the display
    public static void tick() {
        ++tickCounter;
        // With updateInterval 20, calls 20, 40, 60 and so on rebuild, and the counter returns to 0
        // after each.
        if (tickCounter == updateInterval) {
            rebuildSelection();
            tickCounter = 0;
        }
        updateDisplay();
    }

    public static void updateDisplay() {
        // Runs only while a selection exists; each call re-applies the platform scale at the
        // bounds' centre, adds 5 to angle and eases every display value toward its target with
        // factor 0.1.
        if (selectedKey != null && selectionMap != null) {
            Bounds ba = (Bounds) selectionMap.get(selectedKey);
            GameController.setPlatformScale(ba.getCenterX(), ba.getCenterY());
            angle += 5.0f;
            if (angle > 360)
                angle = 360 - angle;
            sinAngle = MathUtils2.sinDegrees(angle);

            displayX = MathUtils2.lerp(displayX, ba.getHeight(), 0.1f);
            displayY = MathUtils2.lerp(displayY, ba.getWidth(), 0.1f);
            displayWidth = MathUtils2.lerp(displayWidth, ba.getCenterX(), 0.1f);
            displayHeight = MathUtils2.lerp(displayHeight, ba.getCenterY(), 0.1f);
        }
    }

}
