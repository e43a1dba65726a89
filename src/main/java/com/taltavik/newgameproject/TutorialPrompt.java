/*
 * Builds on-screen tutorial tips from map attributes and hands them to the gameplay overlay. The
 * constructor calls parseProperties, which splits the keyboard and controller messages into text
 * and key-image items at bracketed action names and lays each list out in a row. It can also build
 * per-action key animations to draw in the world. A switch event named "activate" with value 1
 * passes both item lists, the object's UID and any forced actions to the TutorialPopUp overlay,
 * and any other value clears them. paint draws the in-world key row each frame, and update
 * advances the blinking keys and follows a parent bone when one is set.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.ObjectList;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import app.debug.DebugManager;
import app.screens2.TutorialPopUp;
import app.screens3.GameplayScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.ControllerButtons;
import com.taltavik.platform.inputmapping.KeyBitmapCache;
import com.taltavik.platform.inputmapping.XboxMapping;

import java.io.IOException;

public class TutorialPrompt extends AnimatedGameObject {
    public ObjectList keyboardPromptItems;
    public ObjectList controllerPromptItems;
    public SpriteFont hudFont;
    public AG2Action[] actionsToForce;
    public boolean isDeallocating = false;
    /**
     * controllerWorldAnimations holds one keyboard key image per action, while
     * keyboardWorldAnimations holds the gamepad key alternating with blankKeyImage; paint picks
     * keyboardWorldAnimations when a controller is connected.
     */
    public FrameAnimation[] controllerWorldAnimations;
    public FrameAnimation[] keyboardWorldAnimations;
    /**
     * Second frame of every blinking gamepad key, so the key alternates with this blank image.
     */
    public Bitmap blankKeyImage = new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/blank.png");

    /**
     * Gives the inner TextPromptItem access to the outer object's hudFont; its draw uses this
     * font, not the item's own font field.
     */
    public static SpriteFont getFont(TutorialPrompt instance) {
        return instance.hudFont;
    }

    /**
     * layoutItems sets each item's position as its centre, and draw offsets that centre by x, y,
     * so x, y is the row's origin.
     */
    public interface PromptItem {
        void update();

        void draw(PolygonSpriteBatch polygonSpriteBatch, float x, float y);

        void setItemPosition(Vec3 position);

        int getWidth();
    }

    public class ImagePromptItem implements PromptItem {
        public Vec3 position;
        public final Bitmap image;

        public ImagePromptItem(Bitmap image) {
            this.image = image;
        }

        @Override
        public void update() {

        }

        @Override
        public void draw(PolygonSpriteBatch polygonSpriteBatch, float x, float y) {
            // position is the item's centre; integer halves of width and height are subtracted to
            // reach the top-left corner. setItemPosition must have been called first, or position
            // is null.
            Bitmap.drawBitmap(polygonSpriteBatch, image, position.coordX + x - getWidth() / 2, position.coordY + y - getHeight() / 2);
        }

        @Override
        public void setItemPosition(Vec3 position) {
            this.position = position;
        }

        public int getHeight() {
            return image.getHeight();
        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }
    }

    /**
     * Passes null as the image to the parent and overrides width, height and draw to use a
     * two-frame FrameAnimation with 500 as the frame duration. It keeps its own position field,
     * which its setItemPosition fills.
     */
    public class AnimatedPromptItem extends ImagePromptItem {
        public Vec3 position;
        public FrameAnimation animation;

        public AnimatedPromptItem(Bitmap image1, Bitmap image2) {
            super(null);
            animation = new FrameAnimation(null);
            animation.setFrames(new Bitmap[]{image1, image2}, 500);
            animation.setAnimation(0, true, -1);
        }

        @Override
        public int getWidth() {
            return animation.getWidth();
        }

        @Override
        public int getHeight() {
            return animation.getHeight();
        }

        @Override
        public void update() {
            animation.updateTransform();
        }

        @Override
        public void draw(PolygonSpriteBatch polygonSpriteBatch, float x, float y) {
            // Draws the bitmap at frames[animationId][loopCount], the same lookup drawWorldActions
            // uses.
            Bitmap.drawBitmap(polygonSpriteBatch, animation.frames[animation.animationId][animation.loopCount].image, position.coordX + x - getWidth() / 2, position.coordY + y - getHeight() / 2);
        }

        @Override
        public void setItemPosition(Vec3 position) {
            this.position = position;
        }
    }

    public class TextPromptItem implements PromptItem {
        public Vec3 position;
        public String text;
        public SpriteFont font;
        public int width;

        public TextPromptItem(String text, SpriteFont font) {
            this.text = text;
            this.font = font;
            // Width is measured once here, so changing text later doesn't change the layout width.
            this.width = font.measureWidth(text);
        }

        public int getHeight() {
            return font.lineHeight;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public void update() {

        }

        @Override
        public void draw(PolygonSpriteBatch polygonSpriteBatch, float x, float y) {
            TutorialPrompt.getFont(TutorialPrompt.this).drawScaled(polygonSpriteBatch, text, position.coordX + x - getWidth() / 2, position.coordY + y - getHeight() / 2, 1.0f);
        }

        @Override
        public void setItemPosition(Vec3 position) {
            this.position = position;
        }
    }

    public TutorialPrompt(EntityMapInfo mapInfo) {
        super(8999, mapInfo);
        parseProperties(mapInfo);
    }

    /**
     * Requires GameplayScreen.overlayScreen to be a TutorialPopUp, or the cast throws
     * ClassCastException.
     */
    public void showPrompts() {
        ((TutorialPopUp) GameplayScreen.overlayScreen).setTips(controllerPromptItems, keyboardPromptItems, this.UID, actionsToForce);
    }

    /**
     * Clears the popup by passing null lists, -1 as the id and no forced actions.
     */
    public void hidePrompts() {
        ((TutorialPopUp) GameplayScreen.overlayScreen).setTips(null, null, -1, null);
    }

    public final Bitmap getXboxKeyBitmap(AG2Action promptAction) {
        String xboxKey = GameGDX.inputHandler.getGamepadBinding(promptAction);

        //there may be bound to more than 1 key, grab the first one
        if(xboxKey.length() > 1 && xboxKey.contains(",")) {
            xboxKey = GeometryUtil.splitString(xboxKey, ",")[0];
        }
        // The name is tried as an axis id first and then as a controller button code. When both
        // give -1, the miss is logged and the cache is still queried with -1, which yields null
        // unless a bitmap is stored under -1.
        int keyCode = XboxMapping.AxisInput.getID(xboxKey);
        if (keyCode == -1) {
            keyCode = ControllerButtons.buttonCodeFromName(xboxKey);
            if(keyCode == -1) {
                DebugManager.logInfo("COULD NOT FIND XBOX KEY: " + xboxKey);
            }
        }
        return (Bitmap) KeyBitmapCache.xboxBitmaps.getOrDefault(keyCode, null);
    }

    /**
     * Only the first of several comma-separated bindings is used, and a one-character binding is
     * kept whole. libGDX's Input.Keys.valueOf gives -1 for an unknown name, and the lookup then
     * returns null.
     */
    public final Bitmap getKeyboardKeyBitmap(AG2Action promptAction) {
        String keyboardKey = GameGDX.inputHandler.getKeyboardBinding(promptAction);

        if (keyboardKey.length() > 1 && keyboardKey.contains(",")) {
            keyboardKey = GeometryUtil.splitString(keyboardKey, ",")[0];
        }
        int keyCode = Input.Keys.valueOf(keyboardKey);
        return (Bitmap) KeyBitmapCache.keyboardBitmaps.getOrDefault(keyCode, null);
    }

    /**
     * Splits text into alternating text and key items: "Press [Jump] now" gives "Press ", a key
     * for Jump, then " now". Text starting with '[' yields a leading empty text item, and text
     * without '[' yields a single text item and skips the loop. Controller sequences get a
     * blinking gamepad key and keyboard ones a static key image; a null bitmap from the lookup is
     * passed into the item as is.
     */
    public final ObjectList parseMessage(String text, SpriteFont font, boolean isControllerSequence) {
        ObjectList items = new ObjectList();

        String token;
        int start = 0;
        int end = text.indexOf("[", 0);

        if (end == -1) {
            token = text;
            items.add(new TextPromptItem(token, font));
        }

        boolean parsingText = true;

        // If a '[' has no matching ']', end becomes -1 after the text step and the loop exits, so
        // only the text before that '[' is kept.
        while (end != -1 || end > items.count() - 1) {
            //if we are parsing text, scan to the first "[" we see
            if (parsingText) {
                token = text.substring(start, end);
                items.add(new TextPromptItem(token, font));
                parsingText = false;
                start = end + 1;
                end = text.indexOf("]", start);
            } else {
                //if we are parsing an action, scan to the first "]"
                AG2Action action = AG2Action.parseAction(text.substring(start, end));
                if (isControllerSequence) {
                    Bitmap image = getXboxKeyBitmap(action);
                    items.add(new AnimatedPromptItem(image, blankKeyImage));
                } else {
                    Bitmap image = getKeyboardKeyBitmap(action);
                    items.add(new ImagePromptItem(image));
                }
                parsingText = true;
                start = end + 1;
                end = text.indexOf("[", start);
                if (end == -1) {
                    // The tail after the last ']' becomes the final text item, even when it is
                    // empty.
                    token = text.substring(start, text.length());
                    items.add(new TextPromptItem(token, font));
                    break;
                }
            }
        }

        return items;
    }

    /**
     * When "controllerMessage" is absent, both lists are built from "message". actionsToForce
     * stays null without "actionToForce". The font must be loaded before parseMessage, because
     * every text item measures itself with it.
     */
    public final void parseProperties(EntityMapInfo mapInfo) {
        String keyboardMessage = (String) mapInfo.attributes.get("message");
        String controllerMessage = (String) mapInfo.attributes.get("controllerMessage");
        if (controllerMessage == null) {
            controllerMessage = keyboardMessage;
        }

        //see if we have a forced action
        String actionToForce = (String) mapInfo.attributes.get("actionToForce");

        if (actionToForce != null) {
            String[] actions = GeometryUtil.splitString(actionToForce, ",");
            this.actionsToForce = new AG2Action[actions.length];
            for (int i = 0; i < actionsToForce.length; i++) {
                this.actionsToForce[i] = AG2Action.parseAction(actions[i]);
            }
        }

        try {
            this.hudFont = new SpriteFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        controllerPromptItems = parseMessage(controllerMessage, this.hudFont, true);
        keyboardPromptItems = parseMessage(keyboardMessage, this.hudFont, false);

        //get all the text widths and layout how we want them
        layoutItems(controllerPromptItems);
        layoutItems(keyboardPromptItems);
        // For each listed action, both arrays get an animation at the same index, so the two rows
        // always have equal length.
        String objectIds = (String) mapInfo.attributes.getOrDefault("showActionsInWorld", null);
        if (objectIds != null) {
            String[] actionStrings = GeometryUtil.splitString(objectIds, ",");
            keyboardWorldAnimations = new FrameAnimation[actionStrings.length];
            controllerWorldAnimations = new FrameAnimation[actionStrings.length];
            for (int i = 0; i < actionStrings.length; i++) {
                AG2Action action = AG2Action.parseAction(actionStrings[i]);
                Bitmap xboxKeyImage = getXboxKeyBitmap(action);
                keyboardWorldAnimations[i] = new FrameAnimation(null);
                keyboardWorldAnimations[i].setFrames(new Bitmap[] { xboxKeyImage, blankKeyImage }, 500);
                keyboardWorldAnimations[i].setAnimation(0, true, -1);

                Bitmap keyboardKeyImage = getKeyboardKeyBitmap(action);
                controllerWorldAnimations[i] = new FrameAnimation(null);
                controllerWorldAnimations[i].setFrames(new Bitmap[] { keyboardKeyImage }, 500);
                controllerWorldAnimations[i].setAnimation(0, true, -1);
            }
        }
    }

    /**
     * Places item centres edge to edge from x = 0 with no gaps and y = 0. Widths 40, 20 and 60
     * give centres 20, 50 and 90, so the row spans 0 to 120.
     */
    public final void layoutItems(ObjectList items) {
        float startPosition = 0.0f;
        float previousWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            PromptItem item = (PromptItem) items.get(i);
            startPosition += previousWidth / 2 + item.getWidth() / 2.0f;
            previousWidth = item.getWidth();
            item.setItemPosition(new Vec3(startPosition, 0));
        }
    }

    /**
     * Centres the row horizontally on startX and each image vertically on startY, with 25 units of
     * padding scaled by the X scale. Two 40-wide images at scale 1 give totalWidth 40 + 40 + 25 =
     * 105, so they start at startX - 52.5 and startX + 12.5. Item i is offset by i times its own
     * scaled width plus padding, so spacing is even when all images share a width.
     */
    public final void drawWorldActions(PolygonSpriteBatch batch, float startX, float startY, FrameAnimation[] actionImages) {

        float scale = getScaleX();
        float padding = 25 * scale;
        //get total width of container
        float totalWidth = 0;

        for (int i = 0; i < actionImages.length; i++) {
            totalWidth += actionImages[i].getWidth() * scale;
        }

        totalWidth += (actionImages.length - 1) * padding;

        for (int i = 0; i < actionImages.length; i++) {

            float itemStartX = startX + (i * (actionImages[i].getWidth() * scale + padding)) - totalWidth / 2;
            float startY2 = startY - (actionImages[i].getHeight() * scale / 2);

            Bitmap.drawBitmapScaled(batch, actionImages[i].frames[actionImages[i].animationId][actionImages[i].loopCount].image, itemStartX, startY2, scale);
        }
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void _deallocateClass() {
        // isDeallocating makes a nested call during super._deallocateClass return at once.
        if (isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {

    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float eventValue) {
        // Only the exact, case-sensitive name "activate" is handled; value 1 shows the tips and
        // any other value hides them.
        if (eventName.equals("activate")) {
            if (eventValue == 1) {
                showPrompts();
            } else {
                hidePrompts();
            }
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        // Only drawn when "showActionsInWorld" built the arrays; subtracting vec3 makes the
        // position camera-relative.
        if (controllerWorldAnimations != null) {
            FrameAnimation[] items = GameGDX.controllerConnected ? keyboardWorldAnimations : controllerWorldAnimations;
            drawWorldActions(polygonSpriteBatch, position.coordX - vec3.coordX, position.coordY - vec3.coordY, items);
        }
    }

    @Override
    public void update() {

        // Only the blinking gamepad keys are advanced; each keyboard key animation has a single
        // frame.
        if (keyboardWorldAnimations != null) {
            for (int i = 0; i < keyboardWorldAnimations.length; i++) {
                keyboardWorldAnimations[i].updateTransform();
            }
        }
        // While attached to a bone, the object copies the bone's world position and local X scale
        // every frame.
        if (parentBone != null) {
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            setScale(parentBone.getScaleX());
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 200-by-200 box around position, regardless of scale.
        left = position.coordX - 100;
        top = position.coordY - 100;
        bottom = position.coordY + 100;
        right = position.coordX + 100;
    }
}
