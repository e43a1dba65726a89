/*
 * Reads one dynamic item's settings from a JSON object and makes sure its listed files exist
 * locally, copying bundled assets or downloading the rest into a folder under
 * DynamicIAPConfigManager.configDirectory. The constructor fills the scale, bone and animation
 * fields and then calls downloadFiles. downloadFiles places each file and finally points the four
 * skeleton File fields at fixed names inside configDirectory/category/folderName. Callers read the
 * public fields directly after construction; when a file fails or the JSON is malformed, the
 * remaining fields keep their defaults, such as null Files and scale 1.
 */
package app.iap;

import app.util.Utility2;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPConfigManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemConfig {
  public File skelFile;
  
  public File jsonFile;
  
  public File pngFile;
  
  public File atlasFile;
  
  /**
   * Set from import_scale or scale in the config; stays 1 when neither key is present.
   */
  public float scale = 1.0F;
  
  public float baseScale = 1.0F;
  
  public String category;
  
  public String folderName;
  
  public String animToSet;
  
  public String placementBone;
  
  public ItemConfig(String category, String folderName, JSONObject config) {
    try {
      this.category = category;
      this.folderName = folderName;
      // Both keys are read as strings and then parsed. scale is checked second, so it wins when
      // both are present: import_scale "0.5" with scale "2" leaves 2.
      if (config.has("import_scale"))
        this.scale = Float.parseFloat(config.getString("import_scale")); 
      if (config.has("scale"))
        this.scale = Float.parseFloat(config.getString("scale")); 
      if (config.has("placementBone"))
        this.placementBone = config.getString("placementBone"); 
      if (config.has("animToSet"))
        this.animToSet = config.getString("animToSet"); 
      // The files array is handled last, after category and folderName are set, because
      // downloadFiles builds its target paths from them.
      if (config.has("files"))
        downloadFiles(config.getJSONArray("files")); 
    } catch (JSONException e) {
      // A JSONException stops parsing at the failing key; fields already set keep their values and
      // the rest keep their defaults.
      e.printStackTrace();
    } 
  }
  
  /**
   * Makes each listed file available locally, skipping any whose target already exists, then sets
   * the skeleton File fields. The first copy or download failure logs and returns, so all four
   * File fields keep whatever they held before.
   */
  public final void downloadFiles(JSONArray files) {
    int i;
    try {
      i = 0;
      while (i < files.length()) {
        String fileName = files.getString(i);
        // Keeps only the part after the last slash, so "items/hat/skeleton.png" becomes
        // "skeleton.png". An entry with no slash is kept whole, because lastIndexOf returns -1.
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        String targetPath = this.category;
        // A null, empty or literal "null" category drops the category level, giving
        // configDirectory/folderName/fileName.
        if (targetPath != null && !targetPath.equals("") && !this.category.equals("null")) {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append(DynamicIAPConfigManager.configDirectory);
          stringBuilder.append("/");
          stringBuilder.append(this.category);
          stringBuilder.append("/");
          stringBuilder.append(this.folderName);
          stringBuilder.append("/");
          stringBuilder.append(fileName);
          targetPath = stringBuilder.toString();
        } else {
          StringBuilder stringBuilder = new StringBuilder();
          stringBuilder.append(DynamicIAPConfigManager.configDirectory);
          stringBuilder.append("/");
          stringBuilder.append(this.folderName);
          stringBuilder.append("/");
          stringBuilder.append(fileName);
          targetPath = stringBuilder.toString();
        } 
        // Existing targets are not replaced, so a file is fetched again only after its local copy
        // is gone.
        if (!(new File(targetPath)).exists())
          if (files.getString(i).startsWith("assets/")) {
            // Entries starting with assets/ are copied from the bundled assets, using the full
            // entry as the source; all others are passed to the downloader as given.
            if (!Utility2.copyAssetToFile(files.getString(i), targetPath)) {
              StringBuilder stringBuilder = new StringBuilder();
              stringBuilder.append("Failed to copy file ");
              stringBuilder.append(files.getString(i));
              DynamicIAPConfigManager.log(stringBuilder.toString());
              return;
            } 
          } else if (!Utility2.downloadFile(files.getString(i), targetPath)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Failed to download file ");
            stringBuilder.append(files.getString(i));
            DynamicIAPConfigManager.log(stringBuilder.toString());
            return;
          }  
        i++;
      } 
    } catch (JSONException e) {
      // A JSON error inside the loop abandons the remaining entries but still falls through to set
      // the File fields below.
      e.printStackTrace();
    } 
    // These paths always include the category segment, whichever branch the loop took. They point
    // at fixed skeleton.* names rather than at names from the files array.
    StringBuilder stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.configDirectory);
    stringBuilder1.append("/");
    stringBuilder1.append(this.category);
    stringBuilder1.append("/");
    stringBuilder1.append(this.folderName);
    stringBuilder1.append("/");
    stringBuilder1.append("/skeleton.atlas");
    this.atlasFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.configDirectory);
    stringBuilder1.append("/");
    stringBuilder1.append(this.category);
    stringBuilder1.append("/");
    stringBuilder1.append(this.folderName);
    stringBuilder1.append("/");
    stringBuilder1.append("/skeleton.png");
    this.pngFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.configDirectory);
    stringBuilder1.append("/");
    stringBuilder1.append(this.category);
    stringBuilder1.append("/");
    stringBuilder1.append(this.folderName);
    stringBuilder1.append("/");
    stringBuilder1.append("/skeleton.json");
    this.jsonFile = new File(stringBuilder1.toString());
    stringBuilder1 = new StringBuilder();
    stringBuilder1.append(DynamicIAPConfigManager.configDirectory);
    stringBuilder1.append("/");
    stringBuilder1.append(this.category);
    stringBuilder1.append("/");
    stringBuilder1.append(this.folderName);
    stringBuilder1.append("/");
    stringBuilder1.append("/skeleton.skel");
    this.skelFile = new File(stringBuilder1.toString());
  }
}
