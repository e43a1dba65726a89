/*
 * Shows a subscription offer as a Spine skeleton popup, with one purchase button per plan attached
 * to bones of that skeleton, plus a small icon used while the popup is minimized. loadAssets
 * builds the main skeleton, the icon (via loadVisual), the reward effects and the buttons. It then
 * starts a background thread that waits for shop items and the current canvas before querying
 * store product details. That query fills SubscriptionRenewal.store with display prices, marks
 * owned plans as purchased, and grants rewards for SKUs not yet recorded in the
 * "dynamicSubPurchased" preference. The product's state drives each frame: SHOWING draws and
 * updates the full popup and routes touches to close or to the buttons, while MINIMIZED draws the
 * icon with a timer and opens the popup when tapped.
 */
package iap;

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
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelSelectButton;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.common.SkeletonListener;
import app.store.ShopManager;
import app.screens4.UiAssets;
import iap2.IapManager;
import iap2.ProductInfo;
import collision.SkeletonCollider;
import app.iap.ItemConfig;
import app.iap.SubscriptionPlan;
import app.iap.SubscriptionProduct;

import java.io.File;

/**
 * Many fields used here (product, button, comboGrid, effects, fontRenderer, alpha, targetAlpha,
 * the text bones) are inherited from IapPopup and shared between update, paint and touch handling.
 */
public class SubscriptionPopup extends IapPopup
{
    /**
     * Main popup skeleton; comboGrid is built over it and the purchase buttons are anchored to its
     * bones.
     */
    public SpineSkeleton skeleton;

    /**
     * Stays null until loadAssets runs, while update and paint loop over it, so loadAssets must be
     * called first.
     */
    public ObjectList buttons;
    /**
     * The same object passed to the base constructor, cast here to reach plansByPeriod.
     */
    public SubscriptionProduct productInfo;
    public boolean enabled;

    /**
     * The argument must be both a DynamicIAPProduct and a SubscriptionProduct, or one of the casts
     * throws ClassCastException.
     */
    public SubscriptionPopup(Object product)
    {
        super((DynamicIAPProduct)product);
        isShowing = false;
        productInfo = (SubscriptionProduct)product;
        enabled = true;
    }

    public static void log(String message) {
        System.out.println("SUB TES   "+message);
    }

    /**
     * Despite the name, this runs the check on the caller's thread; loadAssets calls it from its
     * background thread.
     */
    public static void checkSubscriptionsAsync(final SubscriptionPopup s, final String[] productIDs)
    {
        s.checkCachedSubscriptions(productIDs);
    }

