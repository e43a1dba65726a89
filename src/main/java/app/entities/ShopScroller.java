/*
 * Builds and runs the horizontal row of shop tiles inside the ScrollableLayer named
 * "scrollObjectParent". The constructor loads the call-name lists for each type and the shared
 * skeleton. It then creates enough tiles for the longest list and registers each one by name.
 * switchType reuses those tiles. It detaches the current children and touch targets, gives each
 * tile a call name from the chosen type's list, spaces the tiles by itemSpacing and activates the
 * focused one. setSelectedIndex and navigateTo switch at once when the layer is empty. Otherwise
 * they play each child's lockedAnimation and leave the target id on the layer.
 */
package app.entities;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.currency.GameScreen;
import app.currency.TimedProgress;
import app.currency.ItemAssets;
import app.hud.StoreItem;
import app.scene.ScrollableLayer;
import app.store.PremiumItemScreen;
import app.store.ShopManager;
import app.store.UpgradeStats;
import animation.entity.SkeletonAsset;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

public class ShopScroller {

	public ScrollableLayer scrollParent;
	public boolean disposing							= false;
	/**
	 * Parsed from scrollingButton.json; jsonFor returns one section of it per item type.
	 */
	public JsonValue itemJson;
	/**
	 * Static centre of the scroll window; StoreItem.scrollMinX and scrollMaxX lie 100 either side
	 * of it.
	 */
	public static float scrollCenterX;
	public static void releaseStatic()
	{

	}
	public SkeletonAsset skeletonData;
	/**
	 * Maps a type id to the String[] of call names read from UpgradeStats.statBackup.
	 */
	public KeyValueMap itemsByIndex;
	/**
	 * Length of the longest list, and so the number of tiles created; it only ever grows.
	 */
	public int itemCount;
	/**
	 * Every created tile, in slot order. switchType gives slot i the call name items[i], so no
	 * list may be longer than itemCount.
	 */
	public ObjectList itemChildren;
	public int currentType;
	public int itemTotal;

	/**
	 * Gap added between tiles. switchType sets it; it is still 0 while the constructor lays tiles
	 * out.
	 */
	public float itemSpacing;
	
	/**
	 * Creates one scrolling button per slot, enough for the longest item list.
	 * @param scrollableItemTypes
	 * @param initialItemCallNames 
	 */
	public ShopScroller(int[] scrollableItemTypes, String[] initialItemCallNames) {
		// Must run first: it sets itemCount, skeletonData and itemChildren, which the loop below
		// uses.
		loadItems(scrollableItemTypes, initialItemCallNames);
		JsonReader reader	= new JsonReader();
		itemJson			= reader.parse(Gdx.files.internal("jsonFiles/scrollingButton.json"));
				
		scrollParent				= (ScrollableLayer)LevelManager.namedEntities.get("scrollObjectParent");
		// The window is centred 200 right of the layer. For a layer at x 400 the centre is 600,
		// the minimum 500 and the maximum 700.
		scrollCenterX = scrollParent.position.coordX+200;
		StoreItem.scrollMinX= (int) (scrollCenterX-100);
		StoreItem.scrollMaxX= (int) (scrollCenterX+100);
		
		// Create all objects
		for(int i = 0; i < itemCount; i++)
		{
			EntityMapInfo ei	= new EntityMapInfo();
			float xPos;
			// Each tile starts where the previous tile's animation ends. With the layer at x 100,
			// widths of 250 and spacing 0, tiles sit at 100, 350 and 600.
			if(i != 0)
				xPos	= ((StoreItem) itemChildren.get(i-1)).position.coordX + ((StoreItem) itemChildren.get(i-1)).animatedSprite.animation.getWidth();
			else
				xPos	= scrollParent.position.coordX;
			// Each tile is named scrollingButton__i and takes the layer's z, tint and attributes.
			ei.setValues("scrollingButton__" + i, new float[]{xPos + itemSpacing, scrollParent.position.coordY, scrollParent.position.coordZ}, new float[]{0,0,0}, new float[]{1, 1, 1}
							, new float[]{scrollParent.tintColor.r,scrollParent.tintColor.g,scrollParent.tintColor.b,scrollParent.tintColor.a}, scrollParent.entityMapInfo.attributes);
			
			GameEntity entity	= createItem(ei, initialItemCallNames, scrollableItemTypes);
			entity.position.coordZ	= scrollParent.position.coordZ;
			LevelManager.namedEntities.put(ei.name, entity);
			LevelManager.getInstance().allEntities.add(entity);
			itemChildren.add(entity);
		}
	}
	
