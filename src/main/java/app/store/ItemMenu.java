/*
 * Builds and draws a menu with one MenuItem per active skill from SkillRegistry, all sharing one
 * font. init must run before render or disposeItems, which use the list without a null check. Each
 * item looks up its skill's label on every draw, so the shown remaining text stays current.
 */
package app.store;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class ItemMenu {

    public static ObjectList items;
    public static SpriteFont font;

    public static void dispose() {
        if (items != null)
            items.clear();
        items = null;
        if (font != null)
            font.dispose();
        font = null;
    }

    public static void init(float startX, float startY) {
        try {

            font = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        items = new ObjectList();
        float entryX = startX;
        float entryY = startY;
        ObjectList skills = SkillRegistry.getSkills();
        int count = 0;
        for (int i = 0; i < skills.size(); i++) {
            TimedSkill skill = (TimedSkill) skills.get(i);
            if (skill.isActive()) {
                // wrap to a second row after three items
                if (count == 3) {
                    // The wrap happens only once, when the fourth item arrives. y grows by 1.3
                    // times the first image's height and x restarts 50 past startX. With startX
                    // 100 and 80-pixel images, items sit at x 100, 180 and 260, then at 150 and
                    // 230 on the second row.
                    entryY += ((MenuItem) (items.get(0))).image.getHeight() * 1.3f;
                    entryX = startX + 50;
                }
                items.add(new MenuItem(skill.name, entryX, entryY, font));

                // Every step uses the first item's image width, not the width of the item just
                // added.
                entryX += ((MenuItem) (items.get(0))).image.getWidth() * 1f;
                count++;
            }
        }
    }

    /**
     * Images go first, then all text, so no label is hidden under a later image.
     */
    public static void render(PolygonSpriteBatch g, Vec3 cameraPos) {
        for (int i = 0; i < items.size(); i++) {
            ((MenuItem) items.get(i)).drawImage(g, cameraPos);
        }
        for (int i = 0; i < items.size(); i++) {
            ((MenuItem) items.get(i)).drawText(g, cameraPos);
        }
    }


    public static void disposeItems() {
        for (int i = 0; i < items.size(); i++) {
            ((MenuItem) items.get(i)).release();
        }
    }

    public static class MenuItem {

        public Bitmap image;
        public String name;
        public Vec3 position;
        public SpriteFont font;

        public MenuItem(String textureName, float x, float y, SpriteFont f) {
            this.name = textureName;
            // The skill name doubles as the texture file name under Images/GUI/Menu/.
            this.image = new Bitmap("Images/GUI/Menu/" + textureName);
            this.position = new Vec3(x, y);
            this.font = f;
        }

        /**
         * Text is centred horizontally on the item and offset by 1.8 line heights in y, after
         * subtracting the camera position.
         */
        public void drawText(PolygonSpriteBatch g, Vec3 cameraPos) {
            String text = getText() + "";
            final float xStart = this.position.coordX
                    - font.measureWidth(text) / 2 - cameraPos.coordX;
            final float yStart = this.position.coordY + (font.getLineHeight()) * 1.8f
                    - cameraPos.coordY;

            font.drawTinted(text, g, xStart, yStart, 255, 255, 255, 255, 1f);
        }

        public String getText() {
            // Looks the skill up by name on each call, so the label follows the skill's current
            // remaining text.
            TimedSkill skill = SkillRegistry.findSkill(name);
            return skill.getRemainingText();
        }

        public void release() {

        }

        public void drawImage(PolygonSpriteBatch g, Vec3 cameraPos) {
            Vec3 pos = this.position;
            float _x = (pos.coordX) - cameraPos.coordX;
            float _y = (pos.coordY) - cameraPos.coordY;
            // Subtracting half the width and half the height centres the image on its position.
            Bitmap.drawBitmapRotated(g, image, _x - image.getWidth() / 2,
                    _y - image.getHeight() / 2, image.getWidth() / 2,
                    image.getHeight() / 2, 0, 0.8f, 0.8f);
        }
    }
}
