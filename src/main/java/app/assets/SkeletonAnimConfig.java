/*
 * Copies optional settings from a JSON object into public fields: a scale parsed from text, a bone
 * name and three animation names. Absent keys leave the fields at their defaults, which are 0 for
 * scale and null for the strings.
 */
package app.assets;

import org.json.JSONException;
import org.json.JSONObject;

public class SkeletonAnimConfig {
    public float scale;
    public String boneName;
    public String clickAnim;
    public String idleAnim;
    public String purchasedAnim;

    public SkeletonAnimConfig(JSONObject json){
        if(json.has("scale")){
            try {
                // The scale must be text parseable as a float. Non-numeric text throws
                // NumberFormatException out of the constructor, since only JSONException is caught
                // here.
                scale = Float.parseFloat(json.getString("scale"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(json.has("bone_name")){
            try {
                boneName = json.getString("bone_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(json.has("clickAnim")){
            try {
                clickAnim = json.getString("clickAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(json.has("idleAnim")){
            try {
                idleAnim = json.getString("idleAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(json.has("purchasedAnim")){
            try {
                purchasedAnim = json.getString("purchasedAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
