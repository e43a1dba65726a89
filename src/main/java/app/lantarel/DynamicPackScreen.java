/*
 * Shows a dimmed shop overlay whose background and pack slots come from a downloaded or local
 * Spine skeleton. Until the product map and config are ready, onEnter only checks readiness; the
 * first ready call runs setupShop once. setupShop loads the skeleton on the main thread, with the
 * caller polling until it exists, then reads the top, bottom and scroll bones and creates a
 * ShopPackItem for each product whose pallet bone is found. drawOverlay shows a loading or
 * connection message, an error, or the skeleton with its items. The pointer handlers track one
 * pointer's vertical travel so that a release after a long drag is not taken as a tap.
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
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import animation.entity.SkeletonAsset;
import app.analytics2.Analytics;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.KeyValueMap;
import iap.DynamicIapManager;
import iap.IapPopup;
import spine.SpineSkinData;

public class DynamicPackScreen extends Screen {
    /**
     * Sprite id given to the close button when it is created in the constructor.
     */
    public final int closeButtonId = 1001;
    public SpineSkeleton skeletonRenderer;
    /**
     * Static counter that picks which configured background animation plays; the constructor
     * resets it to 0 and each onPause increments it.
     */
    public static int shopOpenCount = 0;
    /**
     * Bones looked up by name in setupShop; the scroll bone's initial local Y is saved so onPause
     * can restore it.
     */
    public Bone topBone, scrollBone, bottomBone;
    /**
     * Stays null until setupShop runs, and many paths treat null as "still loading": drawOverlay
     * shows the loading text and onPointerDrag skips pack handling.
     */
    public ObjectList packButtons = null;
    /**
     * setupStarted limits setupShop to a single attempt; setupFailed is set when that attempt
     * throws and switches drawing to the error text.
     */
    public boolean setupFailed, setupStarted;
    /**
     * dragPointerId holds -999 when no pointer is tracked; dragDistance sums absolute per-event Y
     * changes for the tracked pointer.
     */
    public int dragPointerId, lastDragY, dragDistance;
    public float dragVelocity, dragSensitivity = 0.1f;
    public GameSprite closeButton;
    public float scrollBoneY;
    /**
     * Fallback animation used when the store entry lists no animation names.
     */
    public static int idleAnimId = PlatformService2.hashString("idle");
    /**
     * Number of dots after "Setting up shop"; cycles 1, 2, 3, 4 and back to 1.
     */
    public int dotCount = 1;
    public String loadingDots;
    public FrameTimer dotTimer = new FrameTimer(1.0f);
    /**
     * Created in the constructor and started in onPause; after it fires, drawOverlay stops it and
     * shows the connection hint instead of the loading text.
     */
    public FrameTimer connectionTimer;
    /**
     * Set from the top bone's world Y in setupShop.
     */
    public float bottomBoneY;
    /**
     * Sent as the "place" value of the insufficientImpression event.
     */
    public String placement = "NA";
    /**
     * Limits that event to one send per visit; onPause clears it.
     */
    public boolean insufficientImpressionSent;
    /**
     * The value "cash" selects the cashPacks animation in updateShopBackground; any other value
     * uses the configured names.
     */
    public String packType;



    /**
     * Resets the static open counter, so every new instance starts at the first configured
     * animation name.
     */
    public DynamicPackScreen(BaseScreen prevScreen) {
        super(423, prevScreen, "DynamicPackScreen");
        shopOpenCount = 0;
        dotTimer.start();
        connectionTimer = new FrameTimer(10.0f);

        // Close button at 90% of screen width and 20% of screen height plus the camera offset,
        // with a normal frame and a pressed frame.
        closeButton = GameSprite.createAnimationScaled(closeButtonId, (int) (GameManager.screenWidth * 0.90f), (int) (GameManager.screenHeight * 0.2 + GameGDX.cameraOffsetX), new Bitmap[]{new Bitmap("lantaRel/close"),
                new Bitmap("lantaRel/closePressed")}, 1.0f);
    }

    /**
     * Must be called before setupShop for packType to affect the first background chosen in
     * updateShopBackground.
     */
    public void setPackInfo(String palcement,String packType){
        this.placement = palcement;
        this.packType = packType;
    }




    /**
     * Always loads the "coinPacks" skeleton; packType changes only the animation that plays. Needs
     * DynamicIAPConfigManager.spineDataMap to hold that entry, which isShopReady does not check.
     */
    public void setupShop(){
        packButtons = new ObjectList();
        loadSkeleton("coinPacks");
        topBone = skeletonRenderer.skeleton.findBone("top");
        bottomBone = skeletonRenderer.skeleton.findBone("bottom");
        scrollBone = skeletonRenderer.skeleton.findBone("scroll");
        skeletonRenderer.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f + GameGDX.cameraOffsetX);
        skeletonRenderer.update();
        skeletonRenderer.update();

        // The saved local Y is what onPause writes back to reset scrolling.
        scrollBoneY = scrollBone.getY();
        bottomBoneY = topBone.getWorldY();
        updateShopBackground();
        // Products with no pallet, or whose pallet names a bone the skeleton lacks, are skipped
        // and get no button.
        if (DynamicIapManager.productMap != null && DynamicIapManager.productMap.size() > 0) {
            Object[] keySet = DynamicIapManager.productMap.keys();
            for (int n = 0; n < keySet.length; ++n) {
                IapPopup market = (IapPopup) DynamicIapManager.productMap.get(keySet[n]);
                if (market.product.lantaRelPallet != null) {
                    Bone slot = this.skeletonRenderer.skeleton.findBone(market.product.lantaRelPallet.boneName);
                    if (market.product.lantaRelPallet != null && slot != null) {
                        ShopPackItem shopItem2 = new ShopPackItem(this, market, slot);
                        this.packButtons.add(shopItem2);
                    }
                }
            }
        }

        // Sentinel value, so the next onPointerUp begins tracking whichever pointer it receives.
        dragPointerId = -999;

    }

    /**
     * Sends the event at most once per visit; an exception from logging is printed rather than
     * thrown, so onEnter still goes on to update the items.
     */
    public final void reportInsufficientImpression() {
        if (insufficientImpressionSent) return;
        insufficientImpressionSent = true;
        try {
            KeyValueMap ep = new KeyValueMap();
            ep.put("place", placement);
            Analytics.logEvent("insufficientImpression", ep, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When skipFileCopy is set, the local skeleton path is used and the download error and config
     * flags are not checked. Otherwise the config must be ready and free of download errors. An
     * empty or null product map always means not ready.
     */
    public final boolean isShopReady() {
        if (DynamicIapManager.productMap == null) return false;
        if (DynamicIapManager.productMap.size() == 0) return false;
        if (!DynamicIAPProduct.skipFileCopy) {
            if (DynamicIAPConfigManager.hasDownloadError) return false;
            if (!DynamicIAPConfigManager.configReady) return false;
        }
        return true;
    }

    /**
     * Writes into slot 0 of the array so that a Runnable on another thread can hand the atlas
     * back; loadSkeletonData polls that slot.
     */
    public final void loadAtlasFromStore(String packType, TextureAtlas[] atlas) {
        SpineSkinData store = (SpineSkinData) DynamicIAPConfigManager.spineDataMap.get(packType);
        FileHandle binaryfile =  new FileHandle(store.atlasFile);
        atlas[0] = new TextureAtlas(binaryfile);
    }

    public final void loadAssets() {

    }


    /**
     * Picks the bundled-asset path when skipFileCopy is set, otherwise the downloaded files.
     */
    public final void loadSkeleton(final String packType){
        boolean wasAutoSave = GameSettings.autoSaveEnabled;
        // Auto-save is turned off while loading and the previous value is restored afterwards, also
        // when loading throws.
        GameSettings.autoSaveEnabled = false;
        try {
            if (DynamicIAPProduct.skipFileCopy) {
                loadLocalSkeleton(packType);
            } else {
                loadSkeletonData(packType);
            }
        } finally {
            GameSettings.autoSaveEnabled = wasAutoSave;
        }
    }

    /**
     * The TextureAtlas creates GL textures, so it is built on the main thread: posted as a
     * Runnable when called from another thread, or built directly when already on it. The calling
     * thread then sleeps in 2 ms steps until atlas[0] is filled.
     */
    public final void loadSkeletonData(final String packType) {
        final TextureAtlas[] atlas = new TextureAtlas[1];
        atlas[0] = null;

        if(!(GameGDX.mainThreadId == Thread.currentThread().getId())){
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadAtlasFromStore(packType,atlas);
                }
            });
        }else {
            loadAtlasFromStore(packType,atlas);
        }


        // the atlas is created on the main thread; wait until it exists
        while(atlas[0]==null){
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A JSON skeleton is used when its file exists; otherwise the binary file is read. A
        // binary read error is printed and leaves skeletonData null, which is still passed to
        // SpineSkeleton.
        SpineSkinData store = (SpineSkinData) DynamicIAPConfigManager.spineDataMap.get(packType);
        SkeletonData skeletonData = null;

            SkeletonJson json = null;
            SkeletonBinary binary = null;
            if (store.jsonFile != null && store.jsonFile.exists()) {
                json = new SkeletonJson(atlas[0]);
                json.setScale(store.scale);
                skeletonData = json.readSkeletonData(new FileHandle(store.jsonFile));
            } else {
                try {
                    binary = new SkeletonBinary(atlas[0]);
                    binary.setScale(store.scale);
                    skeletonData = binary.readSkeletonData(new FileHandle(store.binaryFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        skeletonRenderer = new SpineSkeleton(this, atlas[0], skeletonData);
    }

    /**
     * Builds atlas and skeleton data through SkeletonAsset from the bundled folder, using the
     * store's scale.
     */
    public final void createLocalSkeleton(String packType){
        SpineSkinData store = (SpineSkinData) DynamicIAPConfigManager.spineDataMap.get(packType);
        // Turns the stored atlas path into a folder under lantaRel by removing the fixed
        // directory prefix and the file name.
        String folder = "lantaRel/" + store.atlasFile.getPath().replace("/data/user/0/com.taltavik.skyforce1945_prm/app_dynamiciap/backgroundSpine/", "").replace("/skeleton.atlas", "");
        SkeletonAsset asset = new SkeletonAsset(folder, store.scale);
        skeletonRenderer = new SpineSkeleton(this, asset.atlas, asset.skeletonData);
    }
    /**
     * Uses the same main-thread handoff as loadSkeletonData, but the wait ends as soon as
     * skeletonRenderer is non-null.
     */
    public final void loadLocalSkeleton(final String packType){
        if(!(GameGDX.mainThreadId == Thread.currentThread().getId())){
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    createLocalSkeleton(packType);
                }
            });
        }else {
            createLocalSkeleton(packType);
        }


        // the skeleton is created on the main thread; wait until it exists
        while(skeletonRenderer ==null){
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does nothing before a skeleton exists. Otherwise the animation names come from the
     * "coinPacks" store entry and are picked by shopOpenCount modulo the list length; with three
     * names and shopOpenCount 4, index 1 plays. Called from setupShop and from every onPause.
     */
    public final void updateShopBackground(){
        if (skeletonRenderer == null) return;
        SpineSkinData store = (SpineSkinData) DynamicIAPConfigManager.spineDataMap.get("coinPacks");
        if(packType!=null && packType.equals("cash")){
            skeletonRenderer.setAnimationByNameLooped("cashPacks",true);
        }else {
            if (store.animationNames != null) {
                String currentAnim = store.animationNames[shopOpenCount % store.animationNames.length];
                skeletonRenderer.setAnimationLooped(PlatformService2.hashString(currentAnim), true);
            } else {
                skeletonRenderer.setAnimationLooped(idleAnimId, true);
            }
        }
        skeletonRenderer.update();
        skeletonRenderer.update();

    }


    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    /**
     * Advances the counter so the next background uses the next animation name, re-arms the
     * impression event, clears drag state, puts the scroll bone back at its saved Y and starts the
     * connection timer.
     */
    @Override
    public void onPause() {
        ++shopOpenCount;
        insufficientImpressionSent = false;
        updateShopBackground();
        dragVelocity = 0;
        dragDistance = 0;
        if (scrollBone != null) {
            scrollBone.setY(scrollBoneY);
        }
        connectionTimer.start();
    }

    /**
     * Resets each pack item's trigger; any exception is printed so resuming continues.
     */
    @Override
    public void onResume() {
        try {
            if (packButtons != null) {
                for (int i = 0; i < packButtons.size(); i++) {
                    ((ShopPackItem) packButtons.get(i)).resetTrigger();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before setup, a call performs at most the readiness check and the single setup attempt, then
     * returns without updating anything. After setup, each call reports the impression (once per
     * visit), re-centres the skeleton, updates it and refreshes every pack item, but only while
     * there is no download error and setup did not fail.
     */
    @Override
    public void onEnter()
    {
        if (packButtons == null) {
            if (!setupStarted && isShopReady()) {
                setupStarted = true;
                try {
                    setupShop();
                } catch (Exception e) {
                    setupFailed = true;
                    e.printStackTrace();
                }
            }
            return;
        }
        if(!DynamicIAPConfigManager.hasDownloadError && !setupFailed) {
            reportInsufficientImpression();
            skeletonRenderer.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f - GameGDX.cameraOffsetX);
            skeletonRenderer.update();
            for (int i = 0; i < packButtons.size(); i++) {
                ((ShopPackItem) packButtons.get(i)).updateItem();

            }
            loadAssets();
        }

    }

    @Override
    public void onLeave() {
        // Hands control back to the screen stored in BaseScreen.activeScreen.
        screenManager.setScreen(BaseScreen.activeScreen);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int sender, int command, String[] params) {

    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Paints the level underneath, so the overlay dims the running game.
        if(LevelManager.getInstance()!=null) {
            LevelManager.getInstance().paint(polygonSpriteBatch);
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Black fill at alpha 210, starting at -20% and spanning 140% of each screen dimension, so
        // it covers the screen even when the drawing is offset.
        Bitmap.drawPixel(polygonSpriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 210);

        closeButton.draw(polygonSpriteBatch);
        // Loading state: setup has not produced buttons and has not failed.
        if (packButtons == null && !setupFailed) {
            if (dotTimer.tick()) {
                dotCount++;
                if (dotCount >= 5) {
                    dotCount = 1;
                }
            }
            loadingDots = "";
            for (int i = 0; i < dotCount; i++) {
                loadingDots += ".";
            }
            // Once the timer fires it stays stopped, so the connection hint remains until setup
            // completes.
            if(connectionTimer.tick()){
                connectionTimer.stop();
            }
            if(!connectionTimer.isRunning()){
                GameController.font0.drawStringScaled(polygonSpriteBatch, "Please check your", GameManager.screenWidth / 2.0f - ((GameController.font0.measureString("Please check your") * 1.3f) / 2), GameManager.screenHeight / 2, 1.3f);
                GameController.font0.drawStringScaled(polygonSpriteBatch, "internet connection !", GameManager.screenWidth / 2.0f - ((GameController.font0.measureString("internet connection !") * 1.3f) / 2), GameManager.screenHeight / 2 + 50, 1.3f);
            }else {
                // Centred on "Setting up shop" followed by two spaces instead of the live dot
                // string, so the text does not shift as dots are added.
                GameController.font0.drawStringScaled(polygonSpriteBatch, "Setting up shop" + loadingDots, GameManager.screenWidth / 2.0f - ((GameController.font0.measureString("Setting up shop  ") * 1.3f) / 2), GameManager.screenHeight / 2, 1.3f);
            }
            return;
        }
        // The error text and the skeleton are mutually exclusive, because both depend on the same
        // two flags.
        if (setupFailed || DynamicIAPConfigManager.hasDownloadError) {
            GameController.font0.drawStringScaled(polygonSpriteBatch, "Error setting up shop...", GameManager.screenWidth / 2.0f - ((GameController.font0.measureString("Error setting up shop...") * 1.3f) / 2), GameManager.screenHeight / 2, 1.3f);
        }
        if(!DynamicIAPConfigManager.hasDownloadError && !setupFailed) {
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, skeletonRenderer.skeleton);
            for (int i = 0; i < packButtons.size(); i++) {
                ((ShopPackItem) packButtons.get(i)).drawPack(polygonSpriteBatch);
            }
        }
    }



    /**
     * Acts only for the tracked pointer. The per-event Y change is blended into dragVelocity
     * through GeometryUtil.moveTowards with a step of 0.5. A velocity above 100 is not added to
     * dragDistance.
     */
    @Override
    public void onPointerDown(int key, int x, int y) {
        if (dragPointerId != key){
            return;
        }
        dragVelocity = GeometryUtil.moveTowards(dragVelocity, y - lastDragY, 0.5f);
        lastDragY = y;
        if(dragVelocity>100){
            return;
        }
        dragDistance += (int) Math.abs(dragVelocity);
    }

    /**
     * If no pointer is tracked, this pointer becomes tracked, with its Y recorded and the travel
     * reset. A hit on the close button shows the save-me ad and advances the button to its pressed
     * frame.
     */
    @Override
    public void onPointerUp(int key, int x, int y) {
        if (dragPointerId == -999){
            dragPointerId = key;
            lastDragY = y;
            dragDistance = 0;
        }
        if (closeButton.containsPoint(x, y)) {
            GameController.showSaveMeAd();

            closeButton.nextFrame();
        }
    }

    /**
     * Resets the close button to its normal frame. For the tracked pointer, tracking ends, and
     * when more than 10 units of travel were summed the event ends without any tap handling.
     * Otherwise a close-button hit returns to activeScreen, and pack items are still tested; the
     * first item whose handleTouch returns true ends the loop.
     */
    @Override
    public void onPointerDrag(int key, int x, int y) {
        closeButton.frameIndex = 0;
        if (dragPointerId == key) {
            dragPointerId = -999;
            if (dragDistance > 10) {
                return;
            }
        }
        if (closeButton.containsPoint(x, y)) {
            screenManager.setScreen(BaseScreen.activeScreen);

        }
        if (packButtons == null) return;
        for (int i = 0; i < packButtons.size(); i++) {
            if (((ShopPackItem) packButtons.get(i)).handleTouch(x, y)) {
                return;
            }
        }
    }
}
