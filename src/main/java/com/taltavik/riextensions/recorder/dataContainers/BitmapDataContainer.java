/*
 * Records per-frame position, scale, rotation, draw order and origin for a drawn bitmap into ring
 * buffers. Resource names become indices through a shared MetaDataContainer.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import app.remoteconfig.RecorderConfig;

public class BitmapDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6529685098267757690L;
    public short[] originX;
    public short[] originY;
    public BitmapDataContainer()
    {
        super(RecorderConfig.frameBufferSize);
        originX = new short[RecorderConfig.frameBufferSize];
        originY = new short[RecorderConfig.frameBufferSize];
    }

    /**
     * The base record picks the ring slot first, so the origin and resource writes below land in
     * the same slot as the position data.
     */
    public void record(long currentFrame,String resourceName, MetaDataContainer metaDataContainer, float x, float y, float originX, float originY,float scaleX, float scaleY, float rotation, short drawOrder)
    {
        super.record(currentFrame,x,y,scaleX,scaleY,rotation,drawOrder);
        // Origins are kept as hundredths in a short: 0.5 becomes 50, and fractions below 0.01 are
        // dropped.
        this.originX[this.currentFrame] = (short) (originX * 100);
        this.originY[this.currentFrame] = (short) (originY * 100);
        int index = metaDataContainer.getCachedIndex(resourceName);
        if(index == -1)
        {
            metaDataContainer.recordMetaData(resourceName);
            index = metaDataContainer.getCachedIndex(resourceName);
        }
        // A stored value of 0 matches the zero fill in initialize, so a metadata index of 0 is
        // saved as 1.
        this.resourceIndex[this.currentFrame] = (short) (index + 1);
    }

    /**
     * The base constructor already allocates resourceIndex, and this line replaces it with a new
     * zeroed array of the same capacity.
     */
    public BitmapDataContainer(int bufferCapacity)
    {
        super(bufferCapacity);
        originX = new short[bufferCapacity];
        originY = new short[bufferCapacity];
        resourceIndex = new short[bufferCapacity];
    }
}
