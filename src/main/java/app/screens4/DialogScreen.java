/*
 * Dialog layer drawn over a dimmed full screen, with a title, body text, a centered row of buttons
 * and an optional close button. The constructor sizes the panel from the text, builds the buttons,
 * then gives the buttons and close sprite to a Selector for key navigation. Each update grows the
 * open scale and fade-in alpha, and a closeTimer, if set, cancels the dialog when it ticks.
 * Dismissing reports result -111 with the action names through GameGDX, removes the layer, and
 * restores the selector item saved at construction.
 */
package app.screens4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ScreenLayer;
import com.taltavik.gamemanager.TextLabel;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import app.common.ObjectList;
import app.core2.ActionHandler;
import app.core2.NamedTask;
import app.currency.RewardClaimEffect;
import app.currency.Selector;
import app.currency.TimedProgress;
import app.debug.DebugManager;
import app.store.PurchaseHelper;

public class DialogScreen extends ScreenLayer implements ActionHandler {

    /**
     * With screenWidth 1000 this is 800, and maxDialogWidth below is 900. Both are passed to clamp
     * along with the body's pixel width.
     */
    public final int dialogWidth = (int) (GameManager.screenWidth * 0.80f);
    public final int maxDialogWidth = (int) (GameManager.screenWidth * 0.90f);
    public final int titleHeight = 70;
    public final int buttonWidth = 180;
    public final int buttonSpacing = 50;
    public final int paddingX = 40;
    public final int paddingTop = 50;
    public final int paddingBottom = 40;

    public final int bodyPaddingTop = 40;
    public final float secondaryScale = 0.85f;
    public final int borderWidth = 8;
    public final float titleScale = 1.5f;
    public final float bodyScale = 1.2f;
    public TextLabel titleText;
    public TextLabel bodyText;
    public Color tint;
    public NinePatchDrawable panelDrawable;
    public NinePatchDrawable normalButton;
    public NinePatchDrawable selectedButton;
    public Selector menu;
    public FrameTimer closeTimer;
    public GameSprite closeSprite;
    public NamedTask[] namedTasks;
    public TimedProgress linkedMenuItem;
    public boolean cancellable;
    public String[] actionNames;
    public RewardClaimEffect[] buttons;
    public String[] labels;
    public int textWidth;

    public int dialogHeight;
    public float openProgress = 0;
    public float alpha = 0;
    public boolean disposed = false;

    /**
     * Labels come from the task names, and actionNames and selectableFlags are null, so every
     * button uses normalButton. namedTasks and cancellable are assigned only after this(...)
     * returns, so they are still unset while the buttons are built.
     */
    public DialogScreen(int layerId, String title, String body, boolean cancellable, NamedTask[] namedTasks) {
        this(layerId, title, body, extractLabels(namedTasks), null, null);
        this.namedTasks = namedTasks;
        this.cancellable = cancellable;
    }

