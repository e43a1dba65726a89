/*
 * Records per-frame camera position, scale and viewport size into ring buffers. Draw order,
 * rotation, vertical scale and resource arrays are dropped, so only posX, posY, scaleX, width and
 * height hold data.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import app.remoteconfig.RecorderConfig;

public class CameraDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6629685098267757690L;
    public short[] width;
    public short[] height;

    public CameraDataContainer()
    {
        super(RecorderConfig.frameBufferSize);
        width = new short[RecorderConfig.frameBufferSize];
        height = new short[RecorderConfig.frameBufferSize];
        // These nulled arrays make the inherited seven-argument record throw, so camera frames
        // must go through the record below.
        drawOrder = null;
        rotation = null;
        scaleY = null;
        resourceIndex = null;
    }

    /**
     * Scale is kept in scaleX as hundredths, so 1.25 is saved as 125. Width and height are stored
     * as given.
     */
    public void record(long currentFrame, float x, float y, float scale, short width, short height)
    {
        long index = currentFrame - firstFrameNumber;
        // With firstFrameNumber 100 and frameBufferSize 300, frame 450 gives index 350 and slot
        // 50. A frame before firstFrameNumber gives a negative slot and fails.
        this.currentFrame = (short) (index % RecorderConfig.frameBufferSize);
        lastFrameNumber = currentFrame;

        posX[this.currentFrame] = (short) x;
        posY[this.currentFrame] = (short) y;
        scaleX[this.currentFrame] = (short) (scale * 100);

        this.width[this.currentFrame] = width;
        this.height[this.currentFrame] = height;

    }

    @Override
    public byte[] serialize()
    {
        return super.serialize();
    }
}
