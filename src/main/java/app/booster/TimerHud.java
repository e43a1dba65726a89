/*
 * Draws one centred line of session time from GameStats. The two-argument constructor shows
 * elapsed time, and the three-argument one shows time left until timeLimit. isExpired uses the
 * same difference, so with the two-argument constructor, where timeLimit stays 0, it reports
 * expired whenever progress is 0 or more. dispose releases the font and position, after which
 * render must not run.
 */
package app.booster;

import app.store.TimeFormat;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameStats;

import java.io.IOException;

public class TimerHud {
   public SpriteFont font;
   public Vec3 position;
   public  boolean disposed = false;

      public boolean countdown;
      public int timeLimit;

      public TimerHud(float x, float y) {
      
           try {
               // A load failure is only printed, leaving font null.
               this.font = new SpriteFont("fonts/hudFont/font");
           } catch (IOException e) {
               e.printStackTrace();
           }

           this.position = new Vec3(x, y);
      }

      public TimerHud(float x, float y, int time) {
           this.countdown = true;
           this.timeLimit = time;
       
           try {
               this.font = new SpriteFont("fonts/hudFont/font");
           } catch (IOException e) {
               e.printStackTrace();
           }

           this.position = new Vec3(x, y);
      }

      public void dispose() {
           if (this.disposed) {
               return;
           }
           this.disposed = true;

           if (this.font != null) {
               this.font.dispose();
           }
           this.font = null;

           if (this.position != null) {
               this.position.dispose();
           }
           this.position = null;

           this.disposed = false;
      }

      public void render(PolygonSpriteBatch polygonSpriteBatch) {
           if (this.countdown) {
               // The label is built twice, once to draw and once to measure, and half its width is
               // subtracted to centre it on position.coordX. Once progress passes timeLimit,
               // formatClock receives a negative value.
               this.font.drawAt("Time Remaining - " + TimeFormat.formatClock(this.timeLimit - GameStats.getSessionProgress()), polygonSpriteBatch, this.position.coordX - (float)(this.font.measureWidth("Time Remaining - " + TimeFormat.formatClock(this.timeLimit - GameStats.getSessionProgress())) / 2), this.position.coordY);
           } else {
               this.font.drawAt("Time Elapsed - " + TimeFormat.formatClock(GameStats.getSessionProgress()), polygonSpriteBatch, this.position.coordX - (float)(this.font.measureWidth("Time Elapsed - " + TimeFormat.formatClock(GameStats.getSessionProgress())) / 2), this.position.coordY);
           }
      }

      public boolean isExpired() {
           // True at exactly zero as well, so a limit of 60 expires when progress reaches 60.
           return this.timeLimit - GameStats.getSessionProgress() <= 0;
      }
   }