    /**
     * Order matters here. textWidth must exist before the labels are built, and the label heights
     * and dialogHeight must exist before buildButtons and the close sprite, because their
     * positions are computed from them.
     */
    public DialogScreen(int id, String title, String body, String[] labels, String[] actionNames, boolean[] selectableFlags) {
        this.layerId = id;
        this.labels = labels;
        this.actionNames = actionNames;

        this.tint = new Color(Color.WHITE);
        this.panelDrawable = UiAssets.boxDrawable;
        this.normalButton = UiAssets.buttonDrawable;
        this.selectedButton = UiAssets.greenButtonDrawable;

        
        {
            textWidth = (int) GeometryUtil.clamp(dialogWidth, maxDialogWidth,
                    UiAssets.gameScreen.stringWidth(body));
        }

        this.titleText = new TextLabel(UiAssets.gameScreen, textWidth, title, 1, 1, titleScale,
                5, null, null);

        this.bodyText = new TextLabel(UiAssets.gameScreen,
                (int) (textWidth * 0.85f), body, 1, 1, bodyScale, 8, null, null);

        // The 90 covers the 40 top offset and 50 gap used in renderGui, and the 150 leaves room
        // for the button row. Example: title 60 and body 100 give a height of 400.
        dialogHeight = titleText.height + 90 + bodyText.height + 150;

        buildButtons(labels, selectableFlags);
        // The close button is built here but hidden. Only showCloseButton makes it visible.
        this.closeSprite = GameSprite.createImage(444,
                GameManager.screenWidth / 2 + textWidth / 2 - UiAssets.closeButtonImage.getWidth() * 0.65f,
                GameManager.screenHeight / 2 - dialogHeight / 2 + UiAssets.closeButtonImage.getHeight() * 0.60f,
                UiAssets.closeButtonImage);
        this.closeSprite.visible = false;

        menu = new Selector();
        // The item is read before the buttons are added, so it is whatever the new selector held
        // then. removeFromMenu later forces the selection back to it.
        linkedMenuItem = menu.getSelected();
        menu.addAndSelectFirst(buttons);
        // Linking the close sprite lets key navigation select it, and onButtonDown checks for that
        // case.
        menu.addLink(closeSprite);
    }

    /**
     * Returns one label per task, in array order. An empty array gives no buttons. A null array or
     * a null task throws.
     */
    public static String[] extractLabels(NamedTask[] tasks) {
        final int length = tasks.length;
        final String[] labels = new String[length];
        for (int i = 0; i < length; i++) {
            final NamedTask task = tasks[i];
            labels[i] = task.name;
        }
        return labels;
    }

