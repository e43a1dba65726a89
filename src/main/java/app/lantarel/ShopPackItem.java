/*
 * Represents one purchasable pack in the in-app purchase popup, drawn as a Spine skeleton that
 * follows an anchor bone. The constructor loads the shared skeleton once, picks the idle, purchase
 * and optional discount animations, and formats the price label. Each frame updateItem moves the
 * skeleton to the anchor, keeps an allowed animation playing and logs an impression when the pack
 * comes into view, and drawPack renders it. Touching the bounding box plays the purchase
 * animation; when that animation completes, the click is logged and rewards are either granted
 * directly or a store purchase is started through the host.
 */
package app.lantarel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import app.common.KeyValueMap;
import app.analytics2.Analytics;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.debug.DebugOverlay;
import app.screens4.UiAssets;
import app.store.ChoiceListener;
import collision.SkeletonCollider;
import animation.entity.SkeletonAsset;
import iap.IapPopup;

public class ShopPackItem implements SkeletonListener, ChoiceListener {

    /**
     * Shared by every instance and loaded only while still null, so packs created later reuse the
     * first pack's skeleton and scale.
     */
    public static SkeletonAsset skeleton;

    public SpineSkeleton skeletonActor;

    /**
     * Lowest anchor Y at which the pack counts as visible. It stays 0 unless the owner is a
     * DynamicPackScreen.
     */
    public float minY;

    public Bone anchorBone, extraBone, priceBone;

    public IapPopup host;
    /**
     * Sent as "place" with analytics events. It becomes "insufficientScreen" when the owner is a
     * DynamicPackScreen.
     */
    public String placement = "NA";
    public String buyLabel = "buy";

    public SkeletonCollider hitTester;

    /**
     * These IDs are hashes of animation names. A discountAnimation of 0 means no discount
     * animation was named.
     */
    public int idleAnimation, purchaseAnimation, discountAnimation;

    public final Screen owner;

