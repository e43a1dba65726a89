/*
 * Shows a full-screen house ad: a looping video, or its thumbnail until a frame exists, with play
 * and close buttons built from files in a local directory. The constructor reports the ad as
 * shown, pauses the platform, registers this view as a listener and queues loadAd. loadAd places
 * everything and sets loaded last; rendering, updates, touches and key 4 do nothing before that.
 * Play or video taps open the store URL, close disposes the scene, and onHide queues release,
 * which frees resources and resumes the platform. Impressions, clicks and closes go to Analytics
 * and, on a background thread, to the event URL.
 */
package app.ads;

import video.WebmVideoPlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.AdManager;
import com.tornelor.fast.intercept.RedirectTraffic;

import java.io.File;
import java.net.URL;
import java.util.Objects;

import app.core2.Bitmap2;
import app.core2.GameController;
import app.core2.GameView;
import app.core2.UiElement;

import app.common.KeyValueMap;
import listeners.AdListener;

import app.util.Utility2;

import analytics2.AnalyticsAgent;
import analytics2.AnalyticsHelper;

import app.analytics2.Analytics;

import org.json.JSONObject;

public class HouseAdView extends GameView implements AdListener {

    /**
     * Image from selector.png. It is installed as the global overlay once loading succeeds and is
     * cleared in close.
     */
    public Bitmap2 selectorImage;
    public WebmVideoPlayer videoPlayer;
    public Texture thumbnail;

    public UiElement closeButton;
    public UiElement playButton;        // "Play Now" button
    public UiElement videoButton;   // overlay over video area

    /**
     * Read from the isVideoClickable parameter. When false, the full-screen video rectangle
     * neither receives taps nor updates.
     */
    public boolean videoClickable;

    /**
     * Gdx window size, used only for the full-screen video tap rectangle.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Surface size taken from the controller. It drives orientation, button placement, scaleFactor
     * and video drawing.
     */
    public int surfaceWidth;
    public int surfaceHeight;

    /**
     * True when the surface is taller than it is wide. The buttons are then rotated 90 degrees and
     * the video is drawn rotated.
     */
    public boolean portrait ;
    /**
     * Geometric mean of the surface-to-base width and height ratios. It is multiplied into each
     * button's configured scale.
     */
    public float scaleFactor;

    public String directoryPath;
    public String eventUrl;
    public String storeUrl;
    public String spotName;
    public String campaignId;

    /**
     * Which control triggered the last click. It is sent with both click events.
     */
    public String clickSource;
    /**
     * Set only as the last step of a successful loadAd, so render, update, touch and key handlers
     * can rely on the player and buttons existing.
     */
    public boolean loaded;



