/*
 * Breaks a string into lines with SpriteFont.wrapText and computes each line's offset and an
 * optional highlight span. wrapLines places every line by alignX (0, 1 or 2) and alignY (3, 4 or
 * 5); any other value leaves that coordinate at 0.
 */
package app.cloudsync;

import com.badlogic.gdx.graphics.Color;

import app.core2.SpriteFont;

public class TextLine {
    public String text;
    public int x;
    public int y;
    /**
     * When set: start index, exclusive end index, then red, green, blue and alpha as 0 to 255
     * integers; null when no highlight matches the line.
     */
    public int[] highlightRange;
    public final boolean initialized = true;

    public static TextLine[] wrapLines(String text, SpriteFont fontRenderer, int wrapWidth, int height, int alignX, int alignY, int lineGap, float scale, String[] highlights, Color[] highlightColors) {
        String[] words = SpriteFont.wrapText(text, wrapWidth, fontRenderer, ' ', scale);
        TextLine[] lines = new TextLine[words.length];
        for (int i = 0; i < words.length; i++) {
            lines[i] = new TextLine();
            lines[i].text = words[i];
            if (highlights != null) {
                // Only the first occurrence of each highlight is marked, and when several
                // highlights match one line the last matching one replaces earlier ranges;
                // highlightColors needs an entry for each highlight index.
                for (int j = 0; j < highlights.length; j++) {
                    if (lines[i].text.contains(highlights[j])) {
                        lines[i].highlightRange = new int[6];
                        lines[i].highlightRange[0] = lines[i].text.indexOf(highlights[j]);
                        lines[i].highlightRange[1] = lines[i].highlightRange[0] + highlights[j].length();
                        // Channels from 0 to 1 are scaled and truncated, so 0.5 gives 127.
                        lines[i].highlightRange[2] = (int) (255.0f * highlightColors[j].r);
                        lines[i].highlightRange[3] = (int) (255.0f * highlightColors[j].g);
                        lines[i].highlightRange[4] = (int) (255.0f * highlightColors[j].b);
                        lines[i].highlightRange[5] = (int) (255.0f * highlightColors[j].a);
                    }
                }
            }
            switch (alignX) {
                case 0:
                    // Example: wrapWidth 200, measured width 60 and scale 1 give x = 100 - 60 =
                    // 40.
                    lines[i].x = (wrapWidth / 2) - ((int) (fontRenderer.measureWidth(lines[i].text) * scale));
                    break;
                case 1:
                    // Starts the line half its scaled width left of 0; width 60 at scale 2 gives x
                    // = -60.
                    lines[i].x = (int) (-fontRenderer.measureWidth(lines[i].text) / 2 * scale);
                    break;
                case 2:
                    lines[i].x = -wrapWidth / 2;
                    break;
            }
            switch (alignY) {
                case 3:
                    // Line i sits i steps below -height/2, one step being the truncated scaled
                    // line height plus lineGap.
                    lines[i].y = (-height) / 2;
                    lines[i].y += ((int) (fontRenderer.getLineHeight() * scale) + lineGap) * i;
                    break;
                case 4:
                    // Centers the block on 0 from the line count: line height 20, scale 1, gap 4
                    // and 3 lines give a step of 24 and y = -36, -12, 12.
                    lines[i].y = (((-words.length) * ((int) (fontRenderer.getLineHeight() * scale) + lineGap)) / 2) + (((int) (fontRenderer.getLineHeight() * scale) + lineGap) * i);
                    break;
                case 5:
                    // Places the last line one step above height/2; with height 72, step 24 and 3
                    // lines, y = -36, -12, 12.
                    lines[i].y = (height / 2) - ((words.length - i) * ((int) (fontRenderer.getLineHeight() * scale) + lineGap));
                    break;
            }
        }
        return lines;
    }
}
