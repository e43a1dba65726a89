/*
 * Shows a skeleton-animated panel with two cards, one for the data on this device and one for the
 * cloud copy, and lets the player choose which to keep. The constructor reads optional layout,
 * colour and scale overrides from the platform properties, loads the skeleton, looks up its named
 * bones and turns the "playerInfo" JSON into either bone-bound rows or wrapped text labels.
 * Animation completions drive the flow: enter leads to a looping idle, a button hit in idle plays
 * that button's animation, and its completion logs the choice and starts
 * CloudSyncManager.sendPrefsAsync. The static syncDialog and handleSyncFailure let sync code close
 * the wait dialog and this view when a cloud sync fails.
 */
package app.cloudsync;

import app.analytics2.Analytics;
import app.core2.ActionHandler;
import app.core2.Color2;
import app.core2.GameController;
import app.core2.GameView;
import app.core2.NamedTask;
import app.core2.PlatformService2;
import app.core2.SkeletonAnimationListener;
import app.core2.SpriteFont;
import app.core2.Vec2;
import app.common.KeyValueMap;
import app.skeleton.BoneWrapper;
import app.skeleton.SkeletonLoader;
import app.skeleton.SkeletonRenderProxy;
import app.skeleton.SpineSkeletonFacade;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class CloudSyncConflictView extends GameView implements SkeletonAnimationListener {
    /**
     * Read only in the constructor, so it must be set before construction; null selects the
     * built-in pack path.
     */
    public static String skeletonPath = null;
    public static String fontsPath = null;
    public String selectedSource;
    public float infoScale = 1;
    public float headingScale = 1;
    public float fontScale = 1;
    /**
     * Each animation name is registered once as an int id, and these ids are what getSkeletonIndex
     * and animationStateCompleteOfSkeleton are compared against.
     */
    public int button1Anim = PlatformService2.registerString("button1_click");
    public int button2Anim = PlatformService2.registerString("button2_click");
    public int panelEnterAnim = PlatformService2.registerString("panel_enter");
    public int panelIdleAnim = PlatformService2.registerString("panel_idle");
    public int panelExitAnim = PlatformService2.registerString("panel_exit");
    /**
     * These defaults hold unless loadLayoutOverrides finds the matching property.
     */
    public float infoGap=30;
    public float infoStringScale = 1;
    public float lastPlayedStringScale = 1;

    /**
     * Ratio of target size to real window size per axis, fixed at construction.
     */
    public final float scaleX;
    public final float scaleY;
    public final float scale;
    /**
     * Maps a font folder name to its loaded SpriteFont; filled by getFont and emptied and nulled
     * in onHide.
     */
    public KeyValueMap fontCache;

    public float lineSpacing = 1;

    /**
     * Static so the static handleSyncFailure can dismiss the dialog opened on the cloud path.
     */
    public static ActionHandler syncDialog = null;

    public float textBoxWidth;
    public final SkeletonLoader skeleton;
    public SpineSkeletonFacade facade;
    public BoneWrapper card1, card2;
    public BoneWrapper title1, title2;
    public final BoneWrapper panel, headingBone;
    public final BoneWrapper lastPlayed1, lastPlayed2;
    public SkeletonRenderProxy hitBoxes;
    public final JsonValue playerInfo;
    public ArrayList<String> currentLines;
    public ArrayList<String> cloudLines;
    public SpriteFont defaultFont;
    public ArrayList<TextLabel> currentInfoRows;
    public ArrayList<TextLabel> cloudInfoRows;
    /**
     * A non-empty list switches the view to bone mode: no text labels are built and onRender draws
     * only these rows.
     */
    public ArrayList<BoneRow> boneRows;

    public Color2 deviceNameColor = new Color2(), lastPlayedColor = new Color2(), infoColor = new Color2();
    public SpriteFont headingFont;

    public CloudSyncConflictView(KeyValueMap params) {
        super("ViewCloudSyncConflict", 13,  params);
        active = true;

        float windowWidth = Gdx.graphics.getWidth();
        float windowHeight = Gdx.graphics.getHeight();
        // The value from getPlatformFlags is taken as the target width and getPlatformCode as the
        // target height.
        float targetWidth = GameController.getPlatformFlags();
        float targetHeight = GameController.getPlatformCode();
        scaleX = targetWidth / windowWidth;
        scaleY = targetHeight / windowHeight;

        // geometric mean of the two axis scales
        double logScaleX = Math.log10(scaleX);
        double logScaleY = Math.log10(scaleY);
        // Averaging the logs gives the geometric mean; for scaleX 2 and scaleY 0.5 the logs are
        // 0.301 and -0.301, their mean is 0, and scale is 1.
        double logScale = (logScaleX * 0.5) + (logScaleY * 0.5);
        scale = (float) Math.pow(10, logScale);

        fontCache = new KeyValueMap();

        String skeletonPackPath = skeletonPath != null ? skeletonPath : "donotdelete/userPromptCloudSyncSkeleton";
        float skeletonScale = 0.8f;

        // Every override below is optional and arrives as a String; a value that does not parse as
        // a number throws out of the constructor.
        Map properties = GameController.platform.getProperties();
        if(properties!=null && properties.containsKey("screenSpineScale")){
            skeletonScale = Float.parseFloat((String)properties.get("screenSpineScale"));
        }

        if(properties!=null &&  properties.containsKey("overAllFontScale")){
            fontScale=Float.parseFloat((String) properties.get("overAllFontScale"));
        }
        if(properties!=null && properties.containsKey("deviceNameColor")){
            deviceNameColor=new Color2((String)properties.get("deviceNameColor"));
        }
        if(properties!=null && properties.containsKey("lastPlayedColor")){
            lastPlayedColor=new Color2((String)properties.get("lastPlayedColor"));
        }
        if(properties!=null && properties.containsKey("infoColor")){
            infoColor=new Color2((String)properties.get("infoColor"));
        }

        if(properties!=null && properties.containsKey("headingBoneScale")){
            headingScale = Float.parseFloat((String) properties.get("headingBoneScale"));
        }
        if(properties!=null && properties.containsKey("textBoxWidth")){
            textBoxWidth = Float.valueOf((String)properties.get("textBoxWidth"));
        }else{
            // Without an override the box is 45% of the target width, so a target width of 1280
            // gives 576.
            textBoxWidth = GameController.getPlatformFlags()*0.5f*0.9f;
        }
        if(properties!=null && properties.containsKey("verticalLineSpacingInPercent")){
            lineSpacing = Float.valueOf((String)properties.get("verticalLineSpacingInPercent"));
        }
        if(properties!=null && properties.containsKey("infoBoneScale")){
            infoScale = Float.parseFloat((String) properties.get("infoBoneScale"));
        }
        // Created only after skeletonScale has its final value, since the scale is passed in here.
        skeleton = new SkeletonLoader(skeletonPackPath, skeletonScale);

        facade = new SpineSkeletonFacade(CloudSyncConflictView.this, skeleton);
        // The enter animation is non-looping so its completion can switch the panel to idle.
        facade.setAnimation(panelEnterAnim, false);

        // windowWidth times scaleX equals the target width, so this centres the skeleton in target
        // space, for example at (640, 360) for a 1280 by 720 target.
        facade.renderData.setX(windowWidth * scaleX / 2.0f);
        facade.renderData.setY(windowHeight * scaleY / 2.0f);
        facade.resetAnimation();
        facade.resetAnimation();

        // findBone may return null for a bone the skeleton lacks; buildInfoRows returns no labels
        // when the lastPlayed bone is null.
        card1 = facade.renderData.findBone("card1");
        card2 = facade.renderData.findBone("card2");
        lastPlayed1 = facade.renderData.findBone("lastPlayed1");
        lastPlayed2 = facade.renderData.findBone("lastPlayed2");
        title1 = facade.renderData.findBone("title1");
        title2 = facade.renderData.findBone("title2");
        panel = facade.renderData.findBone("panel");
        headingBone = facade.renderData.findBone("headingBone");
        hitBoxes = new SkeletonRenderProxy(facade.renderData);

         // Must run before buildInfoRows, which reads lastPlayedStringScale.
         loadLayoutOverrides();
        // params must hold a JsonValue under "json" whose playerInfo has currentData and cloudData
        // arrays of entries with key and value, plus bone and font in bone mode.
        playerInfo = ((JsonValue) (params.get("json"))).get("playerInfo");

        JsonValue currentData = this.playerInfo.get("currentData");
        JsonValue cloudData = this.playerInfo.get("cloudData");

        boneRows = new ArrayList<>();
        // Both data sets go into one list, so a single entry with a bone in either set selects
        // bone mode for the whole view.
        collectBones(currentData, boneRows);
        collectBones(cloudData, boneRows);
        if(boneRows.size() <= 0) {
            currentLines = readInfoLines(currentData);
            cloudLines = readInfoLines(cloudData);

            // Fonts are loaded only in text mode; an IOException is printed and construction
            // carries on.
            try {
                String fontPath = fontsPath != null ? fontsPath : "donotdelete/userPromptCloudSyncSkeleton/font/fonts";
                defaultFont = new SpriteFont(fontPath);
                headingFont=defaultFont;

                // headingFont stays the default font unless headingFontPath names another font.
                if(properties!=null){
                    if(properties.containsKey("headingFontPath")){
                        headingFont= new SpriteFont((String) properties.get("headingFontPath"));
                    }else{
                        headingFont=defaultFont;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //Reset two time.
        facade.resetAnimation();
        facade.resetAnimation();
        //Update  Hit box with new value i.e scale , position.
        hitBoxes.update();

        // Labels are built last because wrapText needs the fonts' line heights.
        if(boneRows.size() <= 0) {
            currentInfoRows = buildInfoRows(currentLines, card1, lastPlayed1, title1, "c1");
            cloudInfoRows = buildInfoRows(cloudLines, card2, lastPlayed2, title2, "c2");
        }
    }

    /**
     * Copies the list so buildInfoRows can consume its copy from the front without emptying
     * currentLines or cloudLines.
     */
    public final ArrayList<String> copyStrings(ArrayList<String> source){
        ArrayList<String> out = new ArrayList<String>(source.size());
        for (int i = 0; i < source.size(); i++) {
            out.add(source.get(i));
        }
        return out;
    }

    @Override
    public void onHide() {
        // Disposes every cached font, then the default font and the skeleton.
        if (fontCache != null) {
            Object[] values = fontCache.keys();
            for (int i = 0; i < values.length; i++) {
                String key = (String) values[i];
                SpriteFont font = (SpriteFont) fontCache.get(key);
                if (font != null) {
                    font.dispose();
                }
            }
        }
        fontCache = null;
        if (defaultFont != null) {
            defaultFont.dispose();
        }
        skeleton.dispose();
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public void onRender(PolygonSpriteBatch spriteBatch) {
        // Draw order is skeleton, then hit boxes, then text, so text sits on top.
        SpineSkeletonFacade.draw(spriteBatch, facade.renderData);

        hitBoxes.draw(spriteBatch, Vec2.screenOffset);

        if (boneRows.size() > 0) {
            for (int i = 0; i < boneRows.size(); i++) {
                BoneRow row = boneRows.get(i);
                row.font.drawInBounds(spriteBatch, row.key, row.bone);
            }
            return;
        }

        // The null check is in the loop condition because labels exist only in text mode.
        for (int i = 0; currentInfoRows != null && i < currentInfoRows.size(); i++) {
            TextLabel label = currentInfoRows.get(i);
            // Every label is drawn with the panel bone's current scale times fontScale, so the text
            // follows the panel as it animates.
            label.draw(spriteBatch, panel.getScaleY() * fontScale);
        }

        for (int i = 0; cloudInfoRows != null && i < cloudInfoRows.size(); i++) {
            TextLabel label = cloudInfoRows.get(i);
            label.draw(spriteBatch, panel.getScaleY() * fontScale);
        }

    }

    @Override
    public boolean onTouchDown(int x, float screenX, float screenY) {
        // Touches are consumed only in idle, so taps during enter, exit or button animations pass
        // through.
        if(facade.getSkeletonIndex() == panelIdleAnim) return true;
        return false;
    }

    @Override
    public boolean onTouchUp(int x, float screenX, float screenY) {
        if (facade.getSkeletonIndex() == panelIdleAnim) {
            // Only button1_box and button2_box start an animation; any other box name does
            // nothing.
            String boxName = hitBoxes.nameAt(screenX, screenY);
            if (boxName.equals("button1_box")) {
                facade.setAnimation(button1Anim, false);
            } else if (boxName.equals("button2_box")) {
                facade.setAnimation(button2Anim, false);
            }
        }
        return false;
    }

    @Override
    public void onUpdate() {

        // Runs every frame so the hit boxes follow the animated bones.
        facade.resetAnimation();
        //  Update  Hit box with new value i.e scale , position

        hitBoxes.update();
    }

    @Override
    public void animationEventOfSkeleton(int index, float trackTime, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int index, int trackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int index) {
        // Device path: button1 completes, the exit animation plays, and its completion starts the
        // sync and disposes the scene. Cloud path: button2 completes and the dialog and sync start
        // before the exit animation plays.
        if (index == panelEnterAnim) {
            facade.setAnimation(panelIdleAnim, true);
        } else if (index == button1Anim) {
            selectedSource = "device";
            facade.setAnimation(panelExitAnim, false);
            saveSelection(selectedSource);
        } else if (index == button2Anim) {
            selectedSource = "cloud";
            saveSelection(selectedSource);
            // settings must hold a SyncParams under "sendPrefsInfo"; it is shared with the sync
            // call.
            final SyncParams sendPrefsParaams = (SyncParams) settings.get("sendPrefsInfo");
            sendPrefsParaams.selectedData = selectedSource;
            sendPrefsParaams.dontAbort = true;
            // Pressing Cancel only clears dontAbort on the shared SyncParams.
            NamedTask cancelTask = new NamedTask("Cancel");
            cancelTask.action = new Runnable() {
                @Override
                public void run() {
                    sendPrefsParaams.dontAbort = false;
                }
            };
            syncDialog = GameController.platform.showDialog("Please Wait", "Syncing Data..", true, new NamedTask[]{cancelTask});
            //sync
            CloudSyncManager.sendPrefsAsync(sendPrefsParaams);

            facade.setAnimation(panelExitAnim, false);
        } else if (index == panelExitAnim && selectedSource.equals("device")) {
            final SyncParams sendPrefsParaams = (SyncParams) settings.get("sendPrefsInfo");
            sendPrefsParaams.selectedData = selectedSource;
            sendPrefsParaams.dontAbort = true;
            //sync
            CloudSyncManager.sendPrefsAsync(sendPrefsParaams);

            //exit quickly without waiting
            GameController.disposeScene();
        }
    }

    /**
     * Consumes a copy of the lines from the front, one label per line, in three kinds: a
     * device-model title, a last-played line and numbered info rows whose bones are named prefix +
     * "info" + n, such as c1info1 then c1info2.
     */
    public final ArrayList<TextLabel> buildInfoRows(ArrayList<String> userInfoStrings, BoneWrapper card, BoneWrapper lastPlayed, BoneWrapper title, String infoBoneFormat) {

        ArrayList<String> strings = copyStrings(userInfoStrings);
        ArrayList<TextLabel> labels = new ArrayList<TextLabel>();
        if(lastPlayed == null)
            return labels;

        int infoCount = 1;
        while (strings.size() > 0) {
            String name = strings.get(0);

            // Matches anywhere in the line; the "Device Model:" prefix is removed and the rest
            // goes on the title bone with the heading font.
            if (name.contains("Device Model")) {
                TextLabel container = new TextLabel(name.replace("Device Model:", "").trim());
                container.font = title;
                container.tint = deviceNameColor;
                container.fontRenderer = headingFont;
                container.scale = headingScale;
                container.wrapText(textBoxWidth,(int)(headingFont.getLineHeight()*lineSpacing*headingScale));
                labels.add(container);

                strings.remove(0);
            } else if (name.contains("Last Played")) {
                TextLabel container;
                // When target width is less than height a line break follows the label, so "Last
                // Played: Today" becomes "Last Played:\n Today"; trim removes only the outer
                // spaces.
                if (GameController.getPlatformFlags() < GameController.getPlatformCode()) {

                    // The colon forms are checked first so the break comes after the colon; any
                    // other spelling breaks right after the words.
                    if (name.contains("Last Played:")) {
                        container = new TextLabel(name.replace("Last Played:", "Last Played:\n").trim());
                    } else if (name.contains("Last Played :")) {
                        container = new TextLabel(name.replace("Last Played :", "Last Played :\n").trim());
                    } else {
                        container = new TextLabel(name.replace("Last Played", "Last Played\n").trim());
                    }
                } else {
                    container = new TextLabel(name);
                }

                container.font = lastPlayed;
                container.scale = lastPlayedStringScale;
                container.fontRenderer = defaultFont;
                container.tint = lastPlayedColor;
                labels.add(container);
                container.wrapText(textBoxWidth,(int)(defaultFont.getLineHeight()*lineSpacing*lastPlayedStringScale));
                strings.remove(0);
            } else {
                // Other rows are not wrapped; a missing info bone leaves font null on that label.
                TextLabel labelRow = new TextLabel(name);
                labelRow.tint = infoColor;
                labelRow.font = facade.renderData.findBone(infoBoneFormat + "info" + infoCount);
                labels.add(labelRow);
                labelRow.scale = infoScale;
                labelRow.fontRenderer = headingFont;
                strings.remove(0);
                infoCount++;
            }
        }

        return labels;
    }

    /**
     * Joins each entry as key, space, value, so key "Level:" and value "12" give "Level: 12".
     */
    public final ArrayList<String> readInfoLines(JsonValue userInfo) {
        int count = userInfo.size;
        ArrayList<String> resultLines = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            JsonValue stateValue = userInfo.get(i);
            String key = stateValue.get("key").asString();
            String value = stateValue.get("value").asString();
            String infoString = key + " " + value;
            resultLines.add(infoString);
        }

        return resultLines;
    }

    /**
     * Loads once per folder name under the skeleton pack; on failure it returns null and caches
     * nothing, so a later call tries again.
     */
    public final SpriteFont getFont(String fontPath) {
        SpriteFont font = (SpriteFont) fontCache.get(fontPath);
        if (font == null) {
            try {
                font = new SpriteFont("donotdelete/userPromptCloudSyncSkeleton/" + fontPath + "/fonts");
                fontCache.put(fontPath, font);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return font;
    }

    /**
     * Entries without "bone" are skipped; the rest must also carry key and font.
     */
    public final void collectBones(JsonValue sourceInfo, ArrayList<BoneRow> refArray) {
        for (int i = 0; i < sourceInfo.size; i++) {
            JsonValue stateValue = sourceInfo.get(i);
            if (!stateValue.has("bone")) {
                continue;
            }
            String key = stateValue.get("key").asString();
            String bone = stateValue.get("bone").asString();
            String font = stateValue.get("font").asString();
            BoneRow row = new BoneRow();
            row.key = key;
            row.bone = facade.renderData.findBone(bone);
            row.font = getFont(font);
            refArray.add(row);
        }
    }

    /**
     * One piece of text drawn inside a bone's bounds with its own font.
     */
    public class BoneRow {
        public String key;
        public BoneWrapper bone;
        public SpriteFont font;
    }

    /**
     * Does nothing when the platform gives no properties.
     */
    public final void loadLayoutOverrides() {
        Map properties = GameController.platform.getProperties();
        if (properties == null) {
            return;
        }

        if (properties.containsKey("gapBetweenInfoStrings")) {
            infoGap = Float.parseFloat((String) properties.get("gapBetweenInfoStrings"));
        }
        if (properties.containsKey("infoStringScale")) {
            infoStringScale = Float.parseFloat((String) properties.get("infoStringScale"));
        }
        if (properties.containsKey("lastPlayedStringScale")) {
            lastPlayedStringScale = Float.parseFloat((String) properties.get("lastPlayedStringScale"));
        }
    }

    /**
     * Logs the choice together with the whole playerInfo serialized to a string.
     */
    public final void saveSelection(String source) {
        KeyValueMap params = new KeyValueMap();
        params.put("selectedData", source);
        params.put("playerInfoJson", playerInfo.toString());
        Analytics.logEvent("cloudSyncConflictUserSelectedData", params, false);
    }

    /**
     * Acts only on a failed cloud sync while the wait dialog is open: it dismisses and clears the
     * dialog, disposes the scene if this view is active, and reports the error.
     */
    public static void handleSyncFailure(SyncParams syncParams) {
        if (syncParams != null && syncParams.selectedData != null && syncParams.selectedData.equals("cloud") ) {
            if(syncDialog != null){
                syncDialog.dismiss();
                syncDialog = null;
                if(GameController.activeScene instanceof CloudSyncConflictView)
                    GameController.disposeScene();
                GameController.platform.sendEvent("Error", "Progress Sync Failed", false, new NamedTask("OK"));
            }
        }
    }
}// class end
