/*
 * Shows one level of a level-selection map as a button. The constructor turns the integer
 * "levelName" attribute into a Level through LevelManager. Once the whole map has been built,
 * onCreatedAllObjects reads the level's completion state, and if the level is locked it hides the
 * button and every child. paint then draws the image shifted by parallax, with a check mark added
 * for completed levels. The static lockBitmap is created and freed apart from any single instance.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import animation.entity.ParallaxBoundsEntity;
import app.camera.CameraManager;
import app.debug.DebugManager;
import app.gauge.GaugeBase;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;

public class LevelButton extends ParallaxBoundsEntity {

	/**
	 * Shared by all instances. _deallocateStatic disposes it, while _initStatic only drops the
	 * reference.
	 */
	public static Bitmap lockBitmap;
	public static void _initStatic() {
		lockBitmap = null;
	}
	public static void _deallocateStatic()
	{
		if(lockBitmap != null)
			lockBitmap.dispose();
		lockBitmap = null;
	}

	public Level level;
	public boolean  isCompleted;

	public LevelButton(EntityMapInfo _entInfo) {
		super(_entInfo);

		// The attribute must be an integer level id, or Integer.parseInt throws
		// NumberFormatException.
		int txtInfo = Integer.parseInt(_entInfo.attributes.get("levelName"));
		this.level = LevelManager.findLevelById(txtInfo);
		// In debug mode the button is squashed to 60% of its height and moved 40 units along y.
		if (GameController.isDebugMode) {
			setScale(this.getScaleX(), this.getScaleY() * 0.6f);
			this.position.coordY -=40;
		}
	}

	/**
	 * Guards against re-entry: if super._deallocateClass() leads back here, the nested call
	 * returns at once. The flag is reset afterwards so a later deallocation can still run.
	 */
	public boolean isDeallocating= false;
	@Override
	public void _deallocateClass (){
		if(isDeallocating)
			return;
		isDeallocating= true;
		level = null;
		super._deallocateClass();
		isDeallocating= false;
	}
	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();

		//Check here if the level is completed
		isCompleted = LevelManager.findLevelById(Integer.parseInt(entityMapInfo.attributes.get("levelName")) ).isCompleted();

		// The level from the constructor is dereferenced here, so the id must resolve to a level.
		// Every child is cast to GameEntity when it is hidden, so all children must be GameEntity
		// instances.
		if(!level.isUnlocked()){
			hide = true;
			//Hide Childs.
			if(childrenList != null){
				for(int i=0; i<childrenList.size();i++){
					// Only while GameController.isVideoReady is false are a GaugeBase child's
					// hideConditions cleared, before the child is forced hidden.
					if(childrenList.get(i) instanceof GaugeBase && !GameController.isVideoReady){
						try
						{
							try	{
								((GameEntity) childrenList.get(i)).entityMapInfo.attributes.containsKey("hideCondition");
							} catch (Exception e) {
								e.printStackTrace();
							}
							((GaugeBase) childrenList.get(i)).hideConditions = null;
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
					if(childrenList.get(i) instanceof ParallaxBoundsEntity && !GameController.isVideoReady){
						try
						{
							try	{
								((GameEntity) childrenList.get(i)).entityMapInfo.attributes.containsKey("hideCondition");
							} catch (Exception e) {
								e.printStackTrace();
							}
							((ParallaxBoundsEntity) childrenList.get(i)).hideConditions = null;
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
					((GameEntity)childrenList.get(i)).hide = true;
				}
			}
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polySpriteBatch, Vec3 cameraPos) {
		if (!isVisible() || hide)
			return;

		// The offset is the distance from the camera centre times the parallax factor, or 0 on a
		// locked axis. For example, centre 600, x 500 and factor 0.2 give 20.
		float parallaxOffsetX = (CameraManager.getCenterX() - position.coordX ) * ((isLockX())?0:getParallaxFactor());
		float parallaxOffsetY = (CameraManager.getCenterY() - position.coordY ) * ((isLockY())?0:getParallaxFactor());

		// Debug transparency forces alpha 100. Otherwise the tint alpha is scaled to 0–255, so 0.5
		// becomes 127.
		int transparency = (DebugManager.decorationTransparent ? 100 : (int)(tintColor.a*255));

		Bitmap.drawTexture(polySpriteBatch, image, position.coordX - width/2f - cameraPos.coordX + parallaxOffsetX, position.coordY - height/2f - cameraPos.coordY + parallaxOffsetY,
				-1, -1, -1, -1,
				(int)(tintColor.r*255), (int)(tintColor.g*255), (int)(tintColor.b*255), transparency,
				pivot.coordX, pivot.coordY, rotation,
				getScaleX(), getScaleY());

		// The check mark sits 10% of the width right of centre, on the top edge. With width 200
		// that is 20 units right.
		if(isCompleted){
			Bitmap.drawBitmapRotated(polySpriteBatch, AnimationIds.checkBitmap,
					position.coordX + (width * 0.1f)-cameraPos.coordX + parallaxOffsetX, position.coordY - height / 2f - cameraPos.coordY + parallaxOffsetY,
					0, 0,0,
					1.5f, 1.5f);
		}

		drawBounds(polySpriteBatch, cameraPos);
	}

	@Override
	public void update() {
		super.update();
	}
}
