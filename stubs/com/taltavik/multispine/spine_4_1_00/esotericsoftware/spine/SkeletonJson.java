// Stand-in for the Spine 4.1 runtime's SkeletonJson: no served library reads the 4.1 format, so it
// gives a skeleton named after the file with only its root bone (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonJson {
    final TextureAtlas atlas;
    float scale = 1;

    public SkeletonJson(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public SkeletonData readSkeletonData(FileHandle file) {
        return new SkeletonData(file.nameWithoutExtension());
    }
}
