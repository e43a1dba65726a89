// Stand-in for the Spine 4.1 runtime's ClippingAttachment (see SkeletonData): an unweighted
// polygon, placed in the world by the slot's bone, that clips slots up to its end slot.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments;

import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Slot;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SlotData;

public class ClippingAttachment {
    float[] vertices = {};
    SlotData endSlot;

    public SlotData getEndSlot() {
        return endSlot;
    }

    public int getWorldVerticesLength() {
        return vertices.length;
    }

    /** Writes count/2 points from vertex float start on, one every stride floats from offset. */
    public void computeWorldVertices(Slot slot, int start, int count, float[] worldVertices, int offset, int stride) {
        Bone bone = slot.getBone();
        for (int v = start, w = offset; v < start + count; v += 2, w += stride) {
            // The slot's deform is ignored here; Spine 4.1 uses it when present.
            float x = vertices[v], y = vertices[v + 1];
            worldVertices[w] = bone.a * x + bone.b * y + bone.getWorldX();
            worldVertices[w + 1] = bone.c * x + bone.d * y + bone.getWorldY();
        }
    }
}
