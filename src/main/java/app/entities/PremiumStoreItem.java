/*
 * Store tile for one shop item, built on StoreItem and created by ShopScroller. setupItem must run
 * before the tile is painted or pressed. It stores callName, loads the item image, builds the
 * title and price text from ShopManager, and puts the single askUser action into steamActions.
 * paintContent then places the label, price and image against the skeleton bones "bone", "button"
 * and "main" every frame. syncAttachedPosition keeps the looping stars effect on the sprite. The
 * fonts and the coin bitmap are static, shared by all instances, loaded by the first constructor
 * and disposed by _deallocateStatic.
 */
package app.entities;

import app.action.Action2;
import app.common.PlatformService2;
import app.currency.ItemAssets;
import app.game.Wallet;
import app.hud.StoreItem;
import app.store.ShopManager;
import animation.entity.SkeletonAsset;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FontRenderer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class PremiumStoreItem extends StoreItem {
	
	/**
	 * Per-instance looping effect, created in the constructor and disposed in _deallocateClass.
	 */
	public  SpineSkeleton starsEffect;
	public String callName;
	/**
	 * Quantity and currency type passed to ShopManager.getItemCost; currencyType is also the
	 * currency checked by Wallet.canAfford.
	 */
	public int quantity;
	public int currencyType;
	public boolean isEnabled;
	public  float		  coinScale	= 0.8f;
	public static Bitmap coinBitmap;
	/**
	 * Reentry guard for _deallocateClass; reset at its end so the object can be torn down again.
	 */
	public boolean disposed = false;
	
	/**
	 * Looked up by name in the constructor and nulled on deallocation, so paintContent must not
	 * run after _deallocateClass.
	 */
	public Bone mainBone;
	public Bone buttonBone;
	public Bone labelBone;

	public static FontRenderer titleFont;
	public static FontRenderer priceFont;
	
	public float textScale = 0.9f;
	public String title;
	
	public boolean showCoinIcon;
	public String currencyName;
	/**
	 * Holds the separator plus the cost, "Free" or "Purchased".
	 */
	public String priceText;
	public String itemLabel;
	public Bitmap premiumItemBitmap;
	public Bitmap goldBitmap;
	
	/**
	 * Each shared resource is disposed and nulled, so the next constructor sees null and loads it
	 * again.
	 */
	public static void _deallocateStatic()
	{
		
		if(titleFont!=null)		titleFont.dispose();
		titleFont = null;
			
		if(priceFont!=null)		priceFont.dispose();
		priceFont = null;
		
		if(coinBitmap!=null)	coinBitmap.dispose();
		coinBitmap			= null;
	}

	/**
	 * Nulls only the font references; coinBitmap is left as it is.
	 */
	public static void _initStatic()
	{
		titleFont		= null;
		priceFont		= null;	
	}
	public PremiumStoreItem(SkeletonAsset def, EntityMapInfo mapInfo, int groupNum, int itemNum) {
		super(def, mapInfo, groupNum, itemNum);
		
		quantity			= 100;
		currencyType			= 0;
		
		// One-slot array filled by setupItem; runActions acts only when handed this exact array.
		steamActions			= new Action2[1];

		LevelManager.namedEntities.put(name, this);
		
		isEnabled		= false;
		
		if(coinBitmap == null)
			coinBitmap	= new Bitmap("Images/GUI/popular");
		
		// Both fonts load together under the titleFont check. On IOException the trace is printed,
		// construction continues, and any font not yet loaded stays null.
		if(titleFont == null)
		{
			try
			{
				titleFont		= new FontRenderer("fonts/IAPPrice/font");
				priceFont		= new FontRenderer("fonts/IAPPrice/priceFont");
				
				// In debug mode the price is drawn with the title font.
				if (GameController.isDebugMode)
					priceFont	= titleFont;
				
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if(starsEffect==null)
		{
			starsEffect = new SpineSkeleton(this, new SkeletonAsset("Images/GUI/storeItemAssets/stars", 0.5f));
		}
		starsEffect.setAnimationByNameLooped("stars",true);
		
		// Matches the 0.85 factor that paintContent applies to targetScale.
		animatedSprite.setScale(0.85f,0.85f);
		
		buttonBone		= animatedSprite.animation.platformObject.skeleton.findBone("button");
		labelBone		= animatedSprite.animation.platformObject.skeleton.findBone("bone");
		mainBone		= animatedSprite.animation.platformObject.skeleton.findBone("main");
		
		
		// Drawn in place of the item image while a watch-ad item has no video available. It is
		// AnimationIds' bitmap, shared by the whole game, so AnimationIds releases it.
		goldBitmap		= AnimationIds.noAdsBitmap;
	}

	@Override
	public void paintContent(PolygonSpriteBatch g, Vec3 offset)
	{
		/*Render item*/
		animatedSprite.paint(g,offset);
		
		
		// Follows the animated scale of the main bone: a bone X scale of 1.2 gives 1.02.
		targetScale		= 0.85f * mainBone.getScaleX();
		
		
		SpineSkeleton.drawSkeletonAt(g, starsEffect.skeleton, offset);
		
		// Centres the label on the label bone, then shifts it right by the width of one space; the
		// height is centred using the line height times textScale.
		titleFont.drawScaled(g, itemLabel, (labelBone.getWorldX()-offset.coordX-titleFont.measureWidth(itemLabel)/2)+titleFont.measureWidth(" "), 
				(labelBone.getWorldY()-offset.coordY-titleFont.getLineHeight()/2*textScale), textScale);
		
		
		// X is the button bone minus half the titleFont width of the text; Y is half the titleFont
		// line height below it.
		priceFont.drawAt(priceText, g, (buttonBone.getWorldX()-offset.coordX-titleFont.measureWidth(priceText)/2), 
				((buttonBone.getWorldY()-offset.coordY-titleFont.getLineHeight()/2)));
		
		// Watch-ad items with no video ready show goldBitmap instead of the item image.
		if(callName!=null && ( callName.equals("WatchAdCash") || callName.equals("WatchAdGold")) && !GameController.isVideoAvailable())
		{
			// The left edge sits 0.4 of the scaled width left of position: a 200-wide bitmap at
			// 0.85 is 170 wide, so the edge is 68 to the left.
			float width		= goldBitmap.getWidth()*targetScale;
			Bitmap.drawRotatedAlpha(g, goldBitmap, position.coordX-offset.coordX-0.4f*width, 
					(position.coordY-offset.coordY-goldBitmap.getHeight()*targetScale/2)
					, 0, 0, 0, targetScale, targetScale, 255);
		}else
		{
			
			float width		= premiumItemBitmap.getWidth()*targetScale;
			Bitmap.drawRotatedAlpha(g, premiumItemBitmap, position.coordX-offset.coordX-0.4f*width, 
					(position.coordY-offset.coordY-premiumItemBitmap.getHeight()*targetScale/2)
					, 0, 0, 0, targetScale, targetScale, 255);
		}

		
		// Only item types 2 and 3 draw a total line: type 3 with no currency mark, type 2 with the
		// separator.
		if(callName!=null && (ShopManager.getItemType(callName) == 3 || ShopManager.getItemType(callName) == 2))
		{
			if(ShopManager.getItemType(callName) == 3)
				currencyName	= "";
			else
				currencyName	= FontRenderer.separator;

			if(showCoinIcon)Bitmap.drawRotated(g, coinBitmap, (position.coordX - offset.coordX) - coinBitmap.getWidth() * coinScale*1.5f,(position.coordY - offset.coordY) - coinScale*coinBitmap.getHeight(), 0, 0, 0, coinScale, coinScale);
			
			// ShopManager.getItemText(0, callName) must parse as an integer, or parseInt throws.
			String coinAmount = "Total = " + currencyName + " " + GeometryUtil.formatWithGrouping(Integer.parseInt(ShopManager.getItemText(0, callName)));

			float fontScale = titleFont.getLineHeight()/2;

			// Centred on the button bone and raised from the label bone by 0.65 of the animation
			// height.
			titleFont.drawScaled(g, coinAmount, (buttonBone.getWorldX() - titleFont.measureWidth(coinAmount)/2*textScale - offset.coordX),
					((labelBone.getWorldY()+animatedSprite.animation.getHeight()*0.65f) - offset.coordY - fontScale*textScale), textScale);
			
		}
	}
	
	@Override
	public boolean isPointInside(float x, float y)
	{
		// A hit counts only where the attachment under the point is named "boundingBox", in any
		// letter case.
		if(animatedSprite.deformer.getAttachmentAt(x, y).equalsIgnoreCase("boundingBox"))
			return true;
		
		return false;
	
	}
	
	@Override
	public void runActions(Action2[] actionList) {
		if(actionList==null)
		{
			return;
		}
		// Watch-ad items skip the purchase flow and open a rewarded ad; callName must already be
		// set by setupItem.
		if(callName.equals("WatchAdCash"))
		{
			SoundManager.playSoundBasic(157, false);
			GameController.showRewardedAdNoListener(callName,"CashBuy");
			return;
		}
		else if(callName.equals("WatchAdGold"))
		{
			SoundManager.playSoundBasic(157, false);
			GameController.showRewardedAdNoListener(callName,"GoldBuy");
			return;
		}
		// Array equals is identity, so only this tile's own steamActions array starts a purchase.
		if(actionList.equals(steamActions))
		{
			// isItemVisible true is treated as already purchased, as it is in onGUIExternalEvent
			// and setupItem.
			if (!ShopManager.isItemVisible(callName))
			{
				// If debug mode, and item can not afford, do not activate.
				if (GameController.isDebugMode && !Wallet.canAfford(ShopManager.getItemCost(callName, quantity, currencyType), currencyType)) {
					PlatformService2.showMessageDialog("Insufficient Currency", "You don't have sufficient currency to purchase this product");
				} else {
					// Runs the askUser action built in setupItem.
					steamActions[0].perform(LevelManager.getInstance(), this);
				}
			}
			else
			{
				PlatformService2.showMessageDialog("Already Purchased", "You have already purchased this product");
			}
		}	
	}
	@Override
	public void _deallocateClass()
	{

		if (disposed) {
			return;
		}
		disposed = true;

		if(starsEffect!=null)
			starsEffect.dispose();
		starsEffect = null;
		goldBitmap = null;
		
		if(premiumItemBitmap!=null)
			premiumItemBitmap.dispose();
		premiumItemBitmap = null;

		labelBone		= buttonBone = mainBone = null;

		// Own resources are released before the superclass teardown.
		super._deallocateClass();
		disposed = false;
	}
	
	@Override
	public void animationStateComplete(int state) {
	super.animationStateComplete(state);
}
	
	@Override
	public void syncAttachedPosition()
	{
		super.syncAttachedPosition();
		// The deformer is refreshed here; isPointInside reads attachments through it.
		animatedSprite.deformer.update();
		// Keeps the stars effect at the sprite's position.
		starsEffect.skeleton.setPosition(animatedSprite.position.coordX, animatedSprite.position.coordY);
		starsEffect.update();
	}
	
	
	@Override
	public void onGUIExternalEvent(int eventId)
	{
		super.onGUIExternalEvent(eventId);
		// Once ShopManager reports the item, the price reads "Purchased".
		if(ShopManager.isItemVisible(callName))
			priceText	= "Purchased";
	}

	@Override
	public void setupItem(String itemCallName, int itemType, JsonValue itemJson) {
		super.setupItem(itemCallName, itemType, itemJson);
		// The sprite is no longer updated automatically once an item is assigned.
		animatedSprite.autoUpdate	= false;
		callName= itemCallName;
		premiumItemBitmap			= ItemAssets.loadBitmap(itemCallName);
		
		
		// Removes "Cash" and "cash" from the description and replaces "Gold" with the separator,
		// so "500 Gold" becomes "500 " plus the separator.
		this.title	= ShopManager.getItemDescription(callName);
		
		this.title	= title.replace("Cash", "");
		this.title	= title.replace("cash", "");
		this.title	= title.replace("Gold", FontRenderer.separator);
		
		ShopManager.getPrice(callName);	
		String currencyStr			= FontRenderer.separator;
		// Debug mode casts the cost to int before it becomes text.
		if (GameController.isDebugMode) {
			this.priceText = currencyStr + " " + (int) ShopManager.getItemCost(callName, quantity, currencyType);
		} else {
			this.priceText = currencyStr + " " + ShopManager.getItemCost(callName, quantity, currencyType);
		}
		
		// A cost of -1, or any text containing "-1", is shown as "Free".
		if(priceText.contains("-1"))
			priceText		= "Free";
		
		
		
		// Purchased state overrides both price forms.
		if(ShopManager.isItemVisible(callName))
			priceText	= "Purchased";
		
		itemLabel	= ShopManager.getItemIcon(itemCallName);
		
		// The dialog text is fixed when setup runs, so a later change to priceText does not reach
		// it.
		steamActions[0]	= Action2.create(
				"askUser", 
				"2005^Purchase itemName?^" + this.title+	"\n\nDo you wish to purchase itemName?\n"+"Cost: " + this.priceText + ".^purchase>normalPurchase", 
				this);
		
		// Only CashPack5 turns the coin icon on; nothing here turns it off again.
		if(callName.equals("CashPack5")||callName.equals("CashPack5"))
			showCoinIcon=true;
	}
	
	
	@Override
	public void updateObjectBounds() {
		// Bounds are centred on position: a width of 300 at scale 0.85 gives left = x - 127.5 and
		// right = x + 127.5.
		left = position.coordX-animatedSprite.animation.getWidth() * getScaleX() / 2f;
		right = position.coordX + animatedSprite.animation.getWidth() * getScaleX()  / 2f;
		top = position.coordY -animatedSprite.animation.getHeight() * getScaleY() / 2f;
		bottom = position.coordY +  animatedSprite.animation.getHeight() * getScaleY()  / 2f;
	}

}
