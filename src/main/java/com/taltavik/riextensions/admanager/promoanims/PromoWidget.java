/*
 * Plays one promo spot at a time as a muted, looping WebM video inside a frame image, drawn
 * through a libGDX batch. It reports impressions and clicks both to local analytics and to a promo
 * event endpoint. A single static instance is created and registered as a lifecycle listener. Its
 * state moves to LOADED in load(), from LOADED to SHOWING in show(), between SHOWING and HIDDEN on
 * pause and resume, and from SHOWING to DISMISSED in dismiss(). update() and draw() act only while
 * SHOWING, so the order is load, then show, then update and draw each frame.
 */
package com.taltavik.riextensions.admanager.promoanims;

import listeners.AdListener;

import video.WebmVideoPlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.GameContext;
import com.tornelor.fast.intercept.RedirectTraffic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import analytics2.AnalyticsAgent;
import analytics2.AnalyticsHelper;
import app.analytics2.Analytics;
import app.common.KeyValueMap;
import app.util.Utility2;

public class PromoWidget implements AdListener {

    public enum State {
        INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED;

        public static State[] allStates() {
            return new State[]{INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED};
        }
    }

    public State state;
    public String spotId;
    public float width, height;
    public float scaleX, scaleY;
    public float x, y;
    public float offsetX, offsetY;
    public Texture thumbTexture;
    public Texture frameTexture;
    public WebmVideoPlayer videoPlayer;

    public static PromoWidget instance;

    public static void createInstance() {
        instance = new PromoWidget();
        // Registering with GameContext.listeners is what routes onPause, onResume and onExit to
        // hide(), restore() and releaseResources().
        GameContext.listeners.add(instance);
        instance.state = State.INITIALIZED;
    }

    public static void sendEvent(String eventName, PromoSpot spot) {
        // Performs blocking network I/O on the calling thread; sendEventAsync runs it on a new
        // thread instead.
        KeyValueMap params = Utility2.getDefaultTrackingParams();
        params.put("serverSideServiceName", "promos");
        params.put("eventName", eventName);
        params.put("sessionTimeStamp", Long.toString(AnalyticsAgent.getSessionTime()));
        params.put("packageName", "com.example.promo");
        params.put("countryISO", AnalyticsHelper.getCountryCode());


        // The nested eventParameters object takes day_num and android_id only when the default
        // tracking params hold them. session_num always copies launchCount.
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("campaign_id", spot.campaignId);
        if (params.containsKey("day_num")) {
            eventParams.put("day_num", (String) (params.get("day_num")));
        }
        if (params.containsKey("android_id")) {
            eventParams.put("android_id", (String) (params.get("android_id")));
        }
        eventParams.put("session_num", (String) (params.get("launchCount")));
        JSONObject eventParamsJson = new JSONObject(eventParams.map);
        params.put("eventParameters", eventParamsJson);

        try {
            // Both checks run after the payload is built, so with no event URL, or while
            // focusIgnored is set, nothing is sent.
            if (PromoAnimationManager.eventUrl == null || PromoAnimationManager.eventUrl.isEmpty()) {
                return;
            }
            if (GameContext.focusIgnored) {
                return;
            }
            URL url = new URL(PromoAnimationManager.eventUrl);

            JSONObject jsonObject = new JSONObject(params.map);

            // The URL passes through RedirectTraffic.checkConnection before opening. A connection
            // that is not HTTP fails the cast and lands in the catch block.
            HttpURLConnection connection = (HttpURLConnection) RedirectTraffic.checkConnection(url).openConnection();

            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(15000 /* milliseconds */);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");

            // The JSON is written as UTF-8 and the stream is closed. getResponseCode() then
            // completes the request and waits for the reply within the read and connect timeouts.
            OutputStream os = connection.getOutputStream();
            byte[] input = jsonObject.toString().getBytes("UTF-8");
            os.write(input);
            os.close();

            int responseCode = connection.getResponseCode();

        } catch (Exception e) {
            // Network and JSON failures are only printed, and the event is not retried.
            e.printStackTrace();
        }
    }

