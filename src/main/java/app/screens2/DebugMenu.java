/*
 * A debug overlay that shows a "Debug (9)" button and, once it is tapped, a full-screen panel of
 * option toggles, each a text sprite whose frameIndex 1 means on. buildUi creates every sprite and
 * seeds each toggle from DebugManager.isOptionEnabled. After that, taps change the frames,
 * refreshToggles pushes every frame back to DebugManager, and updateCodeText turns the frames into
 * a short hex code. The code can be typed back in through a platform input dialog, whose answer
 * reaches onDebugUserInput and applyCode. The open state lives in the static debugOpen, so it is
 * shared by every instance and outlives a rebuilt menu until resetState clears it.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import app.debug.DebugLayer;
import app.debug.DebugManager;
import debug.Storage;
import app.common.ObjectList;
import app.common.PlatformService2;

public class DebugMenu extends DebugLayer {
    /**
     * Shared by all instances: true while the option panel is shown instead of the single debug
     * button.
     */
    public static boolean debugOpen;
    public GameSprite debugButton;
    public GameSprite closeButton;
    /**
     * Holds the 28 toggle sprites in the order added by buildUi. That order is the bit order used
     * by encodeCode and applyCode, so inserting or moving an entry changes what existing codes
     * mean.
     */
    public ObjectList optionList;
    public GameSprite clearAllButton;
    public GameSprite selectAllButton;
    public GameSprite runGcButton;
    public GameSprite enterCodeButton;
    public GameSprite nextButton;
    public GameSprite previousButton;
    public float topLineY;
    public float bottomLineY;
    /**
     * Cached hex code for the current toggle frames. Every path that changes a frame calls
     * updateCodeText so the drawn "Code:" line stays in step.
     */
    public String codeText;
    public boolean disposed = false;

    public static void resetState() {
        debugOpen = false;
    }

    public static void releaseStatics() {
    }

    /**
     * The sprites must exist before any render or touch call, since those methods dereference them
     * without null checks.
     */
    public DebugMenu() {
        buildUi();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float f) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // Unlike touchDown and touchUp, drawing still happens in a debug build even when
        // Storage.debugGuiDisabled is set.
        if (!GameController.isDebugBuild() && Storage.debugGuiDisabled) {
            return;
        }
        if (debugOpen) {
            // Closed state draws only the debug button; open state dims the whole screen with
            // black at alpha 100 and draws two 2-pixel yellow lines at the heights set in buildUi.
            Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 100);
            Bitmap.drawPixel(polygonSpriteBatch, 0.0f, this.bottomLineY, GameManager.screenWidth, 2.0f, 255, 255, 0, 255);
            Bitmap.drawPixel(polygonSpriteBatch, 0.0f, this.topLineY, GameManager.screenWidth, 2.0f, 255, 255, 0, 255);
            this.closeButton.draw(polygonSpriteBatch);
            this.runGcButton.draw(polygonSpriteBatch);
            renderOptions(polygonSpriteBatch);
            this.selectAllButton.draw(polygonSpriteBatch);
            this.clearAllButton.draw(polygonSpriteBatch);
            String str = "Code: " + this.codeText;
            // Centres the code text horizontally on 0.2 of the screen width and vertically on 0.05
            // of the height by subtracting half the measured width and half the line height.
            Bitmap.drawString(polygonSpriteBatch, str, (GameManager.screenWidth * 0.2f) - (Bitmap.font.getStringWidth(str) / 2), (GameManager.screenHeight * 0.05f) - (Bitmap.font.getLineHeight() / 2));
            this.enterCodeButton.draw(polygonSpriteBatch);
            return;
        }
        this.debugButton.draw(polygonSpriteBatch);
    }

    @Override
    public void advance() {
    }

    @Override
    public void touchDown(int i, int i2, int i3) {
        // Opening happens on touch down, but every panel button reacts on touch up, so the same
        // tap that opens the panel cannot also press a control inside it. Opening also reapplies
        // and saves every toggle.
        if (!Storage.debugGuiDisabled && !debugOpen && this.debugButton.containsPoint(i2, i3)) {
            debugOpen = true;
            refreshToggles();
        }
    }

    @Override
    public void touchDragged(int i, int i2, int i3) {
    }

    @Override
    public void touchUp(int i, int i2, int i3) {
        if (Storage.debugGuiDisabled || !debugOpen) {
            return;
        }
        // Close returns at once, so a tap there is not also tested against the options or the
        // bottom buttons.
        if (this.closeButton.containsPoint(i2, i3)) {
            debugOpen = false;
            return;
        }
        if (this.runGcButton.containsPoint(i2, i3)) {
            System.gc();
        }
        // The loop does not break, but each hit re-runs refreshToggles over the whole list, so
        // every option is applied and saved again, not only the tapped one.
        for (int i4 = 0; i4 < this.optionList.size(); i4++) {
            if (((GameSprite) this.optionList.get(i4)).containsPoint(i2, i3)) {
                ((GameSprite) this.optionList.get(i4)).nextFrame();
                refreshToggles();
                updateCodeText();
            }
        }
        if (this.selectAllButton.containsPoint(i2, i3)) {
            selectAllToggles();
            refreshToggles();
            updateCodeText();
        } else if (this.clearAllButton.containsPoint(i2, i3)) {
            clearAllToggles();
            refreshToggles();
            updateCodeText();
        }
        if (this.enterCodeButton.containsPoint(i2, i3)) {
            // Request id 123 must match the id that onDebugUserInput checks before it applies the
            // entered code.
            PlatformService2.showInputDialog(123, "Enter Code");
        }
    }

    // Bits after the leading marker bit set the options in list order.
    public final void applyCode(String str) {
        // Parses the code as hex, so "1f" gives 31 and binary "11111": the first 1 is the marker
        // and the remaining four bits set options 0 to 3. A string that is not valid hex, or a
        // value above 0x7fffffff (Integer.parseInt does not accept unsigned values), is ignored.
        String binaryString;
        try {
            binaryString = Integer.toBinaryString(Integer.parseInt(str, 16));
        } catch (NumberFormatException e) {
            return;
        }
        // Starts at index 1 to skip the marker bit. Bits past the last option are ignored. A
        // shorter code leaves the options after it unchanged.
        for (int i = 1; i < binaryString.length() && i <= this.optionList.size(); i++) {
            char charAt = binaryString.charAt(i);
            ((GameSprite) this.optionList.get(i - 1)).frameIndex = Integer.parseInt("" + charAt);
        }
        refreshToggles();
        updateCodeText();
    }

    /**
     * Anything other than frame 1 counts as off. Each option is keyed by its sprite text, so
     * renaming a label in buildUi changes the key passed to DebugManager.
     */
    public void refreshToggles() {
        for (int i = 0; i < this.optionList.size(); i++) {
            GameSprite gameSprite = (GameSprite) this.optionList.get(i);
            int frame = gameSprite.frameIndex;
            boolean z = true;
            if (frame != 1) {
                z = false;
            }
            DebugManager.applyOption(gameSprite.text, z);
            DebugManager.saveOption(gameSprite.text, z);
        }
    }

    /**
     * Leaves "Top Level Debug (9)" as it is, so Clear All never switches that option off, while
     * Select All turns it on with the rest.
     */
    public final void clearAllToggles() {
        for (int i = 0; i < this.optionList.size(); i++) {
            GameSprite gameSprite = (GameSprite) this.optionList.get(i);
            if (!gameSprite.text.equals("Top Level Debug (9)")) {
                gameSprite.frameIndex = 0;
            }
        }
    }

    public final void selectAllToggles() {
        for (int i = 0; i < this.optionList.size(); i++) {
            ((GameSprite) this.optionList.get(i)).frameIndex = 1;
        }
    }

    @Override
    public void onDebugUserInput(int i, String str) {
        // Ignores answers to other request ids, and null or empty text; surrounding spaces are
        // trimmed before parsing.
        if (i == 123 && str != null && !str.equals("")) {
            applyCode(str.trim());
        }
    }

    // A leading 1 bit keeps the options' leading zeros in the hex code.
    public final String encodeCode() {
        // Index 0 of iArr holds the marker 1 and index k+1 holds option k, so option 0 becomes the
        // highest bit after the marker.
        int i = 0;
        int[] iArr = new int[this.optionList.size() + 1];
        iArr[0] = 1;
        for (int i2 = 0; i2 < this.optionList.size(); i2++) {
            iArr[i2 + 1] = ((GameSprite) this.optionList.get(i2)).frameIndex;
        }
        int length = iArr.length - 1;
        int i3 = 0;
        long j = 0;
        // Reads iArr from the last index up, giving each element weight 2^i3. For example, options
        // 1,0,1 make iArr {1,1,0,1}, which gives 1*1 + 0*2 + 1*4 + 1*8 = 13, returned as "d".
        // applyCode("d") reads "1101" back as 1,0,1. With 28 options the largest code is 2^29-1,
        // which is below 0x7fffffff, so applyCode can parse any code produced here.
        while (length >= 0) {
            j = (long) (((double) j) + (((double) iArr[length]) * Math.pow(2.0d, i3)));
            length += -1;
            i3++;
        }
        return Long.toHexString(j);
    }

    public final void renderOptions(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < this.optionList.size(); i++) {
            ((GameSprite) this.optionList.get(i)).draw(polygonSpriteBatch);
        }
    }

    /**
     * The sprite is sized to the text width and line height plus 10 pixels; x and y are fractions
     * of the screen size cast to int. The only difference from makeSmallButton is the scale
     * argument, 1.0 here and 0.8 there.
     */
    public final GameSprite makeButton(String str, float f, float f2) {
        return GameSprite.createTextSpriteScaled(this.screenId, str, (int) (GameManager.screenWidth * f), (int) (GameManager.screenHeight * f2), Bitmap.font.getStringWidth(str) + 10, Bitmap.font.getLineHeight() + 10, 1.0f);
    }

    public final GameSprite makeSmallButton(String str, float f, float f2) {
        return GameSprite.createTextSpriteScaled(this.screenId, str, (int) (GameManager.screenWidth * f), (int) (GameManager.screenHeight * f2), Bitmap.font.getStringWidth(str) + 10, Bitmap.font.getLineHeight() + 10, 0.8f);
    }

    public final void updateCodeText() {
        this.codeText = encodeCode();
    }

    public void buildUi() {
        // Built with createTextSprite and no scale argument, unlike the panel buttons. Its size is
        // measured on "Debug (9)0" rather than on the label itself.
        this.debugButton = GameSprite.createTextSprite(this.screenId, "Debug (9)", (int) (GameManager.screenWidth * 0.5f), (int) (GameManager.screenHeight * 0.1f), Bitmap.font.getStringWidth("Debug (9)0") + 10, Bitmap.font.getLineHeight() + 10);
        // The y fractions are of GameManager.screenHeight and the x fractions of screenWidth.
        // The two yellow lines frame the option grid between 0.1 and 0.89 of the height.
        this.topLineY = GameManager.screenHeight * 0.89f;
        this.bottomLineY = GameManager.screenHeight * 0.1f;
        this.closeButton = makeButton("Close", 0.8f, 0.94f);
        this.runGcButton = makeButton("Run GC", 0.1f, 0.94f);
        this.clearAllButton = makeButton("Clear All", 0.4f, 0.05f);
        this.selectAllButton = makeButton("Select All", 0.6f, 0.05f);
        this.enterCodeButton = makeButton("Enter Code", 0.8f, 0.05f);
        this.nextButton = makeButton("Next", 0.9f, 0.8f);
        this.previousButton = makeButton("Previous", 0.2f, 0.8f);
        this.optionList = new ObjectList();
        // Options are laid out in three columns at x 0.2, 0.5 and 0.8, stepping 0.07 of the height
        // from 0.14. The first two columns hold 11 entries each and the third holds 6.
        this.optionList.add(makeSmallButton("Top Level Debug (9)", 0.2f, 0.14f));
        this.optionList.add(makeSmallButton("Free Scroller", 0.2f, 0.21000001f));
        this.optionList.add(makeSmallButton("Gestures", 0.2f, 0.28f));
        this.optionList.add(makeSmallButton("Logger", 0.2f, 0.35f));
        this.optionList.add(makeSmallButton("Relation Viewer (P)", 0.2f, 0.42f));
        this.optionList.add(makeSmallButton("Ruler", 0.2f, 0.48999998f));
        this.optionList.add(makeSmallButton("Infinite HP", 0.2f, 0.56f));
        this.optionList.add(makeSmallButton("Entity names", 0.2f, 0.63f));
        this.optionList.add(makeSmallButton("FPS", 0.2f, 0.7f));
        this.optionList.add(makeSmallButton("Entity Selector", 0.2f, 0.77f));
        this.optionList.add(makeSmallButton("Spawn Points", 0.2f, 0.84f));
        this.optionList.add(makeSmallButton("Display Gameplay Attributes", 0.5f, 0.14f));
        this.optionList.add(makeSmallButton("Display Performance Attributes", 0.5f, 0.21000001f));
        this.optionList.add(makeSmallButton("Screen Recorder", 0.5f, 0.28f));
        this.optionList.add(makeSmallButton("Collisions And Paths (C)", 0.5f, 0.35f));
        this.optionList.add(makeSmallButton("Speed Controller", 0.5f, 0.42f));
        this.optionList.add(makeSmallButton("Show Grid (G)", 0.5f, 0.48999998f));
        this.optionList.add(makeSmallButton("Decoration Transparent", 0.5f, 0.56f));
        this.optionList.add(makeSmallButton("Bitmap debug", 0.5f, 0.63f));
        this.optionList.add(makeSmallButton("Infinite Jumps", 0.5f, 0.7f));
        this.optionList.add(makeSmallButton("Infinite Ammo", 0.5f, 0.77f));
        this.optionList.add(makeSmallButton("Sounds", 0.5f, 0.84f));
        this.optionList.add(makeSmallButton("Infinite Lives", 0.8f, 0.14f));
        this.optionList.add(makeSmallButton("High Damage", 0.8f, 0.21000001f));
        this.optionList.add(makeSmallButton("Entity Editor", 0.8f, 0.28f));
        this.optionList.add(makeSmallButton("Hide GameObjects", 0.8f, 0.35f));
        this.optionList.add(makeSmallButton("Show Entity Properties", 0.8f, 0.42f));
        this.optionList.add(makeSmallButton("Display Cinematic Attributes", 0.8f, 0.48999998f));
        // Seeds the frames from DebugManager so the panel and the first code match the options
        // already stored, without applying or saving them again.
        for (int i = 0; i < this.optionList.size(); i++) {
            ((GameSprite) this.optionList.get(i)).frameIndex = DebugManager.isOptionEnabled(((GameSprite) this.optionList.get(i)).text) ? 1 : 0;
        }
        updateCodeText();
    }

    @Override
    public void onKeyDown(int i, int i2) {
    }

    @Override
    public void onDebugSwipe(int i, int i2) {
    }

    @Override
    public void onDebugKeyUp(int i, int i2) {
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onDebugDialogResult(int i, int i2, String[] strArr) {
    }

    @Override
    public void onNotify(String str) {
    }

    @Override
    public void dispose() {
        // The flag blocks a re-entrant call while teardown is running. It is cleared again at the
        // end, so a later call finds every field null and only reaches super.dispose.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        GameSprite gameSprite = this.debugButton;
        if (gameSprite != null) {
            gameSprite.dispose2();
        }
        this.debugButton = null;
        GameSprite gameSprite2 = this.closeButton;
        if (gameSprite2 != null) {
            gameSprite2.dispose2();
        }
        this.closeButton = null;
        ObjectList objectList2 = this.optionList;
        if (objectList2 != null) {
            // Each option sprite is released individually before the list is cleared, because
            // clear alone would only drop the references.
            for (int i = 0; i < objectList2.size(); i++) {
                if (this.optionList.get(i) != null) {
                    ((GameSprite) this.optionList.get(i)).dispose2();
                }
            }
            this.optionList.clear();
        }
        this.optionList = null;
        GameSprite gameSprite3 = this.clearAllButton;
        if (gameSprite3 != null) {
            gameSprite3.dispose2();
        }
        this.clearAllButton = null;
        GameSprite gameSprite4 = this.selectAllButton;
        if (gameSprite4 != null) {
            gameSprite4.dispose2();
        }
        this.selectAllButton = null;
        GameSprite gameSprite5 = this.runGcButton;
        if (gameSprite5 != null) {
            gameSprite5.dispose2();
        }
        this.runGcButton = null;
        GameSprite gameSprite6 = this.enterCodeButton;
        if (gameSprite6 != null) {
            gameSprite6.dispose2();
        }
        this.enterCodeButton = null;
        GameSprite gameSprite7 = this.nextButton;
        if (gameSprite7 != null) {
            gameSprite7.dispose2();
        }
        this.nextButton = null;
        GameSprite gameSprite8 = this.previousButton;
        if (gameSprite8 != null) {
            gameSprite8.dispose2();
        }
        this.previousButton = null;
        super.dispose();
        this.disposed = false;
    }
}
