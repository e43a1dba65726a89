/*
 * Menu button that adds itself to PremiumItemScreen.items, so that pressing any of them hides
 * every registered button, clears queued events 517 to 519 and selects, on the GameScreen level
 * map, the index held in its tag. Its animations drive the flow. Finishing main_clicked returns to
 * the idle loop and runs the press handling. Finishing main_exit hides the button and arms a
 * countdown. The countdown and the exiting flag are static, so every instance shares one exit.
 */
package app.entities;

import app.action.Action2;
import app.common.PlatformService2;
import app.currency.EventQueue2;
import app.currency.GameScreen;
import app.store.PremiumItemScreen;
import animation.entity.SkeletonAsset;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;

public class MainMenuButton extends ActionButton{

	/**
	 * Set by the first main_exit completion so later completions do not re-arm the countdown;
	 * showAll and _initStatic clear it.
	 */
	public static boolean exiting;
	public static int timerFrames;
	public boolean disposing = false;
	
	public MainMenuButton(SkeletonAsset def, EntityMapInfo mapInfo, int groupNum, int itemNum) {
		super(def, mapInfo, groupNum, itemNum);
		PremiumItemScreen.items.add(this);
		pressedAnimation	= PlatformService2.hashString("main_idle");
		releasedAnimation	= PlatformService2.hashString("main_clicked");
		lockedAnimation	= PlatformService2.hashString("main_exit");
		// -1 disarms the shared countdown: post-decrementing from -1 never compares equal to 0.
		timerFrames	= -1;
	}
	public static void _deallocateStatic()
	{
		
	}
	public static void _initStatic()
	{
		exiting	= false;
	}

	@Override
	public void runActions(Action2[] actionList)
	{
		SoundManager.playSoundBasic(157, false);
		// Assumes every registered entry is a MainMenuButton; hides each one, including this one,
		// with its children.
		for(int i	= 0; i < PremiumItemScreen.items.size(); i++)
		{
			((MainMenuButton)PremiumItemScreen.items.get(i)).hide	= true;
			((MainMenuButton)PremiumItemScreen.items.get(i)).hideAll();
		}
		PremiumItemScreen.showButtons();

		if(EventQueue2.stack.contains(517))
			EventQueue2.stack.removeValue(517);
		
		if(EventQueue2.stack.contains(518))
			EventQueue2.stack.removeValue(518);
		
		if(EventQueue2.stack.contains(519))
			EventQueue2.stack.removeValue(519);
		// tag must hold an integer string, or parseInt throws; the current canvas must be a
		// GameScreen.
		EventQueue2.removeEvent(GameManager.currentCanvas.selectedIndex, Integer.parseInt(tag));
		((GameScreen) GameManager.currentCanvas).levelMap.setSelectedIndex(Integer.parseInt(tag));
	}
	
	@Override
	public void _deallocateClass()
	{
		
		// Reentry guard so a nested call from the superclass teardown returns at once.
		if (this.disposing) {
			return;
		}
		this.disposing = true;
		
		super._deallocateClass();
		
		this.disposing = false;
	}
	
	@Override
	public void animationStateComplete(int state)
	{
		if(state == releasedAnimation)
		{
			// play idle animation after completing click animation
			playAnimation(pressedAnimation, -1);
			// Calls this class's own runActions, which ignores the list it is given.
			runActions(steamActions);
		}
		else if(state == lockedAnimation)
		{
			PremiumItemScreen.showButtons();
			hideAll();
			
			if(exiting)
				return;
				
			exiting	= true;
			// Because of the post-decrement in update, a value of 3 triggers the reset on the
			// fourth decrement.
			timerFrames	= 3;
			
		}
		else
		{
			playAnimation(pressedAnimation, -1);
		}
	
	
	}
	public void hideAll() {
		this.hide = true;
		
		for(int i	= 0; i < childrenList.size(); i++)
		{
			((GameEntity)childrenList.get(i)).hide	= true;
		}
	}
	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
	}
	
	public void playExit()
	{
		playAnimation(lockedAnimation,1);
	}

	public void showAll() {
		exiting	= false;
		this.hide	= false;
		
		for(int i	= 0; i < childrenList.size(); i++)
		{
			((GameEntity)childrenList.get(i)).hide	= false;
		}
	}
	
	@Override
	public void update()
	{
		super.update();
		if(childrenList == null)
			return;
		// Children follow the X scale of the skeleton's "main" bone each update.
		for(int i	= 0; i < childrenList.size(); i++)
		{

			((GameEntity)childrenList.get(i)).setScale(animatedSprite.animation.platformObject.skeleton.findBone("main").getScaleX());
		}
		
		// Every instance's update decrements the shared counter; the reset fires once, when it
		// passes 0.
		if(timerFrames--==0)
			GameController.resetGameView(EventQueue2.pop());
	}
	
}
