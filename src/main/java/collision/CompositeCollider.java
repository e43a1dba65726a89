/*
 * Builds one collider from the bounding-box attachments of a Spine skeleton, with one child shape
 * per bounding box. The constructor turns each box into either a polygon child or an axis-aligned
 * rectangle child, then sizes the combined box from them. updatePosition re-reads each child's
 * slot and folds the children's extents into the composite's integer bounds. overlaps records
 * which children were hit and adds them to activeChildren. The edge, line and range queries
 * consult only activeChildren, while findIntersection, containsPoint, draw and setLayer go to
 * every child.
 */
package collision;

import app.common.ObjectList;
import app.common.UniqueSet;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import app.debug.DebugManager;

public class CompositeCollider extends CollisionShape {
    /**
     * Set while dispose runs so that a nested call to dispose, for example one reached through the
     * context's deallocation, returns at once instead of disposing the same children twice.
     */
    public boolean disposing = false;
    public SkeletonBounds bounds;
    public Skeleton skeleton;
    public AnimatedGameObject context;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    /**
     * Every child shape in slot order, each either a SlotPolygonCollider or a BoundingBoxCollider.
     */
    public ObjectList children;
    /**
     * Children that have overlapped something in overlaps; this class adds to it but never removes
     * from it.
     */
    public UniqueSet activeChildren;
    public UniqueSet hitChildren;
    /**
     * Shared result list reused by intersectEdges and findIntersection, holding the same Vec3
     * objects the children returned.
     */
    public ObjectList pointBuffer;

