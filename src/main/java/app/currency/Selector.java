/*
 * Keeps a list of selectable items and one highlighted selection that direction keys move between.
 * Items come from a SkeletonCollider's bounding boxes, entity lists and arrays. A direction key
 * picks the nearest on-screen item whose angle from the current selection falls in that
 * direction's window, and widens the window until something qualifies. The selection is a static
 * field, so every Selector instance reads and changes the same one. A pending list of black-layer
 * items can limit selection to GUI items ordered after the first pending item on screen. While
 * disabled, or while GameManager.soundEnabled is true, the key and tap handlers, update and
 * paintSelection return at once.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import app.common.DeferredList;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.debug.DebugManager;
import app.entities.InteractiveEntity;
import collision.SkeletonCollider;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import levelselect.BaseEntity;

import java.util.Iterator;

public class Selector {
    /**
     * Black-layer items collected by addFromList; it stays null until one is found, and canSelect
     * only consults it when it is non-null.
     */
    public ObjectList pending;

    /**
     * Started by each directional move and each forced selection; while it is active, onTap leaves
     * the selection alone.
     */
    public FrameTimer timer;
    public ObjectList selectables;
    public float pulseScale;
    /**
     * Static, so it is shared across all Selector instances; getSelected hides it while this
     * instance is disabled.
     */
    public static TimedProgress selected;
    public float angle;
    public boolean disabled;
    public boolean disposing = false;

    public Selector() {
        timer = new FrameTimer(0.1f);
    }

    public static void clearSelected() {
        selected = null;
    }

    public void onButtonUp(int e) {
        if (disabled || selected == null || GameManager.soundEnabled) {
            return;
        }
        int r = e;
        if (r == 118) {
            selected.dispose();
        }
    }

    public void onButtonDown(int e) {
        if (disabled || GameManager.soundEnabled) {
            return;
        }
        // Codes 114 to 117 move the selection, and the pointer jumps to the new selection's point.
        if (e == 117 || e == 116 || e == 114 || e == 115) {
            timer.start();
            selectInDirection(e);
            if (selected != null) {
                GameManager.setPointerPosition(selected.getSelectX(), selected.getSelectY());
            }
        }
        else if (e == 118 && selected != null) {
            selected.onConfirmDown();
        }
    }

    public void onTap(int x, int y) {
        if (disabled || GameManager.soundEnabled) {
            return;
        }
        // A tap right after a key move or a forced select is ignored, so the selection just set is
        // not cleared at once.
        if (timer.isActive()) {
            return;
        }
        deselect();
    }

    public void paintSelection(PolygonSpriteBatch spriteBatch) {
        if (disabled || GameManager.soundEnabled) {
            return;
        }
        if (selected != null) {
            // Size scales with pulseScale: at 1 the corners are drawn at 1.1 times the item's
            // size, at -1 at 0.9 times.
            Bitmap.drawCorners(spriteBatch, selected.getSelectX(), selected.getSelectY(), selected.getSelectWidth() * (1 + pulseScale * .1f), selected.getSelectHeight() * (1 + pulseScale * .1f));
        }

    }

    public void removeSelectable(TimedProgress i) {
        if (selectables == null) {
            return;
        }
        selectables.remove(i);
    }

    /**
     * Names come from the entity name or the box's name. Items of other types never match.
     */
    public void removeByName(String name) {
        if (selectables == null) {
            return;
        }
        ObjectList l = getSelectables();
        if (l == null) {
            return;
        }
        // Removal goes through the cursor, so iteration continues over the remaining items.
        ObjectCursor i = l.iterator();
        while (i.next()) {
            TimedProgress j = (TimedProgress) i.current();
            String jName = null;
            if (j instanceof GameEntity) {
                jName = ((GameEntity) j).name;
            }
            else if (j instanceof BoundingBoxSelectable) {
                jName = ((BoundingBoxSelectable) j).box.getName();
            }
            if (name.equals(jName)) {
                i.remove();
            }

        }

    }

    public void removeAllByName(ObjectList nameList) {
        if (selectables == null) {
            return;
        }
        // removeByName removes every match, so each name can remove several items.
        for (int i = 0; i < nameList.size(); i++) {
            removeByName((String) nameList.get(i));
        }
    }

    public final void select(TimedProgress newSelected) {
        // The old selection is unhighlighted first, so a null argument leaves nothing selected.
        deselect();
        if (newSelected != null) {
            selected = newSelected;
            selected.setHighlighted(true);
            selected.setHighlightScale(1);

            // Restarts the pulse so a new selection begins from angle 0.
            angle = 0;
        }
    }

    public void update() {
        if (disabled || GameManager.soundEnabled) {
            return;
        }
        if (selected != null) {
            // angle steps by 5 per update and wraps past 360 to 1; e.g. 360 becomes 365, then 1.
            angle += 5;
            if (angle > 360) angle = 1;
            pulseScale = GeometryUtil.sin(angle);
        }
        // Once the timer finishes it is stopped, and taps can clear the selection again.
        if (timer.isFinished()) {
            timer.stop();
        }
    }

    public void dispose() {
        if (disposing) return;
        // Same reentry guard pattern as the screen's dispose.
        disposing = true;
        pending = null;
        if (selectables != null) {
            selectables.clear();
        }
        selectables = null;
        if (timer != null) {
            timer.dispose();
        }
        timer = null;
        disposing = false;
    }

    public void addSelectable(TimedProgress e, boolean autoselect) {
        if (selectables == null) {
            selectables = new ObjectList();
        }
        selectables.add(e);

        // Autoselect replaces any current selection with e.
        if (autoselect) {
            select(e);
        }
    }

    public void addLink(GameSprite link) {
        if (selectables == null) {
            selectables = new ObjectList();
        }
        selectables.add(link);
    }
    public void addBody(InteractiveEntity link) {
        if (selectables == null) {
            selectables = new ObjectList();
        }
        selectables.add(link);
    }
    public void addAll(ObjectList selectableList) {
        if (selectables == null) {
            selectables = new ObjectList();
        }
        for (int i = 0; i < selectableList.size(); i++) {
            selectables.add(selectableList.get(i));
        }
    }

    public void addFromList(DeferredList inBodies) {
        if (selectables == null) {
            selectables = new ObjectList();
        }

        java.util.ListIterator<InteractiveEntity> c = inBodies.listIterator();
        InteractiveEntity p = null;
        while (c.hasNext()) {
            p = c.next();
            // Bodies marked for removal are not added. The on-screen check below is separate, so
            // any on-screen body, added or not, becomes selected, and the last one wins.
            if (!p.shouldRemove()) {
                selectables.add(p);
            }
            if (isOnScreen(p)) {
                select(p);
            }

            // Black-layer bodies are also kept in pending, which canSelect uses to limit
            // selection.
            if (p.isBlackLayer()) {
                if (pending == null) {
                    pending = new ObjectList();
                }
                pending.add(p);
            }

        }
    }

    public static boolean isOnScreen(TimedProgress p) {
        // Hidden items never count as on screen.
        if (p.isHidden()) {
            return false;
        }
        float pX = p.getSelectX();
        float pY = p.getSelectY();

        // Ten units of margin on each side: with screenWidth 800, an x of -5 or 805 counts as on
        // screen, but -10 does not.
        return (pX > -10 && pX < GameManager.screenWidth + 10 && pY > -10 && pY < GameManager.screenHeight + 10);
    }

    public void addBoundingBoxes(SkeletonCollider c, boolean autoselect) {
        if (selectables == null) {
            selectables = new ObjectList();
        }

        // Only BoundingBoxAttachment entries become selectables, each wrapped together with its
        // collider.
        Iterator iterator = c.bounds.getBoundingBoxes().iterator();
        while (iterator.hasNext()) {
            Attachment a = (Attachment) iterator.next();
            if (a instanceof BoundingBoxAttachment) {
                BoundingBoxSelectable ca = new BoundingBoxSelectable(c, (BoundingBoxAttachment) a);
                selectables.add(ca);
                // Autoselect skips a locked box and picks the last qualifying on-screen box.
                if (autoselect && !ca.isLocked()) {
                    if (isOnScreen(ca)) {
                        select(ca);
                    }
                }
            }
        }
    }

    public void addAndSelectFirst(RewardClaimEffect[] items) {
        if (selectables == null) {
            selectables = new ObjectList();
        }
        for (int i = 0; i < items.length; i++) {
            selectables.add(items[i]);
        }
        // items must be non-empty, otherwise items[0] throws ArrayIndexOutOfBoundsException.
        select(items[0]);
    }

    public static boolean isInDirectionalRange(TimedProgress e, TimedProgress old, int directionCode, int padding) {
        final int SPRITE_PEN = 10;
        float halfCircle = 180;
        float quadrant = 90;

        // Angles are measured from the old selection's point, or from the screen centre when there
        // is none.
        float coordX = GameManager.screenWidth / 2;
        float coordY = GameManager.screenHeight / 2;
        if (old != null) {
            coordX = old.getSelectX();
            coordY = old.getSelectY();
        }

        // An item is never in range of itself.
        if (old == e) {
            return false;
        }
        // each direction accepts 35 degrees to either side of its axis, widened by ten degrees per padding step
        boolean isSelectable = false;
        float angle;
        int range;
        // Windows are centred on 270 (115), 0/360 (117), 180 (116) and 90 (114); e.g. padding 2
        // gives a half-width of 55, so 116 accepts [125, 235). Any other code returns false.
        switch (directionCode) {
            case 115:
                halfCircle = 180;
                quadrant = 90;

                float tmpangle = GeometryUtil.normalizeAngle((float) GeometryUtil.angleBetween(coordX, coordY, e.getSelectX(), e.getSelectY()));
                range = 35;
                isSelectable = tmpangle >= halfCircle + quadrant - (range + padding * SPRITE_PEN) &&
                        tmpangle < halfCircle + quadrant + (range + padding * SPRITE_PEN);

                break;
            case 117:
                halfCircle = 180;
                quadrant = 90;

                angle = GeometryUtil.normalizeAngle((float) GeometryUtil.angleBetween(coordX, coordY, e.getSelectX(), e.getSelectY()));
                range = 35;
                // This window wraps around 0, so it is a union of two ranges: with padding 0,
                // below 35 or above 325.
                isSelectable = angle < range + padding * SPRITE_PEN || angle > (2 * quadrant + halfCircle) - (range + padding * SPRITE_PEN);

                break;
            case 116:

                halfCircle = 180;
                quadrant = 90;
                angle = GeometryUtil.normalizeAngle((float) GeometryUtil.angleBetween(coordX, coordY, e.getSelectX(), e.getSelectY()));
                range = 35;
                isSelectable = (angle >= halfCircle - (range + padding * SPRITE_PEN)) && (angle < halfCircle + (range + padding * SPRITE_PEN));


                break;


            case 114:

                // quadrant still holds its initial 90 here.
                float s = quadrant;

                angle = GeometryUtil.normalizeAngle((float) GeometryUtil.angleBetween(coordX, coordY, e.getSelectX(), e.getSelectY()));
                range = 35;
                isSelectable = (angle >= s - (range + padding * SPRITE_PEN)) && (angle < s + (range + padding * SPRITE_PEN));


                break;
        }
        return isSelectable;
    }

    public void addLockedBoxes(SkeletonCollider c) {
        if (selectables == null) {
            selectables = new ObjectList();
        }

        Iterator iterator = c.bounds.getBoundingBoxes().iterator();
        while (iterator.hasNext()) {
            Attachment a = (Attachment) iterator.next();
            if (a instanceof BoundingBoxAttachment) {
                BoundingBoxSelectable ca = new BoundingBoxSelectable(c, (BoundingBoxAttachment) a);
                // Marks every box locked before adding it; boxes are otherwise treated as in
                // addBoundingBoxes.
                ca.locked = true;
                selectables.add(ca);
            }
        }
    }

    public final boolean allPendingDone() {
        // pending must be non-null. Returns true when every pending item is hidden, including when
        // the list is empty.
        for (int i = 0; i < pending.size(); i++) {
            TimedProgress p = (TimedProgress) pending.get(i);
            if (!p.isHidden()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The order value of the first on-screen pending item, or 0 when none is on screen.
     */
    public final double getFirstOnScreenOrder() {
        for (int i = 0; i < pending.size(); i++) {
            if (isOnScreen((TimedProgress) pending.get(i))) {
                return ((TimedProgress) pending.get(i)).getSelectOrder();
            }
        }
        return 0;
    }

    public void selectInDirection(int code) {
        if (selectables == null) {
            selectables = new ObjectList();
        }
        // Starts from the current selection, so when nothing qualifies, select(minE) keeps it; if
        // there was none, nothing is selected.
        TimedProgress minE = selected;
        boolean minESet = false;
        TimedProgress tmpMinE;

        boolean isWithinRange;
        int padding = 0;
        Vec3 oldpos = new Vec3();
        Vec3 newpos = new Vec3();
        float distFromPoint;
        float minDist = Float.MAX_VALUE;

        // Each pass scans all selectables at one padding. Passes run with padding 0 up to 5 and
        // stop after the first pass that finds a candidate, so the widest window is 85 on each
        // side.
        while (!minESet) {
        ObjectCursor e = selectables.iterator();
        while (e.next()) {
            tmpMinE = (TimedProgress) e.current();
            isWithinRange = isInDirectionalRange(tmpMinE, selected, code, padding);
            // A candidate must be in the window, on screen, allowed by canSelect and not on the
            // black layer. The nearest one to the current selection, or to the screen centre,
            // wins.
            if (isWithinRange && isOnScreen(tmpMinE) && canSelect(tmpMinE) && !tmpMinE.isBlackLayer()) {
                if (selected != null) {
                    oldpos.coordX = selected.getSelectX();
                    oldpos.coordY = selected.getSelectY();
                }
                else {
                    oldpos.coordX = GameManager.screenWidth / 2;
                    oldpos.coordY = GameManager.screenHeight / 2;
                }

                newpos.coordX = tmpMinE.getSelectX();
                newpos.coordY = tmpMinE.getSelectY();
                distFromPoint = GeometryUtil.distance(newpos, oldpos);
                if (distFromPoint < minDist) {
                    minESet = true;
                    minE = tmpMinE;
                    minDist = distFromPoint;
                }
            }
        }
            if(padding<=4){padding++;}else{break;}
        }


        select(minE);
        return;


    }

    public final boolean canSelect(TimedProgress e) {

        // The limit applies only while some pending item is not hidden and some pending item is on
        // screen. Then only GUI items ordered after the first on-screen pending item qualify: with
        // that order at 2, an item of order 3 passes and one of order 2 does not.
        if (pending != null && !allPendingDone() && anyOnScreen(pending)) {
            if (e.isGuiItem()) {
                return e.getSelectOrder() > getFirstOnScreenOrder();
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    public static boolean anyOnScreen(ObjectList list) {
        // An empty list gives false.
        for (int i = 0; i < list.size(); i++) {
            if (isOnScreen((TimedProgress) list.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void deselect() {
        if (selected != null) {
            selected.setHighlighted(false);
            selected = null;
        }
    }

    public void disable() {
        disabled = true;
    }

    public void enable() {
        disabled = false;
    }

    public void forceSelect(TimedProgress x) {
        select(x);
        if (x != null) {
            // Starting the timer keeps an immediate tap from clearing the forced selection.
            GameManager.setPointerPosition(selected.getSelectX(), selected.getSelectY());
            timer.start();
        }
        else {
            DebugManager.logInfo("forceSetSelectableButton null");
        }
    }

    public void forceSelectByName(String name) {
        forceSelect(findByName(name));
    }

    public ObjectList getPending() {
        return pending;
    }

    public TimedProgress findByName(String name) {
        ObjectList l = getSelectables();
        if (l == null) {
            return null;
        }
        ObjectCursor i = l.iterator();
        while (i.next()) {
            TimedProgress j = (TimedProgress) i.current();
            String jName = null;
            // BaseEntity is checked first and named by toString, a case that removeByName does not
            // have.
            if (j instanceof BaseEntity) {
                jName = j.toString();
            }
            else if (j instanceof GameEntity) {
                jName = ((GameEntity) j).name;
            }

            else if (j instanceof BoundingBoxSelectable) {
                jName = ((BoundingBoxSelectable) j).box.getName();
            }

            if (name.equals(jName)) {
                return j;
            }
        }
        return null;
    }

    public ObjectList getSelectables() {
        return selectables;
    }

    public TimedProgress getSelected() {
        // The shared selection stays set; only this instance reports none while disabled.
        if (disabled) {
            return null;
        }
        return selected;
    }


}