	public final StoreItem createItem(EntityMapInfo ei,String[] initialItemCallNames, int[] scrollableItemTypes) {
		StoreItem retVal;
		// Only the first type decides the class of every tile. Type 515 gives PremiumStoreItem
		// with 1009, any other gives StoreItem with 1007. switchType later strips entities whose
		// ID is 1007 or 1009 from touch input.
		if(scrollableItemTypes[0] == 515)
			retVal				= new PremiumStoreItem(skeletonData, ei, 2, 1009);
		else
			retVal		= new StoreItem(skeletonData, ei, 2, 1007);
		return retVal;
	}

	public static void resetCenter() {
		scrollCenterX	= 0;
	}

	public void dispose()
	{
		// Reentry guard. After dispose, scrollParent and itemChildren are null, so the other
		// methods must not be called.
		if(disposing)
			return;
		disposing = true;
		
		if(scrollParent!=null)
			scrollParent._deallocateClass();

		scrollParent				= null;
		itemsByIndex				= null;
		
		if(itemChildren!=null)
		{
			for(int i	= 0; i < itemChildren.size(); i++)
			{
				// Null slots are skipped; the list is cleared once every tile has been
				// deallocated.
				if(itemChildren.get(i)!=null)
					((StoreItem)itemChildren.get(i))._deallocateClass();
			}
			itemChildren.clear();
		}
		itemChildren				= null;
		if(skeletonData!=null)
			skeletonData.dispose();
		skeletonData			= null;

		itemJson = null;
		disposing = false;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Stored on the canvas before any switch, so the pending switch can read it later.
		GameManager.currentCanvas.selectedIndex= selectedIndex;
		
		scrollParent.reset();
		// With children on show, the switch is deferred through pendingLevelId. Otherwise it runs
		// now with no focus item, which requires the canvas to be a GameScreen.
		if(scrollParent.childrenList!=null && scrollParent.childrenList.size()!=0)
		{
			playEndAnimation();
			scrollParent.pendingLevelId = selectedIndex;
		} else {
			switchType(selectedIndex, null, (GameScreen)GameManager.currentCanvas);
		}
	}

	/**
	 * Same pattern as setSelectedIndex, but the mode goes straight to resetGameView when the layer
	 * is empty.
	 */
	public void navigateTo(int mode) {
		scrollParent.reset();
		if(scrollParent.childrenList!=null && scrollParent.childrenList.size()!=0)
		{
			playEndAnimation();
			scrollParent.pendingItemId	= mode;
		} else {
			GameController.resetGameView(mode);
		}
	}

	public void updateItems()
	{
		// Tiles with a null sprite are skipped.
		for(int i = 0; i < itemChildren.size(); i++)
			if(((StoreItem)itemChildren.get(i)).animatedSprite!=null)
				((StoreItem)itemChildren.get(i)).animatedSprite.removeFromMenu();
	}

	public void playEndAnimation() {
		// Plays lockedAnimation once on every child of the layer.
		refreshLayout();
	}

