// Stand-in for the Spine 3.2 runtime's SkeletonJson: no served library reads the 3.2 files beside
// the 3.5 runtime, so it gives, as SkeletonBinaryLoader does, a skeleton named after the file with
// only its root bone.
package skeleton;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonJsonLoader extends SkeletonBinaryLoader {
    public SkeletonJsonLoader(TextureAtlas atlas) {
        super(atlas);
    }

    public SkeletonData readJson(FileHandle file) {
        return readBinary(file);
    }
}
