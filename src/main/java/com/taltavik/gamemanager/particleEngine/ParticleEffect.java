/*
 * Wraps a particle effect whose simulation lives behind a native ByteBuffer handle. The effect is
 * loaded from a folder's data.xml and atlas, or cloned from another instance's native state.
 * update pushes the position, which can follow a Spine bone, and the time scale to the native side
 * each frame. drawAt asks the native side to paint into static buffers shared by all instances,
 * then reads the sprite records back, draws each one with the effect's bitmaps and optionally
 * grows a bounds rectangle. The static buffers must be assigned before any drawAt call. start
 * kills the current native state before starting a new effect path on the same handle.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.ResourceLoader;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import collision.RectShape;
import effects.EffectModifier;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class ParticleEffect{
	
	/**
	 * Opaque native instance passed to every native call; the constructors throw if the native
	 * side returns null.
	 */
	public ByteBuffer nativeHandle;
	
	public Vec3 position;
	/**
	 * draw passes originX and originY as the scaleX and scaleY arguments of paintNative. timeScale
	 * goes to updateNative; the cloning constructor sets it to -1, while the loading constructor
	 * leaves it at 0.
	 */
	public float originX, originY, timeScale;
	
	public String folder, effectPath;
	
	public Bone bone;
	public boolean followingBone;
	public String effectName;
	public float scale = 1, rotation;
	
	/**
	 * paintNative fills these for every instance: per sprite, 7 floats in vertices, 4 shorts in
	 * indices and one byte in flags. counts holds the sprite count, the particle count, and then
	 * one texture id per sprite.
	 */
	public static FloatBuffer vertices;
	public static IntBuffer counts;
	public static ShortBuffer indices;
	public static ByteBuffer flags;
	
	public boolean emitting, finished;
	
	public int particleCount;
	
	public KeyValueMap bitmaps = new KeyValueMap();
	public float packScale;
	
	public static float globalScale;
	
	/**
	 * Bitmaps waiting to be reloaded by loadInBackground, which clears the list once they are
	 * reloaded.
	 */
	public static ObjectList bitmapCache = new ObjectList();
	
	public static ObjectList getBitmapCache() {
		return bitmapCache;
	}
	private native void killNative(ByteBuffer native_this);
	private native void updateNative(ByteBuffer native_this, float deltaX, float deltaY, float timeScale);
	private native void paintNative(ByteBuffer native_this, FloatBuffer vertices, IntBuffer counts, ShortBuffer indices, ByteBuffer flags, float scaleX, float scaleY);
	private native ByteBuffer initNative(String name, int screenX, int screenY, int orientation);
	private native ByteBuffer cloneNative(ByteBuffer src, int screenX, int screenY, int orientation);
	private native void startNative(ByteBuffer native_this, String name);
	private native void setIdleTimeLimitNative(ByteBuffer native_this, int idleTimeLimit);
	private native void stopEmissionNative(ByteBuffer native_this);

	/** The {@link EffectModifier}s added to this {@link ParticleEffect}. */
	public ObjectList modifiers;
	
	public static void initStatics()
	{

	}
	
	public static void releaseStatics()
	{
		
	}

	/**
	 * Normalizes the folder path: backslashes become slashes, a leading slash is dropped and a
	 * trailing slash is added. For example, "\fx\fire" becomes "fx/fire/".
	 */
	public ParticleEffect(String name, int flags) {
		name = name.replace("\\", "/");
		if (name.startsWith("/")) name = name.substring(1);
		if (!name.endsWith("/")) name += "/";
		DebugManager.log("Loading Particle Effect: " + name, (short) 1);
		Bitmap.loadAtlas(name + "package");
		packScale = 1;
		if (ResourceLoader.exists(name + "package.atlas") && ResourceLoader.exists(name + "pack_settings.txt")) {
			try {
				// The settings text is split on '=', and the second piece is parsed as packScale,
				// so "scale=0.5" gives 0.5. Text without '=' throws
				// ArrayIndexOutOfBoundsException, which this catch does not cover.
				packScale = Float.parseFloat(ResourceLoader.readText(name + "pack_settings.txt").split("=")[1]);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		folder = name;
		// The native side receives the XML contents rather than a path, along with the screen size
		// and the flags.
		nativeHandle = initNative(Gdx.files.internal(name + "data.xml").readString(), GameManager.screenWidth, GameManager.screenHeight, flags);
		if (nativeHandle == null) throw new RuntimeException("Error loading particle effect at Native side: " + folder);
		setIdleTimeLimit(10);
		// Stays -1 until the first drawAt reads the real count from counts.
		particleCount = -1;
		position = new Vec3(0, 0);
		originX = 0;
		originY = 1;
	}
	
	// to be used for cloning
	public ParticleEffect(ParticleEffect source, int flags) {
		if (source.nativeHandle == null) throw new RuntimeException("Particle Effect: Native instance cannot be null");
		folder = source.folder;
		packScale =  source.packScale;
		nativeHandle = cloneNative(source.nativeHandle, GameManager.screenWidth, GameManager.screenHeight, flags);
		if (nativeHandle == null) throw new RuntimeException("Error loading particle effect at Native side: " + folder);
		if (nativeHandle == null) throw new RuntimeException("Particle Effect: Native instance handle not valid");
		bitmaps = source.bitmaps;
		particleCount = -1;
		setIdleTimeLimit(10);
		position = new Vec3(0, 0);
		originX = 0;
		originY = 1;
		timeScale = -1;
	}
	
	public RectShape bounds;
	
	/** Adds a new {@link EffectModifier} for this {@link ParticleEffect}. */
	public void addModifier(EffectModifier e) {
		if (modifiers == null) modifiers = new ObjectList();
		modifiers.add(e);
	}
	
	/**
	 * Sprites whose texture id has no loaded bitmap or sprite are skipped, so they neither draw
	 * nor widen bounds.
	 */
	public final void drawSprite(PolygonSpriteBatch batch, int texId, float cx, float cy, float hw, float hh, float rot, float scaleX, float scaleY, short x, short y, short w, short h, boolean localFlag, Vec3 refPoint) {
		Bitmap bitmap = (Bitmap) bitmaps.get(texId);
		if (bitmap == null || bitmap.sprite == null) return;
		// additive blending when the flag is set, regular alpha blending otherwise
		if (localFlag) batch.setBlendFunction(770, 1);
		else batch.setBlendFunction(770, 771);
		
		// Converts the particle centre to a top-left corner by subtracting the half-size, and to
		// screen space by subtracting refPoint.
		Bitmap.drawTexture(batch, bitmap, cx-hw-refPoint.coordX, cy-hh-refPoint.coordY, -1,-1,-1,-1,
				x,y,w,h,hw,hh,-rot, scaleX, scaleY);
		 if (bounds != null) {
			float actualLeft, actualTop, actualRight, actualBottom;
			 
			 // The box extends a full scaled bitmap size on each side of the centre. For example,
			 // width 20, scaleX 1 and cx 100 give 80 to 120.
			 actualLeft = cx-bitmap.getWidth()*scaleX/1f;
			 actualTop = cy-bitmap.getHeight()*scaleY/1f;
			 actualRight = cx+bitmap.getWidth()*scaleX/1f;
			 actualBottom = cy+bitmap.getHeight()*scaleY/1f;
			 
			 // Each edge only ever widens, and its value is truncated to int.
			 if (actualLeft < bounds.minX) bounds.minX = (int) actualLeft;
			 if (actualRight > bounds.maxX) bounds.maxX = (int) actualRight;
			 if (actualTop < bounds.minY) bounds.minY = (int) actualTop;
			 if (actualBottom > bounds.maxY) bounds.maxY = (int) actualBottom;
		 }
	}

	public void dispose() {
		killNative(nativeHandle);
	}
	
	public void draw(PolygonSpriteBatch batch, Vec3 refPoint) {
		drawAt(batch, refPoint, originX, originY);
	}

	public void drawAt(PolygonSpriteBatch batch, Vec3 refPoint, float originX, float originY) {
		// Sentinel extremes, so that the first sprite drawn replaces them.
		if (bounds != null) {
			bounds.minX = 99999;
			 bounds.maxX = -99999;
			 bounds.minY = 99999;
			 bounds.maxY = -99999;
		}
		paintNative(nativeHandle, vertices, counts, indices, flags, originX, originY);
		// counts layout: [0] is the sprite count, [1] is the particle count, and [i+2] is the
		// texture id of sprite i.
		int spriteCount = counts.get(0);
		particleCount = counts.get(1);
		for (int i = 0; i < spriteCount; i++) {
			int index = counts.get(i + 2);
			
			// Sprite i's record starts at float i*7 and short i*4. For example, sprite 2 reads
			// floats 14 to 20 and shorts 8 to 11.
			float offsetLeft = vertices.get(i * 7);
			float offsetTop =  vertices.get(i * 7 + 1);
			drawSprite(batch, index, 
					offsetLeft, offsetTop, // cx, cy
					vertices.get(i * 7 + 2), vertices.get(i * 7 + 3), // hw, hh
					vertices.get(i * 7 + 4), vertices.get(i * 7 + 5), // rot, sx
					vertices.get(i * 7 + 6), // sy
					indices.get(i * 4), indices.get(i * 4 + 1), indices.get(i * 4 + 2), indices.get(i * 4 + 3),
					flags.get(i) == 1, refPoint);
		}
		if (DebugManager.topLevelDebug)
		DebugOverlay.particleCount += particleCount;
		// If no sprite widened the box, the sentinels remain and bounds fall back to a 20x20
		// square around position. For example, position (50, 80) gives x 40 to 60 and y 70 to 90.
		if (bounds != null && bounds.minX == 99999 && bounds.maxX == -99999) {
			bounds.minX = (int) (position.coordX - 10);
			 bounds.maxX = (int) (position.coordX + 10);
			 bounds.minY = (int) (position.coordY - 10);
			 bounds.maxY = (int) (position.coordY + 10);
		}
		
		if (DebugManager.entityNames) Bitmap.drawString(batch, particleCount + "", position.coordX-refPoint.coordX, position.coordY-refPoint.coordY);
		if (bounds != null) bounds.draw(batch, refPoint);
	}

	/**
	 * Starts the effect named effectName.
	 */
	public void play() {
		start(effectName);
	}

	public void reset() {
		restart();
	}

	public void setRenderer(RectShape renderer) {
		bounds = renderer;
	}

	public void setPosition(float x, float y) {
		position.setXY(x, y);
	}

	public void setTimeScale(float timeScale) {
		this.timeScale = timeScale;
	}

	/**
	 * Sets an absolute position, exactly like setPosition, rather than adding an offset.
	 */
	public void translate(float x, float y) {
		position.setXY(x, y);
	}
	
	public void setOriginX(float x) {
		this.originX = x;
	}
	
	public void setOriginY(float y) {
		this.originY = y;
	}

	public void setIdleTimeLimit(int limit) {
		setIdleTimeLimitNative(nativeHandle, limit);
	}

	/**
	 * Replays the last path passed to start; it does nothing if start has never run.
	 */
	public void restart() {
		if (effectPath != null)
		start(effectPath);
	}
	
	public void start(String effect) {
		// Kills the current native state first, so the same handle can start the new effect from
		// scratch.
		dispose();
		finished = false;
		emitting = false;
		effectPath = effect;
		startNative(nativeHandle, effectPath);
	}
	
	public void stopEmission() {
		stopEmissionNative(nativeHandle);
	}
	
	public Integer[][] indexGrid;
	
	/**
	 * When followingBone is true, the bone must be set; its world position is copied into position
	 * before updateNative reads it.
	 */
	public void update() {
		if (DebugManager.topLevelDebug) DebugOverlay.particleUpdates++;
		if (followingBone) translate(bone.getWorldX(),  bone.getWorldY());
		updateNative(nativeHandle, position.coordX, position.coordY, timeScale);
	}
	
	/**
	 * Runs only while the cloud sync flag is set. If the cache is empty, the flag is still cleared
	 * and nothing is posted.
	 */
	public static void loadInBackground() {
		if (GameController.isCloudSyncEnabled) {
			DebugOverlay.showMessage("Loading Particle Effects in background", 5000);
			DebugOverlay.showMessage("Loading Particle Effects in background", 5000);
			DebugOverlay.showMessage("Loading Particle Effects in background", 5000);

			// The flag is cleared before the reload is posted, so a second call does nothing even
			// while reloading is still pending.
			GameController.isCloudSyncEnabled = false;
			if (getBitmapCache().size() > 0) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Each cached bitmap is reloaded from its path and its fields are copied
						// into the existing object, so holders of the old reference see the new
						// texture. This runs on the render thread.
						for (int i = 0; i < getBitmapCache().size(); i++) {
							Bitmap bitmap = (Bitmap) getBitmapCache().get(i);
							Bitmap tempBitmap = new Bitmap(bitmap.path);
							bitmap.sprite = tempBitmap.sprite;
							bitmap.texture = tempBitmap.texture;
							bitmap.path = tempBitmap.path;
							bitmap.index = tempBitmap.index;
							bitmap.packing = tempBitmap.packing;
						}
						getBitmapCache().clear();
						DebugOverlay.showMessage("Loading Particle Effects Complete", 5000);
						DebugOverlay.showMessage("Loading Particle Effects Complete", 5000);
						DebugOverlay.showMessage("Loading Particle Effects Complete", 5000);
					}
				});
			}

		}
	}
	
	/**
	 * Only stores the value; nothing in this class reads it.
	 */
	public static void setGlobalScale(float scale) {
		if (scale == globalScale) return;
		globalScale = scale;
	}

}
