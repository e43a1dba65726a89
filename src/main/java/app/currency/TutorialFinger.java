/*
 * Drives a step-by-step tutorial overlay. For each name in entityNames it looks up the entity in
 * LevelManager.namedEntities, points an animated finger and a text bubble at it, and passes
 * touches only to that entity. stepIndex indexes both entityNames and messages, and a release on
 * the current entity forwards the event and calls advance to move on. While showingMessage is true
 * the overlay instead shows finalText with a collect button, and only that button reacts. update
 * recomputes the finger and bubble positions each frame, paintOnGUI draws them, and the getSelect
 * methods expose the current target's screen geometry to selection code.
 */
package app.currency;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.TextLabel;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import animation.entity.SkeletonAsset;
import app.common.PlatformService2;
import app.entities.ActionButton;
import app.entities.InteractiveEntity;
import levelselect.BaseEntity;

import java.io.IOException;

public class TutorialFinger extends AnimatedGameObject implements TimedProgress {
    public SpriteFont font;
    public Bitmap textBaseImage;
    public String[] entityNames;
    /**
     * Copy of the current entity's world position, refreshed by updateTarget and update.
     */
    public Vec3 targetPosition;
    public GameEntity currentEntity;
    /**
     * Screen-space anchor of the text bubble. paintOnGUI centres textBaseImage on it and starts
     * the step text from it.
     */
    public Vec3 fingerPosition;
    /**
     * Shared index into entityNames and messages. advance and forceNextStep increment it, and
     * setStep sets it directly.
     */
    public int stepIndex;
    public TextLabel stepText;
    public Bitmap messageBaseImage;
    public String[] messages;
    public TextLabel finalText;
    public GameSprite collectButton;
    /**
     * Modal message mode. While it is true, touches reach only collectButton, paintOnGUI shows
     * finalText, and the select getters report the button.
     */
    public boolean showingMessage;
    /**
     * True dims the whole screen in paintOnGUI; false dims the level area in paint instead.
     */
    public boolean dimBackground = true;
    public boolean deallocating = false;
    public Bitmap collectButtonImage;
    public Bitmap collectButtonPressedImage;
    /**
     * Either 1 or -1. It is used as the bubble's horizontal scale, so -1 mirrors the bubble, and
     * it also picks where the step text starts.
     */
    public int arrowSide = 1;
    /**
     * Flips on each completed animation, so the click animation alternates its last argument
     * between 5 and 3.
     */
    public boolean blinkState;
    public boolean tapped;