    @Override
    public void dispose() {
        // Disposes the children and the buffered points, then drops every reference. The flag is
        // cleared at the end, so a later call runs again on the nulled fields.
        if (disposing) {
            return;
        }
        disposing = true;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null) {
                    ((CollisionShape) children.get(i)).dispose();
                }
            }
            children.clear();
        }
        children = null;
        activeChildren = null;
        bounds = null;
        skeleton = null;
        if (this.context != null) this.context._deallocateClass();
        context = null;
        hitChildren = null;
        if (pointBuffer != null) {
            for (int i = 0; i < pointBuffer.size(); i++) {
                if (pointBuffer.get(i) != null) {
                    ((Vec3) pointBuffer.get(i)).dispose();
                }
            }
            pointBuffer.clear();
        }
        pointBuffer = null;
        disposing = false;
    }

    @Override
    public void clearReferences() {
        children = null;
        activeChildren = null;
        bounds = null;
        skeleton = null;
        context = null;
        hitChildren = null;
    }

    public CompositeCollider(Skeleton skeleton, AnimatedGameObject context) {
        this(skeleton, context, (String[]) null);
    }

    /**
     * Only slots whose attachment is named the same as the slot are looked up, because the slot
     * name is passed as both arguments. Any slot whose attachment is missing or is not a bounding
     * box gets no child.
     */
    public CompositeCollider(Skeleton skeleton, AnimatedGameObject context, String... polygonNames) {
        super();
        // Takes a distinct index from the shared counter, so no two shapes built this way share
        // one.
        index = CollisionShape._nextIndex++;
        bounds = new SkeletonBounds();
        polygonChild = this;
        // Advances the object's animation before bounds and child positions are read from the
        // skeleton. A null context skips this step; it is valid only if no attachment name matches
        // polygonNames, because createPolygon reads context.position.
        if (context != null) context.animation.update();
        this.skeleton = skeleton;
        bounds.update(skeleton, true);
        children = new ObjectList();
        this.context = context;
        activeChildren = new UniqueSet();
        hitChildren = new UniqueSet();
        pointBuffer = new ObjectList();
        com.badlogic.gdx.utils.Array slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            String slotName = ((Slot) slots.get(i)).getData().getName();
            Attachment attachment = skeleton.getAttachment(slotName, slotName);
            if (attachment == null || !(attachment instanceof BoundingBoxAttachment)) {
                continue;
            }
            // Bounding boxes named in polygonNames become polygon colliders, the rest axis-aligned boxes
            CollisionShape collisionShape = containsName(((BoundingBoxAttachment) attachment).getName(), polygonNames) ?
                    createPolygon(context, (Slot) slots.get(i), (BoundingBoxAttachment) attachment, slotName) :
                    new BoundingBoxCollider(context, (Slot) slots.get(i), (BoundingBoxAttachment) attachment, slotName);
            children.add(collisionShape);
        }
        // Gives the composite its bounds immediately, so they are valid before the first frame's
        // update.
        updatePosition();
    }

    public final void addAll(ObjectList target, ObjectList source) {
        for (int i = 0; i < source.size(); i++) {
            target.add(source.get(i));
        }
    }

    @Override
    public ObjectList intersectEdges(Vec3 start, Vec3 end) {
        // The buffer is emptied and refilled on every call, so callers must copy the result before
        // the next query.
        pointBuffer.clear();
        for (Object child : activeChildren.items) {
            ObjectList list = ((CollisionShape) child).intersectEdges(start, end);
            addAll(pointBuffer, list);
        }
        return pointBuffer;
    }

    @Override
    public boolean hitTestLine(Vec3 point1, Vec3 point2, Vec3 point3, Vec3 point4, Vec3 point5) {
        for (Object child : activeChildren.items) {
            if (((CollisionShape) child).hitTestLine(point1, point2, point3, point4, point5)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ObjectList findIntersection(Vec3 start, Vec3 end) {
        // This query walks all children, while intersectEdges walks only the active children.
        pointBuffer.clear();
        for (int i = 0; i < children.size(); i++) {
            ObjectList list = ((CollisionShape) children.get(i)).findIntersection(start, end);
            addAll(pointBuffer, list);
        }
        return pointBuffer;
    }

    // Fills the empty slots of target, in order, with the non-empty values of source
    public final void mergeInto(float[] target, float[] source, float emptyValue) {
        int sourceIndex = 0;
        for (int j = 0; j < target.length; j++) {
            if (sourceIndex >= source.length) {
                return;
            }
            if (target[j] == emptyValue && source[sourceIndex] != emptyValue) {
                target[j] = source[sourceIndex];
                sourceIndex++;
            }
        }
    }

    @Override
    public float[] getXRange(float value) {
        // Holds at most eight values from all active children together. Float.MAX_VALUE marks an
        // unused entry, and values past the eighth are dropped.
        float[] result = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (Object child : activeChildren.items) {
            mergeInto(result, ((CollisionShape) child).getXRange(value), Float.MAX_VALUE);
        }
        return result;
    }

    @Override
    public float[] getYRange(float value) {
        float[] result = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (Object child : activeChildren.items) {
            mergeInto(result, ((CollisionShape) child).getYRange(value), Float.MAX_VALUE);
        }
        return result;
    }

    /**
     * Copies the attachment's local vertex pairs into points, so eight floats become four points.
     * The extents are truncated toward zero, e.g. -3.7 becomes -3. The origin is the object's
     * position at construction time.
     */
    public SlotPolygonCollider createPolygon(AnimatedGameObject context, Slot slot, BoundingBoxAttachment attachment, String name) {
        Vec3 position = context.position;
        float[] origin = {position.coordX, position.coordY, position.coordZ};
        float[] localVertices = attachment.getVertices();
        float[][] points = new float[localVertices.length / 2][2];

        float minXValue = Integer.MAX_VALUE;
        float maxXValue = Integer.MIN_VALUE;
        float maxYValue = Integer.MIN_VALUE;
        float minYValue = Integer.MAX_VALUE;

        for (int length = localVertices.length, i = 0; i < length; i += 2) {
            float x = localVertices[i];
            float y = localVertices[i + 1];
            minXValue = Math.min(minXValue, x);
            minYValue = Math.min(minYValue, y);
            maxXValue = Math.max(maxXValue, x);
            maxYValue = Math.max(maxYValue, y);
            float[] point = points[i / 2];
            point[0] = x;
            point[1] = y;
        }

        return new SlotPolygonCollider(context, slot, attachment, name, origin, points, (int) minXValue, (int) maxXValue, (int) minYValue, (int) maxYValue);
    }

    /**
     * Returns false when either argument is null. An exact, case-sensitive match is needed.
     */
    public final boolean containsName(String name, String[] names) {
        if (names == null || name == null) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public CollisionShape getChild(int i) {
        return (CollisionShape) children.get(i);
    }

    /**
     * Returns the position of the first child whose name matches, or -1 when none does.
     */
    public int indexOfChild(String name) {
        int i = 0;
        while (true) {
            if (i >= children.size()) {
                break;
            }
            if (((CollisionShape) children.get(i)).name.equals(name)) {
                return i;
            } else {
                i++;
            }
        }
        return -1;
    }

    @Override
    public void updatePosition() {
        int lastMinY = Integer.MAX_VALUE;
        this.minX = Integer.MAX_VALUE;
        int lastMaxY = Integer.MIN_VALUE;
        this.maxX = Integer.MIN_VALUE;
        this.minY = Integer.MAX_VALUE;
        this.maxY = Integer.MIN_VALUE;
        for (int i = 0; i < children.size(); i++) {
            CollisionShape collisionShape = (CollisionShape) children.get(i);
            collisionShape.updatePosition();
            this.minX = Math.min(this.minX, (int) collisionShape.getMinX());
            this.maxX = Math.max(this.maxX, (int) collisionShape.getMaxX());
            // The Y bounds are carried through the locals lastMinY and lastMaxY instead of the
            // fields, but they fold the running minimum and maximum the same way the X bounds do.
            this.minY = Math.min(lastMinY, (int) collisionShape.getMinY());
            this.maxY = Math.max(lastMaxY, (int) collisionShape.getMaxY());
            lastMinY = this.minY;
            lastMaxY = this.maxY;
        }
    }

    @Override
    public float getMinX() {
        return this.minX;
    }

    @Override
    public float getMinY() {
        return this.minY;
    }

    @Override
    public float getMaxX() {
        return this.maxX;
    }

    @Override
    public float getMaxY() {
        return this.maxY;
    }

    @Override
    public float getWidth() {
        return this.maxX - this.minX;
    }

    @Override
    public float getHeight() {
        return this.maxY - this.minY;
    }

    @Override
    public boolean overlaps(CollisionShape other) {
        // hitChildren is reset on each call, so it lists only the children hit by this call's
        // other shape. Every child is tested with no early exit, so the list is complete.
        this.hitChildren.clear();
        boolean overlapping = false;
        for (int i = 0; i < this.children.size(); i++) {
            CollisionShape child = (CollisionShape) this.children.get(i);
            if (child.overlaps(other)) {
                this.hitChildren.add(child);
                this.activeChildren.add(child);
            }
        }
        // Returns true exactly when at least one child overlapped.
        if (this.hitChildren.size() <= 0) {
            return overlapping;
        }
        return true;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Tests all children, not just the active ones, and stops at the first child containing
        // the point.
        for (int i = 0; i < this.children.size(); i++) {
            if (((CollisionShape) this.children.get(i)).containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        // Drawing happens only while the collision debug flag is on.
        if (DebugManager.collisionsAndPaths) {
            for (int i = 0; i < this.children.size(); i++) {
                ((CollisionShape) this.children.get(i)).draw(polygonSpriteBatch, cameraPosition);
            }
        }
    }

    @Override
    public void setLayer(String layer) {
        // Children take the layer before the composite itself does.
        for (int i = 0; i < this.children.size(); i++) {
            ((CollisionShape) this.children.get(i)).setLayer(layer);
        }
        super.setLayer(layer);
    }

    public class SlotPolygonCollider extends PolygonCollider {
        public Slot slot;
        public Bone bone;
        public BoundingBoxAttachment attachment;
        /**
         * Scratch array the attachment fills with world coordinates, sized to match its local
         * vertex array.
         */
        public float[] worldVertices;

        public SlotPolygonCollider(AnimatedGameObject obj, Slot slot, BoundingBoxAttachment attachment, String name, float[] origin, float[][] points, float minX2, float maxX2, float minY2, float maxY2) {
            super(name, origin, points, minX2, maxX2, minY2, maxY2, null);
            this.slot = slot;
            this.bone = slot.getBone();
            this.attachment = attachment;
            this.worldVertices = new float[attachment.getVertices().length];
        }

        @Override
        public void draw(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
            if (DebugManager.collisionsAndPaths) {
                Vec3[] points = this.vertices;
                // Each stored vertex is bone-relative, so adding the offset and subtracting the
                // camera gives the screen point. For example, vertex (20,10), bone (100,30) and
                // camera (50,0) draw at (70,40).
                Bitmap.drawPolylinePoints(polygonSpriteBatch, points, 2, points.length, (int) (this.color.r * 255.0f), (int) (this.color.g * 255.0f), (int) (this.color.b * 255.0f), (int) (this.color.a * 255.0f), offset[0] + (-cameraPosition.coordX), offset[1] + (-cameraPosition.coordY), true);
            }
        }

        @Override
        public void updatePosition() {
            // A slot that currently shows no attachment collapses the shape to a zero box at the
            // origin, with all vertices at (0,0).
            if (this.slot.getAttachment() == null) {
                this.maxY = 0.0f;
                this.minY = 0.0f;
                this.maxX = 0.0f;
                this.minX = 0.0f;
                for (int i = 0; i < this.vertices.length; i++) {
                    this.vertices[i].setXY(0.0f, 0.0f);
                }
                return;
            }
            // Remembers the bone's world position as the draw offset used when the shape is drawn.
            this.offset[0] = this.slot.getBone().getWorldX();
            this.offset[1] = this.slot.getBone().getWorldY();
            this.attachment.computeWorldVertices(this.slot, this.worldVertices);

            float minXValue = Integer.MAX_VALUE;
            float maxXValue = Integer.MIN_VALUE;
            float maxYValue = Integer.MIN_VALUE;
            float minYValue = Integer.MAX_VALUE;
            for (int i = 0; i < this.worldVertices.length; i += 2) {
                float x = this.worldVertices[i];
                float y = this.worldVertices[i + 1];
                minXValue = Math.min(minXValue, x);
                minYValue = Math.min(minYValue, y);
                maxXValue = Math.max(maxXValue, x);
                maxYValue = Math.max(maxYValue, y);
                // Vertices are stored relative to the bone's world position
                this.vertices[i / 2].coordX = x - this.slot.getBone().getWorldX();
                this.vertices[i / 2].coordY = y - this.slot.getBone().getWorldY();
            }
            // Extents stay in world space and are truncated toward zero, unlike the bone-relative
            // vertices.
            this.minX = (int) minXValue;
            this.maxX = (int) maxXValue;
            this.minY = (int) minYValue;
            this.maxY = (int) maxYValue;
        }
    }

    /**
     * Axis-aligned rectangle child whose box wraps all world vertices of its slot's bounding box.
     * The polygon's actual shape is discarded.
     */
    public class BoundingBoxCollider extends RectShape {
        public Slot slot;
        public BoundingBoxAttachment attachment;
        public float[] worldVertices;

        public BoundingBoxCollider(AnimatedGameObject obj, Slot slot, BoundingBoxAttachment attachment, String name) {
            super(obj);
            this.slot = slot;
            this.name = name;
            this.attachment = attachment;
            this.worldVertices = new float[attachment.getVertices().length];
        }

        @Override
        public void updatePosition() {
            // With no attachment showing, min is set above max, so the box spans no area.
            if (this.slot.getAttachment() == null) {
                this.minX = Integer.MAX_VALUE;
                this.maxX = Integer.MIN_VALUE;
                this.minY = Integer.MAX_VALUE;
                this.maxY = Integer.MIN_VALUE;
                return;
            }
            this.attachment.computeWorldVertices(this.slot, this.worldVertices);

            float minXValue = Integer.MAX_VALUE;
            float maxXValue = Integer.MIN_VALUE;
            float maxYValue = Integer.MIN_VALUE;
            float minYValue = Integer.MAX_VALUE;
            for (int i = 0; i < this.worldVertices.length; i += 2) {
                float x = this.worldVertices[i];
                float y = this.worldVertices[i + 1];
                minXValue = Math.min(minXValue, x);
                minYValue = Math.min(minYValue, y);
                maxXValue = Math.max(maxXValue, x);
                maxYValue = Math.max(maxYValue, y);
            }
            // Truncation toward zero gives integer extents; for example, world X values 10.9 and
            // 55.2 give minX 10 and maxX 55.
            this.minX = (int) minXValue;
            this.maxX = (int) maxXValue;
            this.minY = (int) minYValue;
            this.maxY = (int) maxYValue;
        }
    }
}