	/**
	 * Get the json value from itemJson that corresponds to the supplied item call name.
	 * @param itemCallName - The call name to return the json value for.
	 * @return The json value that corresponds to the supplied item call name, or null if its type has none.
	 */
	public JsonValue jsonFor(String itemCallName) {
		// Types 7 and 1 share "guns", type 8 reads "melee" and type 0 reads "character". Type 9
		// keys on the first piece of the call name split on "X". Any other type returns null.
		if(ShopManager.getItemType(itemCallName) == 7
				|| ShopManager.getItemType(itemCallName) == 1)
		{
			return itemJson.get("guns");
		}
		else if(ShopManager.getItemType(itemCallName) == 8)
		{
			return itemJson.get("melee");
		}
		else if(ShopManager.getItemType(itemCallName) == 0)
		{
			return itemJson.get("character");
		}
		else if(ShopManager.getItemType(itemCallName) == 9)
		{
			return itemJson.get(GeometryUtil.splitString(itemCallName, "X")[0]);
		}
		else
			return null;
	}

	/**
	 * Reverses hideBackPanel: shows and unlocks every child, restores scale 1.0 and frees the
	 * layer. The tile matching the selected id reruns its steamActions.
	 */
	public void showAllBackPanel() {
		ScrollableLayer parent			= scrollParent;
		ObjectList children					= parent.childrenList;
		parent.positionLocked							= false;
		
		for(int i = 0; i < children.size(); i++)
		{

			StoreItem item			= (StoreItem)children.get(i);
			item.hide				= false;
			item.isLocked2			= false;
			item.targetScale			= 1.0f;
			
			if(item.tag == ItemAssets.getSelectedItemId())
				item.runActions(item.steamActions);

		}
	}

	
	
	/**
	 * Locks every child and the layer in place so only the selected tile stays visible, at 1.5
	 * scale.
	 */
	public void hideBackPanel()
	{
		ObjectList children					= scrollParent.childrenList;
		for(int i = 0; i < children.size(); i++)
		{

			// Hide all other items.
			StoreItem item			= (StoreItem)children.get(i);
			item.isLocked2			= true;
			if(!item.tag.equals(ItemAssets.getSelectedItemId()))
			{
				item.hide			= true;
			}	
			else // Enlarge the selected one.
			{
				item.targetScale			= 1.5f;
				
			}
		}
		
		scrollParent.positionLocked				= true;
	}
	/**
	 * Empty call names are skipped and get no map entry. A missing statBackup entry counts as
	 * length 0. With lists of 4 and 7, itemCount becomes 7. initialItemCallNames must be at least
	 * as long as scrollableItemTypes.
	 */
	public void loadItems(int[] scrollableItemTypes, String[] initialItemCallNames) {
		itemsByIndex			= new KeyValueMap();
		loadSkeleton();
		itemChildren			= new ObjectList();

		for(int i = 0; i < scrollableItemTypes.length; i++) {
			if(initialItemCallNames[i].equals(""))
				continue;
			String[] typeArr =  (String[]) UpgradeStats.statBackup.get(""+initialItemCallNames[i]);

			itemsByIndex.put(scrollableItemTypes[i], typeArr);
			int length		= itemsByIndex.get(scrollableItemTypes[i]) == null ? 0 : ((String[]) itemsByIndex.get(scrollableItemTypes[i])).length;
			if(itemCount < length)
				itemCount		= length;
	
		}
	}
	
	/**
	 * Hidden items map to -999 and type 0 to the character animation id; all others map to the
	 * hash of "animation".
	 */
	public static int typeOf(String itemCallName) {
		if(ShopManager.isItemHidden(itemCallName))
			return -999;
		else if(ShopManager.getItemType(itemCallName) == 0)
			return AnimationNames.characterAnimation.id;
		else
			return PlatformService2.hashString("animation");
	}
	/**
	 * The binary skeleton is read at 0.972 scale; this object owns it and disposes it in dispose.
	 */
	public void loadSkeleton() {
		skeletonData			= new SkeletonAsset();
		skeletonData.atlas		= Bitmap.loadTextureAtlas("Images/GUI/Menu/GUIPallate/skeleton"+".atlas");
		SkeletonBinary json		= new SkeletonBinary(skeletonData.atlas);
		json.setScale(0.972f);
		skeletonData.skeletonData	= json.readSkeletonData(Gdx.files.internal("Images/GUI/Menu/GUIPallate/skeleton"+".skel"));
	}