    public TutorialFinger(int entityID, String[] entityNames, String[] messages, String[] runColorTags, Color[] runColors) {
        super(entityID);
        fingerPosition = new Vec3();
        this.entityNames = entityNames;
        targetPosition = new Vec3(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        textBaseImage = new Bitmap("Images/GUI/tutorialFinger/textBase");
        this.messageBaseImage = new Bitmap("Images/GUI/tutorialFinger/FirstMessageBase");
        collectButtonImage = new Bitmap("Images/GUI/tutorialFinger/collectButton.png");
        collectButtonPressedImage = new Bitmap("Images/GUI/tutorialFinger/collectButtonPressed.png");

        // entityNames and messages must each hold at least one element, since index 0 of both is
        // read here and below.
        currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[0]);
        if (currentEntity != null) {
            // stepText is still null at this call, so updateTarget skips the text update this
            // time.
            updateTarget();
        }

        // A failed font load is only printed, and construction carries on.
        try {
            font = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.messages = messages;

        animation = new BoneBoundEntity(this, new SkeletonAsset("Images/GUI/tutorialFinger", 0.3f));
        animation.setAnimation(PlatformService2.hashString("click"), true, 5);
        // The text wraps at 60% of the bubble width and starts with the first step's message. Run
        // colour tags and colours are passed through.
        stepText = new TextLabel(font,
                (int) (textBaseImage.getWidth() * 0.6f), messages[0],
                1, 1, 1f,
                (int) (font.lineHeight * 0.2f),
                runColorTags, runColors);

        // Wraps at half the message panel's width and is drawn at 1.7 scale.
        finalText = new TextLabel(font,
                (int) (messageBaseImage.getWidth() * 0.5f), "Good Work Soldier, Now as you have earned enough money to buy your first weapon. \n Let me show how you can buy new weapon and equip it for the battle.", 1, 1, 1.7f,
                (int) (font.lineHeight * 0.2f),
                runColorTags, runColors);

        // Two frames, normal then pressed; handlePress calls nextFrame when the button is touched
        // in message mode. The button sits at 51% of screen width and 75% of screen height.
        collectButton = GameSprite.createAnimation(222, (int) (GameManager.screenWidth * 0.51f), (int) (GameManager.screenHeight * 0.75f), new Bitmap[]{collectButtonImage, collectButtonPressedImage});
        try {
            // Any exception from the level manager event is printed and not rethrown.
            LevelManager.getInstance().onGUIExternalEvent(8000);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Moves this object's position to 44% of screen width and 68% of screen height before drawing
     * the finger skeleton, replacing any position set by update.
     */
    public void paintFinger(PolygonSpriteBatch polygonSpriteBatch) {
        position.coordX = GameManager.screenWidth * 0.44f;
        position.coordY = GameManager.screenHeight * 0.68f;
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.platformObject.skeleton);
    }

    /**
     * No-op while hidden or showing a message. Past the last name, currentEntity keeps the last
     * entity: with three names, going from step 2 to 3 leaves the third entity targeted.
     */
    public void advance() {
        if (hide || showingMessage) {
            return;
        }
        stepIndex++;
        if (stepIndex < entityNames.length) {
            currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[stepIndex]);
        }
        if (currentEntity != null) {
            updateTarget();
        }

    }

    /**
     * Clearing currentEntity makes the input handlers and drawing skip it, but the getSelect
     * methods look the entity up again from stepIndex.
     */
    public void hideTutorial() {
        hide = true;
        currentEntity = null;
    }


    public void handlePress(int pointerId, int screenX, int screenY) {
        if (showingMessage) {
            if (collectButton.containsPoint(screenX, screenY)) {
                collectButton.nextFrame();
            }
            return;
        }
        if (currentEntity == null) {
            return;
        }
        if (currentEntity instanceof InteractiveEntity) { // only the topmost entity under the touch receives the event
            // Without a level manager the press is dropped. Otherwise it reaches the target only
            // if findTopEntityAt returns an entity equal to it, so touches on any other entity are
            // swallowed.
            if (LevelManager.getInstance() == null) {
                return;
            }
            InteractiveEntity touchedObject = LevelManager.getInstance().findTopEntityAt(screenX, screenY);
            if (touchedObject != null) {
                if (touchedObject.equals(currentEntity)) {
                    currentEntity.onPressedEventForTutorial(pointerId, screenX, screenY);
                }
            }
        } else {
            // Other entity types receive the press wherever it lands.
            currentEntity.onPressedEventForTutorial(pointerId, screenX, screenY);
        }
    }

    public void handleRelease(int pointerId, int screenX, int screenY) {
        // Releasing on the collect button plays a sound and leaves message mode; releases
        // elsewhere are ignored.
        if (showingMessage) {
            if (collectButton.containsPoint(screenX, screenY)) {

                SoundManager.playSoundBasic(157, false);
                showingMessage = false;
            }
            return;
        }
        if (currentEntity == null) {
            return;
        }
        if (currentEntity instanceof InteractiveEntity) { // only the topmost entity under the touch receives the event
            InteractiveEntity touchedObject = LevelManager.getInstance().findTopEntityAt(screenX, screenY);
            if (touchedObject != null) {
                if (touchedObject.equals(currentEntity)) {
                    currentEntity.onReleasedEventForTutorial(pointerId, screenX, screenY);
                    // A matching release also advances to the next step.
                    advance();
                }
            }
        } else if (currentEntity instanceof BaseEntity) {

            // BaseEntity hit tests take world coordinates, so the screen point is converted first.
            // Entities of other types never advance here.
            if (((BaseEntity) currentEntity).containsPoint(GeometryUtil.screenToWorldX(screenX), GeometryUtil.screenToWorldY(screenY))) {
                currentEntity.onReleasedEventForTutorial(pointerId, screenX, screenY);
                advance();
            }


        }
    }

    /**
     * Sets the step without calling updateTarget or unhiding. An index at or past the end keeps
     * the previous entity.
     */
    public void setStep(int step) {
        stepIndex = step;
        if (step < entityNames.length) {
            currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[step]);
        }
    }


