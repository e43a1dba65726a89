/*
 * Shows a modal popup over the paused gameplay scene, driven by a Spine skeleton whose animation
 * completions carry out the actions. onPause logs an impression, restarts the entry animation and
 * picks the text attachment. onEnter advances the skeleton and its collider, forces an exit when
 * ads are disabled and hides the remove-ads button when no SKU is set. onPointerUp maps the tapped
 * attachment to a click animation. When that animation ends, onAnimationComplete shows an ad and
 * leaves, returns to idle, or starts the remove-ads purchase.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.OfflineLevels;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.PrefKeys;
import com.taltavik.riextensions.admanager.AdManager;
import app.analytics2.Analytics;
import app.common.KeyValueMap;
import iap2.IapManager;
import app.common.IapCatalog;
import app.common.PlatformService2;
import app.core.StringListener;
import app.screens3.GameplayScreen;
import app.util.Utility2;
import animation.entity.SkeletonAsset;
import collision.SkeletonCollider;

import org.json.JSONObject;

public class NoInternetScreen extends Screen {

    //ANIMATION INDEX

    public static final int entryAnim = PlatformService2.hashString("entry");
    /**
     * Each id is a hash of an animation name in the skeleton. They are compared with
     * onAnimationComplete's argument and with the skeleton's current animationId.
     */
    public static final int exitAnim = PlatformService2.hashString("exit");
    public static final int idleAnim = PlatformService2.hashString("idle");
    public static final int tryAgainClick1Anim = PlatformService2.hashString("tryAgainClick1");
    public static final int tryAgainClick2Anim = PlatformService2.hashString("tryAgainClick2");
    public static final int noAdClickAnim = PlatformService2.hashString("noAdClick");


    public SpineSkeleton screenSkeleton;
    public SkeletonCollider hitTester;
    public FrameTimer retryTimer = new FrameTimer(2f);
    public Bone tryAgainBone ;
    public Bone noAdBone ;

    public String textKey ;

    public NoInternetScreen(int id, BaseScreen parent)
    {
        super(id, parent);

        this.name = "ScreenNoInternet";
        // Scale comes from the quitScreenScale setting, defaulting to "1.0"; Float.parseFloat
        // throws if the stored value is not numeric.
        SkeletonAsset screenSkeletonAsset = new SkeletonAsset("Images/GUI/internetDisconnect_skeleton", Float.parseFloat((String) AnimationIds.settings.getOrDefault("quitScreenScale", "1.0")));
        screenSkeleton = new SpineSkeleton(this, screenSkeletonAsset);
        hitTester = new SkeletonCollider(screenSkeleton.skeleton);

        screenSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        // Entry plays once so that its completion can switch to the looping idle animation.
        screenSkeleton.setAnimationLooped(entryAnim, false);
        retryTimer.start();
        SoundManager.loadUiSounds();

        // Spine's findBone returns null for a name it lacks. onEnter calls methods on both bones,
        // so the skeleton must contain tryAgain and noAd.
        tryAgainBone = screenSkeleton.skeleton.findBone("tryAgain");
        noAdBone = screenSkeleton.skeleton.findBone("noAd");
    }

    public final void logImpression() {
        // Any failure while building or sending the event is silently ignored.
        try {
            KeyValueMap params = new KeyValueMap();

            params.put("level", LevelManager.getCurrentLevel().getDisplayName());
            params.put("unlockedLevel", LevelManager.getLastLevelUnlocked() + "");
            params.put("isAdBlockerDetected", OfflineLevels.isAdActive() + "");

            Analytics.sendEvent("forcedInternetPopUp_impression", params, false);
        }
        catch (Exception e){
        }
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == entryAnim) {
            screenSkeleton.setAnimationLooped(idleAnim, true);
        } else if (animId == tryAgainClick1Anim) {
            // Besides showing the ad and leaving, this starts the exit animation, whose own
            // completion calls changeScreen(null) again.
            SoundManager.pauseAll();
            OfflineLevels.showMiddleAd();
            GameplayScreen.changeScreen(null);
            screenSkeleton.setAnimationLooped(exitAnim, false);
        } else if (animId == tryAgainClick2Anim) {
            screenSkeleton.setAnimationLooped(idleAnim, true);
        } else if (animId == noAdClickAnim) {
            // Returns to idle first, so the button can be used again even when the offline dialog
            // aborts the purchase.
            screenSkeleton.setAnimationLooped(idleAnim, true);
            if(!Utility2.isNetworkConnected())
            {
                IapManager.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
                return;
            }
            // The default product id stays when the remote value is missing, is not JSON or lacks
            // remove_ads_sku.
            String prodId = "remove_ads";
            try {
                JSONObject adRemoveJson = new JSONObject(GameController.getRemoteValue(PrefKeys.noInternetPopupKey));
                prodId = adRemoveJson.getString("remove_ads_sku") ;
            }
            catch (Exception e ){}


            IapCatalog.purchase(prodId, new StringListener() {
                @Override
                public void onValue(String data) {
                    // Runs when the purchase listener reports a value.
                    GameController.removeAds();

                }
            }, false);

        } else if (animId == exitAnim) {
            SoundManager.pauseAll();
            GameplayScreen.changeScreen(null);
        }
    }

    @Override
    public void loadAssets()
    {
    }


    @Override
    public void onPause()
    {
        // Sounds are updated and entry restarts, so the popup animates in again.
        logImpression();

        SoundManager.updateAll();
        screenSkeleton.setAnimationLooped(entryAnim, false);


        // Chooses the attachment that onEnter puts in the skeleton's text slot: text normally,
        // text2 when OfflineLevels.isAdActive() is true.
        textKey = "text";

        if (OfflineLevels.isAdActive()) {
            textKey = "text2" ;
        }
    }

    @Override
    public void onKeyDown(int keyCode)
    {

    }

    @Override
    public void onKeyUp(int keyCode)
    {

    }

    @Override
    public void onLeave()
    {

    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch)
    {
        // Gameplay is drawn underneath, and the overlay dims it.
        GameplayScreen gameplayScreen = GameplayScreen.getInstance();
        gameplayScreen.drawGameplay(spriteBatch);
    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        //draw black half transparent background
        Bitmap.drawPixel(spriteBatch, -GameManager.screenWidth * .2f, -GameManager.screenHeight * .2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(spriteBatch, screenSkeleton.skeleton);
    }

    @Override
    public void onPointerDown(int x, int y, int pointerId) {
    }

    @Override
    public void onPointerUp(int x, int y, int pointerId) {
        // The attachment name under the pointer selects the button.
        String hit = hitTester.getAttachmentAt(y, pointerId) ;
         if (hit.equals("tryAgain_box")) {
            if (GameGDX.controllerConnected) {
                // Each branch skips restarting an animation that is already playing, so repeated
                // taps do not reset it. With a controller, click1 leads to the ad and exit;
                // without one, a sound plays and click2 returns to idle.
                if (screenSkeleton.animationId != tryAgainClick1Anim)
                    screenSkeleton.setAnimationLooped(tryAgainClick1Anim, false);

            } else {
                if (screenSkeleton.animationId != tryAgainClick2Anim) {
                    SoundManager.playSoundBasic(152, false);
                    screenSkeleton.setAnimationLooped(tryAgainClick2Anim, false);
                }
            }
        } else if (hit.equals("noAd_box")) {
            // Called on every tap of this area, before the guard that prevents restarting the
            // animation.
            GameController.showSaveMeAd();
            if (screenSkeleton.animationId != noAdClickAnim)
                screenSkeleton.setAnimationLooped(noAdClickAnim, false);
        }
    }

    @Override
    public void onPointerDrag(int x, int y, int pointerId) {

    }

    @Override
    public void onEnter() {


        // When ads are disabled, the exit animation is forced; the guard keeps repeated calls from
        // restarting it.
        if (AdManager.isAdsDisabled() || GameController.isAdsDisabled) {
            if (screenSkeleton.animationId != exitAnim)
                screenSkeleton.setAnimationLooped(exitAnim, false);
        }

        // Updating the collider after the skeleton keeps hit areas aligned with the current pose.
        screenSkeleton.update();
        hitTester.updatePosition();

        // With no usable SKU (null, "NA" in any case, or empty), the remove-ads bone is moved far
        // off-screen and the retry bone's x is set to 0.
        if (OfflineLevels.removeAdsSku == null || OfflineLevels.removeAdsSku.equalsIgnoreCase("NA") || OfflineLevels.removeAdsSku.equals("")) {
            noAdBone.setPosition(-99999,9999999);
            tryAgainBone.setX(0);
        }

        // Applies the attachment name chosen in onPause on every call.
        screenSkeleton.skeleton.setAttachment("text", textKey);

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int type, int commandID, String[] params) {

    }
}