	public void onPurchaseDone() {
		// Does nothing when the layer or its children are gone. Otherwise it activates the
		// selected tile again, then sends event 8000 to the level.
		if(scrollParent!=null && scrollParent.childrenList!=null)
		{
			for(int i	= 0; i < scrollParent.childrenList.size(); i++)
			{
				StoreItem item	= (StoreItem)scrollParent.childrenList.get(i);
				if(item.tag!=null && item.tag.equals(ItemAssets.getSelectedItemId()))
				{
					ItemAssets.setSelectedItemId(item.tag);
					item.handleActivation();
				}
				
				
			}
			LevelManager.getInstance().onGUIExternalEvent(8000);
		}
	}

	public void removeItems(String removeItemNamed) {
		for(int i	= 0; i < scrollParent.childrenList.size(); i++)
		{
			StoreItem index	= (StoreItem) scrollParent.childrenList.get(i);
			// Tags are compared ignoring case; a matched tile is detached and hidden, and the rest
			// are laid out again.
			if(index.tag.equalsIgnoreCase(removeItemNamed))
			{
				scrollParent.removeChild(index);
				index.hide	= true;
			}
		}
		layoutPositions();
	}

	/**
	 * Only x changes. The layer goes back to its map position, child 0 sits at the layer's x, and
	 * each later child follows the previous one's width plus itemSpacing.
	 */
	public void layoutPositions() {
		for(int i = 0; i < scrollParent.childrenList.size(); i++)
		{
			// Layout positions.,
			scrollParent.position.coordX	= scrollParent.entityMapInfo.position[0];
			scrollParent.position.coordY	= scrollParent.entityMapInfo.position[1];
			if(i == 0)
			{
				((GameEntity) scrollParent.childrenList.get(i)).position.coordX			= scrollParent.position.coordX;
			}
			else
			{
				((GameEntity) scrollParent.childrenList.get(i)).position.coordX			= ((GameEntity) scrollParent.childrenList.get(i-1)).position.coordX + itemSpacing + ((StoreItem) scrollParent.childrenList.get(i-1)).animatedSprite.animation.getWidth();
			}
		}	
	}

	public final void refreshLayout()
	{
		for(int i = 0; i < scrollParent.childrenList.size(); i++)
			((StoreItem)scrollParent.childrenList.get(i)).playAnimation(((StoreItem)scrollParent.childrenList.get(i)).lockedAnimation, 1);
	}
	
