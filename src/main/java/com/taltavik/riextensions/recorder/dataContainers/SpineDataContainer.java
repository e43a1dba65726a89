/*
 * Records per-frame transform, animation index, animation time and resource index for Spine
 * skeletons into ring buffers. It also reports each resource and slot pair to the
 * MetaDataContainer.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import app.remoteconfig.RecorderConfig;

import java.io.Serializable;

public class SpineDataContainer extends RecorderDataContainer implements Serializable
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 7229685098267757690L;
    public int[] currentAnim;
    public short[] currentTime;

    public SpineDataContainer()
    {
        super(RecorderConfig.frameBufferSize);
        currentAnim = new int[RecorderConfig.frameBufferSize];
        currentTime = new short[RecorderConfig.frameBufferSize];
        resourceIndex = new short[RecorderConfig.frameBufferSize];
    }

    /**
     * This runs the base record first, so the extra arrays below are written at the slot it just
     * chose.
     */
    public void record(long currentFrame, String resourceName,int slotIndex, MetaDataContainer metaDataContainer, float x, float y, float scaleX, float scaleY, float rotation, int animationIndex, boolean isFlipped, float zTime ,short drawOrder)
    {

        // Flipping is stored as a negative horizontal scale, so scaleX 1.2 when flipped is saved
        // as -120.
        record(currentFrame,x,y,isFlipped ? -scaleX:scaleX,scaleY,rotation,drawOrder);
        // Animation time is stored as hundredths, so 0.35 becomes 35, and any time beyond 327.67
        // wraps in the short.
        this.currentTime[this.currentFrame] = (short) (zTime * 100);
        this.currentAnim[this.currentFrame] = animationIndex;
        int index = metaDataContainer.getCachedIndex(resourceName);
        if(index == -1)
        {
            metaDataContainer.recordMetaData(resourceName);
            index = metaDataContainer.getCachedIndex(resourceName);
        }
        // This runs on every frame, even when the resource was already cached, so the metadata
        // sees each slot where the resource appears.
        metaDataContainer.setOccurrence(resourceName,slotIndex);
        this.resourceIndex[this.currentFrame] = (short) (index + 1);
    }

    /**
     * resourceIndex is allocated again after the base constructor, which leaves a fresh zeroed
     * array of the same capacity.
     */
    public SpineDataContainer(int bufferCapacity)
    {
        super(bufferCapacity);
        currentAnim = new int[bufferCapacity];
        currentTime = new short[bufferCapacity];
        resourceIndex = new short[bufferCapacity];
    }
}