    /**
     * Matches store results to buttons by SKU, caches a display price per product and marks owned
     * plans; any exception is printed and ends the pass, so later products in the array are
     * skipped.
     */
    public final void checkCachedSubscriptions(String[] productIDs)
    {
        try {
            ProductInfo[] allSubscriptions = IapManager.queryProductDetails(productIDs);

            for (int i = 0; i < allSubscriptions.length; i++) {
                // The query result may hold null entries, for example for IDs the store does not
                // know; these get no price and no purchase check.
                if(allSubscriptions[i]==null){
                    continue;
                }
                // Drops a trailing ".00" so whole prices read shorter: "4.00" becomes "4", while
                // "4.50" stays as it is.
                if(allSubscriptions[i].price.endsWith(".00")){
                    allSubscriptions[i].price = allSubscriptions[i].price.substring(0, allSubscriptions[i].price.length() - 3);
                }
                // The cached label is the currency code joined directly to the price, for example
                // "USD" and "4" give "USD4"; PurchaseButton.render shows this in place of "BUY".
                SubscriptionRenewal.store.put(allSubscriptions[i].productId, allSubscriptions[i].currencyCode+""+ allSubscriptions[i].price);
                // A non-null purchases value is treated as ownership of that subscription.
                if (allSubscriptions[i].purchases != null) {
                    for (int j = 0; j < buttons.size(); j++) {
                        if (((PurchaseButton) buttons.get(j)).product.skuId.equals(allSubscriptions[i].productId)) {
                            ((PurchaseButton) buttons.get(j)).purchased = true;
                            // The check uses contains on the stored preference string rather than
                            // an exact match, so any stored text that includes the SKU counts as
                            // already recorded and skips giveRewards.
                            String s = PrefsStore.getString("dynamicSubPurchased", "");
                            log("SUB_TEST cachin ");
                            if(!s.contains(((PurchaseButton) buttons.get(j)).product.skuId)) {
                                log("SUB_TEST cachin ID: "+((PurchaseButton) buttons.get(j)).product.skuId);
                                giveRewards(((PurchaseButton) buttons.get(j)).product.skuId);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the minimized icon in button: when the icon atlas file exists, it loads a Spine
     * skeleton (JSON if present, binary otherwise); without the atlas it builds a plain textured
     * sprite.
     */
    public final void loadVisual(Vec3 position)
    {
        try {
            if (product.buttonSkeletonAtlasFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(product.buttonSkeletonAtlasFile));
                SkeletonData sd = null;
                SpineSkeleton buttonSkeleton;
                if (product.buttonSkeletonJsonFile != null && product.buttonSkeletonJsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);
                    // Import scale is the product of the two factors, for example 0.5 times 2
                    // gives 1.0; the binary branch below uses the same factor.
                    json.setScale(product.iconImportScale*product.baseScale);
                    sd = json.readSkeletonData(new FileHandle(product.buttonSkeletonJsonFile));
                    buttonSkeleton = new SpineSkeleton(this, atlas, sd);
                } else {
                    try {
                        SkeletonBinary binary = new SkeletonBinary(atlas);
                        binary.setScale(product.iconImportScale*product.baseScale);
                        sd = binary.readSkeletonData(new FileHandle(product.buttonSkeletonSkelFile));
                        buttonSkeleton = new SpineSkeleton(this, atlas, sd);
                    }catch (Exception e){
                        e.printStackTrace();
                        buttonSkeleton = null;
                    }

                }

                // The four animation names handed to the button, alternating press and idle.
                String[] icon = {"press", "idle", "press", "idle"};
                // The button's id is the hash of packId.
                button = LevelSelectButton.createWithScene(PlatformService2.hashString(product.packId), buttonSkeleton, 0.0f, 0.0f, icon, this);
                if (product.iconTimeBone != null) {
                    try{
                        // closeBone is where paintMinimized centres the timer text over the icon.
                        closeBone= buttonSkeleton.skeleton.findBone(product.iconTimeBone);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } else {
                Bitmap bitmap = new Bitmap();
                bitmap.texture = new Texture(new FileHandle(product.iconFile));
                bitmap.sprite = new Sprite(bitmap.texture,
                        -200, -200, bitmap.texture.getWidth(), bitmap.texture.getHeight());
                bitmap.sprite.flip(false, true);
                // Only this branch uses the position argument; the sprite is created at truncated
                // int coordinates, then rescaled and moved to the exact float coordinates.
                button = GameSprite.createImage(1, (int)position.coordX, (int)position.coordY, bitmap);
                button.setScale(product.baseScale);
                button.setPosition(position.coordX, position.coordY);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) { }

    @Override
    public void animationStateCompleteOfSkeleton(int stateIndex) { }

    /**
     * This popup never rejects or accepts sprites, as the matching accepts override below also
     * shows.
     */
    @Override
    public boolean rejects(GameSprite sprite) {
        return false;
    }

    /**
     * Looks up the plan for the SKU among the buttons, marks it purchased and takes its periodDays
     * and rewardsJson. If several buttons share the SKU, the last one supplies the values; if none
     * match, the duration stays 0 and the pack id stays empty.
     */
    @Override
    public void giveRewards(String productID) {
        try{
            String packId = "";
            int duration = 0;
            for(int i = 0; i < buttons.size(); i++) {
                if (((PurchaseButton) buttons.get(i)).product.skuId.equals(productID)) {
                    ((PurchaseButton) buttons.get(i)).purchased = true;
                    duration = ((PurchaseButton) buttons.get(i)).product.periodDays;
                    packId = ((PurchaseButton) buttons.get(i)).product.rewardsJson;
                }
            }
            // The success dialog is shown before the server time is checked, so it also appears
            // when the rewards are then refused for lack of a connection.
            PlatformService2.showMessageDialog("Success","Congratulations your subscription is active now!");

            final long now =PlatformService2.getServerTime();
            // A server time of -1 means it could not be fetched; no subscription period is applied
            // in that case.
            if(now == -1){
                PlatformService2.showMessageDialog("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
            }else {
                SubscriptionRenewal.applySubscriptionPeriod(now, now, product.getOutputs(productID), product.getOutputs(productID), productID, packId, true, 0, duration);

            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean accepts(GameSprite sprite) {
        return false;
    }

    @Override
    public DynamicIAPProduct getProduct() {
        return product;
    }

    @Override
    public DynamicIAPProduct getProductWith(boolean isMinimized) {
        return product;
    }

    /**
     * With fewer than five launches allowed, returns a count instead of a time, for example
     * maximumLaunchCount 3 gives "Chances left : 2". Otherwise it splits value (milliseconds) into
     * units and shows the two largest non-zero ones.
     */
    @Override
    public String formatTimeLeft(long value) {
        if(product.maximumLaunchCount<5){
            return "Chances left : "+(product.maximumLaunchCount-1);
        }else{
            int seconds = (int) (value / 1000);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            int days = hours / 24;

            // Turns running totals into remainders. Each line reads the next larger unit before
            // that unit is itself reduced, so the order matters. Example: 93784000 ms gives 93784
            // s, 1563 min, 26 h and 1 day; the remainders are 4 s, 3 min and 2 h, so the result is
            // "1D:2H".
            seconds = -minutes * 60 + seconds;
            minutes = -hours * 60 + minutes;
            hours = -days * 24 + hours;
            String prefix = "";
            // 125000 ms gives 2 minutes and 5 seconds and lands in "2m:5s"; zero or negative time
            // yields "Last Chance".
            if (days == 0) {
                if (hours == 0) {
                    if (minutes == 0) {
                        if (seconds > 0) {
                            prefix = seconds + "s";
                        } else {
                            prefix = "Last Chance";
                        }

                    } else {
                        prefix = minutes + "m:" + seconds + "s";
                    }

                } else {
                    prefix = hours + "h:" + minutes + "m";
                }

            } else {
                prefix = days + "D:" + hours + "H";
            }

            return prefix;

        }

    }

    @Override
    public void loadAssets()
    {
        Vec3 position = new Vec3();
        position.coordX = product.positionX;
        position.coordY = product.positionY;
        Vec3 iconPosition = new Vec3();
        // targetAlpha is copied into alpha and applied as the root bone scale in update, so
        // product.scale sets the shown popup's size.
        targetAlpha = product.scale;

        textScale = product.timeFontScale;
        scale = product.priceFontScale;
        // The JSON or binary branch is chosen by skeletonJsonFile, but the JSON loader reads
        // pngAuxFile and the binary loader reads jsonAuxFile.
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.skelAuxFile));
        SkeletonData sd = null;
        if(product.skeletonJsonFile != null && product.skeletonJsonFile.exists())
        {
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.importScale);
            sd = json.readSkeletonData(new FileHandle(product.pngAuxFile));
            skeleton = new SpineSkeleton(this, atlas, sd);
        }else{
            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.importScale);
                sd = binary.readSkeletonData(new FileHandle(product.jsonAuxFile));
                skeleton = new SpineSkeleton(this, atlas, sd);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        skeleton.assignEntity(this);
        skeleton.skeleton.setPosition(position.coordX,position.coordY);
        skeleton.setAnimationByNameLooped(product.animation, true);
        // comboGrid hit-tests attachments of the main skeleton for the close check in onTouchDown
        // and for isTouchOver.
        comboGrid = new SkeletonCollider(skeleton.skeleton);
        try {
            // keep the loading flag unchanged while the font is initialised
            final boolean savedFlag = GameSettings.loadingFlag;
            fontRenderer = UiAssets.gameScreen;
            GameSettings.loadingFlag = savedFlag;
        }catch (Exception e){
            e.printStackTrace();
        }
        // iconPosition is a fresh Vec3 with no coordinates set; loadVisual uses it only when it
        // builds the image icon.
        loadVisual(iconPosition);

        // Must follow skeleton creation, because every ItemAnimation is given the main skeleton.
        createRewardItems();
        skeleton.update();
        buttons = new ObjectList();
        // One button per plan, in key order, each anchored to the bone named by its placementBone;
        // allIDS collects the SKUs in the same order for the store query.
        final Object keys[] = productInfo.plansByPeriod.keys();
        final String[] allIDS = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            SubscriptionPlan pack = (SubscriptionPlan) productInfo.plansByPeriod.get(String.valueOf(keys[i]));
            buttons.add(new PurchaseButton(pack, skeleton.skeleton.findBone(pack.placementBone)));
            allIDS[i] = pack.skuId;
        }
        // Polls once a second until ShopManager.items and then GameManager.currentCanvas are
        // non-null, then queries the subscriptions off the calling thread. An interrupt is only
        // printed and polling continues.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (ShopManager.items == null)
                {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                while (GameManager.currentCanvas == null)             {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                SubscriptionPopup.checkSubscriptionsAsync(SubscriptionPopup.this, allIDS);
            }
        });
        thread.start();


        // Compared case-insensitively; any other initialState leaves product.state as it was.
        if(product.initialState.toLowerCase().equals("showing")){

            product.state = DynamicIAPProduct.State.SHOWING;
        }else if(product.initialState.toLowerCase().equals("minimized")){

            product.state = DynamicIAPProduct.State.MINIMIZED;
        }
    }

    /**
     * Hides the popup (alpha and scale 0) and minimizes it. When asked, it shows the oldest
     * pending popup and removes it from the queue after showing it, then always sends the DISMISS
     * event.
     */
    @Override
    public void dismiss(boolean showAnotherPopup)
    {
        this.alpha = 0;
        targetAlpha = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        if(showAnotherPopup )
        {
            if(DynamicIapManager.pendingProducts.size() > 0) {
                ((IapPopup) DynamicIapManager.pendingProducts.get(0)).showWithImpression(false);
                DynamicIapManager.pendingProducts.remove(0);
            }
        }
        product.sendEvent(DynamicIAPProduct.EVENTS.DISMISS, product.packId);
    }

    @Override
    public boolean onTouchDown(int x, int y)
    {
        // An x of -999 dismisses the popup in any state and consumes the touch.
        if(x==-999){
            dismiss(true);
            return true;
        }
        if (product.state == DynamicIAPProduct.State.SHOWING)
        {
            // Any attachment name containing "close" dismisses, for example "close_btn". Other
            // touches go to every button, and each button tests its own hit area.
            String boneName = comboGrid.getAttachmentAt(x,y) ;
            if(boneName.contains("close"))
            {
                dismiss(true);
            }else{
                for(int i = 0; i < buttons.size(); i++){
                    ((PurchaseButton)buttons.get(i)).handleTouch(x,y);
                }
            }
            // Every touch is consumed while the popup is showing, even one that hits nothing.
            return true;
        }
        else if (product.state == DynamicIAPProduct.State.MINIMIZED && !DynamicIapManager.hasShowingProduct())
        {
            if (button != null && button.containsPoint(x, y))
            {
                onBeforeShow();
                popupActive = true;
                targetAlpha = product.scale;
                product.state = DynamicIAPProduct.State.SHOWING;
                isShowing = true;
                showWithImpression(true);
                return true;
            }
        }
        return false;
    }

    /**
     * While SHOWING, any point counts as over the popup if targetAlpha is non-zero; the collider
     * test decides only when targetAlpha is 0. Outside SHOWING it is always false.
     */
    @Override
    public boolean isTouchOver(int x, int y)
    {
        if (comboGrid != null && comboGrid.containsPoint(x, y) && product.state == DynamicIAPProduct.State.SHOWING)
        {
            return true;
        }

        if(targetAlpha != 0 && product.state == DynamicIAPProduct.State.SHOWING)
        {
            return true;
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch)
    {
        try{
            if (product.state == DynamicIAPProduct.State.SHOWING)
            {
                isShowing = true;
                SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);
                if (titleBone != null)
                {
                    // priceText is drawn at titleBone, rotated opposite to that bone's world
                    // rotation and scaled by priceFontScale times the bone scale.
                    fontRenderer.drawStringRotated(spriteBatch, priceText, titleBone.getWorldX(), titleBone.getWorldY(),  scale * titleBone.getScaleX(), -titleBone.getWorldRotationX());
                }
                if (priceBone != null)
                {
                    // The timer is centred on priceBone by subtracting half the scaled string
                    // width and half the scaled line height.
                    timerText = formatTimeLeft(product.remainingTime);
                    if(!hideText)
                        fontRenderer.drawString(spriteBatch,timerText, priceBone.getWorldX() - (fontRenderer.getStringWidth(timerText)*priceBone.getScaleX()*product.timeFontScale)/2,
                            priceBone.getWorldY()-(fontRenderer.getLineHeight()* priceBone.getScaleY()*product.timeFontScale)/2 ,
                            priceBone.getWorldScaleX()*product.timeFontScale);
                }
                // Effects are drawn from last to first, so the first effect ends up on top.
                for(int i = effects.size()-1; i >= 0; i--)
                {
                    ((ItemAnimation) effects.get(i)).draw(spriteBatch);
                }
                for(int i = 0; i < buttons.size(); i++){
                    ((PurchaseButton)buttons.get(i)).render(spriteBatch);
                }
            }
            else if (product.state != DynamicIAPProduct.State.MINIMIZED)
            {
                popupActive = true;
                isShowing = false;

            }
        }catch(Exception e){
            isShowing = false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Icon position and scale come from per-screen maps keyed by the current screen id. A screen
     * with no entry unboxes null, which is caught below and clears isShowing.
     */
    @Override
    public void paintMinimized(PolygonSpriteBatch spriteBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                button.setPosition((Float) product.spotX.get(GameManager.currentCanvas.getCurrentScreenId()), (Float) product.spotY.get(GameManager.currentCanvas.getCurrentScreenId()));
                button.setScale((Float) product.spotScaleMap.get(GameManager.currentCanvas.getCurrentScreenId()));
                isShowing = false;

                button.draw(spriteBatch);
                if (closeBone != null) {
                    timerText = formatTimeLeft(product.remainingTime);
                    if(!hideText)
                        fontRenderer.drawString(spriteBatch, timerText, closeBone.getWorldX() - (fontRenderer.getStringWidth(timerText) * closeBone.getScaleX() * product.iconTimeScale) / 2,
                            closeBone.getWorldY() - (fontRenderer.getLineHeight() * closeBone.getScaleY() * product.iconTimeScale) / 2,
                            closeBone.getWorldScaleX() * product.iconTimeScale);
                }
            }
        }catch (Exception e)
        {
            isShowing = false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }

    }
    /**
     * While SHOWING, alpha jumps straight to targetAlpha and scales the whole skeleton, and the
     * collider is moved after the skeleton update so hit tests use current bone positions. The
     * icon, effects and buttons update in every state.
     */
    @Override
    public void update()
    {
        if(product.state == DynamicIAPProduct.State.SHOWING)
        {
            alpha = targetAlpha;
            skeleton.skeleton.getRootBone().setScale(alpha);
            skeleton.update();
            comboGrid.updatePosition();
        }
        if(button != null) button.update();
        for(int i = 0; i < effects.size(); i++)
        {
            ((ItemAnimation) effects.get(i)).update();
        }
        for(int i = 0; i < buttons.size(); i++){
            ((PurchaseButton)buttons.get(i)).update();
        }
        try{
            // While this popup shows, every active POPUP-type product also in SHOWING is queued in
            // pendingProducts and minimized; dismiss later shows them again one at a time.
            if(product.state == DynamicIAPProduct.State.SHOWING) {
                for (int i = 0; i < DynamicIapManager.activeProducts.size(); i++) {
                    IapPopup p2 = (IapPopup) DynamicIapManager.activeProducts.get(i);
                    if (p2.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP) {
                        if(p2.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                            DynamicIapManager.pendingProducts.add(p2);
                            p2.minimize(false);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Adds one ItemAnimation per placement entry, each sharing the main skeleton and skeletonView;
     * with no placements, nothing is added.
     */
    public final void createRewardItems()
    {
        if(product.placements.size() != 0)
        {
            final Object keys[] = product.placements.keys();
            for (int i = 0; i < keys.length; i++) 
            {
                ItemConfig config = (ItemConfig)product.placements.get(keys[i]);
                effects.add(new ItemAnimation(skeleton, config,  skeletonView));
            }
        }
    }

    /**
     * One plan's button, with its own skeleton that follows an anchor bone of the popup. It plays
     * the enter animation, then loops the idle one, and draws either a price, "BUY" or "ACTIVE"
     * along with item names at configured bones.
     */
    public class PurchaseButton implements SkeletonListener
    {
        public SpineSkeleton skeleton;
        /**
         * Name of the attachment that must be touched to buy; the plan's boundingBox replaces it
         * when set.
         */
        public String hitAreaName = "boundingbox";
        public KeyValueMap animationListener = new KeyValueMap();

        public SubscriptionPlan product;
        /**
         * Hashes of the plan's enter, exit and idle state names, used as animation ids.
         */
        public int eventIndex, eventDuration, eventAnimIndex;
        public Bone anchorBone, labelBone;
        /**
         * Set by checkCachedSubscriptions and giveRewards; it switches the label to "ACTIVE" and
         * turns a tap into a sound instead of a purchase.
         */
        public boolean purchased;
        public SkeletonCollider labelTouch;

        public String label = "BUY";

        public PurchaseButton(SubscriptionPlan product, Bone anchor)
        {
            this.product = product;
            // Every button loads the outer product's skeleton files, so all plans share one button
            // design; each plan only picks the animations, bones and texts.
            TextureAtlas atlas = new TextureAtlas(new FileHandle(SubscriptionPopup.this.product.skeletonAtlasFile));
            SkeletonData sd = null;
            if (SubscriptionPopup.this.product.skeletonJsonFile != null && SubscriptionPopup.this.product.skeletonJsonFile.exists()) {
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(SubscriptionPopup.this.product.importScale);
                sd = json.readSkeletonData(new FileHandle(SubscriptionPopup.this.product.skeletonJsonFile));
                skeleton = new SpineSkeleton(this, atlas, sd);
            } else {
                try {
                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    binary.setScale(SubscriptionPopup.this.product.importScale);
                    sd = binary.readSkeletonData(new FileHandle(SubscriptionPopup.this.product.skeletonSkelFile));
                    skeleton = new SpineSkeleton(this, atlas, sd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            eventIndex = PlatformService2.hashString(product.enterState);
            eventDuration = PlatformService2.hashString(product.exitState);
            eventAnimIndex = PlatformService2.hashString(product.idleState);

            // Starts the enter animation; animationStateCompleteOfSkeleton switches to the looping
            // idle animation once it completes.
            skeleton.setAnimation(eventIndex , 1 );
            anchorBone = anchor;

            labelBone = skeleton.skeleton.findBone(product.priceBone);

            if (product.boundingBox != null)
            {
                hitAreaName = product.boundingBox;
            }
            labelTouch = new SkeletonCollider( skeleton.skeleton);

        }

        public void render(PolygonSpriteBatch batch)
        {
            SpineSkeleton.drawSkeleton(batch, skeleton.skeleton);
            if(!purchased){
                label = "BUY";
                // The price appears only after the background query has stored it; until then, or
                // if the store returned nothing for this SKU, "BUY" is shown.
                String price = (String) SubscriptionRenewal.store.get(product.skuId);
                if(price==null){
                    fontRenderer.drawStringScaled(batch,label,
                            labelBone.getWorldX() - (fontRenderer.getStringWidth(label)*labelBone.getScaleX())/2,
                            labelBone.getWorldY()-(fontRenderer.getLineHeight()* labelBone.getScaleY())/2 ,
                            labelBone.getScaleX(),labelBone.getScaleY());
                }else{
                    label = price;
                    fontRenderer.drawStringScaled(batch,(price),
                            labelBone.getWorldX() - (fontRenderer.getStringWidth(label)*labelBone.getScaleX())/2,
                            labelBone.getWorldY()-(fontRenderer.getLineHeight()* labelBone.getScaleY())/2 ,
                            labelBone.getScaleX(),labelBone.getScaleY());
                }
            }else{
                label = "ACTIVE";
                fontRenderer.drawStringScaled(batch,"ACTIVE",
                        labelBone.getWorldX() - (fontRenderer.getStringWidth(label)*labelBone.getScaleX())/2,
                        labelBone.getWorldY()-(fontRenderer.getLineHeight()* labelBone.getScaleY())/2 ,
                        labelBone.getScaleX(),labelBone.getScaleY());
            }
            // Draws each item name at the bone named by its key. The offset percentages shift the
            // text by part of its scaled size: xOffsetPercent 50 centres it on the bone, 100 makes
            // it end at the bone, and 0 makes it start there.
            final Object keys[] = product.offsetsByBone.keys();
            for (int i = 0; i < keys.length; i++)
            {
                String key = String.valueOf(keys[i]);
                SubscriptionPlan.ItemOffset style = (SubscriptionPlan.ItemOffset)product.offsetsByBone.get(String.valueOf(keys[i]));
                fontRenderer.drawStringScaled(batch,(style.itemName),
                        skeleton.skeleton.findBone(key).getWorldX() - fontRenderer.getStringWidth(style.itemName)*skeleton.skeleton.findBone(key).getScaleX()*(style.scale)*(style.xOffsetPercent/100.0f),
                        skeleton.skeleton.findBone(key).getWorldY()-fontRenderer.getLineHeight()* skeleton.skeleton.findBone(key).getScaleY()*(style.scale)*(style.yOffsetPercent/100.0f),
                        skeleton.skeleton.findBone(key).getScaleX()*(style.scale),skeleton.skeleton.findBone(key).getScaleY()*(style.scale));
            }
        }

        @Override
        public void animationStateCompleteOfSkeleton(int i)
        {
            // Only completion of the enter animation starts the idle loop; other tracks completing
            // change nothing.
            if (eventIndex==i) {
                skeleton.setAnimationLooped(eventAnimIndex, true);

            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i2) {
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {}

        /**
         * Unlike the popup's close check, the hit attachment must equal hitAreaName exactly.
         */
        public void handleTouch(int x, int y)
        {
            if (labelTouch.getAttachmentAt(x,y).equals(hitAreaName))
            {
                if(purchased){
                    SoundManager.playSoundBasic(152,false);
                    return;
                }
                // showSaveMeAd runs before every purchase attempt. With evaluateSynchronously set,
                // rewards are granted at once without a store purchase; otherwise the store
                // purchase for this SKU is started through the outer product.
                GameController.showSaveMeAd();
                if ( DynamicIAPConfigManager.evaluateSynchronously )
                {
                    giveRewards(product.skuId);
                }else {
                    SubscriptionPopup.this.product.purchase(product.skuId);
                }

            }
        }

        /**
         * Each frame the button copies the anchor bone's world scale and position, so it follows
         * the popup's animation and size. The collider is then refreshed after the skeleton update
         * so taps are tested against current positions.
         */
        public void update()
        {
            skeleton.skeleton.getRootBone().setScale(anchorBone.getWorldScaleX(), anchorBone.getWorldScaleY());
            skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            skeleton.update();
            labelTouch.updatePosition();
        }
    }





}
