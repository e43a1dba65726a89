/*
 * Loads three HUD bitmaps and computes the sweep angle of the player's throw cooldown ring into
 * the static ringAngle, which all instances share.
 */
package app.booster;

import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.taltavik.platform.Bitmap;

public class ThrowIconHud {
   public Bitmap circleImage;
   public Bitmap throwIcon;
   public Bitmap throwFrame;
   public EnemyEntity player;
   public static float ringAngle = 0.0F;

   {
           this.circleImage = new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
           this.throwIcon = new Bitmap("Images/GUI/GamePlayView/HUD/throwIcon.png");
           this.throwFrame = new Bitmap("Images/GUI/GamePlayView/HUD/throwFrame.png");
   }

   public void updateAngle() {
           this.player = GameplayScreen.gameWorld.getPlayer();
           float maxTime = this.player.throwCooldown.getDuration();
           // The angle shrinks from 360 to 0 as frames pass. With a duration of 60 and 15 frames
           // elapsed, (1 - 15/60) * 360 = 270.
           ringAngle = (1.0F - (float)this.player.throwCooldown.getElapsedFrames() / maxTime) * 360.0F;
   }
}
