/*
 * Box collider whose bounds come from two corner offsets added to the game object's position, not
 * from the animation size. The constructor stores and orders the corners before the first
 * updatePosition, which reads them. The RectShape inset is applied afterwards.
 */
package collision;

import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vec3;

public class PolygonShape extends RectShape {

    public float[] vertices;
    /**
     * Hides the base field of the same name, so this guard is separate from the one in
     * CollisionShape.dispose.
     */
    public boolean disposing = false;

    public PolygonShape(AnimatedGameObject gameObject, float[] vertices) {
        super(gameObject);
        setVertices(vertices);
        updatePosition();
    }

    @Override
    public void dispose() {
        if(disposing) return;
        disposing = true;
        vertices = null;
        super.dispose();

        disposing = false;

    }


    // Copies the corners and orders them so that index 0/1 hold the minimum and 2/3 the maximum.
    public final void setVertices(float[] vertices2) {
        vertices = new float[vertices2.length];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = vertices2[i];
        }
        // Needs at least four values, and only entries 0 to 3 are read. Example: {10, 20, -10,
        // -20} becomes {-10, -20, 10, 20}.
        if (vertices[2] < vertices[0]) {

            float tempX = vertices[0];
            vertices[0] = vertices[2];
            vertices[2] = tempX;
        }
        if (vertices[1] > vertices[3]) {

            float tempY = vertices[1];
            vertices[1] = vertices[3];
            vertices[3] = tempY;
        }
    }

    @Override
    public void updatePosition() {
        Vec3 position = gameObject.position;
        minX = (int) (position.coordX + vertices[0]);
        maxX = (int) (position.coordX + vertices[2]);

        minY = (int) (position.coordY + vertices[1]);
        maxY = (int) (position.coordY + vertices[3]);
        applyInset(anchorX, anchorY);
    }
}
