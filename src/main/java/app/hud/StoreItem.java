/*
 * Implements one entry of a scrolling shop list. It draws a lazily loaded Spine skeleton, or a
 * plain bitmap when ShopManager marks the item hidden. setupItem must run first: it sets the tag,
 * slot index, actions and draw mode, and registers the item with LevelManager.
 * syncAttachedPosition then builds the skeleton, eases the item's scale and keeps the shared
 * scroller centred. The static activeItem is shared by every instance. For ID 1007 it decides
 * which item is shown and which one pulls the ScrollableLayer parent to
 * ShopScroller.scrollCenterX. Activation updates ItemAssets selection before the parsed actions
 * run, and deallocation releases the skeleton, the bitmap and the parent menu.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Slot;
import app.action.Action2;
import app.action.PausePlayerTutsSwitchAction;
import app.common.PlatformService2;
import app.currency.ItemAssets;
import app.currency.GameScreen;
import app.entities.ActionButton;
import app.entities.ShopScroller;
import app.scene.ScrollableLayer;
import app.screens.ArmoryTutorialScreen;
import app.screens3.GameplayScreen;
import app.store.ShopManager;
import animation.entity.SkeletonAsset;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class StoreItem extends ActionButton {

	/**
	 * Static and shared by every StoreItem. _deallocateStatic deallocates it and clears the
	 * reference.
	 */
	public static StoreItem activeItem = null;

	public Bitmap itemBitmap;
	public BoneBoundEntity boneEntity;

	/**
	 * Computed once when the class initialises, 100 units either side of the scroller centre; a
	 * centre of 480 gives 380 to 580. Later changes to scrollCenterX are not reflected.
	 */
	public static int scrollMinX = (int)(ShopScroller.scrollCenterX-100);
	public static int scrollMaxX = (int)(ShopScroller.scrollCenterX+100);

	/**
	 * Each syncAttachedPosition moves currentScale 3% of the way toward targetScale. From 1 toward
	 * 2 that gives 1.03, then 1.0591.
	 */
	public float targetScale = 1;
	public float currentScale = 1;
	/**
	 * Set by setupItem from ShopManager.isItemHidden. It chooses bitmap over skeleton drawing and
	 * disables dragging.
	 */
	public boolean usesBitmap;
	public ScrollableLayer parentMenu;
	public boolean isDeallocating =false;
	public int slotIndex;

	/**
	 * When set, the base content is not painted and releases are ignored. handleActivation also
	 * keeps the current selected index unless the item is not selectable.
	 */
	public boolean isLocked2;
	public StoreItem(SkeletonAsset animatedSprite, EntityMapInfo _entInfo, int x, int y) {
		super(animatedSprite, _entInfo, x, y);
		// Because the pressed animation is the hash of "idle", animationStateComplete keeps
		// replaying idle after idle or release ends.
		pressedAnimation = PlatformService2.hashString("idle");
		isGUIEntity = true;
	}


	public static void _deallocateStatic()
	{
		if (activeItem != null){
			activeItem._deallocateClass();
		}
		activeItem = null;
	}

	@Override
	public void paintContent(PolygonSpriteBatch spriteBatch, Vec3 cameraPos){
		if (!isLocked2)
			super.paintContent(spriteBatch,cameraPos);

		if (!usesBitmap) {
			if (boneEntity != null) {
				// The batch blend functions are saved and restored around the skeleton draw, so
				// later draws use the functions that were set before it.
				int color = spriteBatch.getBlendSrcFunc();
				int z = spriteBatch.getBlendDstFunc();
				SpineSkeleton.drawSkeletonFull(spriteBatch, boneEntity.platformObject.skeleton, cameraPos, false);
				spriteBatch.setBlendFunction(color, z);
			}
		}else{
			// The bitmap is centred on position with its pivot at its own centre. Both axes use
			// the "main" bone's X scale times currentScale, which keeps the aspect ratio.
			// itemBitmap must have been loaded by setupItem.
			Bitmap.drawBitmapRotated(spriteBatch, itemBitmap,position.coordX-cameraPos.coordX-itemBitmap.getWidth()/2, position.coordY-cameraPos.coordY-itemBitmap.getHeight()/2, itemBitmap.getWidth()/2, itemBitmap.getHeight()/2, 0, animatedSprite.animation.platformObject.skeleton.findBone("main").getScaleX()*currentScale, animatedSprite.animation.platformObject.skeleton.findBone("main").getScaleX()*currentScale);
		}
		drawBounds(spriteBatch, cameraPos);
	}

	@Override
	public boolean isPointInside(float mapX, float mapY) {
		// Always reports a miss for this entity.
		return false;
	}

	public boolean fired = true;
	@Override
	public void runActions(Action2[] actions)
	{
		// The selection state is set first, so the actions already see the updated ItemAssets
		// values.
		handleActivation();
		super.runActions(actions);
	}

	@Override
	public void _deallocateClass() {
		if (isDeallocating)
			return;
		isDeallocating = true;
		// The item owns its skeleton and bitmap and frees both. It also deallocates the whole
		// parent ScrollableLayer; if that chain comes back to this item, the guard returns.
		if (boneEntity != null) {
			boneEntity.release();
		}
		boneEntity = null;
		if (itemBitmap != null) {
			itemBitmap.dispose();
		}
		itemBitmap = null;
		if (parentMenu != null) {
			parentMenu._deallocateClass();
		}
		parentMenu = null;
		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public void onDragged(int pId, int xPos, int yPos) {
		if (usesBitmap)
			return;
		super.onDragged(pId, xPos, yPos);
	}

	@Override
	public void animationStateComplete(int animId) {
		// When the release animation ends, the item returns to the looping pressed animation and
		// then runs the steamActions parsed in setupItem. The locked animation hands its id to a
		// ScrollableLayer parent.
		if (animId == idleAnimation) {
			playAnimation(pressedAnimation, -1);
		} else if (animId == releasedAnimation){
			playAnimation(pressedAnimation, -1);
			runActions(steamActions);
		}else if (animId == lockedAnimation ){
			if (parent instanceof ScrollableLayer)
				((ScrollableLayer) parent).activate(animId);
		}

	}

	@Override
	public boolean areObjectBoundsInsideRect(ScalableRect rect) {
		// Always true while the idle animation plays. Otherwise this is a strict box overlap, so
		// rectangles that only touch edges do not count.
		return animatedSprite.animation.animationId == idleAnimation || left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
	}

	@Override
	public void onPressedAt(int pId, int xPos, int yPos) {
		super.onPressedAt(pId, xPos, yPos);
	}

	@Override
	public void onReleasedAt(int pId, int xPos, int yPos) {
		if (isLocked2)
			return;

		// A release after the touch moved is treated as the end of a drag and does nothing. For ID
		// 1007 the parent must be a ScrollableLayer. It is moved so this item lands on the centre:
		// x 300 with centre 480 targets 180.
		if (!GameScreen.touchMoved) {
			if (ID == 1007) {
				ScrollableLayer up = (ScrollableLayer) parent;
				//Scroll this item to the scroller's center
				up.adjustTarget(-position.coordX + ShopScroller.scrollCenterX,true);
			}else {
				super.onReleasedAt(pId, xPos, yPos);
			}
		}
	}

	@Override
	public void syncAttachedPosition() {

		// Hidden by default each frame for ID 1007. It is shown again only inside the window
		// described below, or on screen 509.
		if(1007==ID) {
			hide = true;
			// The active item shows only while its screen x, offset removed, lies between 20% and
			// 40% of GameManager.screenWidth; with a value of 1000 that is 200 to 400.
			if(activeItem!=null && activeItem.equals(this) && (position.coordX-LevelManager.offset.coordX)<GameManager.screenWidth*0.4f  && (position.coordX-LevelManager.offset.coordX)>GameManager.screenWidth*0.2f){
				hide = false;
			}else if(GameManager.currentCanvas.screenId ==509){
				hide = false;
			}
		}


		// shouldUpdateObject always returns true here, so the skeleton is built on the first sync
		// after setupItem cleared it. Items hidden in ShopManager and ID 1009 get no skeleton.
		if (shouldUpdateObject(LevelManager.paintRect)) {
			if (boneEntity == null) {
				if (!ShopManager.isItemHidden(tag) && ID != 1009) {
					float scal = ItemAssets.getItemScale(tag);
					boneEntity = new BoneBoundEntity(this, ItemAssets.loadSpineAnimation(scal, tag));
					boneEntity.setAnimation(slotIndex, false, -1);
				}
			}
		}
		// The parent is cast once and cached; followPlayerPosition relies on it being set before
		// it runs.
		if (parentMenu == null){
			parentMenu = (ScrollableLayer)parent;
		}
		super.syncAttachedPosition();
		if (boneEntity != null) {
			currentScale = GeometryUtil.lerp(currentScale, targetScale, 0.03f);

			// Scale and rotation are copied onto the skeleton root only while visible.
			// currentScale still advances while hidden.
			if (!hide) {
				boneEntity.platformObject.skeleton.getRootBone().setScale(animatedSprite.animation.platformObject.skeleton.findBone("root").getScaleX() * currentScale);
				boneEntity.platformObject.skeleton.getRootBone().setRotation(rotation);
				boneEntity.updateTransform();
			}
		}

		if (GameManager.currentCanvas.screenId !=509) {
			followPlayerPosition();
		}
		if (tag !=null && tag.equals("max")){
			applyPlayerWeaponImage();
		}
	}

	/**
	 * Only the active item, matched by UID, re-centres the scroller, and not while the touch is
	 * moving. The target is -x - width/2 + centre: x 300, width 120 and centre 480 give 120. A new
	 * target is set only once the layer has reached its current one, so a running scroll is not
	 * cut short.
	 */
	public final void followPlayerPosition(){
		if (ID != 1007)
			return;

		if (activeItem == null)
			return;

		//Only the active item keeps the scroller centered on itself
		if (activeItem.UID == UID){
			if (!GameScreen.touchMoved){
				float roundedPosX = (-position.coordX - Math.abs(left-right)/2 + ShopScroller.scrollCenterX);

				if (parentMenu.isAtTarget()) {
					parentMenu.adjustTarget(roundedPosX, true);
				}
			}
		}
	}

	/**
	 * boneEntity must be non-null. The slot is found by getGunSlotName and switched to the
	 * "gunPlacement" attachment, and the bitmap is then bound to that slot.
	 */
	public final void setGunBitmap(Bitmap gunBtm) {
		Slot slot = boneEntity.platformObject.skeleton.findSlot(getGunSlotName());
		boneEntity.platformObject.skeleton.setAttachment(getGunSlotName(), "gunPlacement");
		GeometryUtil.attachBitmap(slot, gunBtm);
	}

	public final String getGunSlotName() {
		return null;
	}

	public void setupItem(String iname, int slotIndex, JsonValue itemActions) {
		playAnimation(PlatformService2.hashString("entry"), 1);
		isGUIEntity = true;
		position.coordZ = 100;
		tag = iname;
		hide = false;
		// Clearing the skeleton makes the next syncAttachedPosition build one for the new tag and
		// slot index.
		boneEntity = null;
		int iType = ShopManager.getItemType(iname);
		this.slotIndex = slotIndex;
		LevelManager.getInstance().allEntities.add(this);

		//Item types 1 and 7 are shown tilted
		if (iType == 1 || iType == 7) {
			rotation = 30;
		}else{
			rotation = 0;
		}


		// ID 1009 keeps whatever steamActions it already had.
		if (ID != 1009)
			steamActions = parseAttachments(itemActions);

		if (ShopManager.isItemHidden(iname)) {
			usesBitmap = true;
		}else{
			usesBitmap = false;
		}
		animatedSprite.visible = true;

		if (usesBitmap) {
			// The bitmap is loaded by file name from the tag, so a hidden item needs an image
			// named exactly after iname.
			itemBitmap = new Bitmap("Images/GUI/storeItemAssets/images/" + iname);
		}
	}

	public void handleActivation(){

		ItemAssets.setSelectedItemId(tag);

		//Pick the scroller index from the item's state
		if(!ShopManager.isItemSelectable(tag)) {
			ItemAssets.setSelectedIndex(101);
		}else if(!ShopManager.isItemVisible(tag)){
			if(!isLocked2) //Locked items keep their current index
				ItemAssets.setSelectedIndex(100);
		}else{
			if(!isLocked2) //Locked items keep their current index
				ItemAssets.setSelectedIndex(-999);
		}

		// Tutorial steps run only for ID 1007, and only while a gameplay world exists. Event 8000
		// is posted in every case.
		if(1007==ID && GameplayScreen.gameWorld!=null){
			PausePlayerTutsSwitchAction.resetPlayerTuts();
			ArmoryTutorialScreen.runTutorialAction();
		}

		LevelManager.getInstance().onGUIExternalEvent(8000);
	}

	@Override
	public boolean isHidden() {
		// On the armory tutorial screen, entities whose name contains "scrollingButton__" report
		// hidden whatever their hide flag says.
		if (GameManager.currentCanvas instanceof ArmoryTutorialScreen){
			if (name.contains("scrollingButton__"))
				return true;
		}

		return hide;
	}


	@Override
	public boolean shouldUpdateObject(ScalableRect rect) {
		return true;
	}

	public void applyPlayerWeaponImage(){
		if (ArmoryLoadout.getPrimaryAt(0) == null) {
			return;
		}

		Bitmap gunBmp = ItemAssets.loadBitmap(ArmoryLoadout.getPrimaryAt(0).gunName);
		setGunBitmap(gunBmp);
	}

	/**
	 * Builds one Action2 per JSON child, using the child's name as the action key and its string
	 * value as the argument. A null input gives null, and an empty object gives a zero-length
	 * array.
	 */
	public final Action2[] parseAttachments(JsonValue itemActions) {
		if (itemActions == null){
			return null;
		}

		int attCount = itemActions.size;
		//init Attachment Array
		Action2[] acts = new Action2[attCount];

		for (int i=0; i<itemActions.size; i++) {
			Action2 act = Action2.create(itemActions.get(i).name, itemActions.getString(i), this);
			acts[i] = act;
		}
		return acts;
	}

	@Override
	public void updateObjectBounds() {
		// The bounds are the animation size times scale, centred on position. Width 100 at scale
		// 1.5 and x 400 gives 325 to 475.
		left = position.coordX-(animatedSprite.animation.getWidth()*getScaleX())/2;
		right = position.coordX+(animatedSprite.animation.getWidth()*getScaleX())/2;
		top = position.coordY-(animatedSprite.animation.getHeight()*getScaleY())/2;
		bottom = position.coordY+(animatedSprite.animation.getHeight()*getScaleY())/2;
	}

}
