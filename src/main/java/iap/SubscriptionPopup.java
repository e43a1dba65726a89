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
import billing.IapManager;
import billing.ProductInfo;
import collision.SkeletonCollider;
import subscription.ItemConfig;
import subscription.SubscriptionPack;
import subscription.SubscriptionProduct;

import java.io.File;

public class SubscriptionPopup extends IapPopup
{
    public SpineSkeleton skeleton;

    public ObjectList buttons;
    public SubscriptionProduct productInfo;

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

    public static void checkSubscriptionsAsync(final SubscriptionPopup s, final String[] productIDs)
    {
        s.checkCachedSubscriptions(productIDs);
    }

    public final void checkCachedSubscriptions(String[] productIDs)
    {
        try {
            ProductInfo[] allSubscriptions = IapManager.getProductDetails(productIDs);

            for (int i = 0; i < allSubscriptions.length; i++) {
                if(allSubscriptions[i]==null){
                    continue;
                }
                if(allSubscriptions[i].price.endsWith(".00")){
                    allSubscriptions[i].price = allSubscriptions[i].price.substring(0, allSubscriptions[i].price.length() - 3);
                }
                SubscriptionRenewal.store.put(allSubscriptions[i].productId, allSubscriptions[i].currency+""+ allSubscriptions[i].price);
                if (allSubscriptions[i].purchaseData != null) {
                    for (int j = 0; j < buttons.size(); j++) {
                        if (((PurchaseButton) buttons.get(j)).product.productId.equals(allSubscriptions[i].productId)) {
                            ((PurchaseButton) buttons.get(j)).purchased = true;
                            String s = PrefsStore.getString("dynamicSubPurchased", "");
                            log("SUB_TEST cachin ");
                            if(!s.contains(((PurchaseButton) buttons.get(j)).product.productId)) {
                                log("SUB_TEST cachin ID: "+((PurchaseButton) buttons.get(j)).product.productId);
                                giveRewards(((PurchaseButton) buttons.get(j)).product.productId);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadVisual(Vec3 position)
    {
        try {
            if (product.buttonSkeletonAtlasFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(product.buttonSkeletonAtlasFile));
                SkeletonData sd = null;
                SpineSkeleton buttonSkeleton;
                if (product.buttonSkeletonJsonFile != null && product.buttonSkeletonJsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);
                    json.f(product.iconImportScale*product.baseScale);
                    sd = json.d(new FileHandle(product.buttonSkeletonJsonFile));
                    buttonSkeleton = new SpineSkeleton(this, atlas, sd);
                } else {
                    try {
                        SkeletonBinary binary = new SkeletonBinary(atlas);
                        binary.j(product.iconImportScale*product.baseScale);
                        sd = binary.f(new FileHandle(product.buttonSkeletonSkelFile));
                        buttonSkeleton = new SpineSkeleton(this, atlas, sd);
                    }catch (Exception e){
                        e.printStackTrace();
                        buttonSkeleton = null;
                    }

                }

                String[] icon = {"press", "idle", "press", "idle"};
                button = LevelSelectButton.create(PlatformService2.hashString(product.packId), buttonSkeleton, 0.0f, 0.0f, icon, this);
                if (product.iconTimeBone != null) {
                    try{
                        closeBone= buttonSkeleton.skeleton.b(product.iconTimeBone);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } else {
                Bitmap bitmap = new Bitmap();
                bitmap.texture = new Texture(new FileHandle(product.iconFile));
                bitmap.sprite = new Sprite(bitmap.texture,
                        -200, -200, bitmap.texture.R(), bitmap.texture.g0());
                bitmap.sprite.a(false, true);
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

    @Override
    public boolean onButtonPress(GameSprite sprite) {
        return false;
    }

    @Override
    public void giveRewards(String productID) {
        try{
            String packId = "";
            int duration = 0;
            for(int i = 0; i < buttons.size(); i++) {
                if (((PurchaseButton) buttons.get(i)).product.productId.equals(productID)) {
                    ((PurchaseButton) buttons.get(i)).purchased = true;
                    duration = ((PurchaseButton) buttons.get(i)).product.duration;
                    packId = ((PurchaseButton) buttons.get(i)).product.packId;
                }
            }
            PlatformService2.showMessageDialog("Success","Congratulations your subscription is active now!");

            final long now =PlatformService2.getServerTime();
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
    public boolean onButtonRelease(GameSprite sprite) {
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

    @Override
    public String formatTimeLeft(long value) {
        if(product.maximumLaunchCount<5){
            return "Chances left : "+(product.maximumLaunchCount-1);
        }else{
            int seconds = (int) (value / 1000);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            int days = hours / 24;

            seconds = -minutes * 60 + seconds;
            minutes = -hours * 60 + minutes;
            hours = -days * 24 + hours;
            String prefix = "";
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
        targetAlpha = product.scale;

        textScale = product.timeFontScale;
        scale = product.priceFontScale;
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.skelAuxFile));
        SkeletonData sd = null;
        if(product.skeletonJsonFile != null && product.skeletonJsonFile.exists())
        {
            SkeletonJson json = new SkeletonJson(atlas);
            json.f(product.importScale);
            sd = json.d(new FileHandle(product.pngAuxFile));
            skeleton = new SpineSkeleton(this, atlas, sd);
        }else{
            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.j(product.importScale);
                sd = binary.f(new FileHandle(product.jsonAuxFile));
                skeleton = new SpineSkeleton(this, atlas, sd);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        skeleton.assignEntity(this);
        skeleton.skeleton.v(position.coordX,position.coordY);
        skeleton.setAnimationByNameLooped(product.animation, true);
        comboGrid = new SkeletonCollider(skeleton.skeleton);
        try {
            // keep the loading flag unchanged while the font is initialised
            final boolean savedFlag = GameSettings.loadingFlag;
            fontRenderer = UiAssets.gameScreen;
            GameSettings.loadingFlag = savedFlag;
        }catch (Exception e){
            e.printStackTrace();
        }
        loadVisual(iconPosition);

        createRewardItems();
        skeleton.update();
        buttons = new ObjectList();
        final Object keys[] = productInfo.packs.allKeys();
        final String[] allIDS = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            SubscriptionPack pack = (SubscriptionPack) productInfo.packs.valueFor(String.valueOf(keys[i]));
            buttons.add(new PurchaseButton(pack, skeleton.skeleton.b(pack.anchorBoneName)));
            allIDS[i] = pack.productId;
        }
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


        if(product.initialState.toLowerCase().equals("showing")){

            product.state = DynamicIAPProduct.State.SHOWING;
        }else if(product.initialState.toLowerCase().equals("minimized")){

            product.state = DynamicIAPProduct.State.MINIMIZED;
        }
    }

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
        if(x==-999){
            dismiss(true);
            return true;
        }
        if (product.state == DynamicIAPProduct.State.SHOWING)
        {
            String boneName = comboGrid.getAttachmentAt(x,y) ;
            if(boneName.contains("close"))
            {
                dismiss(true);
            }else{
                for(int i = 0; i < buttons.size(); i++){
                    ((PurchaseButton)buttons.get(i)).handleTouch(x,y);
                }
            }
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
                    fontRenderer.drawStringRotated(spriteBatch, priceText, titleBone.o(), titleBone.p(),  scale * titleBone.i(), -titleBone.l());
                }
                if (priceBone != null)
                {
                    timerText = formatTimeLeft(product.remainingTime);
                    if(!hideText)
                        fontRenderer.drawString(spriteBatch,timerText, priceBone.o() - (fontRenderer.getStringWidth(timerText)*priceBone.i()*product.timeFontScale)/2,
                            priceBone.p()-(fontRenderer.getLineHeight()* priceBone.j()*product.timeFontScale)/2 ,
                            priceBone.m()*product.timeFontScale);
                }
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

    @Override
    public void paintMinimized(PolygonSpriteBatch spriteBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                button.setPosition((Float) product.spotX.valueFor(GameManager.currentCanvas.getCurrentScreenId()), (Float) product.spotY.valueFor(GameManager.currentCanvas.getCurrentScreenId()));
                button.setScale((Float) product.spotScale.valueFor(GameManager.currentCanvas.getCurrentScreenId()));
                isShowing = false;

                button.draw(spriteBatch);
                if (closeBone != null) {
                    timerText = formatTimeLeft(product.remainingTime);
                    if(!hideText)
                        fontRenderer.drawString(spriteBatch, timerText, closeBone.o() - (fontRenderer.getStringWidth(timerText) * closeBone.i() * product.iconTimeScale) / 2,
                            closeBone.p() - (fontRenderer.getLineHeight() * closeBone.j() * product.iconTimeScale) / 2,
                            closeBone.m() * product.iconTimeScale);
                }
            }
        }catch (Exception e)
        {
            isShowing = false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }

    }
    @Override
    public void update()
    {
        if(product.state == DynamicIAPProduct.State.SHOWING)
        {
            alpha = targetAlpha;
            skeleton.skeleton.k().v(alpha);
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
    public final void createRewardItems()
    {
        if(product.placements.entryCount() != 0)
        {
            final Object keys[] = product.placements.keyArray();
            for (int i = 0; i < keys.length; i++) 
            {
                ItemConfig config = (ItemConfig)product.placements.entry(keys[i]);
                effects.add(new ItemAnimation(skeleton, config,  skeletonView));
            }
        }
    }

    public class PurchaseButton implements SkeletonListener
    {
        public SpineSkeleton skeleton;
        public String hitAreaName = "boundingbox";
        public KeyValueMap animationListener = new KeyValueMap();

        public SubscriptionPack product;
        public int eventIndex, eventDuration, eventAnimIndex;
        public Bone anchorBone, labelBone;
        public boolean purchased;
        public SkeletonCollider labelTouch;

        public String label = "BUY";

        public PurchaseButton(SubscriptionPack product, Bone anchor)
        {
            this.product = product;
            TextureAtlas atlas = new TextureAtlas(new FileHandle(SubscriptionPopup.this.product.skeletonAtlasFile));
            SkeletonData sd = null;
            if (SubscriptionPopup.this.product.skeletonJsonFile != null && SubscriptionPopup.this.product.skeletonJsonFile.exists()) {
                SkeletonJson json = new SkeletonJson(atlas);
                json.f(SubscriptionPopup.this.product.importScale);
                sd = json.d(new FileHandle(SubscriptionPopup.this.product.skeletonJsonFile));
                skeleton = new SpineSkeleton(this, atlas, sd);
            } else {
                try {
                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    binary.j(SubscriptionPopup.this.product.importScale);
                    sd = binary.f(new FileHandle(SubscriptionPopup.this.product.skeletonSkelFile));
                    skeleton = new SpineSkeleton(this, atlas, sd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            eventIndex = PlatformService2.hashString(product.introAnimation);
            eventDuration = PlatformService2.hashString(product.secondaryAnimation);
            eventAnimIndex = PlatformService2.hashString(product.loopAnimation);

            skeleton.setAnimation(eventIndex , 1 );
            anchorBone = anchor;

            labelBone = skeleton.skeleton.b(product.labelBoneName);

            if (product.hitArea != null)
            {
                hitAreaName = product.hitArea;
            }
            labelTouch = new SkeletonCollider( skeleton.skeleton);

        }

        public void render(PolygonSpriteBatch batch)
        {
            SpineSkeleton.drawSkeleton(batch, skeleton.skeleton);
            if(!purchased){
                label = "BUY";
                String price = (String) SubscriptionRenewal.store.get(product.productId);
                if(price==null){
                    fontRenderer.drawStringScaled(batch,label,
                            labelBone.o() - (fontRenderer.getStringWidth(label)*labelBone.i())/2,
                            labelBone.p()-(fontRenderer.getLineHeight()* labelBone.j())/2 ,
                            labelBone.i(),labelBone.j());
                }else{
                    label = price;
                    fontRenderer.drawStringScaled(batch,(price),
                            labelBone.o() - (fontRenderer.getStringWidth(label)*labelBone.i())/2,
                            labelBone.p()-(fontRenderer.getLineHeight()* labelBone.j())/2 ,
                            labelBone.i(),labelBone.j());
                }
            }else{
                label = "ACTIVE";
                fontRenderer.drawStringScaled(batch,"ACTIVE",
                        labelBone.o() - (fontRenderer.getStringWidth(label)*labelBone.i())/2,
                        labelBone.p()-(fontRenderer.getLineHeight()* labelBone.j())/2 ,
                        labelBone.i(),labelBone.j());
            }
            final Object keys[] = product.labels.allKeys();
            for (int i = 0; i < keys.length; i++)
            {
                String key = String.valueOf(keys[i]);
                SubscriptionPack.LabelStyle style = (SubscriptionPack.LabelStyle)product.labels.valueFor(String.valueOf(keys[i]));
                fontRenderer.drawStringScaled(batch,(style.text),
                        skeleton.skeleton.b(key).o() - fontRenderer.getStringWidth(style.text)*skeleton.skeleton.b(key).i()*(style.scale)*(style.anchorPercent/100.0f),
                        skeleton.skeleton.b(key).p()-fontRenderer.getLineHeight()* skeleton.skeleton.b(key).j()*(style.scale)*(style.anchorPercent/100.0f),
                        skeleton.skeleton.b(key).i()*(style.scale),skeleton.skeleton.b(key).j()*(style.scale));
            }
        }

        @Override
        public void animationStateCompleteOfSkeleton(int i)
        {
            if (eventIndex==i) {
                skeleton.setAnimationLooped(eventAnimIndex, true);

            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i2) {
        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {}

        public void handleTouch(int x, int y)
        {
            if (labelTouch.getAttachmentAt(x,y).equals(hitAreaName))
            {
                if(purchased){
                    SoundManager.playSoundBasic(152,false);
                    return;
                }
                GameController.showSaveMeAd();
                if ( DynamicIAPConfigManager.evaluateSynchronously )
                {
                    giveRewards(product.productId);
                }else {
                    SubscriptionPopup.this.product.purchase(product.productId);
                }

            }
        }

        public void update()
        {
            skeleton.skeleton.k().w(anchorBone.m(), anchorBone.n());
            skeleton.skeleton.v(anchorBone.o(), anchorBone.p());
            skeleton.update();
            labelTouch.updatePosition();
        }
    }





}
