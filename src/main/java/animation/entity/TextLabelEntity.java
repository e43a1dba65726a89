/*
 * Builds a tinted text label from a map entry's font handle, text, anchor attributes and tint, and
 * draws it each frame offset by the camera. The anchor shifts it by anchorX of its scaled width
 * and anchorY of its scaled line height. update adopts the scene parent as parentEntity the first
 * time one with an ID other than -1 is present, unless one was given at construction.
 */
package animation.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A line of text on the map: the entry's "text" in its font, tinted with its tint colour, placed
 * at its position by the anchor (0.5, 0.5 centres it) and drawn at the entity's scale.
 */
public class TextLabelEntity extends AnimationEntity {
    public SpriteFont font;
    public String text = "";
    /**
     * Fractions of the label's scaled width and line height: anchorX 0 puts the text's left edge
     * at position.coordX, and 1 puts its right edge there.
     */
    public float anchorX = 0.5f, anchorY = 0.5f;
    /**
     * Tint channels run 0-255; white leaves the font's colours unchanged.
     */
    public int tintRed = 255, tintGreen = 255, tintBlue = 255;
    public GameEntity parentEntity;

    public TextLabelEntity(String text) {
        this.text = text;
    }

    public TextLabelEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        font = entityMapInfo.resourceHandle;
        // Without an entityMap the text stays "" from the field initializer.
        if (entityMapInfo.entityMap != null) text = (String) entityMapInfo.entityMap.getOrDefault("text", "");
        // Float.parseFloat throws NumberFormatException when an attribute holds something other
        // than a number.
        anchorX = Float.parseFloat(entityMapInfo.attributes.getOrDefault("anchorX", "0.5"));
        anchorY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("anchorY", "0.5"));
        if (entityMapInfo.tintColor != null) {
            // tintColor holds 0-1 fractions; the cast truncates, so 0.5 becomes 127, not 128.
            tintRed = (int) (entityMapInfo.tintColor[0] * 255);
            tintGreen = (int) (entityMapInfo.tintColor[1] * 255);
            tintBlue = (int) (entityMapInfo.tintColor[2] * 255);
        }
    }

    public TextLabelEntity(EntityMapInfo entityMapInfo, GameEntity parentEntity) {
        this(entityMapInfo);
        this.parentEntity = parentEntity;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void updateContent(String text) {
        setText(text);
    }

    public void setHidden(boolean hidden) {
        hide = hidden;
    }

    @Override
    public void update() {
        // Only fills parentEntity while it is null, so a parent passed to the two-argument
        // constructor is never replaced.
        if (parentEntity == null && parent != null && parent.ID != -1) parentEntity = parent;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 cam) {
        // Hidden labels, labels without a font and null text draw nothing.
        if (hide || font == null || text == null) return;
        // With text 100 wide, scale 2 and anchorX 0.5, x moves left by 100, centring the label's
        // 200-pixel width on position.coordX.
        font.drawTintedStretched(text, batch, position.coordX - font.measureWidth(text) * getScaleX() * anchorX - cam.coordX,
                position.coordY - anchorY * font.getLineHeight() * getScaleY() - cam.coordY, tintRed, tintGreen, tintBlue, 255, getScaleX(), getScaleY());
    }
}
