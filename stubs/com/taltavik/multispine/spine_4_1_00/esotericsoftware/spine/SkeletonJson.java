// Stand-in for the Spine 4.1 runtime's SkeletonJson: no served library reads the 4.1 format, so it
// gives, as SkeletonBinary does, a skeleton named after the file with only its root bone.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkeletonJson extends SkeletonBinary {
    public SkeletonJson(TextureAtlas atlas) {
        super(atlas);
    }
}
