/*
 * Heading element that stacks child elements below itself. layout puts the uppercased heading on
 * the first line and lays each child out from the previous child's bottom; render draws the
 * heading centred, then each child in order. The font and margin are static, shared by every
 * instance and set through setStatics, so setStatics must run before layout or render. dispose
 * disposes each child in turn, then drops the list.
 */
package app.screens3;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;

import java.util.Locale;

public class LabelGroup extends Element2 {
    public String text;

    /**
     * dispose sets this to null, so addChild, render and layout must not be called after dispose.
     */
    public ObjectList children = new ObjectList();

    public boolean disposing = false;

    public static SpriteFont gameManager;

    public static int margin;

    public LabelGroup(String str) {
        this.text = str.toUpperCase(Locale.ENGLISH);
    }

    public static void clearStatics() {
        gameManager = null;
        margin = 0;
    }

    public static void prepare() {
    }

    public static void setStatics(SpriteFont gameManager2, int margin2) {
        gameManager = gameManager2;
        margin = margin2;
    }

    @Override
    public void dispose() {
        // disposing blocks re-entry if a child's dispose leads back here; it is cleared at the
        // end, and a later call then finds children null and skips the loop.
        if (!this.disposing) {
            this.disposing = true;
            ObjectList objectList = this.children;
            if (objectList != null) {
                int i2 = 0;
                while (true) {
                    ObjectList objectList2 = this.children;
                    if (i2 >= objectList2.size()) {
                        break;
                    }
                    // Null entries in the list are skipped.
                    if (objectList2.get(i2) != null) {
                        ((Element2) objectList2.get(i2)).dispose();
                    }
                    i2++;
                }
                this.children.clear();
            }
            this.children = null;
            super.dispose();
            this.disposing = false;
        }
    }

    @Override
    public void addChild(Element2 element) {
        this.children.add(element);
    }

    public Element2 getChild(int i) {
        return (Element2) this.children.get(i);
    }

    public SpriteFont getGameManager() {
        return gameManager;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpriteFont spriteFont = this.getGameManager();
        String str = this.text;
        // heading centered horizontally, drawn at 1.1x scale
        spriteFont.drawTinted(str, polygonSpriteBatch, (int) (((float) (GameManager.screenWidth / 2)) - ((this.getGameManager().measureWidth(str) * 1.1f) / 2.0f)), (int) this.getTop(), 255, 255, 255, 255, 1.1f);
        for (int i = 0; i < this.children.size(); i++) {
            this.getChild(i).render(polygonSpriteBatch);
        }
    }

    @Override
    public void layout(float f) {
        this.top = f;
        // Example: f = 100, line height 30 and margin 10 give the first child a top of 140.
        f = f + this.getGameManager().getLineHeight() + margin;
        for (int i = 0; i < this.children.size(); i++) {
            Element2 child = this.getChild(i);
            child.layout(f);
            f = child.getBottom();
            // The margin is added once after the last child; with no children the loop does not
            // run and bottom is the heading line plus one margin.
            if (i == this.children.size() - 1) {
                f += (float) margin;
            }
        }
        this.bottom = f;
    }
}
