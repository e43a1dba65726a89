/*
 * Records per-frame position, rotation, draw order and resource index for decoration polygons into
 * ring buffers. The scale arrays are not kept.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import app.remoteconfig.RecorderConfig;

public class DecoPolyDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6729685098267757690L;

    public DecoPolyDataContainer(int bufferCapacity)
    {
        super(bufferCapacity);
        // Without scale arrays the inherited record would fail, so this type records only through
        // its own record method.
        scaleY = null;
        scaleX = null;
    }

    /**
     * Rotation and draw order come in as ints and are cast to short, so the fractional part of x
     * and y is dropped.
     */
    public void record(long currentFrame,String resourceName, MetaDataContainer metaDataContainer, float x, float y,int rotation, int drawOrder)
    {
        long index = currentFrame - firstFrameNumber;
        // The slot is taken modulo RecorderConfig.frameBufferSize, not the capacity passed to the
        // constructor, so that capacity must be at least that size.
        this.currentFrame = (short) (index % RecorderConfig.frameBufferSize);
        lastFrameNumber = currentFrame;

        posX[this.currentFrame] = (short) x;
        posY[this.currentFrame] = (short) y;
        this.rotation[this.currentFrame] = (short)rotation;
        this.drawOrder[this.currentFrame] = (short) drawOrder;
        int index1 = metaDataContainer.getCachedIndex(resourceName);
        if(index1 == -1)
        {
            metaDataContainer.recordMetaData(resourceName);
            index1 = metaDataContainer.getCachedIndex(resourceName);
        }
        // As in the other containers, 1 is added to the index so that 0 stays the zero-filled
        // value.
        this.resourceIndex[this.currentFrame] = (short) (index1 + 1);

    }

    public DecoPolyDataContainer()
    {
        super(RecorderConfig.frameBufferSize);
        scaleY = null;
        scaleX = null;
    }
}
