package lantarel;

import org.json.JSONObject;

/**
 * The skeleton pallet a dynamic pack sits on: its bone, import scale and animations.
 */
public class LantaRelPallet {
    public String boneName;
    public float scale;
    public String idleAnimation;
    public String purchaseAnimation;
    public String discountAnimation;

    public LantaRelPallet(JSONObject data) {
        // Missing keys give null rather than an empty string.
        boneName = data.optString("bone_name", null);
        // A missing import_scale gives 1, meaning no scaling.
        scale = (float) data.optDouble("import_scale", 1);
        idleAnimation = data.optString("idle_animation", null);
        purchaseAnimation = data.optString("purchase_animation", null);
        discountAnimation = data.optString("discount_animation", null);
    }
}
