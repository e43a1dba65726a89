package spine;

import java.io.File;

/**
 * The downloaded files of one skeleton: its atlas, its texture, and its JSON and binary data.
 */
public class SkeletonFiles {
    /**
     * Two data files: jsonFile holds JSON data, skelFile binary data.
     */
    public File atlasFile, pngFile, jsonFile, skelFile;
}
