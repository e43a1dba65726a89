/*
 * Base for recorder containers, which hold one ring buffer per property, indexed by frame number
 * minus firstFrameNumber. A container is initialized with a UUID and start frame, filled through
 * record, and written out with Java serialization. Positions, rotation and draw order are
 * truncated to short, scales are stored as hundredths, and subclasses null the arrays they do not
 * use.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import app.remoteconfig.RecorderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import codec.Compressor;

public abstract class RecorderDataContainer implements Serializable
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 7129685098267757690L;
    public short[] posX;
    public short[] posY;
    public short[] rotation;
    public short[] scaleX;
    public short[] scaleY;
    public short[] drawOrder;
    public short[] resourceIndex;
    /**
     * Together with frameBufferSize, this anchors the slot formula, so initialize must run before
     * the first record.
     */
    public long firstFrameNumber;
    public long lastFrameNumber;
    public String containerUUID;
    /**
     * This is a slot index inside the buffers, not a frame number. The absolute frame is kept in
     * lastFrameNumber.
     */
    public short currentFrame = 0;

    public RecorderDataContainer()
    {

    }

    /**
     * Sets up the container for a new recording run. It zero-fills resourceIndex so stale resource
     * references do not survive reuse, and skips this for subclasses that null the array.
     */
    public void initialize(String containerUUID, long firstFrameNumber)
    {
        this.containerUUID = containerUUID;
        this.firstFrameNumber = firstFrameNumber;
        this.lastFrameNumber = firstFrameNumber;
        if(resourceIndex != null)Arrays.fill(resourceIndex, (short) 0);
    }

    /**
     * This requires all six arrays to be allocated. Casting to short truncates fractions, so 12.7
     * becomes 12, and values outside -32768..32767 wrap around.
     */
    public void record(long currentFrame, float x, float y, float scaleX, float scaleY, float rotation, short drawOrder)
    {
        long index = currentFrame - firstFrameNumber;
        // The slot wraps every frameBufferSize frames, so older samples are overwritten in place.
        this.currentFrame = (short) (index % RecorderConfig.frameBufferSize);
        this.lastFrameNumber = currentFrame;
        posX[this.currentFrame] = (short) x;
        posY[this.currentFrame] = (short) y;
        this.scaleX[this.currentFrame] = (short) (scaleX * 100);
        this.scaleY[this.currentFrame] = (short) (scaleY * 100);
        this.rotation[this.currentFrame] = (short) (rotation);
        this.drawOrder[this.currentFrame] = drawOrder;
    }

    /**
     * The whole object graph is written, including any subclass fields. If any step fails, the
     * error is printed and null is returned.
     */
    public byte[] serialize()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try
        {
            out = new ObjectOutputStream(bos);
            out.writeObject(this);
            out.flush();

            byte[] bytes = bos.toByteArray();
            byte[] compressed = Compressor.compress(bytes);
            System.out.println("Raw:"+bytes.length+",Compressed:"+compressed.length);
            return bytes;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                bos.close();
            }
            catch (IOException e)
            {
            }
        }
        return null;
    }

    /**
     * Writes into a stream that the caller owns and closes. Errors are printed and swallowed, so
     * the caller gets no sign that the write failed.
     */
    public void serializeLinear(ObjectOutputStream objectOutputStream)
    {
        try
        {
            objectOutputStream.writeObject(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Every per-frame array gets the same capacity. Subclass constructors then null the ones they
     * do not record.
     */
    public RecorderDataContainer(int bufferCapacity)
    {
        posX = new short[bufferCapacity];
        posY = new short[bufferCapacity];
        rotation = new short[bufferCapacity];
        scaleX = new short[bufferCapacity];
        scaleY = new short[bufferCapacity];
        drawOrder = new short[bufferCapacity];
        resourceIndex = new short[bufferCapacity];
    }
}
