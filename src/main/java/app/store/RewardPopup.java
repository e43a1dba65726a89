/*
 * One reward card: a Spine animation for the item, centered on the camera and looped, with a "You
 * Received" heading and the item's display name drawn over it. Text widths are measured once at
 * construction with the font of the given CrateScreen and reused on each paint for centering.
 * Deallocation also releases that CrateScreen.
 */
package app.store;

import animation.entity.SkeletonAsset;
import app.camera.CameraManager;
import app.common.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.shop.CrateScreen;
import com.taltavik.platform.SpineSkeleton;

public class RewardPopup extends AnimatedGameObject
{
	public boolean isDeallocating = false;
	public String itemName;
	public CrateScreen store;
	public String receivedText;
	public float receivedWidth;
	public float receivedScale;
	public String displayName;
	public float displayWidth;
	public float displayScale;

	public RewardPopup(String itemName, CrateScreen store)
	{
		super(-1);
		this.itemName = itemName;
		this.store = store;
		
		// The skeleton is loaded from a folder named after the item, at 0.45 scale.
		SkeletonAsset skeletonData = new SkeletonAsset("Images/GUI/storeItemAssets/animations/"+itemName,.45f);
		position = new Vec3(CameraManager.getCenterX(), CameraManager.getCenterY());
		animation = new BoneBoundEntity(this, skeletonData);
		// Plays the state whose hashed name is "animation", looping.
		animation.setAnimation(PlatformService2.hashString("animation"), true, -1);

		receivedText = "You Received";
		receivedScale = 3f;
		receivedWidth = this.store.font.measureWidth(receivedText)*receivedScale;

		// The display text comes from ShopManager.getItemIcon for the item name.
		displayName = ShopManager.getItemIcon(itemName);
		displayScale = 2f;
		displayWidth = this.store.font.measureWidth(displayName)*displayScale;
		
		rotation = 45;
	}

	@Override
	public void update()
	{
		animation.updateTransform();
	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, Vec3 cameraCoords)
	{
		// Blend functions are saved before the skeleton draw and restored after it, so the text
		// below draws with the blending that was in place before.
		int prevSrcFunc = spriteBatch.getBlendSrcFunc();
		int prevDstFunc = spriteBatch.getBlendDstFunc();
		SpineSkeleton.drawSkeletonFull(spriteBatch, animation.platformObject.skeleton, cameraCoords,false);
		spriteBatch.setBlendFunction(prevSrcFunc, prevDstFunc);
		
		// Subtracting the camera position turns the world center into screen space, and half the
		// width centers the text. Example: center 640, camera 0 and width 300 give x 490.
		float receivedPaintX = CameraManager.getCenterX()-cameraCoords.coordX - receivedWidth/2;
		// The heading sits 0.3 of screenHeight above center and the name the same distance
		// below.
		float receivedPaintY = CameraManager.getCenterY() - GameManager.screenHeight * 0.3f-cameraCoords.coordY - store.font.getLineHeight()/2;
		store.font.drawTinted(receivedText,spriteBatch,receivedPaintX,receivedPaintY, 255, 255, 255, 255, receivedScale);
		
		float displayPaintX = CameraManager.getCenterX()-cameraCoords.coordX - displayWidth/2;
		float displayPaintY = CameraManager.getCenterY()+GameManager.screenHeight* 0.3f-cameraCoords.coordY - store.font.getLineHeight()/2;
		store.font.drawTinted(displayName,spriteBatch,displayPaintX,displayPaintY, 255, 255, 255, 255, displayScale);
	}
	
	@Override
	public void resetGameObject()
	{
		
	}
	
	@Override
	public void delayedUpdate()
	{
		
	}
	
	@Override
	public boolean onCollision(AnimatedGameObject other)
	{
		return false;
	}
	
	@Override
	public void _deallocateClass()
	{
		// The flag stops a nested call from releasing twice and is cleared at the end.
		if(isDeallocating)
		{
			return;
		}
		isDeallocating = true;
		
		// Each popup releases the CrateScreen it was handed.
		if(store!=null) store.release();
		store = null;
        super._deallocateClass();
		
		isDeallocating = false;
	}
	
	@Override
	public void animationEvent(int eventIndex, float time, String eventName)
	{
		
	}
	
	@Override
	public void animationStateComplete(int stateIndex)
	{
		
	}

}
