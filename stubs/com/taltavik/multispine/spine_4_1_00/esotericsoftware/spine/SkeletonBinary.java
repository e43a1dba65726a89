// Stand-in for the Spine 4.1 runtime's SkeletonBinary: no served library reads the 4.1 format, so it
// gives a skeleton named after the file with only its root bone (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonBinary {
    public SkeletonBinary(TextureAtlas atlas) {
    }

    /** The root bone stands at the origin, which no scale moves. */
    public void setScale(float scale) {
    }

    public SkeletonData readSkeletonData(FileHandle file) {
        return new SkeletonData(file.nameWithoutExtension());
    }
}