    public static void sendEventAsync(final String eventName, final PromoSpot spot) {
        // Each call starts its own thread, so one impression and one click create two threads.
        Thread sendEventThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendEvent(eventName, spot);
            }
        });
        sendEventThread.start();
    }

    public static void logEvent(String eventName, PromoSpot spot) {
        KeyValueMap params = new KeyValueMap();
        // The campaign id is logged under the key "type".
        params.put("type", spot.campaignId);
        params.put("spotID", spot.spotId);

        Analytics.logEvent(eventName, params, false);
    }

    public void dismiss() {
        // Only a showing widget can be dismissed; a loaded or hidden one ignores this call.
        // PromoAnimationManager.listener is cleared along with the resources.
        if (state == State.SHOWING) {
            releaseResources();
            state = State.DISMISSED;
            PromoAnimationManager.listener = null;
        }
    }

    public void hide() {
        // Only SHOWING becomes HIDDEN, and resources are kept. A pause before show() therefore
        // leaves LOADED untouched, and the later restore() does nothing.
        if (state == State.SHOWING) {
            state = State.HIDDEN;
        }
    }

    public void restore() {
        if (state == State.HIDDEN) {
            state = State.SHOWING;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onBackKey(Object b) {

    }

    @Override
    public void onActivityResult(int i, int i1, Object b) {

    }

    @Override
    public void onFocusChanged(boolean b, String s) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object b) {
        restore();
    }

    @Override
    public void onPause(Object b) {
        hide();
    }

    @Override
    public void onExit(Object b) {
        // Frees resources without changing state.
        releaseResources();
    }

    public final void releaseResources() {
        // Each resource is nulled after dispose(), so a second call disposes nothing twice.
        if (videoPlayer != null) {
            videoPlayer.dispose();
            videoPlayer = null;
        }
        if (thumbTexture != null) {
            thumbTexture.dispose();
            thumbTexture = null;
        }
        if (frameTexture != null) {
            frameTexture.dispose();
            frameTexture = null;
        }
    }

    // -- Load

    public void load(String spotID) {
        // Resources from the previous spot are released first. If the spot is unknown or files are
        // missing, state is INITIALIZED (or stays DISMISSED) and nothing is held.
        releaseResources();
        if (state != State.DISMISSED) {
            state = State.INITIALIZED;
        }
        PromoSpot spot = PromoAnimationManager.findSpot(spotID);
        if (spot == null) {
            return;
        }
        this.spotId = spotID;
        FileHandle thumb = null, frame = null, video = null;
        // Files are matched by exact name and any other file in the spot is ignored; when a name
        // repeats, the last match wins.
        for (File f : spot.files) {
            if (f.getName().equals("videothumb.png")) {
                thumb = Gdx.files.absolute(f.getAbsolutePath());
            } else if (f.getName().equals("frame.png")) {
                frame = Gdx.files.absolute(f.getAbsolutePath());
            } else if (f.getName().equals("video.webm")) {
                video = Gdx.files.absolute(f.getAbsolutePath());
            }
        }
        if (thumb != null && frame != null && video != null) {
            // A thumbnail that fails to decode leaves thumbTexture null. draw() checks for that
            // and then shows only the frame until video frames arrive.
            try {
                thumbTexture = new Texture(thumb);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (thumbTexture != null) {
                thumbTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            frameTexture = new Texture(frame);
            frameTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            videoPlayer = new WebmVideoPlayer();
            try {
                videoPlayer.open(video);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The impression is recorded here, at load time, before show() is called.
            logEvent("promoImpression", spot);
            sendEventAsync("impression", spot);
            state = State.LOADED;
        }
    }

    public void update() {
        if (state != State.SHOWING) {
            return;
        }
        // Playback starts on the first update after show(), muted and looping. It is started again
        // whenever the player reports it is not playing.
        if (!videoPlayer.isPlaying()) {
            videoPlayer.setLooping(true);
            videoPlayer.setVolume(0f);
            videoPlayer.play();
        }
        videoPlayer.update();
    }

    public void handleClick() {
        // The spot is looked up again by spotId, so the click uses the manager's current data for
        // that id.
        PromoSpot spot = PromoAnimationManager.findSpot(spotId);
        if (spot == null) {
            return;
        }
        logEvent("promoClick", spot);
        sendEventAsync("click", spot);
        String clickUrl = spot.clickUrl;
        try {
            if (clickUrl.contains("market://") || clickUrl.contains("amzn://")) {
                GameContext.analyticsManager.onEvent(clickUrl);
            }
        }catch (Exception ex){

        }
        Utility2.openStoreUrl(clickUrl);
    }

    public void show(float x, float y, float width, float height, float scaleX, float scaleY) {
        // Any state other than LOADED releases resources and dismisses the widget. This includes a
        // second show() while already SHOWING.
        if (state != State.LOADED) {
            releaseResources();
            state = State.DISMISSED;
            return;
        }
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        this.width = width;
        this.height = height;
        // Fall back to default scales when no or a full scale was given
        if (scaleX == 0 || scaleX == 1 || scaleY == 0 || scaleY == 1) {
            // A 0 or 1 on either axis replaces both scales together, and width < height selects
            // the portrait pair.
            if (width < height) {
                this.scaleX = 0.92f;
                this.scaleY = 0.95f;
            } else {
                this.scaleX = 0.94f;
                this.scaleY = 0.91f;
            }
        }
        // Example: a 300x500 call with scale 1 becomes portrait with scales 0.92 and 0.95. The
        // offsets are then 0.04 and 0.025, so draw() places the video at x+12, y+12.5 with size
        // 276x475, centered inside the frame.
        this.offsetX = (1 - this.scaleX) / 2.0f;
        this.offsetY = (1 - this.scaleY) / 2.0f;
        state = State.SHOWING;
    }

    public void draw(PolygonSpriteBatch batch) {
        if (state != State.SHOWING) {
            return;
        }
        // Until the player has a decoded frame, the thumbnail stands in, drawn in the same inset
        // rectangle.
        Texture videoTexture = videoPlayer.getTexture();
        if (videoTexture == null) {
            if (thumbTexture != null) {
                batch.draw(thumbTexture, x + offsetX * width, y + offsetY * height, width * scaleX, height * scaleY, 0, 0, thumbTexture.getWidth(), thumbTexture.getHeight(), false, true);
            }
        } else {
            batch.draw(videoTexture, x + offsetX * width, y + offsetY * height, width * scaleX, height * scaleY, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
        }
        // The frame is drawn last over the full rectangle, so it sits on top of the inset video.
        // The final true argument flips each texture's source rows vertically.
        batch.draw(frameTexture, x, y, width, height, 0, 0, frameTexture.getWidth(), frameTexture.getHeight(), false, true);
    }
}
