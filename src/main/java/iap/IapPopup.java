/*
 * Shows a configurable in-app purchase offer as a Spine skeleton panel with a minimized button
 * form, and turns touches on it into purchases, dismissals or reopening. The constructor queues
 * loadAssets on the render thread, which builds the panel, its text bones, combo price bones, the
 * button and placement effects from the product's settings. Each update eases the panel's root
 * scale toward targetAlpha and minimizes other showing POPUP offers into
 * DynamicIapManager.pendingProducts. paint and paintMinimized draw whichever form matches
 * product.state. startPurchase runs the store call on its own thread and hands the result code to
 * handlePurchaseResponse; state is shared through the statics and the product object.
 */
package iap;

import iap2.IapManager;
import iap2.IapRequest;
import iap2.PurchaseRecord;

import app.util.Utility2;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.common.Selector;
import app.common.SkeletonListener;
import app.debug.DebugManager;
import app.lantarel.ShopPackItem;
import app.screens4.UiAssets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.FontRenderer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelSelectButton;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.IapProductEntry;

import billing.PurchaseResponse;

import collision.SkeletonCollider;

import app.iap.ItemConfig;


/**
 * The SkeletonListener callbacks are empty and both Selector checks return false, so the popup
 * takes part in those interfaces without reacting to them.
 */
public class IapPopup implements SkeletonListener, Selector {
    /**
     * Set to true by show, showWithImpression and paint once the product leaves both SHOWING and
     * MINIMIZED.
     */
    public static boolean popupActive = true;
    public boolean disabled;
    public SpineSkeleton skeletonView;
    public GameSprite button;
    /**
     * Hit area built over the panel skeleton in loadAssets; touches only count against it while
     * the product is SHOWING.
     */
    public SkeletonCollider comboGrid;
    /**
     * Go by the lookups: titleBone comes from product.priceBone and anchors priceText, while
     * priceBone comes from product.timeBone and anchors the countdown text.
     */
    public Bone titleBone, priceBone;
    public String priceText;
    public String timerText;
    public FontRenderer fontRenderer;
    public PurchaseRecord purchaseResult;
    /**
     * alpha is the current root-bone scale of the panel, eased toward targetAlpha; textScale sizes
     * the COMBO timer and scale sizes the non-COMBO price text.
     */
    public float alpha, targetAlpha, textScale, scale;
    public boolean animationStarted;
    public DynamicIAPProduct product;
    /**
     * Maps each IapProductEntry to the bone its label is drawn at; only built for COMBO products.
     */
    public KeyValueMap comboMap;
    public boolean hideText;
    /**
     * Bone on the button skeleton where the minimized countdown is drawn; stays null for image
     * buttons or when no iconTimeBone is set.
     */
    public Bone closeBone;
    /**
     * One ItemAnimation per entry in product.placements, updated and drawn with the panel.
     */
    public ObjectList effects = new ObjectList();
    /**
     * Points at the most recently constructed popup.
     */
    public static IapPopup instance;
    /**
     * Cleared here and on paint errors, set while the panel is drawn or shown; readable by other
     * code without a popup reference.
     */
    public static boolean isShowing;

    public IapPopup(final DynamicIAPProduct product) {
        instance = this;
        isShowing = false;
        this.product = product;

        // Only SCROLLING offers raise the save-me flag on construction.
        if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
            GameController.isSaveMeVisible = true;
        }

