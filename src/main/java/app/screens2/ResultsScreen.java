/*
 * Runs the end-of-round results overlay. onPause resets the screen and its selector. onEnter
 * advances a stage machine on each call, and drawOverlay paints a dimmed backdrop, a sliding stats
 * panel and two buttons. The stages go from the overlay fade-in to the panel sliding in from the
 * right, then count up each stat row in turn; the static centerX, rowX and alpha are shared by the
 * update and draw paths. Input on the retry or exit button starts touchDelayTimer. When that timer
 * elapses, onEnter passes pendingAction to GameController.resetGameView instead of updating the
 * stages.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.PlayerInputMapper;
import app.currency.Selector;
import app.game.PlayerProgress;
import collision.CollisionManager;

import java.io.IOException;

public class ResultsScreen extends Screen implements SoundCallback {
	public String[] labels;
	public boolean animationDone;
	public boolean active;
	public FrameTimer slideDelayTimer;
	public FrameTimer holdTimer;
	public GameSprite retryButton;
	public GameSprite exitButton;

	public float[] rowY;
	public static float rowX;

	public static Bitmap resultsBitmap;

	public long time;
	public FrameTimer timeoutTimer;

	public SpriteFont font;
	public int waveCountRuntime;
	public int accuracyPercentRuntime;
	public int enemyCountRuntime;
	public int deathCountRuntime;
	public int goldRuntime;
	public int cashRuntime;
	public int frameCounter;
	public int overlayAlpha;
	public boolean isDisposing = false;
	
	public int finalStepIndex = -1;
	/**
	 * The order matters: the results bitmaps are loaded before loadAssets runs init, which reads
	 * their sizes and builds the buttons from them.
	 */
	public ResultsScreen(int id, BaseScreen parentScreen) {
		super(id, parentScreen);
		AnimationIds.loadResultsAssets();
		loadAssets();
		SoundManager.loadResultSounds();
	}

	/**
	 * Rebuilds the buttons, row layout, labels and the slide, hold and timeout timers. The font is
	 * kept across calls and created only when null; a load failure is only printed, leaving font
	 * null.
	 */
	private void init() {

		retryButton = GameSprite.createAnimation(222, (int)(GameManager.screenWidth*0.1f), (int)(GameManager.screenHeight*0.9f), new Bitmap[]{AnimationIds.retryButtonUp, AnimationIds.retryButtonDown});
		exitButton = GameSprite.createAnimation(2223, (int)(GameManager.screenWidth*0.9f), (int)(GameManager.screenHeight*0.9f), new Bitmap[]{AnimationIds.exitButtonUp, AnimationIds.exitButtonDown});

		try{
			if(font == null)
                font = new SpriteFont("fonts/white/White");
		}catch(IOException e){
			e.printStackTrace();
		}

		// outside debug mode an extra row shows the gold earned
		rowY = new float[GameController.isDebugMode ? 5 : 6];
		// With a panel 450 high the spacing is 50, so rowY[0] sits 125 below the panel top and
		// each following row is 56 further down.
		float buttonSpacing = AnimationIds.resultsPanel.getHeight() /9;
		rowY[0] = GameManager.screenHeight / 2 - AnimationIds.resultsPanel.getHeight()/2 + buttonSpacing*2.5f;
		for (int row = 1; row < rowY.length; row++) {
			rowY[row] = rowY[row-1] + buttonSpacing + 6;
		}

		// labels has one entry per row, so drawOverlay can walk both arrays with the same index.
		labels = new String[rowY.length];
		labels[0] = "NO. OF WAVES";
		labels[1] = "ACCURACY";
		labels[2] = "ENEMIES KILLED";
		labels[3] = "DEATHS";
		labels[4] = "CASH EARNED";

		if (!GameController.isDebugMode) {
			labels[5] = "GOLD EARNED";
		}

		 slideDelayTimer = new FrameTimer(1f);
		 holdTimer = new FrameTimer(50000f);
		 timeoutTimer = new FrameTimer(2f);
	}
	/**
	 * Nulls the field after disposing it, so a second call does nothing.
	 */
	public static void releaseBitmap(){
		if(resultsBitmap!=null) resultsBitmap.dispose();
		resultsBitmap =null;
	}
	@Override
	public void dispose() {
		// Guards against re-entry while the teardown below is in progress; the flag is cleared at
		// the end so a later dispose still runs.
		if (isDisposing) {
			return;
		}
		isDisposing = true;
		if(slideDelayTimer != null) slideDelayTimer.resetFlag();
		slideDelayTimer = null;
		if(holdTimer != null) holdTimer.resetFlag();
		holdTimer = null;
		if(fadeInTimer != null) fadeInTimer.resetFlag();
		fadeInTimer = null;
		if(fadeOutTimer != null) fadeOutTimer.resetFlag();
		fadeOutTimer = null;

		if(retryButton != null){
			retryButton.dispose2();
		}

		retryButton = null;

		if(exitButton != null){
			exitButton.dispose2();
		}

		exitButton = null;
		if(touchDelayTimer != null) touchDelayTimer.resetFlag();
		touchDelayTimer = null;
		// Nulling the font makes the next init create a new one.
		if(font != null) font.dispose();
		font = null;
		if(timeoutTimer != null) timeoutTimer.resetFlag();
		timeoutTimer = null;
		super.dispose();
		isDisposing = false;
	}

	@Override
	public void onAnimationComplete(int ix) {
		// Sets the fade target back to full opacity, replacing the 190 set in onPause.
		alpha = 255;
		animationDone = true;
	}

	@Override
	public void onCommand(int ix, int id2, String[] c){

	}

	@Override
	public void onEvent(int type, long timeInMillis, float x) {
		// advanceCounter passes this timestamp to SoundManager.isSoundPlaying when it decides
		// whether to restart the looping count sound.
		time = timeInMillis;
	}

	@Override
	public void onKeyDown(int keyCode) {
		if (transition != null) {
			transition.onButtonUp(keyCode);
			// Key code 118 on key down goes through onPointerUp at the selected button's select
			// point, which only shows the press; the matching key up goes through onPointerDrag,
			// which performs the action.
			if (keyCode == 118 && transition.getSelected() != null) {
				onPointerUp(0, (int)transition.getSelected().getSelectX(), (int)transition.getSelected().getSelectY());
			}

		}
	}

	@Override
	public void onKeyUp(int keyCode) {
		if (transition != null) {
			transition.onButtonDown(keyCode);
			if (keyCode == 118 && transition.getSelected() != null) {
				onPointerDrag(0, (int)transition.getSelected().getSelectX(), (int)transition.getSelected().getSelectY());
			}
		}
	}

	@Override
	public void onLeave() {
	}

	@Override
	public void onMessage(String msg) {

	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause()
	{
		// Resets the screen for a new showing: sounds and music, hidden buttons, panel position,
		// overlay, stage and selector.
		PlayerInputMapper.setActive(true);
	    SoundManager.stopAll();
		MusicManager.scheduleDefaultFade();
		SoundManager.playSoundBasic(151, false);
		retryButton.visible = false;	// the buttons stay hidden until the panel has slid in
		exitButton.visible = false;
		screenCenterX = GameManager.screenWidth/2;
		
		// The panel starts two screen widths from the left edge, off screen to the right, and rowX
		// stays 1.5 stat-row widths left of it.
		centerX =  GameManager.screenWidth * 2.0f;
		rowX = centerX - AnimationIds.statRow.getWidth() * 1.5f;
		overlayAlpha = 0;
		this.currentStage =STAGE1_FADE_IN;
		// alpha is the overlay opacity at which the fade-in stops.
		alpha = 190;
		
		if (PlayerProgress.getLives() <= 0)
			PlayerProgress.resetLives();
		
		transition = new Selector();

		transition.addLink(retryButton);
		transition.addLink(exitButton);


		// Retry starts highlighted, so a key press acts on it.
		transition.forceSelect(retryButton);

	}

	@Override
	public void loadAssets(){


		active = false;
		init();

	}


	private void fadeIn(){
		overlayAlpha = (int) GeometryUtil.moveTowards(overlayAlpha, alpha, 3f);
	}


	@Override
	public void onEnter()
	{
		if(transition != null) transition.update();
		// While an action's delay runs, stages are not updated; once it elapses the stored action
		// is applied, and pendingAction goes back to -999.
		if(touchDelayTimer.tick()){
			touchDelayTimer.stop();
			GameController.resetGameView(pendingAction);
			pendingAction = -999;
		}

		else{
			CollisionManager.resolveCollisions();


			switch(currentStage)
			{
				case STAGE1_FADE_IN:
					runFadeInStage();
					break;
				case STAGE2_FADE_OUT:
					fadeOut();
					break;
				case STAGE3_STATS_IN:
					slideStatsIn();
					break;
				case STAGE4_STATS_OUT:
					slideStatsOut();
					break;
				case STAGE6_VALUES_IN:
					// The value -1 means no counter has started, so the first frame of this stage
					// makes stat 0 the one counting.
					if(finalStepIndex == -1){
						finalStepIndex++;
					}
					// holdTimer elapsing slides the panel out; counters advance only while it is
					// not running.
					if(holdTimer.tick()){
						currentStage = STAGE4_STATS_OUT;
						SoundManager.playSoundBasic(369, false);
					}
					if(!holdTimer.isRunning()){
						updateStatCounters();
					}
					break;
			}
			GameStats.handleRetry();
		}
	}
	private void onFadeInStageEnd()
	{
		slideDelayTimer.start();
		MusicManager.scheduleDefaultFade();
		currentStage = STAGE3_STATS_IN;
		fadeInTimer.start();
	}

	private void runFadeInStage(){
		fadeIn();

		// The stage ends only on an exact match. Going from 0 to 190 at 3 per call takes 64 calls
		// if moveTowards clamps at the target.
		if(overlayAlpha == alpha)
			onFadeInStageEnd();

	}

	private void fadeOut(){
		overlayAlpha = (int) GeometryUtil.moveTowards(overlayAlpha, 0, 3f);
		
		// Once the overlay is fully clear the stage returns to STAGE6_VALUES_IN.
		if (overlayAlpha == 0)
			currentStage = STAGE6_VALUES_IN;
	}

	private void slideStatsIn(){
		// While the start delay runs, only that timer is ticked, and it is stopped when it
		// elapses; after that the panel moves.
		if(!slideDelayTimer.isRunning()){

			// rowX is taken from centerX before this call's lerp, so the rows trail the panel by
			// one step.
			rowX = centerX - AnimationIds.statRow.getWidth()*1.5f;
			// Each call closes 10% of the gap. With a standard lerp on a 1280-wide screen, 2560
			// becomes 2368 on the first call, and the 1920 gap drops under 0.3 after 84 calls.
			centerX = GeometryUtil.lerp(centerX, screenCenterX, 0.1f);
			
			if (Math.abs(centerX - screenCenterX) < 0.3f){
			    
				retryButton.visible = true;	// the panel has arrived, show the buttons
				exitButton.visible = true;
				
				currentStage = STAGE6_VALUES_IN;
			}
		}else{
			if(slideDelayTimer.tick()){
				slideDelayTimer.stop();
			}
		}

		// fadeInTimer, started when the fade-in ends, plays sound 370 once when it elapses.
		if (fadeInTimer.tick()) {
			fadeInTimer.stop();
			SoundManager.playSoundBasic(370, false);
		}
	}

	private void slideStatsOut(){

		rowX = centerX - AnimationIds.statRow.getWidth()*1.5f;
		// Closes 8% of the gap per call toward 1.3 screen widths, off the right edge, then moves
		// on to clearing the overlay.
		centerX = GeometryUtil.lerp(centerX, GameManager.screenWidth*1.3f, 0.08f);

		if (Math.abs(centerX - GameManager.screenWidth*1.3f) < 0.3f){
			currentStage = STAGE2_FADE_OUT;
		}
	}
	public int pendingAction = -999;
	public FrameTimer touchDelayTimer = new FrameTimer(0.5f);

	private void updateStatCounters(){

		frameCounter++;
		// Counters move only on every third call, which slows the count-up.
		if (frameCounter % 3 != 0) {
			return;
		}

		waveCountRuntime = advanceCounter(0, PlayerProgress.getRoundCounter(), waveCountRuntime);
		accuracyPercentRuntime = advanceCounter(1, (int)GameStats.accuracy.getAccuracy(), accuracyPercentRuntime);
		// The ENEMIES KILLED row shows unmatched plus powerup counts and the DEATHS row shows the
		// pickup count. Cash and gold count to 0, so each finishes on its first turn.
		enemyCountRuntime = advanceCounter(2, (int)(GameStats.getUnmatchedCount() + GameStats.getPowerupCount()), enemyCountRuntime);
		deathCountRuntime = advanceCounter(3, GameStats.getPickupCount(), deathCountRuntime);
		cashRuntime = advanceCounter(4, 0, cashRuntime);
		goldRuntime = advanceCounter(5, 0, goldRuntime);

	}

	// Counts the stat at index up toward limit; earlier stats show their limit, later ones stay at zero.
	private int advanceCounter(int index, int limit, int current) {
		// fadeOutTimer is the pause after a stat finishes. Every call in a frame ticks it and
		// returns its value unchanged, so all rows hold still until it elapses.
		if (fadeOutTimer.isRunning()) {
			if (fadeOutTimer.tick()) {
				fadeOutTimer.stop();
			}
			return current;
		}
		if (index == finalStepIndex) {
			// Each step covers 80% of the remaining gap, rounded up. Counting from 0 to 10 gives
			// 8, then ceil(9.6) = 10, which finishes the stat.
			int incremented = (int) Math.ceil(GeometryUtil.lerp(current, limit, 0.80f));
			if (incremented >= limit) {
				if (index == 6 && !holdTimer.isRunning() && currentStage == STAGE6_VALUES_IN) {
					holdTimer.start();
				}
				// Finishing passes the count to the next index, swaps the looping sound 367 for
				// 368, starts the pause and clamps the value to limit.
				finalStepIndex++;
				SoundManager.stopSound(367);
				SoundManager.playSoundBasic(368, false);
				fadeOutTimer.start();
				incremented = limit;
			} else if (!SoundManager.isSoundPlaying(367, time)) {
				SoundManager.playSoundWithCallback(367, true, this);
			}
			return incremented;
		} else if (index > finalStepIndex) {
			return 0;
		}
		return limit;
	}

	public void drawCenteredText(PolygonSpriteBatch e, String text, float x, float y, SpriteFont f2, float scale){
		// Shifts left by half the scaled text width and up by half the scaled line height, so x
		// and y become the text's centre.
		f2.drawTinted(text, e, x - f2.measureWidth(text)/2*scale,  y - f2.getLineHeight()*scale/2 , 255, 255, 255, 255, scale);
	}

	@Override
	public void draw(PolygonSpriteBatch screenSpriteBatch){
		LevelManager.getInstance().paint(screenSpriteBatch);
	}

	@Override
	public void drawOverlay(PolygonSpriteBatch e) {
		// A black rectangle over the whole screen, dimmed to the current fade level.
		Bitmap.drawPixelRect(e, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, overlayAlpha);


		Bitmap.drawBitmap(e, AnimationIds.resultsPanel, centerX -(AnimationIds.resultsPanel.getWidth()/2) , screenCenterY - (AnimationIds.resultsPanel.getHeight()/2));
		drawCenteredText(e, com.taltavik.newgameproject.LevelManager.currentMode.modeName, centerX, GameManager.screenHeight / 2 - AnimationIds.resultsPanel.getHeight() *0.42f, font, 1.7f);
		drawCenteredText(e, "Failed".toUpperCase(), centerX, GameManager.screenHeight / 2 - AnimationIds.resultsPanel.getHeight() *0.32f, font, 1.4f);

		for(int row = 0 ; row < rowY.length; row++){
			Bitmap.drawBitmap(e, AnimationIds.statRow, rowX, rowY[row]);
			// Labels start 7% into the row bitmap and are drawn at 0.7 scale, vertically centred
			// on the row.
			font.drawScaled(e, labels[row], rowX+AnimationIds.statRow.getWidth()*0.07f, rowY[row] + AnimationIds.statRow.getHeight()/2 - font.getLineHeight()/2*0.7f, 0.7f);
		}

		// Values line up at half the panel width to the right of the rows' left edge.
		float valueColumnOffset = rowX + AnimationIds.resultsPanel.getWidth() * 0.50f;

		font.drawScaled(e, waveCountRuntime + "", valueColumnOffset, rowY[0] + AnimationIds.statRow.getHeight()/2 - font.getLineHeight()/2*1.2f, 1.2f);
		font.drawScaled(e, accuracyPercentRuntime + " %", valueColumnOffset, rowY[1] + AnimationIds.statRow.getHeight()/2 - font.getLineHeight()/2*1.2f, 1.2f);
		font.drawScaled(e, enemyCountRuntime + "", valueColumnOffset, rowY[2] + AnimationIds.statRow.getHeight()/2 - font.getLineHeight()/2*1.2f, 1.2f);
		font.drawScaled(e, deathCountRuntime + "", valueColumnOffset, rowY[3] + AnimationIds.statRow.getHeight()/2 - font.getLineHeight()/2*1.2f, 1.2f);
		font.drawScaled(e, cashRuntime  + " ", valueColumnOffset, rowY[4] + AnimationIds.statRow.getHeight()/2 - font.getLineHeight()/2*1.2f, 1.2f);
		// The gold row exists only outside debug mode, which matches the six-entry rowY.
		if (!GameController.isDebugMode)
			font.drawScaled(e, goldRuntime  + " " + SpriteFont.separator, valueColumnOffset, rowY[5] + AnimationIds.statRow.getHeight()/2 - font.getLineHeight()/2*1.2f, 1.2f);

		// Buttons and the selection highlight are drawn only in the values stage.
		if(currentStage == STAGE6_VALUES_IN){
			retryButton.draw(e);
			exitButton.draw(e);
			if(transition != null) transition.paintSelection(e);

		}

	}
	@Override
	public void onPointerDown(int ptrId, int x, int y) {}

	@Override
	public void onPointerUp(int ptrId, int x, int y) {
	    // Gives press feedback only, with a frame change and click sound; the action itself
	    // happens in onPointerDrag.
	    if (retryButton.containsPoint(x, y))
	    {
	    	retryButton.nextFrame();
	    	SoundManager.playSoundBasic(157, false);
	    }
	    else if (exitButton.containsPoint(x, y))
	    {
	    	exitButton.nextFrame();
	    	SoundManager.playSoundBasic(157, false);
	    }
	}
	
	@Override
	public void onPointerDrag(int ptrId, int x, int y) {
	    if (retryButton.containsPoint(x, y))
	    {
	    	retryButton.nextFrame();
	    	
	    	// Retry stores 500 for resetGameView and reselects the current mode by name before the
	    	// delay elapses.
	    	pendingAction = 500;
	        touchDelayTimer.start();

	    	com.taltavik.newgameproject.LevelManager.selectSurvivalModeByName(com.taltavik.newgameproject.LevelManager.currentMode.modeName);
			transition.disable();
	    	
	    }
	    else if (exitButton.containsPoint(x, y))
	    {
	    	exitButton.nextFrame();


			// Exit leaves pendingAction unchanged, so resetGameView receives whatever value it
			// already holds.
			touchDelayTimer.start();
			AppUtils.returnToMenu();
			transition.disable();
	    }

	    // A button still on its second bitmap after this is advanced once more.
	    if (retryButton.frameIndex == 1)
	    	retryButton.nextFrame();
	    if (exitButton.frameIndex == 1)
	    	exitButton.nextFrame();
	}
	
	public int currentStage;
	
	public static final int STAGE1_FADE_IN = 1;
	public static final int STAGE2_FADE_OUT = 2;
	public static final int STAGE3_STATS_IN = 3;
	public static final int STAGE4_STATS_OUT = 4;

	public static final int STAGE6_VALUES_IN = 6;
	
	/**
	 * Both values are computed when the class loads; onPause recomputes screenCenterX, but
	 * screenCenterY keeps its load-time value.
	 */
	public static float screenCenterX = GameManager.screenWidth / 2;
	public static float centerX;
	public static float screenCenterY = GameManager.screenHeight / 2;
	
	public static int alpha = 255;

	/**
	 * fadeInTimer delays sound 370 during the slide-in, and fadeOutTimer is the pause between
	 * finished stat counters.
	 */
	public FrameTimer fadeInTimer = new FrameTimer(1f);
	public FrameTimer fadeOutTimer = new FrameTimer(1f);
}
