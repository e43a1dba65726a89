/*
 * A debug overlay screen with five text buttons, each flipping one static "stopped" flag that
 * other code can read. A pointer press finds every button under the point, advances its sprite
 * frame and toggles the flag named by the button's label text. Constructing the screen resets all
 * five flags to false, and any key press leaves the screen.
 */
package com.taltavik.newgameproject;

import app.common.ObjectList;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.Bitmap;

public class StopToggleScreen extends Screen {
	public StopToggleScreen(int i, BaseScreen baseScreen){
		super(i,baseScreen);
		buttons = new ObjectList();

		// Buttons are stacked 200 pixels apart, and each label text doubles as the key that
		// toggleStopFlag matches.
		buttons.add(createButton("stopDecoImage",50,50));
		buttons.add(createButton("stopDecoPolygon",50,250));
		buttons.add(createButton("stopAnimationUpdate",50,450));
		buttons.add(createButton("stopBoneTransform",50,650));
		buttons.add(createButton("stopAnimationPaint",50,850));
		// Because the flags are static, each new screen clears state left over from an earlier
		// one.
		boneTransformStopped = false;
		animationPaintStopped = false;
		animationUpdateStopped = false;
		decoPolygonStopped = false;
		decoImageStopped = false;

	}
	/**
	 * Matching ignores case, and an unknown key changes nothing.
	 */
	public final void toggleStopFlag(String key){
		if (key.equalsIgnoreCase("stopDecoImage")) {
			decoImageStopped = !decoImageStopped;
		} else if (key.equalsIgnoreCase("stopDecoPolygon")) {
			decoPolygonStopped = !decoPolygonStopped;
		} else if (key.equalsIgnoreCase("stopAnimationUpdate")) {
			animationUpdateStopped = !animationUpdateStopped;
		} else if (key.equalsIgnoreCase("stopBoneTransform")) {
			boneTransformStopped = !boneTransformStopped;
		} else if (key.equalsIgnoreCase("stopAnimationPaint")) {
			animationPaintStopped = !animationPaintStopped;
		}
	}


	@Override public void onEnter() { }
	@Override public void onMessage(String dialogData) { }
	@Override public void onCommand(int i, int selectedIndex, String[] inputFieldValues) { }




	@Override
	public void onKeyDown(int keyCode) {
		// Any key at all closes the screen, whatever the key code.
		GameplayScreen.changeScreen(null);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void draw(PolygonSpriteBatch gl2) {

	}

	@Override
	public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
		for (int i = 0; i < buttons.size(); i++) {
			((GameSprite)buttons.get(i)).draw(polygonSpriteBatch);
		}
	}

	@Override
	public void onPointerDrag(int pointer, int x, int y) {

	}

	@Override
	public void onKeyUp(int keyCode) {

	}

	@Override
	public void onPointerDown(int pointer, int x, int y) {
		for (int i = 0; i < buttons.size(); i++) {
			// Every button that contains the point is toggled, so overlapping buttons would all
			// flip from one press.
			if (((GameSprite) buttons.get(i)).containsPoint(x, y)) {
				String key = ((GameSprite) buttons.get(i)).text;
				((GameSprite) buttons.get(i)).nextFrame();
				toggleStopFlag(key);
			}
		}
	}

	@Override
	public void onPointerUp(int pointer, int x, int y) {

	}

	@Override
	public void onLeave() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void loadAssets() {

	}

	public ObjectList buttons;
	/**
	 * Static so that code elsewhere can read the flags without a reference to this screen.
	 */
	public static boolean decoImageStopped = false;
	public static boolean decoPolygonStopped = false;
	public static boolean animationUpdateStopped = false;
	public static boolean animationPaintStopped = false;
	public static boolean boneTransformStopped = false;

	public GameSprite createButton(String texts, int defaultX, int defaultY ){

		int marginX = 5;
		int marginY = 5;

		// Size is the text size plus 5 pixels of margin on each side; e.g. text 100 wide with a
		// 20-high font gives a 110 by 30 button.
		int w = Bitmap.font.getStringWidth(texts) + 2 * marginX;
		int h = Bitmap.font.getFontHeight() + 2 * marginY;
		float scale = 1.0f;

		GameSprite buttonShape = GameSprite.createTextSpriteScaled(screenId, texts, defaultX, defaultY, w, h, scale);

		return buttonShape;
	}

}