    /**
     * Reads entityNames[stepIndex] without a bounds check, so stepIndex must be a valid index. The
     * entity must also be found, since updateTarget dereferences it.
     */
    public void reloadCurrentStep() {
        currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[stepIndex]);
        updateTarget();
        hide = false;
    }


    /**
     * Unlike advance, this ignores hide and showingMessage, always increments, and unhides.
     * Another step must exist at the new index.
     */
    public void forceNextStep() {
        stepIndex++;
        currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[stepIndex]);
        updateTarget();
        hide = false;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (textBaseImage != null) {
            textBaseImage.dispose();
        }
        textBaseImage = null;
        if (messageBaseImage != null) {
            messageBaseImage.dispose();
        }
        messageBaseImage = null;
        if (targetPosition != null) {
            targetPosition.dispose();
        }
        targetPosition = null;
        // The current target entity is deallocated too, not only this object's own bitmaps and
        // vectors.
        if (currentEntity != null) {
            currentEntity._deallocateClass();
        }
        currentEntity = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        stepText = null;
        finalText = null;
        if (fingerPosition != null) {
            fingerPosition.dispose();
        }
        fingerPosition = null;
        if (collectButtonImage != null) {
            collectButtonImage.dispose();
        }
        collectButtonImage = null;
        if (collectButtonPressedImage != null) {
            collectButtonPressedImage.dispose();
        }
        collectButtonPressedImage = null;
        if (collectButton != null) {
            collectButton.dispose2();
        }
        collectButton = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void dispose() {
        // Simulates a release at the point the tutorial currently reports, via getSelectX and
        // getSelectY.
        handleRelease(0, (int) getSelectX(), (int) getSelectY());
    }

    @Override
    public void setHighlighted(boolean highlight) {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Each completed pass restarts the looping click animation, alternating its last argument
     * between 5 and 3.
     */
    @Override
    public void animationStateComplete(int animationPlayed) {
        if (blinkState)
            animation.setAnimation(PlatformService2.hashString("click"), true, 5);
        else
            animation.setAnimation(PlatformService2.hashString("click"), true, 3);
        blinkState = !blinkState;
    }

    @Override
    public void animationEvent(int animationPlayed, float trackTime, String event) {
    }

    /**
     * Copies the current entity's position, so currentEntity must be non-null. The bubble is then
     * placed by entity type. BaseEntity positions are shifted by the level offset and their y is
     * reduced by one bubble height. ActionButton positions are converted to screen space. Others
     * are converted and centred: a 200x80 bubble and an entity at screen (500, 300) give (400,
     * 260). update overwrites these values each frame.
     */
    public final void updateTarget() {
        Vec3 targetEntityPosition = currentEntity.position;
        targetPosition.coordX = targetEntityPosition.coordX;
        targetPosition.coordY = targetEntityPosition.coordY;
        targetPosition.coordZ = targetEntityPosition.coordZ;
        if (currentEntity instanceof BaseEntity) {
            fingerPosition.coordX = targetEntityPosition.coordX - LevelManager.offset.coordX;
            fingerPosition.coordY = targetEntityPosition.coordY - LevelManager.offset.coordY - textBaseImage.getHeight();
        } else if (currentEntity instanceof ActionButton) {
            fingerPosition.coordX = GeometryUtil.worldToScreenX(targetEntityPosition.coordX);
            fingerPosition.coordY = GeometryUtil.worldToScreenY(targetPosition.coordY);
        } else {
            fingerPosition.coordY = GeometryUtil.worldToScreenY(targetEntityPosition.coordY) - textBaseImage.getHeight() / 2;
            fingerPosition.coordX = GeometryUtil.worldToScreenX(targetPosition.coordX) - textBaseImage.getWidth() / 2;
        }

        // Covers the constructor call, when stepText does not exist yet, and steps beyond the last
        // message, which keep the previous text.
        if (stepText != null && stepIndex < messages.length) {
            stepText.onTextChanged(messages[stepIndex]);
        }

    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // With dimBackground false, a black layer at alpha 200 covers the level area from the
        // offset, at twice the update rectangle's size. The current entity then draws its tutorial
        // version over that layer.
        if (!dimBackground) {
            Bitmap.drawPixel(polygonSpriteBatch, LevelManager.offset.coordX, LevelManager.offset.coordY, LevelManager.updateRect.getWidth() * 2.0f, LevelManager.updateRect.getHeight() * 2.0f, 0, 0, 0, 200);
            if (currentEntity != null) {
                try {
                    currentEntity.paintForTutorialGUIOnPaint(polygonSpriteBatch, point);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (!showingMessage) {
            // The skeleton transform is refreshed before the base GUI paint draws it.
            animation.updateTransform();
            super.paintOnGUI(polygonSpriteBatch);
            if (dimBackground) {
                Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);
            }
            // Draw order sets the layering: the dim layer, then the target entity above it so it
            // stands out, then the finger skeleton, the bubble and the text.
            if (currentEntity != null) {
                try {
                    currentEntity.paintForTutorialGUI(polygonSpriteBatch, LevelManager.offset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.platformObject.skeleton);
                // The bubble is centred on fingerPosition, with arrowSide as its x scale. The text
                // starts 17% of the bubble width right of the anchor when arrowSide is 1, else
                // 85%; for a 200-wide bubble that is +34 or +170.
                Bitmap.drawBitmapRotated(polygonSpriteBatch, textBaseImage, fingerPosition.coordX - textBaseImage.getWidth() / 2, fingerPosition.coordY - textBaseImage.getHeight() / 2, this.textBaseImage.getWidth(), this.textBaseImage.getHeight() / 2, 0, arrowSide, 1);
                if (arrowSide == 1)
                    stepText.renderRuns(polygonSpriteBatch, fingerPosition.coordX + this.textBaseImage.getWidth() * (0.17f), fingerPosition.coordY, 1f, 255, 255, 255, 255);
                else
                    stepText.renderRuns(polygonSpriteBatch, fingerPosition.coordX + this.textBaseImage.getWidth() * (0.85f), fingerPosition.coordY, 1f, 255, 255, 255, 255);
            }
        } else {
            // Message mode draws a full-screen dim, the centred message panel, the final text and
            // the collect button, in that order.
            Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);

            Bitmap.drawBitmap(polygonSpriteBatch, messageBaseImage, GameManager.screenWidth / 2 - messageBaseImage.getWidth() / 2, GameManager.screenHeight / 2 - messageBaseImage.getHeight() / 2);
            finalText.renderRuns(polygonSpriteBatch, GameManager.screenWidth / 2 + this.messageBaseImage.getWidth() * (0.17f), GameManager.screenHeight / 2, 1f, 255, 255, 255, 255);
            collectButton.draw(polygonSpriteBatch);

        }

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Presses at the current select point. dispose releases at the same point, so the two together
     * act as a tap on the target.
     */
    @Override
    public void onConfirmDown() {
        handlePress(0, (int) getSelectX(), (int) getSelectY());
    }

    /**
     * Like the other select getters, this first re-resolves currentEntity from stepIndex, so
     * calling it can undo hideTutorial's null. TimedProgress entities report their own height.
     */
    @Override
    public float getSelectHeight() {
        if (showingMessage) {
            return collectButton.getSelectHeight();
        }

        if (stepIndex < entityNames.length) {
            currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[stepIndex]);
        }
        if (currentEntity == null) {
            return 0;
        }
        if (currentEntity instanceof TimedProgress) {
            return ((TimedProgress) currentEntity).getSelectHeight();
        }
        // Without timed progress the height is top-to-bottom; getSelectWidth gives width the same way.
        return currentEntity.bottom - currentEntity.top;

    }

    @Override
    public float getSelectY() {
        if (showingMessage) {
            return collectButton.getY();
        }
        if (stepIndex < entityNames.length) {
            currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[stepIndex]);
        }
        if (currentEntity == null) {
            return 0;
        }
        if (currentEntity instanceof TimedProgress) {
            return ((TimedProgress) currentEntity).getSelectY();
        }
        // GUI entities are stored in level space, so only the level offset is removed. World
        // entities go through the world-to-screen conversion.
        if (currentEntity.isGUIEntity) {
            return currentEntity.position.coordY - LevelManager.offset.coordY;
        }
        return GeometryUtil.worldToScreenY(currentEntity.position.coordY);
    }

    @Override
    public float getSelectWidth() {
        if (showingMessage) {
            return collectButton.getSelectWidth();
        }

        if (stepIndex < entityNames.length) {
            currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[stepIndex]);
        }
        if (currentEntity == null) {
            return 0;
        }
        if (currentEntity instanceof TimedProgress) {
            return ((TimedProgress) currentEntity).getSelectWidth();
        }
        return currentEntity.right - currentEntity.left;
    }

    @Override
    public boolean isBlackLayer() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void setHighlightScale(float target) {

    }

    @Override
    public boolean isGuiItem() {
        return true;
    }

    @Override
    public float getSelectX() {
        if (showingMessage) {
            return collectButton.getX();
        }
        if (stepIndex < entityNames.length) {
            currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[stepIndex]);
        }
        if (currentEntity == null) {
            return 0;
        }
        // A BaseEntity that is also TimedProgress is reported 125 to the left of its own select
        // point.
        if (currentEntity instanceof TimedProgress) {
            if (currentEntity instanceof BaseEntity) {
                return ((TimedProgress) currentEntity).getSelectX() - 125;
            } else {
                return ((TimedProgress) currentEntity).getSelectX();
            }

        }
        if (currentEntity.isGUIEntity) {
            return currentEntity.position.coordX - LevelManager.offset.coordX;
        }
        return GeometryUtil.worldToScreenX(currentEntity.position.coordX);
    }

    /**
     * Runs each frame and recomputes, from the current entity, the bubble anchor, the arrow side,
     * and this object's position, which the finger skeleton follows. Nothing happens while
     * currentEntity is null.
     */
    @Override
    public void update() {
        if (currentEntity == null) {
            return;
        }

        // arrowSide resets to 1 except on screen 526, where it keeps its last value unless a
        // branch below sets it.
        if (GameManager.currentCanvas.screenId != 526) {
            arrowSide = 1;
        }
        Vec3 entityPosition = currentEntity.position;

        targetPosition.coordX = entityPosition.coordX;
        targetPosition.coordY = entityPosition.coordY;
        targetPosition.coordZ = entityPosition.coordZ;

        if (currentEntity instanceof BaseEntity) {

            // BaseEntity targets mirror the bubble and place the finger at 30% of the bubble's
            // width and 62% of its height from the anchor.
            arrowSide = -1;
            fingerPosition.coordX = GeometryUtil.worldToScreenX(entityPosition.coordX) - currentEntity.getTutorialWidthOffset();
            fingerPosition.coordY = GeometryUtil.worldToScreenY(targetPosition.coordY) - currentEntity.getTutorialHeightOffset();
            position = new Vec3(fingerPosition.coordX + textBaseImage.getWidth() * .3f, fingerPosition.coordY + textBaseImage.getHeight() * .62f);
        } else {
            if (currentEntity.isGUIEntity) {

                // GUI entities are placed in screen space by removing the tutorial offsets, the
                // level offset and half the bubble size.
                fingerPosition.coordX = entityPosition.coordX - currentEntity.getTutorialWidthOffset() - LevelManager.offset.coordX - textBaseImage.getWidth() / 2;
                fingerPosition.coordY = targetPosition.coordY - currentEntity.getTutorialHeightOffset() - LevelManager.offset.coordY - textBaseImage.getHeight() / 2;
            } else {
                fingerPosition.coordX = GeometryUtil.worldToScreenX(entityPosition.coordX);
                fingerPosition.coordY = GeometryUtil.worldToScreenY(targetPosition.coordY);
            }

            // Case-sensitive substring match. This entity gets the finger 20 to the right with no
            // height term, while other entities get 1.7 times getHeightForTutorial added to y.
            if (currentEntity != null && currentEntity.name.contains("GUI_MultiStateButton.009")) {
                position = new Vec3(targetPosition.coordX - LevelManager.offset.coordX + 20, (targetPosition.coordY - LevelManager.offset.coordY) + currentEntity.getHeightForTutorial() * 0f);
            } else {
                position = new Vec3(targetPosition.coordX - LevelManager.offset.coordX, (targetPosition.coordY - LevelManager.offset.coordY) + currentEntity.getHeightForTutorial() * 1.7f);
            }
        }

        // Exact name match, ignoring case. The bubble x is recomputed from the world position, its
        // y is reduced by half the bubble height, and the bubble is mirrored.
        if (currentEntity != null && currentEntity.name != null && currentEntity.name.equalsIgnoreCase("s_GUI_MultiStateButton.017")) {
            fingerPosition.coordX = GeometryUtil.worldToScreenX(targetPosition.coordX) - currentEntity.getTutorialWidthOffset() + textBaseImage.getWidth() * .2f;
            fingerPosition.coordY -= textBaseImage.getHeight() / 2;
            arrowSide = -1;
        }

        // This button puts the bubble half a bubble width right of the entity, adds 1.5 bubble
        // heights to its y, and sets arrowSide to 1.
        if (currentEntity != null && currentEntity.name != null && currentEntity.name.equalsIgnoreCase("upperPanel_GUI_Button.001")) {
            fingerPosition.coordX = GeometryUtil.worldToScreenX(targetPosition.coordX) + textBaseImage.getWidth() / 2;
            fingerPosition.coordY += textBaseImage.getHeight() * 1.5f;
            arrowSide = 1;
        }

    }

    /**
     * Only an interactive target yields a nonzero order. Message mode, no target and other entity
     * types all give 0.
     */
    @Override
    public float getSelectOrder() {
        if (showingMessage) {
            return 0;
        }
        if (stepIndex < entityNames.length) {
            currentEntity = (GameEntity) LevelManager.namedEntities.get(entityNames[stepIndex]);
        }
        if (currentEntity == null) {
            return 0;
        }
        if (currentEntity instanceof InteractiveEntity) {
            // For interactive entities the depth coordinate doubles as the order.
            return currentEntity.position.coordZ;
        }
        return 0;
    }
}