	public void switchType(int type, String focusItem, GameScreen bundle) {
		// Type 515 pulls the current tiles out of touch input and the scene manager, then starts
		// the premium item animations. The cast to TimedProgress must hold for every tile found
		// there.
		if(type == 515)
		{
			for(int i	= 0; i < itemChildren.size(); i++)
			{
				if(LevelManager.getInstance().lookupEntities.contains(itemChildren.get(i)))
				{
					LevelManager.getInstance().lookupEntities.remove(itemChildren.get(i));
					if(bundle.sceneManager!=null)
						bundle.sceneManager.removeSelectable((TimedProgress) itemChildren.get(i));
				}
			}
			
			PremiumItemScreen.playItemAnimations();
			itemSpacing		= 100;
		}
		else if( type == 517 || type == 519 || type == 518)
		{
			for(int i	= 0; i < PremiumItemScreen.items.size(); i++)
			{
				((MainMenuButton)PremiumItemScreen.items.get(i)).hideAll();
			}
		
			PremiumItemScreen.showButtons();
			
			if(GameController.isDebugMode)
				itemSpacing	= 25;
			else
				itemSpacing		= 100;
		}
		else if(type == 519) {
			itemSpacing		= 100;
		}
		else {
			// Every type not matched above is spaced 250 apart.
			itemSpacing		= 250;
		}
		
		currentType		= type;
		// The layer is deactivated and snapped to its map position, with targetX set to the same
		// x.
		scrollParent.activated = false;
		scrollParent.position.coordY = scrollParent.entityMapInfo.position[1];
		scrollParent.position.coordX = scrollParent.targetX = scrollParent.entityMapInfo.position[0];
		
		for(int i=0;i<itemChildren.size();i++)
		{
			LevelManager.getInstance().allEntities.remove(itemChildren.get(i));
		}
		
		scrollParent.removeAllChildren();
		
		// The call-name list loaded for this type; the branch for types other than 515 needs it to
		// be non-null.
		String[] items			= (String[]) itemsByIndex.get(type);
		
		// Removes every 1007/1009 tile from touch input. After removeAt the index goes back a step
		// so the entry that moves into slot i is checked too.
		for(int i = 0; i < LevelManager.getInstance().lookupEntities.size(); i ++)
		{
			InteractiveEntity orig = (InteractiveEntity)LevelManager.getInstance().lookupEntities.get(i);
			if(orig.ID == 1007 || orig.ID == 1009)
			{
				LevelManager.getInstance().lookupEntities.removeAt(i);
				i--;
				if(bundle.sceneManager!=null)
					bundle.sceneManager.removeSelectable(orig);
			}
		}
		
		// For type 515 no tile is set up or added back here.
		if(type != 515)
		{
			// With no focus item given, the first call name is focused.
			if(focusItem == null)
				focusItem		= items[0];
			ItemAssets.setSelectedItemId(focusItem);
			ItemAssets.setSelectedIndex(-999);
			
			LevelManager.getInstance().onGUIExternalEvent(8000);
			
			StoreItem activeChild	= null;
			
			for(int i	= 0; i < items.length ; i++) {
				
				StoreItem child		= (StoreItem) itemChildren.get(i);
				
				// A premium tile whose item costs 0 at quantity 100 and currency 0 is skipped: it
				// is not set up, not placed and not added. The next tile still positions itself
				// from that skipped slot's x.
				if(child instanceof PremiumStoreItem && ShopManager.getItemCost(items[i], 100, 0) == 0)
						continue;
				
				if(i == 0)
					child.position.coordX			= scrollParent.position.coordX;
				else
					child.position.coordX			= ((StoreItem) itemChildren.get(i-1)).position.coordX + itemSpacing+((StoreItem) itemChildren.get(i-1)).animatedSprite.animation.getWidth();
				
				// Each tile is set up with its animation type from typeOf and its JSON section
				// from jsonFor.
				child.setupItem(items[i],typeOf(items[i]), jsonFor(items[i]));
				LevelManager.getInstance().lookupEntities.add(child);
				
				if(bundle.sceneManager!=null)
					bundle.sceneManager.addBody(child);
				
				child.position.coordZ			= scrollParent.position.coordZ;
				scrollParent.addChild(child);
				// The tile whose tag equals the focus item becomes StoreItem.activeItem and is
				// activated.
				if(focusItem.equals(child.tag))
				{
					StoreItem.activeItem = activeChild	= child;
					
					child.handleActivation();
				}
			}
			// Counts every call name in the list, including skipped premium tiles.
			itemTotal								= items.length;
			
			// A focused tile that is not a premium tile also gets a release event at its own
			// position.
			if(activeChild!=null && activeChild.ID !=1009)
				activeChild.onReleasedAt(0, (int) activeChild.position.coordX, (int) activeChild.position.coordY);

		}
		
		// Types 517 and 518 lose the children that ShopManager rejects and are laid out again; an
		// exception there is printed and the switch still ends normally.
		if(type == 518 || type == 517)
		{
			ShopManager.hideInvalidChildren(this);
			try {
				layoutPositions();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
