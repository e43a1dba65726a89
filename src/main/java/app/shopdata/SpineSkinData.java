package app.shopdata;

import java.io.File;

/**
 * A downloaded shop background skeleton: its files, import scale, animations and slot index.
 */
public class SpineSkinData {
    public int index;
    public float importScale = 1;
    public String[] animations;
    public File atlasFile;
    public File pngFile;
    public File jsonFile;
    public File skelFile;
}
