// Stand-in for the Spine 3.2 runtime's SkeletonBinary: no served library reads the 3.2 files beside
// the 3.5 runtime, so it gives a skeleton named after the file with only its root bone (see
// SkeletonData).
package skeleton;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonBinaryLoader {
    final TextureAtlas atlas;
    float scale = 1;

    public SkeletonBinaryLoader(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public SkeletonData readBinary(FileHandle file) {
        return new SkeletonData(file.nameWithoutExtension());
    }
}
