package app.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import app.common.ObjectList;
import app.common.PlatformService2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ScreenRecorder extends DebugLayer {

	public static ScreenRecorder instance;
	public static ExecutorService saveExecutor;
	public static int threadCount;
	public static long shutdownTimeoutSeconds;
	public static int frameIndex; // Counter for the frame number
	public static boolean recording; // Flag indicating if recording is active
	public static String outputDir; // Directory to save captured frames

	public static long lastPoolResetTime;

	public static Bitmap pointerImage;

	public Object ffmpegProcess = null;

	/**
	 * Returns the singleton recorder instance.
	 */
	public static ScreenRecorder getInstance() {
		if (instance == null) {
			// The constructor writes the static pool settings and pointer bitmap, so building a
			// second recorder would overwrite them.
			instance = new ScreenRecorder(2, 60); // 2 threads, 60 second shutdown timeout
		}
		return instance;
	}

	/**
	 * Constructs a ScreenRecorder with the specified thread pool settings.
	 * 
	 * @param threads        Number of threads for saving screenshots.
	 * @param timeoutSeconds Timeout for thread pool shutdown.
	 */
	public ScreenRecorder(int threads, int timeoutSeconds) {
		threadCount = threads;
		shutdownTimeoutSeconds = timeoutSeconds;
		pointerImage = new Bitmap("/donotdelete/pointer.png");

	}

	/**
	 * Indicates whether screen recording is currently active.
	 * 
	 * @return True if recording, false otherwise.
	 */
	public static boolean isRecording() {
		return recording; // Return current recording state
	}

	/**
	 * Captures and saves a screenshot to the specified file.
	 * 
	 * @param fileName Path to save the screenshot.
	 */
	public static void captureToFile(String fileName) {
		ScreenshotSaver screenshotSaver = new ScreenshotSaver(fileName);
		screenshotSaver.captureScaled(0, 0, GameGDX.instance.screenWidth, GameGDX.instance.screenHeight, 1.0f);
		screenshotSaver.writePng(true);
	}

	/**
	 * Captures a frame asynchronously and submits it to the save executor. Also
	 * handles executor pool reset every 5 minutes to avoid memory buildup.
	 */
	public static void captureFrame() {
		Calendar mydate = Calendar.getInstance();
		// Unused here; frame files are named by index so the ffmpeg %d.png input pattern matches
		// them in order.
		DateFormat dateFormat = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");

		// Generate filename using the frame index
		String fileName = outputDir + frameIndex++ + ".png";
		ScreenshotSaver screenshotSaver = new ScreenshotSaver(fileName);

		// Capture the current screen into memory (not yet saved to disk)
		screenshotSaver.captureScaled(0, 0, GameGDX.instance.screenWidth, GameGDX.instance.screenHeight,0.5f);

		// Submit the capture job to the thread pool for asynchronous saving
		saveExecutor.execute(screenshotSaver);

		// Reset pool every 5 minutes to release memory held by completed tasks
		if (PlatformService2.getCurrentTimeMillis() - lastPoolResetTime > (5 * 60 * 1000)) {
			shutdownExecutor(); // Gracefully shutdown old threads
			saveExecutor = Executors.newFixedThreadPool(threadCount);
			lastPoolResetTime = PlatformService2.getCurrentTimeMillis();
		}
	}

	/**
	 * Encodes the captured frames into a video using FFmpeg.
	 */
	public static void encodeVideo() {

		// Must finish before ffmpeg starts, or it would read frames that are still being written.
		shutdownExecutor(); // Wait for any ongoing screenshot saves to complete

		// Get the absolute path to FFmpeg executable
		String ffmpegPath = ScreenRecorder.class.getClassLoader().getResource("").getPath();
		// Drops the leading character of the resource path and cuts at the last "desktop"; a path
		// without that text gives index -1 and substring throws.
		ffmpegPath = ffmpegPath.substring(1, ffmpegPath.lastIndexOf("desktop"));
		ffmpegPath += "tools/ffmpeg/bin/ffmpeg";

		// Format: input frames path from outputDir
		String inputPath = "\"" + outputDir + "%d.png" + "\"";

		// Set output video path (one level above outputDir)
		String outputPath = "\"" + outputDir.substring(0, outputDir.length() - 1) + ".mp4" + "\"";

		// Optional: use audio if available
		File audioFile = new File(outputDir + "audio.mp3").getAbsoluteFile();

		if (audioFile.exists()) {
			// Include audio in final video
			GameGDX.instance.platformBridge.getPreference("\"" + ffmpegPath + "\" -framerate 30 -i " + inputPath + " -i \""
					+ outputDir + "audio.mp3\" "
					+ "-c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\" "
					+ outputPath);
		} else {
			// No audio, just encode video
			GameGDX.instance.platformBridge.getPreference("\"" + ffmpegPath + "\" -framerate 30 -i " + inputPath + " "
					+ "-c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\" "
					+ outputPath);
		}

	}

	/**
	 * Starts screen recording and initializes output directory and thread pool.
	 * 
	 * @param dir Directory to save frames and optionally audio.
	 */
	public static void startRecording(String dir) {
		if (recording){ // Check if already recording
			DebugManager.log("Already recording video!!!", (short) 2);
			return;
		}
			// Ensures the trailing separator that captureFrame and encodeVideo rely on when they
			// append file names.
			if (!dir.endsWith("/")) {
				dir += "/";
			}

			frameIndex = 0; // Reset frame index
			outputDir = dir; // Directory to save screen grabs
			// A new pool is made for each session because stopRecording shuts the previous one
			// down.
			saveExecutor = Executors.newFixedThreadPool(threadCount); // Initialize new thread pool
			// Set only after outputDir and saveExecutor are ready, because renderOverlay starts
			// capturing as soon as this flag is true.
			recording = true; // Set recording flag
			lastPoolResetTime = PlatformService2.getCurrentTimeMillis();
	}

	/**
	 * Stops the current recording session and encodes the output video if
	 * recording.
	 */
	public static void stopRecording() {
		if (!recording){ // Check if not recording
			DebugManager.log("Not recording video!!!", (short) 2);
			return;
		}

		// Cleared first so renderOverlay stops submitting frames to a pool that is shutting down.
		recording = false;

		encodeVideo();
	}

	/**
	 * Shuts down the thread pool and waits for tasks to complete. If the wait is
	 * interrupted, it forces shutdown.
	 */
	public static void shutdownExecutor() {
		saveExecutor.shutdown(); // Disable new tasks from being submitted
		try {
			// The result is ignored; after the timeout, saves may still be running while encoding
			// starts.
			saveExecutor.awaitTermination(shutdownTimeoutSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			saveExecutor.shutdownNow(); // Force shutdown on interruption
		}
	}

	@Override
	/**
	 * Called when this debug layer becomes visible.
	 */
	public void onShow() {
	}

	@Override
	/**
	 * Renders any layer-specific pre-overlay effects.
	 */
	public void render(PolygonSpriteBatch spriteBatch, float delta) {

	}

	@Override
	/**
	 * Renders this debug layer in 3D space when required.
	 */
	public void render3D(ModelBatch renderPipeline) {

	}

	@Override
	/**
	 * Draws the mouse pointer and captures the frame while recording.
	 */
	public void renderOverlay(PolygonSpriteBatch spriteBatch) {
		if (recording) {
			// Because the batch is flushed after the draw, capture sees the pointer in the rendered
			// frame.
			if (spriteBatch.isDrawing()) {
				Bitmap.drawBitmap(spriteBatch, pointerImage, Gdx.input.getX(), Gdx.input.getY());
			}
			spriteBatch.flush();
			captureFrame(); // Capture current frame if active
		}
	}

	@Override
	/**
	 * Called just before this debug layer is hidden.
	 */
	public void onHide() {
	}

	@Override
	/**
	 * Handles a swipe while this layer is active.
	 */
	public void onDebugSwipe(int screenX, int screenY) {
	}

	@Override
	/**
	 * Handles key-down input while this layer is active.
	 */
	public void onKeyDown(int keyCode, int character) {
	}

	@Override
	/**
	 * Handles the screenshot (163) and recording start/stop (162) key codes.
	 */
	public void onDebugKeyUp(int keyCode, int character) {
		{
			if (keyCode == 163) { // Take screenshot
				Calendar mydate = Calendar.getInstance();
				DateFormat dateFormat = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
				String dateString = dateFormat.format(mydate.getTime());

				ScreenRecorder.captureToFile(
						(System.getProperty("user.home") + "/Desktop/debug/").replace("\\", "/") + dateString + ".png");

				DebugOverlay.startFlash(0, 255, 0, 150, 200); // Visual confirmation
				DebugOverlay.showMessage("Screenshot Saved", 3000);

				// Dumps the entity list alongside the screenshot so the image can be matched to
				// what was live.
				ObjectList entities = LevelManager.getInstance().activeEntities;
				DebugManager.logRaw("Name Of All Entities Drawn on screen ",(short) 1,"\u001B[33m","\u001B[0m");

				for (int i = 0; i < entities.size(); i++) {
					DebugManager.logRaw(i + " " + entities.get(i),(short) 1, "\u001B[33m","\u001B[0m");
				}
				DebugManager.logRaw("Total number of entities drawn on screen " + entities.size(),(short) 1, "\u001B[33m","\u001B[0m");
			}

			if (keyCode == 162) { // Toggle recording
				if (isRecording()) { // If currently recording
					DebugManager.setTopLevelDebug(true);
					// Notify recorder thread to stop and clean closing
					GameGDX.instance.platformBridge.putObject(ffmpegProcess, "q");
					stopRecording(); // Finalize recording
					DebugOverlay.startFlash(255, 255, 255, 150, 200); // Visual confirmation

					DebugOverlay.showMessage("Saved Video", 6000);
				} else { // If not recording
					DebugManager.setTopLevelDebug(true);
					Calendar mydate = Calendar.getInstance();
					DateFormat dateFormat = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
					String dateString = dateFormat.format(mydate.getTime());

					// The folder is named by time, so two recordings started within the same
					// second share a folder.
					String dir = System.getProperty("user.home") + "/Desktop/debug/" + dateString + "/";
					dir = dir.replace("\\", "/");
					File directory = new File(dir);
					directory.mkdirs(); // Create directories
					startRecording(dir); // Start recording
					String ffmpegPath = ScreenRecorder.class.getClassLoader().getResource("")
							.getPath();
					ffmpegPath = ffmpegPath.substring(1, ffmpegPath.lastIndexOf("desktop"));
					ffmpegPath += "tools/ffmpeg/bin/ffmpeg";

					String cmd =
							ffmpegPath + " -y -f dshow -i audio=\"Stereo Mix (Realtek High Definition Audio)\" \""
									+ dir + "audio.mp3" + "\"";
					ffmpegProcess = GameGDX.instance.platformBridge.getPreference(cmd);
					// Gives the audio capture process a one-second head start before frames begin,
					// which helps keep audio and video roughly aligned.
					PlatformService2.sleepThread(1000);

					DebugOverlay.showMessage("Recording", 3000);
					DebugOverlay.startFlash(255, 0, 0, 150, 200); // Visual confirmation
				}
			}
		}
	}

	@Override
	/**
	 * Handles touch-drag input while this layer is active.
	 */
	public void touchDragged(int screenX, int screenY, int pointer) {
	}

	@Override
	/**
	 * Handles touch-down input while this layer is active.
	 */
	public void touchDown(int x, int y, int pointer) {
	}

	@Override
	/**
	 * Handles touch-up input while this layer is active.
	 */
	public void touchUp(int x, int y, int pointer) {

		return;
	}

	@Override
	/**
	 * Called when the application resumes while this layer is active.
	 */
	public void onResume() {
	}

	@Override
	/**
	 * Runs layer-specific periodic updates.
	 */
	public void update() {
	}

	@Override
	/**
	 * Handles text the user entered in an input dialog.
	 */
	public void onDebugUserInput(int code, String value) {
	}

	@Override
	/**
	 * Handles the result of a dialog.
	 */
	public void onDebugDialogResult(int code, int action, String[] tokens) {
	}

	@Override
	/**
	 * Called when this layer is enabled.
	 */
	public void onMessage(String message) {
	}

	@Override
	/**
	 * Called when this layer is disabled.
	 */
	public void onNotify(String message) {
	}

	@Override
	/**
	 * Advances internal layer state between update ticks.
	 */
	public void advance() {
		
	}

	@Override
	/**
	 * Drops the reference to the audio capture process.
	 */
	public void dispose() {
		// Only the reference is dropped; a running process is not stopped here.
		ffmpegProcess=null;
		
	}

	/**
	 * Executes a layer-specific command token.
	 */
	public void onCommand(String command) {
		
	}

	/**
	 * Handles signal callbacks for this layer.
	 */
	public void onSignal(String signal) {
		
	}
}