    public ShopPackItem(Screen gameScreen, IapPopup host, Bone anchorBone) {
        // the flag is switched off while the skeleton is loaded and restored at the end
        boolean oldValue = GameSettings.loadFlag;
        GameSettings.loadFlag = false;
        this.anchorBone = anchorBone;
        this.host = host;
        this.owner = gameScreen;

        if (skeleton == null) {
            // With skipFileCopy the skeleton is loaded from the "lantaRel/" folder by a
            // relative path; otherwise it is loaded from the downloaded atlas plus a JSON file, or
            // a binary file when no JSON file exists.
            if (DynamicIAPProduct.skipFileCopy) {
                // Stripping the fixed directory prefix keeps only the part below that directory,
                // and removing "skeleton.png" then leaves just its folder.
                String path = DynamicIAPConfigManager.getInstance().shopPalleteSpine.pngFile.getPath().replace("/data/user/0/com.examplestudio.skyforce1945_prm/app_dynamiciap/lantaRelPalleteSpine/", "");
                skeleton = new SkeletonAsset("lantaRel/" + path.replace("skeleton.png", ""), host.product.lantaRelPallet.scale, false);
            }
            else {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(DynamicIAPConfigManager.instance.shopPalleteSpine.atlasFile));
                SkeletonData data;
                // The atlas is built first because both readers resolve attachments through it.
                // The scale is set before reading because it is applied while the data is parsed.
                if (DynamicIAPConfigManager.instance.shopPalleteSpine.jsonFile != null && DynamicIAPConfigManager.instance.shopPalleteSpine.jsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);
                    json.setScale(host.product.lantaRelPallet.scale);
                    data = json.readSkeletonData(new FileHandle(DynamicIAPConfigManager.instance.shopPalleteSpine.jsonFile));
                }
                else {
                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    binary.setScale(host.product.lantaRelPallet.scale);
                    data = binary.readSkeletonData(new FileHandle(DynamicIAPConfigManager.instance.shopPalleteSpine.skelFile));
                }
                skeleton = new SkeletonAsset(atlas, data);
            }
        }

        // Each instance gets its own actor and collider over the shared skeleton data, and
        // registers itself as the animation listener.
        skeletonActor = new SpineSkeleton(this, skeleton);
        hitTester = new SkeletonCollider(skeletonActor.skeleton);

        // findBone returns null when the skeleton has no such bone, and drawPack then skips the
        // price.
        priceBone = skeletonActor.skeleton.findBone("priceBone");

        idleAnimation = PlatformService2.hashString(host.product.lantaRelPallet.idleAnimation);
        purchaseAnimation = PlatformService2.hashString(host.product.lantaRelPallet.purchaseAnimation);

        if (host.product.lantaRelPallet.discountAnimation != null) {
            this.discountAnimation = PlatformService2.hashString(host.product.lantaRelPallet.discountAnimation);
        }

        // For an active product the idle animation is replaced by the discount one, when one is
        // named.
        if (host.product.active && this.discountAnimation != 0) {
            idleAnimation = this.discountAnimation;
        }

        skeletonActor.setAnimationLooped(idleAnimation, true);

        // a price whose fractional part is all zeros is shown without it
        String temp = host.product.itemPrice + "";
        // Example: "4.00" splits into "4" and "00", so the label is "4"; "4.99" keeps "4.99"; "4"
        // has no dot and stays "4".
        String[] split = temp.split("\\.");

        if (split.length > 1) {
            boolean zeros = true;

            for (int i = 0; i < split[1].length(); i++) {
                if (split[1].charAt(i) != '0') {
                    zeros = false;
                }
            }

            if (zeros) {
                buyLabel = split[0];
            }
            else {
                buyLabel = host.product.itemPrice;
            }

        }
        else {
            buyLabel = split[0];
        }

        if (gameScreen instanceof DynamicPackScreen) {
            minY = ((DynamicPackScreen) gameScreen).bottomBoneY;
            placement = "insufficientScreen";
        }

        if (host.product.displayNameBone != null) {
            // extraBone stays null when no display-name bone is configured or the skeleton lacks
            // it, and drawPack then omits the name.
            extraBone = skeletonActor.skeleton.findBone(host.product.displayNameBone);
        }
        GameSettings.loadFlag = oldValue;
    }

    public static Screen getOwner(ShopPackItem shopPackItem) {
        return shopPackItem.owner;
    }

    @Override
    public void animationEventOfSkeleton(int loopCount, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int loopCount, int animationID) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Only completion of the purchase animation matters here. The click is logged and the idle
        // loop resumes before the purchase is started.
        if (animationId == purchaseAnimation) {
            logStoreItemClick(host.product.packId);
            skeletonActor.setAnimationLooped(idleAnimation, true);
            purchaseProduct();
        }
    }

    /**
     * Set once an impression has been logged while the pack is in view, and cleared when it leaves
     * the view.
     */
    public boolean triggered;

    public void logStoreItemClick(String itemName) {
        try {
            System.out.println(itemName);
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.put("itemName", itemName);
            eventParams.put("place", placement);
            Analytics.logEvent("StoreItemClick", eventParams, false);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onChoice(String action) {

    }

    /**
     * Besides the analytics event, the same product and place are passed to
     * DebugOverlay.showMessage.
     */
    public final void logPackImpression(){
        try {
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.put("productID", host.product.packId);
            eventParams.put("place", placement);
            Analytics.logEvent("packImpression", eventParams, false);
            DebugOverlay.showMessage("packImpression" + "|" + host.product.packId + "|" + placement, 8000);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void updateState(final String code) {
        // postRunnable moves the screen change onto the libGDX render thread, so this may be
        // called from a purchase callback on any thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                getOwner(ShopPackItem.this).screenManager.setScreen(BaseScreen.activeScreen);
            }
        });
    }

    public void drawPack(PolygonSpriteBatch lookBatch) {
        // Drawn with a zero offset, because updateItem has already positioned the skeleton at the
        // anchor bone.
        SpineSkeleton.drawSkeletonAt(lookBatch, skeletonActor.skeleton, Vec3.ZERO);

        if (priceBone != null) {
            // An active product shows "Purchased" at the price bone. Otherwise the label is the
            // currency followed by buyLabel, e.g. "$" and "4" give "$4".
            if (host.product.active) {
                GameController.font0.drawString(lookBatch, "Purchased", priceBone.getWorldX(), priceBone.getWorldY(), priceBone.getScaleX());

            }
            else {
                GameController.font0.drawStringAtBone(lookBatch, host.product.itemCurrency + buyLabel, priceBone);

            }
        }

        if (extraBone != null) {
            UiAssets.gameScreen.drawString(lookBatch, host.product.displayName, extraBone.getWorldX(), extraBone.getWorldY(), extraBone.getScaleX());
        }
    }


    public final void purchaseProduct() {
        // With synchronous evaluation, rewards are granted and the screen is refreshed at once.
        // Otherwise the host starts a store purchase with this item as its ChoiceListener.
        if (DynamicIAPConfigManager.evaluateSynchronously) {
            host.giveRewards(host.product.packId);
            updateState(host.product.packId);

        }
        else {
            host.startPurchase(host.product.packId, "", this);
        }
    }

    public void resetTrigger() {
        triggered = false;
    }

    public void updateItem() {
        // This is checked again every frame, so a product that becomes active switches to the
        // discount idle animation.
        if (host.product.active && discountAnimation != 0) {
            idleAnimation = discountAnimation;
        }
        // Any animation other than purchase or idle is replaced by the idle loop, while a running
        // purchase animation is left to finish.
        if (skeletonActor.animationId != purchaseAnimation && skeletonActor.animationId != idleAnimation) {
            skeletonActor.setAnimationLooped(idleAnimation, true);
        }
        // The skeleton is moved before it is updated, so the bones and then the hit test use the
        // current anchor position.
        skeletonActor.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
        skeletonActor.update();
        hitTester.updatePosition();

        // the impression is logged once each time the pack comes into view
        if (anchorBone.getWorldY() >= minY && anchorBone.getWorldY() < GameManager.screenHeight - GameGDX.cameraOffsetX && anchorBone.getWorldX() >= 0 && anchorBone.getWorldX() <= GameManager.screenWidth) {
            if (!triggered) {
                triggered = true;
                logPackImpression();
            }
        }
        else {
            resetTrigger();
        }
    }

    public boolean handleTouch(float x, float y) {
        // A hit on the attachment named "boundingbox" starts the one-shot purchase animation, and
        // the purchase itself waits for animationStateCompleteOfSkeleton. The return value tells
        // whether the touch was consumed.
        String attachment = hitTester.getAttachmentAt(x, y);
        if (attachment.equals("boundingbox")) {
            GameController.showSaveMeAd();
            skeletonActor.setAnimationLooped(purchaseAnimation, false);
            return true;
        }
        return false;
    }
}
