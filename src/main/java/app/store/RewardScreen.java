/*
 * Shows a list of reward popups one at a time. loadRewards builds them and plays a sound. onEnter
 * ticks the claim timer and updates the current popup, and drawOverlay paints that popup with a
 * "Press To Claim" line. A drag, or releasing key 118, advances to the next reward; past the last
 * one the crate screen is exited.
 */
package app.store;

import app.camera.CameraManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.CrateScreen;

public class RewardScreen extends Screen
{
	public RewardPopup[] popups;
	public int currentIndex;
	public boolean isClosing = false;
	public final CrateScreen store;
	public String claimText;
	public float claimScale;
	public float claimWidth;
	public FrameTimer claimTimer;
	public RewardScreen(int id, CrateScreen store)
	{
		super(id, store);
		this.store = store;
		claimText = "Press To Claim";
		claimScale = 1f;
		claimWidth = this.store.font.measureWidth(claimText)*claimScale;
		// Started once here. Until onEnter ticks it out after half a second, drags are ignored.
		claimTimer = new FrameTimer(.5f);
		claimTimer.start();
	}
	public void loadRewards(String[] items, CrateScreen store)
	{
		// Must run with at least one item before drawOverlay or onEnter, which both index popups.
		popups = new RewardPopup[items.length];
		for (int i = 0; i < items.length; i++)
		{
			popups[i] = new RewardPopup(items[i],store);
		}
		currentIndex = 0;
		SoundManager.playSoundBasic(154, false);
	}
	@Override
	public void dispose()
	{
		// Guards against reentry. Popups and the timer are dropped, so the screen holds no rewards
		// after disposal.
		if(isClosing) return;
		isClosing = true;
		popups = null;
		if(claimTimer!=null)claimTimer.resetFlag();
		claimTimer = null;
		super.dispose();
		isClosing = false;
	}
	@Override
	public void onPause()
	{
		
	}

	@Override
	public void onResume()
	{
		
	}
	
	@Override
	public void loadAssets()
	{
	
	}
	@Override
	public void onKeyDown(int keyCode)
	{
		
	}
	
	@Override
	public void onKeyUp(int keyCode)
	{
		if (keyCode == 118)
		{
			onPointerDrag(0,0,0);
		}
	}
	
	@Override
	public void onLeave()
	{
		
	}
	
	@Override
	public void draw(PolygonSpriteBatch spriteBatch)
	{
		
	}
	
	@Override
	public void drawOverlay(PolygonSpriteBatch spriteBatch)
	{
		popups[currentIndex].paint(spriteBatch,LevelManager.getInstance().cameraPosition);
		float paintX = CameraManager.getCenterX()-LevelManager.getInstance().cameraPosition.coordX - claimWidth/2;
		// Sits 0.4 of screenHeight from center, past the item name at 0.3.
		float paintY = CameraManager.getCenterY() + GameManager.screenHeight * 0.4f-LevelManager.getInstance().cameraPosition.coordY - store.font.getLineHeight()/2;
		store.font.drawTinted(claimText,spriteBatch,paintX,paintY, 255, 255, 255, 255, claimScale);
	}
	
	@Override
	public void onPointerDown(int x, int y, int pointerId)
	{
		
	}
	
	@Override
	public void onPointerUp(int x, int y, int pointerId)
	{
		
	}
	
	@Override
	public void onPointerDrag(int x, int y, int pointerId)
	{
		if(claimTimer.isRunning())
		{
			return;
		}
		// Example: with 3 popups, index 2 steps to 3, which is out of range. The index goes back
		// to 2, so the last popup stays drawn while the crate exits.
		if (++currentIndex >= popups.length)
		{
			currentIndex--;
            store.exitCrate();
		}
        else
		{
			SoundManager.playSoundBasic(154, false);
		}
	}
	
	@Override
	public void onEnter()
	{
		if(claimTimer.tick()) claimTimer.stop();
		popups[currentIndex].update();
	}
	
	@Override
	public void onMessage(String info)
	{
	
	}
	
	@Override
	public void onCommand(int cmd, int val, String[] info)
	{
	
	}
	

	
}