    @Override
    public void onShow() {
        // When cancellable is false, showing the layer removes it from the current canvas
        // immediately. The six-argument constructor never sets cancellable, so it stays false.
        if (cancellable) {
            return;
        }

        final BaseScreen canvas = GameManager.currentCanvas;
        if (canvas != null) {
            canvas.removeLayer(this);
        }
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderGui(PolygonSpriteBatch spriteBatch) {
        // The dim rectangle reaches 150 pixels past the top and bottom of the screen, with alpha
        // 130.
        Bitmap.drawPixelRect(spriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 130);
        // The field alpha counts 0 to 255, while Color alpha takes 0 to 1.
        tint.a = alpha / 255f;
        panelDrawable.tint(tint).draw(spriteBatch,
                GameManager.screenWidth / 2 - textWidth / 2,
                GameManager.screenHeight / 2 - dialogHeight / 2,
                textWidth, dialogHeight);

        // Labels are placed by their center. The title sits 40 below the panel top, plus half its
        // own height.
        titleText.renderRuns(spriteBatch,
                GameManager.screenWidth / 2,
                titleText.height / 2.0f + (GameManager.screenHeight / 2.0f - dialogHeight / 2.0f + 40.0f),
                1f,
                255, 201, 14, (int) alpha);

        // The body starts 50 below the title, matching the gap counted in dialogHeight.
        bodyText.renderRuns(spriteBatch,
                GameManager.screenWidth / 2,
                bodyText.height / 2.0f + (GameManager.screenHeight / 2.0f - dialogHeight / 2.0f + 40.0f + titleText.height + 50.0f),
                1f,
                255, 255, 255, (int) alpha);

        // Buttons are drawn before the close sprite, and the selection highlight is drawn last so
        // it stays on top.
        for (int i = 0, buttonsLength = buttons.length; i < buttonsLength; i++) {
            buttons[i].render(spriteBatch);
        }

        if (DebugManager.collisionsAndPaths) {
            Bitmap.drawPixelRect(spriteBatch, GameManager.screenWidth / 2 - textWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2, textWidth, dialogHeight, 195, 0, 195, 150);
            Bitmap.drawString(spriteBatch, "DialogBoxView", GameManager.screenWidth / 2 - textWidth / 2, GameManager.screenHeight / 2 - dialogHeight / 2);
        }

        if (closeSprite != null) closeSprite.draw(spriteBatch);

        
        {

            if (closeTimer != null) {
                // Shows getDurationSeconds minus getWholeSeconds, truncated to an int. A duration
                // of 5 with 2 whole seconds gives "Close in: 3 seconds".
                final String text = "Close in: " + ((int) (closeTimer.getDurationSeconds() - closeTimer.getWholeSeconds())) + " seconds";
                UiAssets.gameScreen.drawString(text, spriteBatch, GameManager.screenWidth * 0.5f - UiAssets.gameScreen.stringWidth(text) / 2, GameManager.screenHeight * 0.5f + dialogHeight * 0.38f);
            }
        }

        if (menu != null) menu.paintSelection(spriteBatch);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUpdate() {
        // The same step is added each update while openProgress is below 1, so it can end slightly
        // above 1. This value drives the close sprite's scale.
        if (openProgress < 1) {
            openProgress += GeometryUtil.lerp(0, 0.95f, 0.09f);
        }
        if (closeSprite != null) closeSprite.scale = openProgress;
        // Alpha goes 0, 15, 30 and so on, and reaches exactly 255 after 17 updates.
        if (alpha < 255) alpha += 15;


        // The timer is stopped first so it cannot fire again if the layer is updated once more.
        if (closeTimer != null && closeTimer.tick()) {
            closeTimer.stop();
            onCancel();
        }

        if (menu != null) menu.update();
    }

    @Override
    public void onTextInput(int charCode, String inputText) {
    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex, String[] resultValues) {
    }

    @Override
    public boolean onButtonUp(int keyCode) {
        // Both key handlers return false whatever the selector does with the key.
        if (menu != null) menu.onButtonUp(keyCode);
        return false;
    }

    @Override
    public boolean onButtonDown(int keyCode) {
        if (menu != null) {
            menu.onButtonDown(keyCode);

            // The selector handles the key first. Key 118 then dismisses only if the close sprite
            // is the selected item.
            if (keyCode == 118 && menu.getSelected() == closeSprite) {
                dismiss();
            }
        }
        return false;
    }

    @Override
    public void onTap(int screenX, int screenY) {
        if (menu != null) menu.onTap(screenX, screenY);
    }

    @Override
    public boolean onPressed(int pointer, int x, int y) {
        // The first button containing the point plays sound 157 and starts its fade, and later
        // overlapping buttons are not checked. The release handler below only reports buttons as
        // hit.
        RewardClaimEffect button;
        for (int i = 0, buttonsLength = buttons.length; i < buttonsLength; i++) {
            button = buttons[i];
            if (button.anim.containsPoint(x, y)) {
                SoundManager.playSoundBasic(157, false);
                button.startFade();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onReleased(int pointer, int x, int y) {
        // The close sprite is tested before the buttons, so where it overlaps a button the release
        // dismisses the dialog.
        if (closeSprite != null && closeSprite.containsPoint(x, y)) {
            dismiss();
            return true;
        }

        for (int i = 0, buttonsLength = buttons.length; i < buttonsLength; i++) {
            final RewardClaimEffect button = buttons[i];
            if (button.anim.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBack() {
        // Unlike dismiss, this removes the layer without sending a result or restoring the
        // selector item.
        GameManager.currentCanvas.removeLayer(this);
    }

    /**
     * The row is centered on the screen. With 3 labels, width 180 and spacing 50, the row is 640
     * wide. On a 1000-wide screen the startX values are 180, 410 and 640, and each sprite's x is
     * startX + 90, the button's center. If selectableFlags is given, it needs at least as many
     * entries as labels.
     */
    public final void buildButtons(String[] labels, boolean[] selectableFlags) {
        RewardClaimEffect[] buttons = new RewardClaimEffect[labels.length];
        this.buttons = buttons;

        for (int i = 0; i < labels.length; i++) {
            NinePatchDrawable buttonDrawable;
            if (selectableFlags != null) {
                // A true flag gives that button the green selected drawable.
                buttonDrawable = selectableFlags[i] ? selectedButton : normalButton;
            } else {
                buttonDrawable = normalButton;
            }
            final String label = labels[i];

            final int startX = (GameManager.screenWidth / 2) - ((labels.length * buttonWidth) + ((labels.length - 1) * buttonSpacing)) / 2 + (i * (buttonWidth + buttonSpacing));
            final GameSprite buttonSprite = GameSprite.createTextSprite(i, label, buttonWidth / 2 + startX, GameManager.screenHeight / 2 - dialogHeight / 2 + 40 + titleText.height + 50 + bodyText.height + 75, buttonWidth, 70);
            buttons[i] = new RewardClaimEffect(i, label, buttonSprite, buttonDrawable, this);
        }
    }

    public void showCloseButton() {
        if (this.closeSprite == null) {
            // Rebuilt at the same position as in the constructor, and linked into the selector
            // again so keys can reach it.
            this.closeSprite = GameSprite.createImage(444,
                GameManager.screenWidth / 2 + textWidth / 2 - UiAssets.closeButtonImage.getWidth() * 0.65f,
                GameManager.screenHeight / 2 - dialogHeight / 2 + UiAssets.closeButtonImage.getHeight() * 0.60f,
                UiAssets.closeButtonImage);
            if (menu != null) menu.addLink(closeSprite);
        }
        // An existing sprite is only made visible again.
        this.closeSprite.visible = true;
    }

    public void onCancel() {
        // The close timer ends the dialog through here, so it reports the same result as a manual
        // close.
        dismiss();
    }

    public void dismiss() {
        // The result is sent before the layer is removed.
        GameGDX.instance.sendDialogResult(this.layerId, -111, actionNames);
        GameManager.currentCanvas.removeLayer(this);
        removeFromMenu();

        // For the store dialog, actionNames must be non-null and hold at least one entry, because
        // its first element is tracked.
        if (this.layerId == AnimationNames.STORE_DIALOG_ID) {
            PurchaseHelper.trackInsufficientClick(actionNames[0], "close");
        }
    }

    public void removeFromMenu() {
        // Runs only while a canvas exists, and forces the selector back to the item saved in the
        // constructor.
        if (GameManager.currentCanvas != null) menu.forceSelect(linkedMenuItem);
    }

    public boolean isShowing() {
        final BaseScreen screen = GameManager.currentCanvas;
        // With no canvas the dialog counts as showing, so ensureOnStack never calls addLayer on a
        // missing canvas.
        if (screen == null) {
            return true;
        }

        ObjectList canvasLayers = screen.getLayers();

        for (int i = 0; i < canvasLayers.size(); i++) {
            ScreenLayer existingLayer = (ScreenLayer) canvasLayers.get(i);
            // Matching is by layerId, so any other layer with the same id also counts as this
            // dialog showing.
            if (existingLayer.layerId == this.layerId) {
                return true;
            }
        }

        return false;
    }

    public void ensureOnStack() {
        if (!isShowing()) {
            GameManager.currentCanvas.addLayer(this);
        }
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        disposed = true;
        
        {
            if(closeSprite != null) closeSprite.dispose2();
            closeSprite = null;

            labels = null;
            actionNames = null;
            buttons = null;

            normalButton = null;
            selectedButton = null;
            // The nine-patches are only dereferenced, because they were taken from UiAssets
            // fields.
            panelDrawable = null;

            if (titleText != null) titleText.dispose();
            titleText = null;

            if (bodyText != null) bodyText.dispose();
            bodyText = null;

            tint = null;

            if(closeTimer != null) closeTimer.resetFlag();
            closeTimer = null;

            if(menu != null) menu.dispose();
            menu = null;
        }
        disposed = false;
    }

    @Override
    public void onSwipe(int direction, int pointer) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onKeyUp(int keyCode, int direction) {

    }
}
