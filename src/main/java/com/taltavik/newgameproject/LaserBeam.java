/*
 * Draws a stretched, rotated beam between two game objects, keeps an impact effect on each end,
 * and damages both ends when it is destroyed. initLaser supplies the targets, animation, effect,
 * lifetime and strength, and must run before update or paint, since paint reads both target
 * positions without a null check. Each update moves the impact effects, advances the animation and
 * lowers alpha. The beam marks itself for removal when its timer ends, when either target is null,
 * or when both targets have no HP left.
 */
package com.taltavik.newgameproject;

import app.common.SpriteFrame;
import app.game.EnemyEntity;
import collision.RectShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import enemy.EnemyCustomAnim;

import java.io.IOException;

public class LaserBeam extends AnimatedGameObject {
	public AnimatedGameObject firstTarget;
	public AnimatedGameObject secondTarget;
	public int alpha = 0;
	public GameEntity firstVfx;
	public GameEntity secondVfx;

	public int strength;
	public boolean isFinished;
	public FrameTimer fadeTimer;
	public final float fadeSpeed;
	public VfxData impactEffect;
	public boolean isDeallocating = false;

	public LaserBeam() {
		super(863);
		this.ID = 863;
		targetable = false;
		Bitmap.resetPacking(Bitmap.Packing.NONE);
		AnimationIds.loadLaserAnimations();
		// A damage of zero is treated as unset and raised to 1.0.
		if(this.damage==0){
			this.damage = 1.0f;
		}
		// With a reward pending, frames are loaded from the sprite folder into a new animation.
		// Otherwise the shared preloaded laser animation is used.
		if (GameController.isRewardPending) {
			animation = new FrameAnimation(this);
			try {
				animation.setFrames(SpriteFrame.loadSprites("Images/lasers/animated/thunder2/thunder2"),
						150);
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.animation.setAnimation(0, false, -1);
		} else {
			animation = (EntityBinding) AnimationIds.laserAnimations.get("thunder2");
		}
		impactEffect = VfxData.parseSpec("impact_blue1");
		collision = new RectShape(this);
		collision.setLayer("ignoreCollisions");
		isFinished=false;
		fadeTimer = new FrameTimer(0.5f);
		fadeTimer.start();
		// This field is final and is computed once from the timer's initial duration. Later calls
		// to setDurationSeconds in initLaser do not change the per-update fade step.
		fadeSpeed = 255f/(int)fadeTimer.getDuration();
		alpha = 255;
	}

	// Creates the impact effects at both targets, or moves them along with the targets.
	public void updateImpactVfx() {
		// Effects are created lazily on the first update that has both targets set. After that
		// they are only moved to the targets' current positions, so they follow moving targets.
		if(firstTarget != null && secondTarget != null) {
			if(firstVfx == null ) {
				firstVfx = VfxData.createVfx(impactEffect, firstTarget.position.coordX, firstTarget.position.coordY, false, -1, 0, this.getScaleY(), false, this, false, null);
			} else {
				firstVfx.position.coordX = firstTarget.position.coordX;
				firstVfx.position.coordY = firstTarget.position.coordY;
			}
			if(secondVfx == null ) {
				secondVfx = VfxData.createVfx(impactEffect, secondTarget.position.coordX, secondTarget.position.coordY, false, -1, 0, this.getScaleY(), false, this, false, null);
			} else {
				secondVfx.position.coordX = secondTarget.position.coordX;
				secondVfx.position.coordY = secondTarget.position.coordY;
			}
			
		}
	}
	

	@Override
	public void _deallocateClass() {
		// This guard stops re-entry: a second call made while super._deallocateClass is still
		// running returns at once. The flag is cleared afterwards so the object can be deallocated
		// again later.
		if(isDeallocating) return;
		isDeallocating = true;
		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public void onAdditiveVFXComplete(AdditiveVFX vfx,int id) {
		super.onAdditiveVFXComplete(vfx, id);
		// Clearing the reference after a finished effect lets the next updateImpactVfx create a
		// fresh one while both targets remain.
		if(vfx.equals(firstVfx)) {
			firstVfx.setRemove(true);
			firstVfx = null;
		} else if (vfx.equals(secondVfx)) {
			secondVfx.setRemove(true);
			secondVfx = null;
		}
	}

	@Override
	public void onDestroy() {
		if(firstVfx != null) {
			firstVfx.setRemove(true);
			firstVfx = null;
		}
		if(secondVfx != null) {
			secondVfx.setRemove(true);
			secondVfx = null;
		}
		// The first target is skipped if it is an EnemyEntity, but the second target has no such
		// check. EnemyCustomAnim targets take 6 - strength (strength 2 gives 4 damage). Any other
		// target takes 999.
		if(firstTarget != null && !(firstTarget instanceof EnemyEntity)){
			if(firstTarget instanceof EnemyCustomAnim){
				firstTarget.takeDamage(this,6-strength);
			}else{
				firstTarget.takeDamage(this,999);
			}
		}
		
		if(secondTarget != null)
				if(secondTarget instanceof EnemyCustomAnim){
					secondTarget.takeDamage(this, 6-strength);
				}else{
					secondTarget.takeDamage(this,999);
				}
	}
	
	@Override
	public void onVFXComplete(VFX vfx,int id) {
		super.onVFXComplete(vfx, id);
		if(vfx.equals(firstVfx)) {
			firstVfx.setRemove(true);
			firstVfx = null;
		} else if (vfx.equals(secondVfx)) {
			secondVfx.setRemove(true);
			secondVfx = null;
		}
	}

	/**
	 * This resets alpha, isFinished and the remove flag so an existing instance can be started
	 * again. The path is used both as the folder name and as the file name, for example "thunder2"
	 * gives "Images/lasers/animated/thunder2/thunder2". Without a pending reward, it is used as
	 * the cache key instead.
	 */
	public void initLaser(AnimatedGameObject firstTarget, AnimatedGameObject secondTarget, String path,VfxData impactEffect,float duration, int strength){
		alpha = 255;
		isFinished = false;
		this.setRemove(false);

		if (GameController.isRewardPending) {
			animation = new FrameAnimation(this);
			try {
				animation.setFrames(SpriteFrame.loadSprites("Images/lasers/animated/" + path + "/" + path),
						150);
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.animation.setAnimation(0, false, -1);
		} else {
			animation = (EntityBinding) AnimationIds.laserAnimations.get(path);
		}


		this.impactEffect = impactEffect;
		fadeTimer.setDurationSeconds(duration);
		fadeTimer.start();
		this.firstTarget = firstTarget;
		this.secondTarget = secondTarget;
		this.strength  = strength;
	}
	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch,Vec3 viewPoint) {
		// The blend functions are saved before drawing and restored afterwards, so blend changes
		// made by the tinted draw do not carry over to later draws.
		int dsm = polygonSpriteBatch.getBlendSrcFunc();
		int dsf = polygonSpriteBatch.getBlendDstFunc();
		if(isFinished) {
			return;
		}
		Vec3 firstPosition = firstTarget.position;
		Vec3 secondPosition = secondTarget.position;

		Bitmap beamAnimPlayer = animation.frames[animation.animationId][animation.loopCount].image;
		// The bitmap width is the distance divided by scaleX, so after scaling it spans exactly
		// from the first target to the second. For example, distance 200 at scaleX 2 gives width
		// 100. The pivot is the left-middle edge, and the rotation is the angle from the first
		// target to the second.
		Bitmap.drawBitmapOffsetTinted(polygonSpriteBatch,beamAnimPlayer,firstPosition.coordX,firstPosition.coordY - beamAnimPlayer.getHeight()/2.0f,0,-1,(int) (GeometryUtil.distance(firstPosition,secondPosition) * (1 / getScaleX())), beamAnimPlayer.getHeight(),0,beamAnimPlayer.getHeight()/2,(float)GeometryUtil.angleBetween(firstPosition,secondPosition),getScaleX(),getScaleY(),viewPoint,255,255,255,255);
		polygonSpriteBatch.setBlendFunction(dsm,dsf);

	}
	@Override
	public void paintDebug(PolygonSpriteBatch polygonSpriteBatch,Vec3 viewPoint) {
		if(isFinished) return;
		drawBounds(polygonSpriteBatch,viewPoint);

	}
	
	
	@Override
	public void delayedUpdate() {

	}
	
	@Override
	public boolean areObjectBoundsInsideRect(ScalableRect otherRect) {
		return true;
	}
	@Override
	public void update() {
		// When the timer expires the beam is only marked for removal; isFinished stays false, so
		// the rest of this update still runs.
		if(fadeTimer.tick()) {
			fadeTimer.stop();
			this.setRemove(true);
		}
		// The beam finishes only when a target is missing or both targets are at or below zero HP.
		// One dead target alone keeps it alive.
		if(firstTarget == null || secondTarget == null) {
			isFinished=true;
			this.setRemove(true);
		} else if(firstTarget.currentHP <= 0 && secondTarget.currentHP <=0) {
			isFinished=true;
			this.setRemove(true);
		}
		if(isFinished) {
			return;
		}
		
		updateImpactVfx();
		animation.updateTransform();
		// The compound assignment casts the float step back to int. Alpha is clamped so it never
		// goes below 0.
		alpha -= fadeSpeed;
		if (alpha < 0){
			alpha = 0;
		}


	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void animationEvent(int i, float f, String s) {

	}

	@Override
	public boolean onCollision(AnimatedGameObject collidingWith) {
		return false;
	}

	@Override
	public void animationStateComplete(int animationId) {

	}


}
