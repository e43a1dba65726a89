/*
 * Groups four directory handles with a scale factor that defaults to 1.
 */
package app.assets;

import java.io.File;

public class SkeletonFiles {
    public File sourceDir,cacheDir,outputDir,textureDir;
    public float scale = 1;
}
