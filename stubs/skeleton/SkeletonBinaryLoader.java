// Stand-in for the Spine 3.2 runtime's SkeletonBinary: no served library reads the 3.2 files beside
// the 3.5 runtime, so it gives a skeleton named after the file with only its root bone (see
// SkeletonData).
package skeleton;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonBinaryLoader {
    public SkeletonBinaryLoader(TextureAtlas atlas) {
    }

    /** The root bone stands at the origin, which no scale moves. */
    public void setScale(float scale) {
    }

    public SkeletonData readBinary(FileHandle file) {
        return new SkeletonData(file.nameWithoutExtension());
    }
}
