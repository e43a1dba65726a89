/*
 * Holds the promo spots, picks the one the platform asks for, and shows it through the shared
 * PromoWidget. All of its state is static and shared: initialize waits for registration, reads the
 * stored action JSON and fills spots through parseSpots. On first run the JSON is marked
 * registered instead, and the stored data is wiped. updateWidget compares the platform's spot
 * index with the last one it saw, dismisses or shows the widget, and passes itself as the
 * Callback. onFinished then places the widget and an overlay rectangle at the spot's scaled
 * position.
 */
package com.taltavik.riextensions.admanager.promoanims;

import app.util.Logger;
import app.util.Utility2;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.GameContext;

import java.io.File;

import app.core2.GameController;
import app.core2.PlatformService2;
import app.core2.UiElement;
import app.core2.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAnimationManager implements Callback {

    /**
     * Selected spot; null when spots is unset or the selected index is out of range.
     */
    public static PromoSpot currentSpot;
    public static PromoAnimationManager instance;
    /**
     * When true, isBlocked reports the widget as blocked, so updateWidget hides it.
     */
    public static boolean suppressed;
    public static String eventUrl;
    /**
     * Rebuilt by parseSpots as a fixed array of twelve spots; selectSpot treats the platform's
     * spot index as a position in this array.
     */
    public static PromoSpot[] spots;
    /**
     * -1 means no spot; updateWidget compares it with lastSpotIndex to detect a change of spot.
     */
    public static int currentSpotIndex;
    public static int lastSpotIndex;
    /**
     * Multiplied into spot position and size in onFinished; both start at 1, which leaves
     * coordinates unscaled.
     */
    public static float scaleX;
    public static float scaleY;
    public static String promoAnimDir;
    /**
     * initialize polls this flag, registerAction clears it and reset sets it again.
     */
    public static boolean awaitingRegistration;
    /**
     * Receives onFinished right after showWidget loads a spot.
     */
    public static Callback listener;
    public UiElement overlay;
    public boolean wearOs = false;

    static {
        // Starts true, so the first initialize waits before reading the stored action.
        awaitingRegistration = true;
        scaleX = 1;
        scaleY = 1;
    }

    public static void log(String message) {
        Logger.log("PromoAnimationManager.java" + " >>> " + message);
    }

    public static String getDirectory(String dirname) {
        // Android getDir returns an app-private directory and creates it when it does not exist
        // yet.
        File directory = ((Context) GameContext.activity).getDir(dirname, Context.MODE_PRIVATE);
        return directory.getPath();
    }

    /**
     * Linear search by id; spots must already be set by parseSpots, and an unknown id returns
     * null.
     */
    public static PromoSpot findSpot(String spotId) {
        for (int i = 0; i < spots.length; i++) {
            if (spots[i].spotId.equals(spotId)) return spots[i];
        }
        return null;
    }

    /**
     * Replaces spots with twelve unloaded defaults, then fills in only the spots named in the
     * action's spots array.
     */
    public static void parseSpots(JSONObject actionObj) throws JSONException {
        JSONArray spotsArr = actionObj.getJSONArray("spots");

        spots = new PromoSpot[]{
                new PromoSpot("menu", 0, 0),
                new PromoSpot("level_select", 0, 0),
                new PromoSpot("character_select", 0, 0),
                new PromoSpot("level_loading", 0, 0),
                new PromoSpot("level_pause", 0, 0),
                new PromoSpot("level_complete", 0, 0),
                new PromoSpot("level_over", 0, 0),
                new PromoSpot("help", 0, 0),
                new PromoSpot("credits", 0, 0),
                new PromoSpot("gameplay", 0, 0),
                new PromoSpot("shop", 0, 0),
                new PromoSpot("save_me", 0, 0)
        };


        // Each entry has its own try, so a malformed entry is printed and skipped, and later
        // entries are still read.
        for (int i = 0; i < spotsArr.length(); i++) {
            JSONObject current = null;
            String spotName = null, position = null, dimension, normalizedDimension, clickUrl, campaignId;
            JSONArray files = null;
            int posX = -1, posY = -1;
            int width = 0, height = 0;
            float offsetX = 0, offsetY = 0;
            try {
                current = spotsArr.getJSONObject(i);
                spotName = current.getString("name");
                // Dimension is "width,height", for example "320,50" gives width 320 and height 50.
                // An empty string or the text "null" leaves both at 0.
                if (current.has("dimension") && !(dimension = current.getString("dimension")).equalsIgnoreCase("") && !dimension.equalsIgnoreCase("null")) {
                    width = Integer.parseInt(dimension.split(",")[0]);
                    height = Integer.parseInt(dimension.split(",")[1]);
                }
                // Parsed the same way into float offsets, for example "0.5,0.25" gives offsetX 0.5
                // and offsetY 0.25, which are later passed to PromoWidget.show.
                if (current.has("normalizedVideoDimension")) {
                    normalizedDimension = current.getString("normalizedVideoDimension");
                    if (!normalizedDimension.equalsIgnoreCase("") && !normalizedDimension.equalsIgnoreCase("null")) {
                        offsetX = Float.parseFloat(normalizedDimension.split(",")[0]);
                        offsetY = Float.parseFloat(normalizedDimension.split(",")[1]);
                    }
                }
                // A spot without its own file list falls back to the shared one
                if (current.has("files")) {
                    files = current.getJSONArray("files");
                } else {
                    files = actionObj.getJSONArray("files");
                }

                // Unlike dimension, position, store_url and campaign_id are required. A missing
                // key throws, and the catch below skips the spot.
                position = current.getString("position");
                posX = Integer.parseInt(position.split(",")[0]);
                posY = Integer.parseInt(position.split(",")[1]);
                clickUrl = current.getString("store_url");
                campaignId = current.getString("campaign_id");

                log("Spot to be loaded (" + spotName + "," + posX + ", " + posY + ")");

                // Every default spot whose id equals the name is updated; a name that matches none
                // is ignored.
                for (int k = 0; k < spots.length; k++) {
                    if (spots[k].spotId.equals(spotName)) {
                        boolean preloadSuccess = spots[k].initializeFiles(files);

                        if (!preloadSuccess) {
                            // Leaves parseSpots entirely, not just this entry, so the remaining
                            // entries in spotsArr stay unloaded.
                            return;
                        }

                        spots[k].width = width;
                        spots[k].height = height;
                        spots[k].offsetX = offsetX;
                        spots[k].offsetY = offsetY;
                        spots[k].positionX = posX;
                        spots[k].positionY = posY;
                        // Every parsed spot gets this type, which showCurrentSpot checks.
                        spots[k].adType = PromoSpot.AdType.TRANSPARENT_WEB_VIEW;
                        spots[k].loaded = true;
                        spots[k].clickUrl = clickUrl;
                        spots[k].campaignId = campaignId;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a wearos build, updateWidget skips the ads-disabled check.
     */
    public PromoAnimationManager() {
        if (Utility2.getBuildType().equals("wearos")) {
            wearOs = true;
        }
    }

    /**
     * Clears spots and both indices, sets a fresh instance as listener and recreates the widget.
     * The next initialize will wait for registration again.
     */
    public static void reset() {
        setAwaitingRegistration(true);
        spots = null;
        currentSpot = null;
        lastSpotIndex = -1;
        currentSpotIndex = -1;
        instance = new PromoAnimationManager();
        setListener(instance);
        PromoWidget.createInstance();
    }


    /**
     * Delegates to the widget's handleClick; any exception is printed, not thrown.
     */
    public static void hideWidget() {
        try {
            if (PromoWidget.instance != null) {
                PromoWidget.instance.handleClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The listener is replaced even when there is no widget. When there is one, onFinished runs at
     * once after load, on the same thread.
     */
    public static void showWidget(String spot, Callback callback) {
        setListener(callback);

        if (PromoWidget.instance != null) {
            PromoWidget.instance.load(spot);
            if (PromoAnimationManager.listener != null) {
                PromoAnimationManager.listener.onFinished();
            }
        }
    }

    /**
     * Acts only for the transparent web view and scrollable types, posting hideWidget to the main
     * thread.
     */
    public static void showCurrentSpot() {
        if (currentSpot == null) return;

        if (currentSpot.adType == PromoSpot.AdType.TRANSPARENT_WEB_VIEW || currentSpot.adType == PromoSpot.AdType.SCROLLABLE) {
            hideWidgetOnUiThread();
        }
    }

    /**
     * An out-of-range index clears currentSpot but is still stored in lastSpotIndex; when spots is
     * null, lastSpotIndex is left unchanged.
     */
    public static void selectSpot(int spotId) {
        if (spots == null) {
            currentSpot = null;
            return;
        }

        if (spotId >= 0 && spotId < spots.length) {
            currentSpot = spots[spotId];
        } else {
            currentSpot = null;
        }

        lastSpotIndex = spotId;
    }

    public static void hideWidgetOnUiThread() {
        Utility2.runOnMainThread(PromoAnimationManager::hideWidget);
    }

    /**
     * Blocks the calling thread: up to 20 polls of 500 ms while awaitingRegistration is set.
     */
    public static void initialize() {
        try {

            // Wait up to 10 seconds while registration is pending
            int waitTime = 10000;
            while (awaitingRegistration && waitTime > 0) {
                int pollInterval = 500;
                waitTime -= pollInterval;
                Utility2.sleepMillis(pollInterval);
            }

            // A missing key and the stored text "null" are treated alike and end initialization.
            String actionJsonString = Utility2.getExtensionString("promo_action_json", "null");
            if (actionJsonString.equals("null")) {
                log("PROMO_ACTION_JSON is null");
                return;
            }
            JSONObject action = new JSONObject(Utility2.getExtensionString("promo_action_json", null));
            promoAnimDir = getDirectory("promoAnim");

            // Only an action already marked registered is parsed into spots.
            if (action.has("promo_action_isregistered")) {
                if (action.has("event_url")) {
                    eventUrl = (String) action.get("event_url");
                }
                if (action.has("event_url")) {
                    eventUrl = (String) action.get("event_url");
                }
                parseSpots(action);

            }

            // registerAction adds the key to this same object, so the loop ends after a pass in
            // which that put succeeds.
            while (!action.has("promo_action_isregistered")) {
                log("Promo action not registered");
                registerAction(action);
                Utility2.sleepMillis(50);

            }
        } catch (Exception e) {
            log("Some exception occured while initializing");
            e.printStackTrace();
        }

    }

    /**
     * Clears the promo directory and the stored JSON first, then stores the action marked as
     * registered. The spots are parsed on a later initialize.
     */
    public static void registerAction(JSONObject action) {
        clearPromoData();
        log("Registering promoAction " + action);
        try {
            action.put("promo_action_isregistered", "true");
            Utility2.putExtensionString("promo_action_json", action.toString());
            awaitingRegistration = false;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener(Callback listener) {
        PromoAnimationManager.listener = listener;
    }

    public static void setAwaitingRegistration(boolean awaitingRegistration) {
        PromoAnimationManager.awaitingRegistration = awaitingRegistration;
    }

    /**
     * Deletes the promoAnim directory and the stored action, and sets both indices to -1 so
     * updateWidget sees the next spot as a change.
     */
    public static void clearPromoData() {
        try {
            File dir = new File(getDirectory("promoAnim"));
            Utility2.deleteRecursively(dir);
            Utility2.removeExtensionKey("promo_action_json");
            lastSpotIndex = -1;
            currentSpotIndex = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinished() {
        if (currentSpot == null) {
            return;
        }
        float x = currentSpot.positionX * scaleX;
        float y = currentSpot.positionY * scaleY;
        float width = currentSpot.width * scaleX;
        float height = currentSpot.height * scaleY;

        if (PromoWidget.instance != null) {
            PromoWidget.instance.show(x, y, width, height, currentSpot.offsetX, currentSpot.offsetY);
        }

        overlay = UiElement.createRect(1000, (int) (x + width / 2), (int) (y + height / 2), width, height);
        overlay.visible = true;
    }

    public final boolean isBlocked() {
        // && binds tighter than ||, so this is true when the active scene is on layer 14, a popup
        // is showing, or suppressed is set.
        return GameController.activeScene != null && GameController.activeScene.layer == 14 || GameController.platform.isPopupShowing() || PromoAnimationManager.suppressed;
    }

    public void drawWidget(PolygonSpriteBatch polygonSpriteBatch) {
        // Draws only a loaded spot.
        if (currentSpot == null || !currentSpot.loaded) return;
        if (PromoWidget.instance != null) PromoWidget.instance.draw(polygonSpriteBatch);
    }

    /**
     * Dismisses the widget and returns early when the platform has no view and its service is
     * disabled, when the active scene is ready, or when ads are disabled on a non-wearos build.
     */
    public void updateWidget() {
        if ((!PlatformService2.isEnabled() && GameController.platform.getCurrentView() == null) || GameController.isActiveSceneReady()) {
            if (PromoWidget.instance != null) PromoWidget.instance.dismiss();
            return;
        }
        if(!wearOs && AdManager.isAdsDisabled()) {
            if (PromoWidget.instance != null) PromoWidget.instance.dismiss();
            return;
        }
        try {

            // While a game scene is active no promo spot applies, so the index is forced to -1.
            if (GameController.activeScene != null) {
                currentSpotIndex=-1;
            } else currentSpotIndex = GameController.platform.getPromoSpot();


            if (PromoAnimationManager.currentSpotIndex == -1) {
                // Recording -1 makes a later return to any spot count as a change.
                PromoAnimationManager.lastSpotIndex = PromoAnimationManager.currentSpotIndex;
                if (PromoWidget.instance != null) PromoWidget.instance.dismiss();
                return;
            }
            // On a change of spot, the old widget is dismissed before the new spot is selected and
            // shown.
            if (PromoAnimationManager.currentSpotIndex != PromoAnimationManager.lastSpotIndex) {
                if (PromoWidget.instance != null) PromoWidget.instance.dismiss();
                selectSpot(PromoAnimationManager.currentSpotIndex);
                if (PromoAnimationManager.currentSpotIndex == -1) {
                    return;
                }
                if (currentSpot == null) {
                    return;
                }
                if (currentSpot.loaded) {
                    PromoAnimationManager.showWidget(currentSpot.spotId, this);
                } else {
                    // An unloaded spot resets lastSpotIndex, so the next call selects it again.
                    lastSpotIndex = -1;
                }
            }
            // Runs on every call for a loaded spot: it hides while blocked, otherwise reloads a
            // dismissed widget or restores a hidden one, and then updates it.
            if (PromoAnimationManager.currentSpot != null && PromoAnimationManager.currentSpot.loaded && PromoWidget.instance != null) {
                if (isBlocked()) {
                    PromoWidget.instance.hide();
                } else {
                    if (PromoWidget.instance.state == PromoWidget.State.DISMISSED) {
                        PromoAnimationManager.showWidget(currentSpot.spotId, this);
                    } else {
                        PromoWidget.instance.restore();
                    }
                }

                PromoWidget.instance.update();
            }
            // With no valid spot, lastSpotIndex is reset so the next call selects again.
            if (PromoAnimationManager.currentSpot == null) {
                lastSpotIndex = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
