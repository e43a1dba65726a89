/*
 * Describes one shop pallet skeleton: the four skeleton.* file paths under path/shopPallet/id,
 * plus an optional import scale and bone name read from the JSON data. Only the paths are built;
 * nothing is checked on disk.
 */
package app.iap;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPallet {
    /**
     * Read from import_scale as a string and then parsed; stays 0 when the key is absent.
     */
    public float importScale;
    
    public String boneName;
    
    public File skelFile;
    
    public File jsonFile;
    
    public File pngFile;
    
    public File atlasFile;
    
    public ShopPallet(String path, String id, JSONObject data) {
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        sb.append("/shopPallet/");
        sb.append(id);
        sb.append("/skeleton.atlas");
        this.atlasFile = new File(sb.toString());

        StringBuilder sb2 = new StringBuilder();
        sb2.append(path);
        sb2.append("/shopPallet/");
        sb2.append(id);
        sb2.append("/skeleton.png");
        this.pngFile = new File(sb2.toString());

        StringBuilder sb3 = new StringBuilder();
        sb3.append(path);
        sb3.append("/shopPallet/");
        sb3.append(id);
        sb3.append("/skeleton.json");
        this.jsonFile = new File(sb3.toString());

        StringBuilder sb4 = new StringBuilder();
        sb4.append(path);
        sb4.append("/shopPallet/");
        sb4.append(id);
        sb4.append("/skeleton.skel");
        this.skelFile = new File(sb4.toString());

        // Each key is read in its own try block, so a bad import_scale does not stop bone_name
        // from being read.
        if (data.has("import_scale")) {
            try {
                this.importScale = Float.parseFloat(data.getString("import_scale"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (data.has("bone_name")) {
            try {
                this.boneName = data.getString("bone_name");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }
}
