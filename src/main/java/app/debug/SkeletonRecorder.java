/*
 * Writes skeleton positions and scales into a text buffer on every sixth frame. nextFrame advances
 * a shared frame counter and, on sampled frames, writes a frame header. recordSkeleton then
 * appends an id, a camera-relative position and a root-bone scale for each skeleton. nextFrame
 * must be called once per frame before the recordSkeleton calls, because recordSkeleton only
 * checks the counter and never advances it. All state is static and shared.
 */
package app.debug;

import com.badlogic.gdx.utils.StringBuilder;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Vec3;
import app.common.KeyValueMap;

public abstract class SkeletonRecorder
{
    public static boolean recordingEnabled;
    public static KeyValueMap skeletonsById;
    public static StringBuilder recordOutput;
    public static int frameCounter;

    public static void trackSkeleton(final Skeleton skeleton) {
        // Skeletons are keyed by hashCode, so the id matches the one written to the output.
        SkeletonRecorder.skeletonsById.put(skeleton.hashCode(), skeleton);
    }

    public static void nextFrame() {
        // The counter is incremented before the check, so the first header is written on frame 6,
        // then 12, and so on.
        if (++SkeletonRecorder.frameCounter % 6 != 0) {
            return;
        }
        SkeletonRecorder.recordOutput.append("frame#").append(SkeletonRecorder.frameCounter).append("\n");
    }

    public static void recordSkeleton(final Skeleton skeleton, final Vec3 cameraPos) {
        // On unsampled frames nothing is tracked or written.
        if (SkeletonRecorder.frameCounter % 6 != 0) {
            return;
        }
        if (SkeletonRecorder.skeletonsById.get(skeleton.hashCode()) == null) {
            trackSkeleton(skeleton);
        }
        // The order of these writes sets the record layout: an @id line, then a pos line, then a
        // scale line.
        writeSkeletonId(skeleton);
        writePosition(skeleton, cameraPos);
        writeScale(skeleton);
    }

    public static void writeSkeletonId(final Skeleton skeleton) {
        SkeletonRecorder.recordOutput.append("@").append(skeleton.hashCode()).append("\n");
    }

    public static void writePosition(final Skeleton skeleton, final Vec3 cameraPos) {
        // The camera position is subtracted and the result truncated to int. A skeleton at x 500.7
        // with the camera at 100 records 400.
        SkeletonRecorder.recordOutput.append("pos:").append((int)(skeleton.getX() - cameraPos.coordX)).append(",").append((int)(skeleton.getY() - cameraPos.coordY)).append("\n");
    }

    public static void writeScale(final Skeleton skeleton) {
        // Only the root bone's scale is recorded, so per-bone scaling is not captured.
        SkeletonRecorder.recordOutput.append("scale:").append(skeleton.getRootBone().getScaleX()).append(",").append(skeleton.getRootBone().getScaleY()).append("\n");
    }

    static {
        SkeletonRecorder.skeletonsById = new KeyValueMap();
        // The buffer starts with a "#data" header line.
        SkeletonRecorder.recordOutput = new StringBuilder("#data\n");
        SkeletonRecorder.frameCounter = 0;
    }
}
