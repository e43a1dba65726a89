// Stand-in for the Spine 3.2 runtime's SkeletonJson: no served library reads the 3.2 files beside
// the 3.5 runtime, so it gives a skeleton named after the file with only its root bone (see
// SkeletonData).
package skeleton;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonJsonLoader {
    final TextureAtlas atlas;
    float scale = 1;

    public SkeletonJsonLoader(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public SkeletonData readJson(FileHandle file) {
        return new SkeletonData(file.nameWithoutExtension());
    }
}
