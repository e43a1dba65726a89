// Stand-in for the Spine 3.2 runtime's Slot (see SkeletonData): its skeleton, colour and the
// deformed vertices of its attachment.
package skeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.FloatArray;

public class BatchContext {
    SkeletonHost skeleton;
    final Color color = new Color(1, 1, 1, 1);
    final FloatArray deform = new FloatArray();

    public SkeletonHost getSkeleton() {
        return skeleton;
    }

    public Color getColor() {
        return color;
    }

    public FloatArray getDeform() {
        return deform;
    }
}
