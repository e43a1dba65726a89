/*
 * Shows one line of HUD text, centred on a point and chosen once at construction: the side
 * mission's goal text when the current mode is time-limited, otherwise a stored best-wave value
 * for three mode ids. The constructor loads the font, stores the position and builds the text, so
 * render keeps drawing the same string until text is reassigned. dispose releases the font and
 * position and leaves both null, so render must not run after it.
 */
package app.booster;

import app.common.PrefsStore;
import app.currency.SideMissionManager;
import app.core.GameModeConfig;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.LevelManager;

import java.io.IOException;

public class BestWaveHud {
   public boolean disposed = false;
      public SpriteFont font;
      public Vec3 position;
      public String text;

      public BestWaveHud(float x, float y) {
           try {
               // If loading fails, the exception is only printed and font stays null.
               this.font = new SpriteFont("fonts/hudFont/font");
           } catch (IOException e) {
               e.printStackTrace();
           }

           this.position = new Vec3(x, y);
           this.text = this.buildText();
      }

      public void dispose() {
           if (this.disposed)
           {
               return;
           }
           this.disposed = true;
           if (this.font != null)
           {
               this.font.dispose();
           }
           this.font = null;
           if (this.position != null)
           {
               this.position.dispose();
           }
           this.position = null;
      }

      public String buildText() {
           GameModeConfig cfg = LevelManager.currentMode;
           if (cfg.timeLimited) {
               return SideMissionManager.unlockInfo.config.getGoalText();
           } else {
               // Each best wave is stored as a string with "0" as the default and then parsed, so
               // a missing key shows "Best Wave: 0". Any mode id other than 1004, 1002 or 1009
               // gives an empty string.
               return cfg.modeId == 1004 ? "Best Wave: " + Integer.parseInt(PrefsStore.getString("BestWave_Mercenary","0")) : (cfg.modeId == 1002 ? "Best Wave: " + Integer.parseInt(PrefsStore.getString("BestWave","0")) : (cfg.modeId == 1009 ? "Best Wave: " + Integer.parseInt(PrefsStore.getString("BestWave_TimeTrial","0")) : ""));
           }
      }

      public void render(PolygonSpriteBatch polygonSpriteBatch) {
           // Subtracting half the measured text width centres the string horizontally on
           // position.coordX.
           this.font.drawAt(this.text, polygonSpriteBatch, this.position.coordX - (float)(this.font.measureWidth(this.text) / 2), this.position.coordY);
      }
   }
