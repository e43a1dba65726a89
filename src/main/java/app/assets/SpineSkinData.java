/*
 * Groups four directories, file extensions, padding and a scale that defaults to 1.
 */
package app.assets;

import java.io.File;

public class SpineSkinData {
    public File inputDir,outputDir, atlasDir,imageDir;
    public String[] extensions;
    public int padding;
    public float scale=1;

}