    /**
     * A failure in AdManager.onAdShown is only printed, so the view still loads. loadAd is queued
     * rather than run here, and the platform pause is undone in release.
     */
    public HouseAdView(KeyValueMap paramsIn) {
        super("ViewHouseAd", 14, paramsIn);
        active = true;

        try {
            AdManager.onAdShown((String) paramsIn.get("spot_name"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        GameController.platform.pause();

        GameContext.listeners.add(this);

        GameController.queueTask(() -> loadAd(paramsIn));


    }

    public final void loadAd(KeyValueMap paramsIn) {

            try {
                screenWidth = Gdx.graphics.getWidth();
                screenHeight = Gdx.graphics.getHeight();

                surfaceWidth=GameController.getPlatformFlags();
                surfaceHeight=GameController.getPlatformCode();
                portrait=(surfaceWidth<surfaceHeight);

                // The base resolution is 1280x720 in landscape and 720x1280 in portrait. For one
                // build type, the base is 720x720 in either orientation.
                double baseW = 1280;
                double baseH = 720;


                if(portrait){
                    baseH =Utility2.getBuildType().equals("wearos")?baseH:1280;
                    baseW = 720;

                }
                else
                    baseW = Utility2.getBuildType().equals("wearos")?720:baseW;



                // Averaging the two log ratios gives the geometric mean sqrt((w/baseW)*(h/baseH)).
                // For example, a 1920x1080 landscape surface gives exactly 1.5, and 2560x1080
                // gives sqrt(2.0*1.5), about 1.73.
                double logSum = (0.5 * Math.log10((double)surfaceWidth / baseW)) + (0.5 *  Math.log10((double)surfaceHeight / baseH));
                scaleFactor = (float)Math.pow(10, logSum);

                this.eventUrl = (String) paramsIn.get("event_url");
                this.storeUrl = (String) paramsIn.get("store_url");
                this.spotName = (String) paramsIn.get("spot_name");
                this.campaignId = (String) paramsIn.get("campaign_id");
                this.directoryPath = (String) paramsIn.get("directory_path");

                this.selectorImage = new Bitmap2(new Texture(Gdx.files.local(String.format("%s/selector.png", this.directoryPath))));


                // Create play button
                JSONObject playButtonConfig = (JSONObject) paramsIn.get("play_button");

                String[] position = playButtonConfig.getString("position").split(",");

                // Landscape uses (w*x, h*y), while portrait swaps the axes to (w*y, h*(1-x)) to
                // match the 90 degree rotation. For position "0.8,0.1", a 1920x1080 landscape
                // surface gives (1536, 108) and a 1080x1920 portrait surface gives (108, 384).
                // Math.abs turns negative products positive.
                Vector2 playButtonPosition = portrait
                        ? new Vector2(Math.abs(surfaceWidth * Float.parseFloat(position[1])),
                            Math.abs(surfaceHeight * (1 - Float.parseFloat(position[0]))))
                        : new Vector2(Math.abs(surfaceWidth * Float.parseFloat(position[0])),
                                Math.abs(surfaceHeight * Float.parseFloat(position[1])));

                Texture realPlayTexture = new Texture(Gdx.files.local(String.format("%s/playnow.png", this.directoryPath)));
                // Linear filtering keeps the texture smooth when the button is scaled by
                // scaleFactor.
                realPlayTexture.setFilter(Texture.TextureFilter.Linear  ,Texture.TextureFilter.Linear);
                Bitmap2 realPlay=new Bitmap2(realPlayTexture);
                playButton = UiElement.createSprite(1, (int) playButtonPosition.x, (int) playButtonPosition.y,realPlay);

                // Parsing through toString accepts the scale whether the JSON stores a number or a
                // numeric string.
                float playScale = Float.parseFloat(playButtonConfig.get("scale").toString());
                playButton.setScale(playScale * scaleFactor);
                if (portrait) {
                    playButton.setRotation(90);
                }


                JSONObject closeButtonConfig = (JSONObject) paramsIn.get("close_button");

                String[] closePositions = closeButtonConfig.getString("position").split(",");


                // Uses the same orientation mapping as the play button.
                Vector2 closeButtonPosition = portrait
                        ? new Vector2(Math.abs(surfaceWidth * Float.parseFloat(closePositions[1])),
                        Math.abs(surfaceHeight * (1 - Float.parseFloat(closePositions[0]))))
                        : new Vector2(Math.abs(surfaceWidth * Float.parseFloat(closePositions[0])),
                        Math.abs(surfaceHeight * Float.parseFloat(closePositions[1])));

                Texture realCloseTexture = new Texture(Gdx.files.local(String.format("%s/cancel.png", this.directoryPath)));
                realCloseTexture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
                Bitmap2 realClose=new Bitmap2(realCloseTexture);

                // Unlike the play button, the close sprite is given the texture's own width and
                // height explicitly.
                closeButton = UiElement.createSpriteWithSize(2, (int) closeButtonPosition.x,  (int)closeButtonPosition.y,realClose,realClose.getWidth(),realClose.getHeight());

                float scale = Float.parseFloat(closeButtonConfig.get("scale").toString());
                closeButton.setScale(scale *scaleFactor);
                if (portrait) {
                    closeButton.setRotation(90);
                }



                // Casting a missing value to boolean throws on unboxing, which the outer catch
                // turns into closing the ad.
                videoClickable = (boolean) paramsIn.get("isVideoClickable");
                // A rectangle centred on the screen and as large as the whole screen, so the
                // entire video area is a tap target.
                videoButton = UiElement.createRect(3,screenWidth>>1, screenHeight>>1, screenWidth, screenHeight);

                // Load video thumbnail
                try {
                    thumbnail = new Texture(Gdx.files.local(String
                            .format("%s/videothumb.png", this.directoryPath)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (thumbnail != null)
                    thumbnail.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);

                // Find video file
                String[] videoFiles = Gdx.files.local(this.directoryPath).file().list((dir, name) -> {
                                return isVideoFile(dir,name);
                            });
                // A null listing throws here, and an empty listing throws at videoFiles[0] below.
                // In both cases the outer catch closes the ad.
                Objects.requireNonNull(videoFiles);

                // Setup video player
                videoPlayer = new WebmVideoPlayer();

                // Despite its name, this holds the listed file name with its extension. With
                // several matches the first in listing order is used, and File.list does not
                // define that order.
                String filePathWithoutExtension = videoFiles[0];
                videoPlayer.open(Gdx.files
                        .local(String.format("%s/%s", this.directoryPath, filePathWithoutExtension)));

                videoPlayer.setLooping(true);
                videoPlayer.play();

                Bitmap2.setOverlay(selectorImage);
                loaded=true;

                // Impressions are reported only once every resource has loaded.
                sendEvent("houseAdImpression");
                trackEventAsync("impression");


            } catch (Exception e) {
                e.printStackTrace();
                AdManager.onAdClosed();
                GameController.disposeScene();
            }
    }


    /**
     * Case-insensitive substring test used as the file filter in loadAd.
     */
    public static boolean isVideoFile(File dir, String name) {
                return name.toLowerCase().contains("video-new.");
            }
    @Override
    public boolean onKeyDown(int keycode) {
        // Key presses are not consumed on the way down; closing happens in onKeyUp.
        return false;
    }

    @Override
    public void onRender(PolygonSpriteBatch spriteBatch) {
        // Draws the current video frame, falling back to the thumbnail while the player has no
        // texture. If neither exists, only the buttons are drawn.
        if(!loaded)return;
        Texture texture=videoPlayer.getTexture();

        // In portrait the frame is drawn surfaceHeight wide and surfaceWidth tall, then rotated
        // -90 degrees about its corner at (0, surfaceHeight), so it exactly covers the surface.
        // Both orientations flip the source vertically.
        if (portrait) {
           if(texture==null){
               if(thumbnail!=null)
                   spriteBatch.draw(thumbnail, 0f, surfaceHeight,0, 0,surfaceHeight,surfaceWidth,1, 1, -90,
                        0, 0, thumbnail.getWidth(), thumbnail.getHeight(), false, true);
           }else
            spriteBatch.draw(texture, 0f, surfaceHeight,0, 0,surfaceHeight,surfaceWidth,1, 1, -90,
                    0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
        } else {

            // In landscape the whole source frame is stretched to the surface size.
            if(texture==null){
                if(thumbnail!=null)
                spriteBatch.draw(thumbnail,0,0, surfaceWidth,surfaceHeight,
                        0,0,thumbnail.getWidth(), thumbnail.getHeight(),false,true);
            }else
            spriteBatch.draw(texture,0,0, surfaceWidth,surfaceHeight,
                    0,0,videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(),false,true);
        }

        // Buttons are drawn after the video so they sit on top.
        playButton.draw(spriteBatch);
        closeButton.draw(spriteBatch);


    }
    @Override
    public boolean onTouchDown(int pointer, float screenX,float screenY)
    {
        // Returning true claims the touch so onTouchUp can act on it. Touches outside the
        // controls, or before loading, return false.
        if(!loaded)return false;
        if(videoClickable &&videoButton==null)
            return false;

        if(playButton==null||closeButton==null)
            return false;

        if(videoClickable &&videoButton.contains(screenX,screenY))
            return true;

        return playButton.contains(screenX,screenY)||closeButton.contains(screenX,screenY);
    }
    @Override
    public boolean onTouchUp(int pointer, float screenX,float screenY) {
       if(!loaded)return false;
        if(playButton==null||closeButton==null)
            return false;

        // Checked in the order play, close, video, so a close tap inside the full-screen video
        // area closes the ad instead of counting as a video click.
        if (playButton.contains(screenX,screenY)) {
            handleClick("playButton");
            return true;
        } else if(closeButton.contains(screenX,screenY)){
           close();
            return true;
        }
        else if (videoClickable&&videoButton.contains(screenX,screenY)) {
            handleClick("videoButton");
            return true;
        }

        return false;
    }
    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onBackKey(Object o) { }

    @Override
    public void onActivityResult(int i, int i1, Object o) { }

    @Override
    public void onResume(Object o) {
        // The player is null until loadAd has created it, so a resume before that does nothing.
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.play();
            videoPlayer.setLooping(true);
        }

    }

    @Override
    public void onPause(Object o) {
        // Paired with onResume, which restarts playback with looping.
        if(videoPlayer!=null&&videoPlayer.isPlaying()){
            videoPlayer.pause();

        }
    }

    @Override
    public void onFocusChanged(boolean b, String s) {

    }

    @Override
    public void onExit(Object o) { }

    @Override
    public boolean onKeyUp(int keycode) {
        // Key code 4 closes the ad only after loading, and the key is then consumed.
        if(keycode==4&&loaded){
            close();
            return true;
        }

        return false;
    }
    @Override
    public void onHide() {
        // Release runs as a queued task rather than directly inside the hide callback.
        GameController.queueTask(() -> {
            release();
        });

    }


    @Override
    public void onUpdate() {
        if(!loaded)return;

        videoPlayer.update();
        if(videoClickable)
        videoButton.onUpdate();

        playButton.onUpdate();
        closeButton.onUpdate();
    }


    /**
     * The null checks let release run after a loadAd that failed partway. It also removes the
     * listener added in the constructor and resumes the platform paused there.
     */
    public final void release() {
        if(thumbnail!=null)thumbnail.dispose();
        if(videoPlayer!=null)videoPlayer.dispose();
        if(playButton!=null)playButton.dispose();
        if(closeButton!=null)closeButton.dispose();
        GameContext.listeners.remove(this);
        GameController.platform.resume();

    }

    /**
     * Sends the close events while campaignId and spotName are still set and clears the overlay
     * set by loadAd. It then notifies AdManager and disposes the scene.
     */
    public final void close(){
        sendEvent("houseAdClose");
        trackEventAsync("close");
        Bitmap2.setOverlay(null);
        AdManager.onAdClosed();
        GameController.disposeScene();
    }



    public final void handleClick(String source) {
        // Stored before the events so both the Analytics event and the posted click event carry
        // the source.
        clickSource=source;
        sendEvent("houseAdClick");
        trackEventAsync("click");


        // Open the store page
        String url = this.storeUrl;

        try {
            // Store-scheme URLs are also passed to the analytics manager. Any exception from this
            // step is ignored, so the store URL is still opened.
            if (url.contains("market://") || url.contains("amzn://")) {
                GameContext.analyticsManager.onEvent(url);
            }
        } catch (Exception e) {
        }

            Utility2.openStoreUrl(url);
    }

    /**
     * Builds the Analytics payload: the campaign id as type, the spot name, and the click source
     * only for houseAdClick.
     */
    public final void sendEvent(String eventName){
        KeyValueMap params = new KeyValueMap();
        params.put("type", this.campaignId);
        params.put("spot", this.spotName);
        if(Objects.equals(eventName, "houseAdClick"))
            params.put("source",clickSource);

        Analytics.logEvent(eventName, params, false);
    }

    /**
     * Each event posts on its own new thread, so network I/O never blocks the caller.
     */
    public final void trackEventAsync(String eventName) {
        (new Thread(() -> {
            postEvent(eventName);
        })).start();
    }
    /**
     * Starts from the default tracking parameters and adds fixed service, package, session and
     * country fields. It then nests campaign_id, plus any day_num and android_id found in the
     * defaults, as the eventParameters JSON.
     */
    public final void postEvent(String event) {
        // Prepare event parameters
        KeyValueMap params = Utility2.getDefaultTrackingParams();
        params.put("serverSideServiceName", "promos");
        params.put("eventName", event);
        params.put("sessionTimeStamp", Long.toString(AnalyticsAgent.getSessionTime()));
        params.put("packageName", "com.example.promo");
        params.put("countryISO", AnalyticsHelper.getCountryCode());

        if(Objects.equals(event, "click"))
            params.put("source",clickSource);

        // Build event parameters
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("campaign_id", this.campaignId);

        if (params.has("day_num")) {
            eventParams.put("day_num", (String) params.get("day_num"));
        }
        if (params.has("android_id")) {
            eventParams.put("android_id", (String) params.get("android_id"));
        }
        params.put("eventParameters", new org.json.JSONObject(eventParams.map));

        // Post event data to the event server
        try {
            // The payload is built first, but nothing is sent without an event URL or while
            // GameContext.focusIgnored is set.
            if (this.eventUrl == null || this.eventUrl.isEmpty()) {
                return;
            }
            if (GameContext.focusIgnored) {
                return;
            }

            // Server post
            URL url = new URL(this.eventUrl);
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) RedirectTraffic
                    .checkConnection(url).openConnection();
            // Reads time out after 10 s and connecting times out after 15 s.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            org.json.JSONObject jsonParam = new org.json.JSONObject(params.map);
            java.io.OutputStream os = conn.getOutputStream();
            // The whole parameter map is sent as one UTF-8 JSON body.
            os.write(jsonParam.toString().getBytes("UTF-8"));
            os.close();

            // Reading the response code makes the request complete. The body is ignored, and any
            // failure is only printed.
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
