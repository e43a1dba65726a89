/*
 * Records per-frame position, uniform scale, draw order and resource index for rendered font text
 * into ring buffers. The rotation and vertical scale arrays are not kept.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import app.remoteconfig.RecorderConfig;

public class GameFontDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6929685098267757690L;

    public GameFontDataContainer()
    {
        super(RecorderConfig.frameBufferSize);
        // With rotation and scaleY null, the inherited record would fail, so font frames must use
        // the record below.
        scaleY = null;
        rotation = null;
    }

    /**
     * The order of arguments differs from the other containers: metaDataContainer comes before
     * resourceName.
     */
    public void record(long currentFrame, MetaDataContainer metaDataContainer,String resourceName, float x, float y, float scale,int drawOrder)
    {
        long index = currentFrame - firstFrameNumber;
        this.currentFrame = (short) (index % RecorderConfig.frameBufferSize);
        lastFrameNumber = currentFrame;
        // A single scale is stored in scaleX as hundredths, so 0.8 becomes 80.
        scaleX[this.currentFrame] = (short) (scale * 100);

        int index1 = metaDataContainer.getCachedIndex(resourceName);
        if(index1 == -1)
        {
            metaDataContainer.recordMetaData(resourceName);
            index1 = metaDataContainer.getCachedIndex(resourceName);
        }
        this.resourceIndex[this.currentFrame] = (short) (index1 + 1);
        posX[this.currentFrame] = (short) x;
        posY[this.currentFrame] = (short) y;
        this.drawOrder[this.currentFrame] = (short) drawOrder;
    }

    public GameFontDataContainer(int bufferCapacity)
    {
        super(bufferCapacity);
        scaleY = null;
        rotation = null;
    }
}
