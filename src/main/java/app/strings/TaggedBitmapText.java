/*
 * A bitmap font config that draws its text through a TextLabel positioned relative to the image.
 * loadFont builds the label, and draw needs it to have run first.
 */
package app.strings;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.TextLabel;
import com.taltavik.localization.LocalizedFontConfig;
import com.taltavik.platform.Bitmap;

public class TaggedBitmapText extends LocalizedFontConfig {

    public TextLabel textSprite;
    public int width = 80, height = 80;

    public TaggedBitmapText(JsonValue jsonValue) {
        super(jsonValue);
        // Width is read from JSON, but height keeps its default of 80.
        this.width = jsonValue.getInt("width");
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Bitmap image, float x, float y, float xScale, float yScale) {
        // The offset scales with the drawn image size: width 200, xScale 0.5 and offsetX 0.1 shift
        // x by 10.
        textSprite.render(polygonSpriteBatch, x + image.getWidth() * xScale * offsetX, y + image.getHeight() * yScale * offsetY);
    }

    @Override
    public void loadFont() {
        super.loadFont();
        textSprite = new TextLabel(font, width, 1000, text, scale);
        textSprite.setAlignX(3);
        textSprite.setAlignY(3);
    }
}