        // libGDX textures must be created on the render thread, so loading is posted there; until
        // the runnable runs, skeletonView, comboGrid and button are still null.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAssets();
                } catch (Exception e1) {
                    try {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public static void onClosed() {
    }

    /**
     * Called from finishPurchase after a purchase; only SCROLLING products change their active
     * flag.
     */
    public void updateScrolling() {
        try {
            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                toggleScrolling();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {
    }

    @Override
    public boolean accepts(GameSprite sprite) {
        return false;
    }

    /**
     * Despite the name this sets rather than flips: active ends up as the opposite of consumable
     * each time.
     */
    public void toggleScrolling() {
        try {
            if (product.consumable) {
                product.active = false;
            } else {
                product.active = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean rejects(GameSprite sprite) {
        return false;
    }

    public DynamicIAPProduct getProduct() {
        return product;
    }

    /**
     * The flag is ignored; the same product is returned either way.
     */
    public DynamicIAPProduct getProductWith(boolean isAmazon) {
        return product;
    }

    /**
     * Grants the outputs mapped for this sku through DynamicIapManager, passing whether the
     * product is an IAP type. COMBO offers get no dialog; others show a thank-you dialog whose
     * text is the product's fulfillMessage when that is non-empty, otherwise the default sentence.
     */
    public void giveRewards(final String sku) {
        try {
            final boolean isIAP = product.productType == DynamicIAPProduct.Type.IAP;
            DynamicIapManager.fulfillPurchases(product.getOutputs(sku), isIAP, 0);

            if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                String msg = "Your have received the rewards.";

                if (product != null) {

                    if (product.fulfillMessage != null && !product.fulfillMessage.isEmpty()) {
                        msg = product.fulfillMessage;
                    }
                }
                PlatformService2.showDialogWithOptions(10022, "Thank You", msg, new String[]{"OK"});

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * removeAds and updateScrolling are posted to the render thread, but onPurchaseSuccess runs at
     * once on the caller's thread, which is the purchase thread when reached from startPurchase,
     * so it can run before the posted work.
     */
    public void finishPurchase(final String sku, final PurchaseRecord purchaseResult) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                GameController.removeAds();
                updateScrolling();
            }
        });
        product.onPurchaseSuccess(purchaseResult);
    }

    /**
     * Products with maximumLaunchCount under 5 show remaining chances instead of time: a count of
     * 3 gives "Chances left : 2". Otherwise time is milliseconds, shown in the two largest units
     * without zero padding.
     */
    public String formatTimeLeft(long time) {

        if (product.maximumLaunchCount < 5) {
            int val = product.maximumLaunchCount - 1;
            return "Chances left : " + val;
        }
        // Example: 93,784,000 ms gives 93,784 s, 26 hours, 3 minutes, 4 seconds and 1 day,
        // returned as "1D:2H"; 125,000 ms gives "2m:5s"; zero gives "Last Chance".
        int totalSeconds = (int) (time / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - (hours * 3600)) / 60;
        int seconds = totalSeconds - (hours * 3600 + minutes * 60);
        int days = hours / 24;

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds > 0) {
                        return seconds + "s";
                    } else {
                        return "Last Chance";
                    }
                } else {
                    return minutes + "m:" + seconds + "s";
                }

            } else {
                return hours + "h:" + minutes + "m";
            }
        } else {
            // hours remaining within the current day
            hours = hours - days * 24;
            return days + "D:" + hours + "H";
        }

    }

    public void loadAssets() {
        // The global flag is switched off while assets load and put back to its saved value at the
        // end of the method.
        boolean originalValue = GameSettings.enabledFlag;

        GameSettings.enabledFlag = false;
        Vec3 worldOffset = new Vec3();
        // imagePosition is never set, so an image button starts at the origin; paintMinimized
        // moves the button to its per-screen spot every frame.
        Vec3 imagePosition = new Vec3();
        worldOffset.coordX = product.positionX;
        worldOffset.coordY = product.positionY;
        // The panel's full size is product.scale; update grows the root bone from alpha toward it.
        targetAlpha = product.scale;
        textScale = product.timeFontScale;
        scale = product.priceFontScale;
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.skeletonAtlasFile));

        SkeletonData data;
        // A JSON skeleton is used when that file exists; otherwise the binary skeleton file is
        // read with the same import scale.
        if (product.skeletonJsonFile != null && product.skeletonJsonFile.exists()) {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.importScale);
            data = json.readSkeletonData(new FileHandle(product.skeletonJsonFile));
            skeletonView = new SpineSkeleton(this, atlas, data);
        } else {
            try {
                SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
                skeletonBinary.setScale(product.importScale);
                data = skeletonBinary.readSkeletonData(new FileHandle(product.skeletonSkelFile));
                skeletonView = new SpineSkeleton(this, atlas, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        skeletonView.assignEntity(this);
        skeletonView.skeleton.setPosition(worldOffset.coordX, worldOffset.coordY);
        skeletonView.setAnimationByNameLooped(product.animation, true);
        titleBone = skeletonView.skeleton.findBone(product.priceBone);
        // For COMBO offers every sku entry gets its own label bone, used by paint for its price or
        // "Purchased".
        if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
            comboMap = new KeyValueMap();
            Object[] values = product.skuMap.values();
            for (int i = 0; i < values.length; i++) {
                IapProductEntry entry = ((IapProductEntry) values[i]);
                comboMap.put(entry, skeletonView.skeleton.findBone(entry.priceBone));
            }
        }
        priceBone = skeletonView.skeleton.findBone(product.timeBone);
        comboGrid = new SkeletonCollider(skeletonView.skeleton);

        // Non-COMBO price text drops everything before the first digit and prefixes the currency:
        // itemPrice "US$4.99" with currency "USD" becomes priceText "USD:4.99".
        if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
            int i = 0;
            for (i = 0; i < product.itemPrice.length(); i++) {
                if (Character.isDigit(product.itemPrice.charAt(i))) {
                    break;
                }
            }
            // no digit found: keep the whole price string
            if (i >= product.itemPrice.length()) {
                i = 0;
            }
            // This rewrites product.itemPrice itself, so a later load finds a digit at index 0 and
            // leaves the string as it is.
            product.itemPrice = product.itemPrice.substring(i, product.itemPrice.length());
            // A currency of a single space falls back to "USD".
            if (product.itemCurrency.equalsIgnoreCase(" ")) {
                product.itemCurrency = "USD";
            }
            priceText = product.itemCurrency.trim() + ":" + product.itemPrice.trim();
        }

        timerText = formatTimeLeft(product.remainingTime);
        try {
            fontRenderer = UiAssets.gameScreen;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A button skeleton is built when its atlas exists, scaled by iconImportScale times
            // baseScale; otherwise the icon image becomes the button, scaled by baseScale alone.
            if (product.buttonSkeletonAtlasFile.exists()) {
                atlas = new TextureAtlas(new FileHandle(product.buttonSkeletonAtlasFile));
                SkeletonData skeletonData;
                SpineSkeleton buttonSkeleton;
                if (product.buttonSkeletonJsonFile != null && product.buttonSkeletonJsonFile.exists()) {
                    SkeletonJson skeletonJson = new SkeletonJson(atlas);
                    skeletonJson.setScale(product.iconImportScale * product.baseScale);
                    skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.buttonSkeletonJsonFile));
                    buttonSkeleton = new SpineSkeleton(this, atlas, skeletonData);
                } else {
                    try {
                        SkeletonBinary binary = new SkeletonBinary(atlas);
                        binary.setScale(product.iconImportScale * product.baseScale);
                        skeletonData = binary.readSkeletonData(new FileHandle(product.buttonSkeletonSkelFile));
                        buttonSkeleton = new SpineSkeleton(this, atlas, skeletonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        buttonSkeleton = null;
                    }
                }

                // Animation names handed to the button, one per button phase.
                String[] animations = new String[]{"enter", "idle", "click", "exit"};

                // The button's id is derived from the pack id via PlatformService2.hashString.
                button = LevelSelectButton.createWithScene(PlatformService2.hashString(product.packId), buttonSkeleton, 0, 0, animations, this);
                if (product.iconTimeBone != null) {
                    try {
                        closeBone = buttonSkeleton.skeleton.findBone(product.iconTimeBone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Bitmap b = new Bitmap();
                b.texture = new Texture(new FileHandle(product.iconFile));
                b.sprite = new Sprite(b.texture, 0, 0, b.texture.getWidth(), b.texture
                        .getHeight());

                b.sprite.flip(false, true);

                button = GameSprite.createImage(1, (int) imagePosition.coordX, (int) imagePosition.coordY, b);
                button.setScale(product.baseScale);

                button.setPosition(imagePosition.coordX, imagePosition.coordY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each placement adds an overlay skeleton that follows a named bone of the panel skeleton.
        if (product.placements.size() != 0) {
            Object[] keys = product.placements.keys();
            for (int i = 0; i < keys.length; i++) {
                ItemAnimation animation = new ItemAnimation(skeletonView, (ItemConfig) product.placements.get(keys[i]), skeletonView);
                effects.add(animation);
            }
        }
        skeletonView.update();


        // initialState is matched case-insensitively; any other value leaves product.state as it
        // was.
        if (product.initialState.toLowerCase().equals("showing")) {
            product.state = DynamicIAPProduct.State.SHOWING;
        } else if (product.initialState.toLowerCase().equals("minimized")) {
            product.state = DynamicIAPProduct.State.MINIMIZED;
        }
        GameSettings.enabledFlag = originalValue;
    }

    /**
     * The store call runs on a new thread so the caller is not blocked; storage is flushed and
     * handlePurchaseResponse runs on that same thread, and any throwable there is caught and
     * printed.
     */
    public void startPurchase(final String productId, final String productName, final ShopPackItem shopPackItem) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IapRequest iapRequest = new IapRequest(productId, false, product.outputIds);
                        PurchaseResponse response = IapManager.purchaseProduct(productId, iapRequest, false);
                        if (purchaseResult == null) {
                            DebugManager.logInfo("iapPurchase null ");
                        }
                        int iapResponse = response.responseCode;
                        PlatformService2.flushStorage();

                        DebugManager.logInfo(" IAPResponse = " + iapResponse);
                        DebugManager.logInfo(" IAPResponse = " + iapResponse);
                        IapPopup.this.handlePurchaseResponse(productId, response.purchase, iapResponse);

                        if (purchaseResult != null) {
                            shopPackItem.updateState(productId);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Hides the panel at once by zeroing both alpha values. With showNext, the first queued popup
     * is reopened without an impression event and removed from the queue.
     */
    public void minimize(boolean showNext) {
        alpha = 0;
        targetAlpha = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        if (showNext && DynamicIapManager.pendingProducts.size() > 0) {
            IapPopup iapPopup = (IapPopup) DynamicIapManager.pendingProducts.get(0);
            iapPopup.showWithImpression(false);
            DynamicIapManager.pendingProducts.remove(0);
        }
    }

    /**
     * Same as minimize but also reports a DISMISS event for this pack.
     */
    public void dismiss(boolean showNext) {
        alpha = 0;
        targetAlpha = 0;

        product.state = DynamicIAPProduct.State.MINIMIZED;
        product.sendEvent(DynamicIAPProduct.EVENTS.DISMISS, product.packId);
        if (showNext && DynamicIapManager.pendingProducts.size() > 0) {
            IapPopup iapPopup = (IapPopup) DynamicIapManager.pendingProducts.get(0);
            iapPopup.showWithImpression(false);
            DynamicIapManager.pendingProducts.remove(0);
        }
    }

    /**
     * Result 105 only minimizes the panel, 103 finishes without marking the product purchased or
     * consuming, and 101 marks it PURCHASED, stores the "Dynamic_" plus pack id flag, consumes and
     * finishes. Any other code is ignored.
     */
    public void handlePurchaseResponse(final String productId, PurchaseRecord response, int result) {

        switch (result) {
            case 105:
                product.state = DynamicIAPProduct.State.MINIMIZED;
                break;

            case 103:
                SoundManager.playSoundBasic(153, false);
                finishPurchase(productId, response);
                break;

            case 101:
                SoundManager.playSoundBasic(153, false);
                product.state = DynamicIAPProduct.State.PURCHASED;
                isShowing = false;

                Utility2.putExtensionString("Dynamic_" + product.packId, "true");
                try {
                    // Non-SCROLLING offers are always consumed; SCROLLING offers only when
                    // consumable, so a non-consumable scrolling offer stays owned.
                    if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                        if (product.consumable) {
                            IapManager.consumePurchase(response);
                        }
                    } else {
                        IapManager.consumePurchase(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishPurchase(productId, response);
                break;
        }

    }

    /**
     * Checks run in a fixed order and the first match consumes the touch: an x of -999 dismisses,
     * then the open panel, then the minimized button, then any touch while the panel is shown.
     */
    public boolean onTouchDown(int x, int y) {
        if (x == -999) {
            dismiss(true);
            return true;
        }

        if (comboGrid != null && comboGrid.containsPoint(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {
            if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                // COMBO touches resolve the attachment under the point to a sku; entries marked
                // SHOP are ignored, entries whose isAvailable is true, which paint labels
                // "Purchased", only play a sound, and the rest start a purchase.
                String attachment = comboGrid.getAttachmentAt(x, y);
                String subProductSku = product.resolveSkuId(attachment);
                IapProductEntry entry = (IapProductEntry) product.skuMap.get(subProductSku);
                if (entry.actionType != DynamicIAPProduct.ActionType.SHOP) {
                    if (!entry.isAvailable()) {
                        product.purchase(subProductSku);
                    } else {
                        SoundManager.playSoundBasic(152, false);
                    }
                }
            } else {
                GameController.showSaveMeAd();
                // The event is sent at the horizontal centre and 60% of screen height, e.g. (540,
                // 1152) on a 1080 by 1920 screen.
                PlatformService2.sendPlatformEvent(GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.6f));
                product.purchaseDefault(true);
            }
            return true;
        }

        if (button != null && button.containsPoint(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            // The button only reopens the panel when no other dynamic product is currently
            // showing.
            if (!DynamicIapManager.hasShowingProduct()) {
                show();
                return true;
            }
        }

        // While this panel is shown any touch outside it dismisses it and lets the next queued
        // popup appear.
        if (targetAlpha != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            // touching outside of the panel
            dismiss(true);
            onClosed();
            return true;
        }
        return false;
    }

    /**
     * Mirrors the hit tests of onTouchDown without acting; while the panel is shown the last
     * branch makes every point count, so the panel captures all touches.
     */
    public boolean isTouchOver(int x, int y) {
        if (comboGrid != null && comboGrid.containsPoint(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {
            return true;
        }

        if (button != null && button.containsPoint(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            return true;
        }

        if (targetAlpha != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            return true;
        }

        return false;

    }

    public void paint(PolygonSpriteBatch g) {
        try {

            if (product.state == DynamicIAPProduct.State.SHOWING) {
                isShowing = true;

                // The dim layer starts at -20% of the screen and spans 140% of each side, e.g. x
                // from -216 with width 1512 on a 1080-wide screen, so it covers past the edges.
                Bitmap.drawPixel(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f,
                        0, 0, 0, 200);
                SpineSkeleton.drawSkeleton(g, skeletonView.skeleton);

                if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {

                    if (titleBone != null) {
                        // Text rotation is the negated bone rotation.
                        fontRenderer.drawCentered(g, priceText, titleBone.getWorldX(), titleBone.getWorldY(), scale, -titleBone.getWorldRotationX());
                    }

                    if (priceBone != null) {
                        timerText = formatTimeLeft(product.remainingTime);
                        if (!hideText) {
                            // The countdown is centred on the bone: bone position plus skeleton
                            // position minus half the text size scaled by the bone's local scale
                            // and timeFontScale, then drawn at world scale times timeFontScale.
                            float offsetX = priceBone.getWorldX() + skeletonView.skeleton.getX() - fontRenderer.measureWidth(timerText) * priceBone.getScaleX() * product.timeFontScale / 2;
                            float offsetY = priceBone.getWorldY() + skeletonView.skeleton.getY() - fontRenderer.getLineHeight() * priceBone.getScaleY() * product.timeFontScale / 2;
                            float scale = priceBone.getWorldScaleX();
                            fontRenderer.drawScaled(g, timerText, offsetX, offsetY, scale * product.timeFontScale);
                        }
                    }
                } else {
                    Object[] values = product.skuMap.values();
                    for (int i = 0; i < values.length; i++) {
                        IapProductEntry entry = ((IapProductEntry) values[i]);
                        if (entry.isAvailable()) {
                            fontRenderer.drawCentered(g, "Purchased", ((Bone) (comboMap.get(entry))).getWorldX(), ((Bone) (comboMap.get(entry))).getWorldY(), entry.priceFontScale, -((Bone) (comboMap.get(entry))).getWorldRotationX());

                        } else {
                            // Entries that are not available show "thumbnail:subtitle" at their
                            // bone; SHOP entries get no label.
                            if (entry.actionType != DynamicIAPProduct.ActionType.SHOP) {
                                fontRenderer.drawCentered(g, entry.thumbnail.trim() + ":" + entry.subtitle.trim(), ((Bone) (comboMap.get(entry))).getWorldX(), ((Bone) (comboMap.get(entry))).getWorldY(), entry.priceFontScale, -((Bone) (comboMap.get(entry))).getWorldRotationX());
                            }
                        }
                    }

                    if (priceBone != null) {
                        timerText = formatTimeLeft(product.remainingTime);
                        if (!hideText) {
                            // The COMBO countdown uses the product position and the fixed
                            // textScale instead of the skeleton position and bone scale.
                            float offsetX = priceBone.getWorldX() + product.positionX - textScale * fontRenderer.measureWidth(timerText) / 2;
                            float offsetY = priceBone.getWorldY() + product.positionY - textScale * fontRenderer.getLineHeight() / 2;
                            fontRenderer.drawScaled(g, timerText, offsetX, offsetY, textScale);
                        }
                    }
                }
                // Effects are drawn from last to first.
                for (int i = effects.size() - 1; i >= 0; i--) {
                    ((IapPopup.ItemAnimation) (effects.get(i))).draw(g);
                }
            } else {
                // Only reached for states other than SHOWING and MINIMIZED, such as PURCHASED
                // after a successful purchase.
                if (product.state != DynamicIAPProduct.State.MINIMIZED) {
                    popupActive = true;
                    isShowing = false;

                }
            }

        } catch (Exception e) {
            // A failed draw is caught so rendering continues; only isShowing is cleared.
            isShowing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }

    }


    public void paintMinimized(PolygonSpriteBatch g) {
        try {

            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                // Each screen id can have its own spot, so the button is moved before every draw.
                button.setPosition(
                        (Float) product.spotX.get(GameManager.currentCanvas.getCurrentScreenId()),
                        (Float) product.spotY.get(GameManager.currentCanvas.getCurrentScreenId())
                );
                isShowing = false;

                button.draw(g);

                if (closeBone != null) {
                    timerText = formatTimeLeft(product.remainingTime);
                    if (!hideText) {
                        // Same centring as the panel countdown, offset by the button position and
                        // scaled with iconTimeScale.
                        float offsetX = closeBone.getWorldX() + button.getX() - fontRenderer.measureWidth(timerText) * closeBone.getScaleX() * product.iconTimeScale / 2;
                        float offsetY = closeBone.getWorldY() + button.getY() - fontRenderer.getLineHeight() * closeBone.getScaleY() * product.iconTimeScale / 2;
                        float scale = closeBone.getWorldScaleX();
                        fontRenderer.drawScaled(g, timerText, offsetX, offsetY, scale * product.iconTimeScale);
                    }
                }
            }

        } catch (Exception e) {
            isShowing = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }

    }


    public void onBeforeShow() {
    }

    /**
     * Used when the minimized button is tapped; alpha is not reset, so the panel eases from its
     * current scale, and the impression is reported with isAutoImpression false.
     */
    public void show() {
        onBeforeShow();
        popupActive = true;
        targetAlpha = product.scale;
        product.state = DynamicIAPProduct.State.SHOWING;
        isShowing = true;
        KeyValueMap eventParams = new KeyValueMap();

        eventParams.put("isAutoImpression", false);
        product.sendEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, product.packId, eventParams);
    }

    /**
     * Resets alpha to 0 so the panel grows from nothing; when sendImpressionEvent is true the
     * IMPRESSION event is sent without parameters.
     */
    public void showWithImpression(boolean sendImpressionEvent) {
        popupActive = true;
        alpha = 0;
        targetAlpha = product.scale;
        product.state = DynamicIAPProduct.State.SHOWING;
        isShowing = true;

        if (!animationStarted) {
            animationStarted = true;
        }
        if (sendImpressionEvent) {
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.put("isAutoImpression", false);
            product.sendEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.packId);
        }

    }

    /**
     * True only when every stored preference matches the expected value in storageValues, a
     * missing key being read with the default; an empty map gives true.
     */
    public boolean isSettingsValid() {
        Object[] keys = product.storageValues.keys();
        for (int i = 0; i < keys.length; i++) {
            String val = (String) product.storageValues.get((String) (keys[i]));
            String curVal = PrefsStore.getString((String) keys[i], "");
            if (!curVal.equals(val)) {
                return false;
            }
        }
        return true;
    }

    public void update() {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            // Moves alpha toward targetAlpha with a step of 0.1 and applies it as the root scale,
            // so the whole panel and its bones grow or shrink with it.
            alpha = GeometryUtil.moveTowards(alpha, targetAlpha, 0.1f);
            skeletonView.skeleton.getRootBone().setScale(alpha);
            skeletonView.update();
            // Keeps the touch area aligned with the skeleton as it moves and scales.
            comboGrid.updatePosition();
        }


        // The button and effects update every frame whatever the product state.
        if (button != null) {
            button.update();
        }

        for (int i = 0; i < effects.size(); i++) {
            ItemAnimation animation = (ItemAnimation) effects.get(i);
            animation.update();
        }


        try {
            // Only one POPUP-type panel stays open: any other showing one is queued and minimized
            // without showNext, so it is not queued again next frame and returns later through
            // dismiss or minimize with showNext.
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                IapPopup popup;
                for (int i = 0; i < DynamicIapManager.activeProducts.size(); i++) {
                    popup = (IapPopup) DynamicIapManager.activeProducts.get(i);
                    if (popup.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && popup != this && popup.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                        DynamicIapManager.pendingProducts.add(popup);
                        popup.minimize(false);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay skeleton that follows a bone of the panel skeleton, scaled by that bone and a base
     * scale from its ItemConfig.
     */
    public static class ItemAnimation implements SkeletonListener {

        public SpineSkeleton skeletonView, parentView;
        public float scale;
        public Bone anchorBone;

        /**
         * parent supplies the anchor bone and spineSkeleton the position offset; loadAssets passes
         * the panel skeleton for both.
         */
        public ItemAnimation(SpineSkeleton parent, ItemConfig config, SpineSkeleton spineSkeleton) {
            this.parentView = spineSkeleton;
            SkeletonData data;
            if (config.jsonFile != null && config.jsonFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(config.atlasFile));
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(config.scale);
                data = json.readSkeletonData(new FileHandle(config.jsonFile));
                skeletonView = new SpineSkeleton(this, atlas, data);
            } else {
                try {
                    TextureAtlas atlas = new TextureAtlas(new FileHandle(config.atlasFile));
                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    binary.setScale(config.scale);
                    data = binary.readSkeletonData(new FileHandle(config.skelFile));
                    skeletonView = new SpineSkeleton(this, atlas, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            skeletonView.setAnimationByNameLooped(config.animToSet, true);
            this.scale = config.baseScale;
            this.anchorBone = parent.skeleton.findBone(config.placementBone);
        }

        public void draw(PolygonSpriteBatch g) {
            SpineSkeleton.drawSkeleton(g, skeletonView.skeleton);
        }

        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex) {

        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

        }

        /**
         * Places the effect at the anchor bone's world position plus the parent skeleton offset,
         * with scale equal to the bone's world scale times the base scale: bone 0.5 and base 2
         * give 1.0, so effects follow the panel's easing.
         */
        public void update() {
            skeletonView.skeleton.setPosition(anchorBone.getWorldX() + parentView.skeleton.getX(), anchorBone.getWorldY() + parentView.skeleton.getY());
            skeletonView.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX() * scale, anchorBone.getWorldScaleY() * scale);
            skeletonView.update();
        }
    }
}
