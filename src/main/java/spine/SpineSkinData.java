package spine;

import java.io.File;

/**
 * A downloaded background skeleton: its slot (-1 when named instead), scale, animations and
 * files.
 */
public class SpineSkinData {
    /**
     * Slot number, or -1 when the skin is named instead.
     */
    public int index;
    public float scale = 1;
    public String[] animationNames;
    public File atlasFile, pngFile, jsonFile, binaryFile;
}
