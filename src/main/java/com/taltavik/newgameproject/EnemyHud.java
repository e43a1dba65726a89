/*
 * Draws a health display for one game entity in one of two layouts, selected by comparing the
 * hashed mode string with HudType constants. The screen-edge layout uses drawFrame with a
 * SegmentedColorBar and an ammo-style counter; the attached layout uses drawBar and follows a
 * Spine bone. init must run after construction and before update or any draw, because it sets the
 * position, the bar scale, the bone and the colour bar. update runs each frame: it moves the
 * display to the bone, eases displayedHP toward the owner's currentHP and fades the icon alpha,
 * and with flashOnDamage it also drives alpha through updateFlash.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.Color8;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import app.booster.BoosterManager;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.hud.HudType;

public class EnemyHud {
    /**
     * Hash of the mode string, matched against HudType.screenLeft, screenRight and attached.
     */
    public int mode;
    public Vec3 position;

    /**
     * displayedHP trails the owner's currentHP so the bar drains smoothly; lastHP is the previous
     * frame's HP, used to detect hits.
     */
    public float displayedHP, lastHP;

    public GameEntity owner;
    public Bone hpBarBone;
    public SpineSkeleton animation;
    /**
     * Set by init: the ratio of the small bar height to the fill height for screen layouts, and 1
     * when attached.
     */
    public float barScale;
    public FrameTimer flashEffect;
    public boolean disposed = false;
    public Bone aimBone;
    public SegmentedColorBar ammoDisplay;
    public boolean drawIcon;
    /**
     * Alpha of the ammo icon fill, eased toward targetTrail scaled by the HP fraction.
     */
    public int trailAlpha;
    public float targetTrail;
    /**
     * Negated world rotation of the bar bone, captured once in init and used to keep the bar's
     * rotation fixed.
     */
    public float boneOffset;
    /**
     * Selects the big bitmap set and adds a skull icon left of the bar.
     */
    public boolean isBig;
    public boolean flashOnDamage;
    /**
     * alpha is eased toward flashTimer, which acts as its target value.
     */
    public int alpha = 255, flashTimer;

    public EnemyHud(GameEntity owner, String mode, Vec3 pos) {
        this(owner, mode, pos, null);
    }

    public EnemyHud(GameEntity owner, String mode, Vec3 pos, Bone b) {
        // The mode name is hashed once here, so later checks compare integers.
        this.mode = PlatformService2.hashString(mode);
        position = new Vec3(pos);
        this.owner = owner;
        hpBarBone = b;
        alpha = 255;
        flashEffect = new FrameTimer(1f);
    }

    /**
     * The disposed flag stops a repeated call from running while teardown is in progress. The
     * method releases the owner, position and animation and clears the segment bar.
     */
    public void dispose() {
        if (disposed)
            return;

        disposed = true;
        if (owner != null)
            owner._deallocateClass();
        owner = null;

        if (position != null)
            position.dispose();

        position = null;
        if (animation != null)
            animation.dispose();
        animation = null;
        aimBone = null;
        hpBarBone = null;
        if (ammoDisplay != null)
            ammoDisplay.clear();
        ammoDisplay = null;

        disposed = false;
    }


    public final void drawAmmoCount(PolygonSpriteBatch polygonSpriteBatch, float posXOnScreen, float posYOnScreen) {
        SpriteFont font = BoosterManager.boosterFont;
        float xRemainingAmmoText = 29, yRemainingAmmoText = 45;

        // The label comes from the segment bar for the current displayedHP.
        String remainingAmmo = "x" + ammoDisplay.remainingLabel(displayedHP);

        float startX = (posXOnScreen + xRemainingAmmoText);
        float startY = (posYOnScreen + yRemainingAmmoText);
        // The background and the text are both centred on the point 29, 45 offset from the given
        // position; the text is drawn at half scale.
        Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.ammoCountBackBitmap, startX - AnimationIds.ammoCountBackBitmap.getWidth() / 2, startY - AnimationIds.ammoCountBackBitmap.getHeight() / 2);

        float textHeight = font.getLineHeight();
        float scale = 0.5f;
        float textWidth = font.measureWidth(remainingAmmo) * scale;
        textHeight *= scale;

        font.drawStretched(polygonSpriteBatch, remainingAmmo, startX - textWidth / 2f, startY - textHeight / 2f, scale, scale);
    }

    public final void updateFlash() {

        // Any HP change restarts the flash and sets both alpha and its target to 255.
        if (lastHP != owner.currentHP) {
            flashEffect.start();
            alpha = flashTimer = 255;
        }

        // The step factor is deltaTime × 0.1. Once flashEffect.advance reports true, the target
        // drops to 0 and the bar fades out.
        alpha = (int) GeometryUtil.lerp(alpha, flashTimer, owner.deltaTime * 0.1f);

        if (flashEffect.advance(owner.deltaTime))
            flashTimer = 0;

        lastHP = owner.currentHP;
    }

    public void drawBar(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPos) {
        if (hpBarBone == null)
            return;

        // The bar stays visible after death until displayedHP has drained to 0.1 or below.
        if ((displayedHP <= 0.1f && owner.currentHP <= 0))
            return;

        // Only the destination factor is changed, and the previous blend function is not restored
        // afterwards.
        polygonSpriteBatch.setBlendFunction(polygonSpriteBatch.getBlendSrcFunc(), GL20.GL_ONE_MINUS_SRC_ALPHA);

        float xCam = this.position.coordX - cameraPos.coordX;
        float yCam = this.position.coordY - cameraPos.coordY;
        float rotation = boneOffset;
        float sx;
        float sy;

        if (hpBarBone != null) {
            sx = hpBarBone.getScaleX();
            sy = hpBarBone.getScaleY();
        } else {
            sx = 1f;
            sy = 1f;
        }

        // The fill is cropped to this fraction of its width; for example, a 100 px fill with
        // displayedHP 30 of maxHP 60 draws 50 px.
        float cappedHpPercentage = displayedHP / owner.maxHP;

        Bitmap bgBitmap;

        bgBitmap = isBig ? AnimationIds.bigBarBitmap : AnimationIds.smallBarBitmap;
        Bitmap.drawTexture(polygonSpriteBatch, bgBitmap, xCam - bgBitmap.getWidth() / 2, yCam - bgBitmap.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, alpha, bgBitmap.getWidth() / 2, bgBitmap.getHeight() / 2, rotation, sx, sy);

        Bitmap fillBitmap;
        fillBitmap = isBig ? AnimationIds.bigFillBitmap : AnimationIds.smallFillBitmap;
        Bitmap.drawTexture(polygonSpriteBatch, fillBitmap, xCam - fillBitmap.getWidth() / 2, yCam - fillBitmap.getHeight() / 2, 0, 0, (int) (fillBitmap.getWidth() * cappedHpPercentage), fillBitmap.getHeight(),
                255, 255, 255, alpha, fillBitmap.getWidth() / 2, fillBitmap.getHeight() / 2, rotation, sx, sy);

        Bitmap borderBitmap;
        borderBitmap = isBig ? AnimationIds.bigBarOutlineBitmap : AnimationIds.smallBarOutlineBitmap;
        Bitmap.drawTexture(polygonSpriteBatch, borderBitmap, xCam - borderBitmap.getWidth() / 2, yCam - borderBitmap.getHeight() / 2, -1, -1, -1, -1,
                255, 255, 255, alpha, borderBitmap.getWidth() / 2, borderBitmap.getHeight() / 2, rotation, sx, sy);

        if (isBig) {
            Bitmap skullBitmap = AnimationIds.bigBarIconBitmap;
            // Moves left by half the scaled bar width plus half the scaled icon width, so the
            // skull sits against the bar's left edge.
            xCam = xCam - (AnimationIds.bigBarBitmap.getWidth() * sx * 0.5f) - (skullBitmap.getWidth() * sx * 0.5f);
            Bitmap.drawTexture(polygonSpriteBatch, skullBitmap, xCam - skullBitmap.getWidth() / 2, yCam - skullBitmap.getHeight() / 2, -1, -1, -1, -1,
                    255, 255, 255, alpha, skullBitmap.getWidth() / 2, skullBitmap.getHeight() / 2, rotation, sx, sy);
        }

        if (DebugManager.collisionsAndPaths) {
            Bitmap.drawPointOffsetColored(polygonSpriteBatch, this.position.coordX, this.position.coordY, cameraPos, Color8.GREEN);
        }
    }


    public void drawFrame(PolygonSpriteBatch polygonSpriteBatch) {
        float posXOnScreen = position.coordX, posYOnScreen = position.coordY;
        float yRemainingAmmoGap = -6;
        float scale = barScale;

        float xGap = 1;

        float yGap = 0;

        // The icon sits below the position by half the base height plus half the icon back height,
        // raised by 6 because yRemainingAmmoGap is -6.
        float yAmmoIcon = posYOnScreen - AnimationIds.ammoBaseBitmap.getHeight() / 2 - AnimationIds.ammoIconBackBitmap.getHeight() / 2 - yRemainingAmmoGap;

        //Draw remaining bullets
        drawAmmoCount(polygonSpriteBatch, posXOnScreen, yAmmoIcon);

        // The full-length draw in the next segment's colour comes first. The second draw, with its
        // scale multiplied by segmentProgress, then covers only that fraction in the current
        // colour, so the order matters.
        Bitmap.drawBitmapTinted(polygonSpriteBatch, AnimationIds.ammoBarFillBitmap, posXOnScreen + xGap - AnimationIds.ammoBarFillBitmap.getWidth() / 2, posYOnScreen + yGap + AnimationIds.smallBarBitmap.getHeight() / 2, 0f, 0f, 0, 1f, -scale,
                ammoDisplay.redNext(displayedHP),
                ammoDisplay.greenNext(displayedHP),
                ammoDisplay.blueNext(displayedHP),
                ammoDisplay.alphaNext(displayedHP)
        );


        //draw correct color for the bar
        Bitmap.drawBitmapTinted(polygonSpriteBatch, AnimationIds.ammoBarFillBitmap, posXOnScreen + xGap - AnimationIds.ammoBarFillBitmap.getWidth() / 2, posYOnScreen + yGap + AnimationIds.smallBarBitmap.getHeight() / 2, 0f, 0f, 0, 1f, -scale * ammoDisplay.segmentProgress(displayedHP),
                ammoDisplay.redAt(displayedHP),
                ammoDisplay.greenAt(displayedHP),
                ammoDisplay.blueAt(displayedHP),
                ammoDisplay.alphaAt(displayedHP)
        );

        //draw base for ammo count

        Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.ammoBaseBitmap, posXOnScreen - AnimationIds.ammoBaseBitmap.getWidth() / 2, posYOnScreen - AnimationIds.ammoBaseBitmap.getHeight() / 2);

        // Any alpha below 1 is clamped to 0.
        trailAlpha = trailAlpha < 1 ? 0 : trailAlpha;

        Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.ammoIconBackBitmap, posXOnScreen - AnimationIds.ammoIconBackBitmap.getWidth() / 2, yAmmoIcon - AnimationIds.ammoIconBackBitmap.getHeight() / 2);
        Bitmap.drawBitmapCenteredAlpha(polygonSpriteBatch, AnimationIds.ammoIconFillBitmap, posXOnScreen + 3f - AnimationIds.ammoIconFillBitmap.getWidth() / 2, yAmmoIcon - AnimationIds.ammoIconFillBitmap.getHeight() / 2, trailAlpha);

        Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.ammoIconFrameBitmap, posXOnScreen - AnimationIds.ammoIconFrameBitmap.getWidth() / 2, yAmmoIcon - AnimationIds.ammoIconFrameBitmap.getHeight() / 2);

        if (DebugManager.collisionsAndPaths) {
            Bitmap.drawPointColored(polygonSpriteBatch, this.position.coordX, this.position.coordY, Color8.BLUE);
        }

        if (drawIcon) {
            // The blend functions are saved and restored around the skeleton draw, so later batch
            // draws keep the prior blending.
            int srcFunc = polygonSpriteBatch.getBlendSrcFunc();
            int dstFunc = polygonSpriteBatch.getBlendDstFunc();
            SpineSkeleton.drawSkeletonWithFlag(polygonSpriteBatch, this.animation.skeleton, false);
            polygonSpriteBatch.setBlendFunction(srcFunc, dstFunc);
        }
    }

    public void init() {

        // Screen layouts sit at 4% of the width on the left or 96% on the right, and at 66% of the
        // height.
        if (mode == HudType.screenRight || mode == HudType.screenLeft) {
            int factor = mode == HudType.screenLeft ? 1 : 0;
            float x = 0.96f;
            float y = 0.66f;

            if (factor == 1)
                x = 0.04f;

            this.position.coordX = GameManager.screenWidth * x;
            this.position.coordY = GameManager.screenHeight * y;
            barScale = (AnimationIds.smallBarBitmap.getHeight() / AnimationIds.ammoBarFillBitmap.getHeight());
            trailAlpha = 255;
            targetTrail = 255;
            // Starting displayedHP at currentHP avoids an initial drain animation, and the colour
            // bar is sized from maxHP.
            displayedHP = owner.currentHP;
            ammoDisplay = new SegmentedColorBar(owner.maxHP);
        } else if (mode == HudType.attached) {
            barScale = 1;
            // The bone falls back from the one passed in, to the skeleton's "hpBarBone", to the
            // enemy's root scaleBone. If all three are missing, the following line throws.
            hpBarBone = hpBarBone != null ? hpBarBone : owner.gameObject.animation.platformObject.skeleton.findBone("hpBarBone");
            hpBarBone = hpBarBone != null ? hpBarBone : owner.gameObject.enemy.scaleBone;
            displayedHP = owner.currentHP;
            // Read only once here, so later bone rotation does not turn the bar.
            boneOffset = -hpBarBone.getWorldRotationX();
            lastHP = owner.currentHP;

            // With flashOnDamage, the bar stays hidden until the first HP change.
            if (flashOnDamage) alpha = 0;
        }

    }


    /**
     * Attached displays copy the bone's world position every frame, before the easing below.
     */
    public void
    update() {

        if (mode == HudType.attached) {
            if (hpBarBone != null) {
                this.position.coordX = hpBarBone.getWorldX();
                this.position.coordY = hpBarBone.getWorldY();
            }
        }

        if (drawIcon) {

            float value = 90;

            // The icon's y follows the end of the fill, which is the bar top minus the fill height
            // times the segment progress; the aim bone is held at 90.
            float iconY = position.coordY + AnimationIds.smallBarBitmap.getHeight() / 2 - AnimationIds.ammoBarFillBitmap.getHeight() * (barScale * ammoDisplay.segmentProgress(displayedHP));

            animation.skeleton.setY(iconY);
            animation.skeleton.setX(position.coordX);

            aimBone.setRotation(value);
            animation.update();
        }

        float lifeProgress = owner.currentHP;


        // The easing factor is 0.10 × deltaTime once HP is at or below zero, and 0.05 × deltaTime
        // otherwise; for example, deltaTime 2 gives 0.2 or 0.1.
        float lerp = lifeProgress <= 0.0f ? 0.10f : 0.05f;

        displayedHP = GeometryUtil.lerp(displayedHP, owner.currentHP, lerp * owner.deltaTime);


        // The target is targetTrail scaled by the HP fraction; for example, 255 with 30 of 60 HP
        // gives 127.5.
        trailAlpha = (int) GeometryUtil.lerp(trailAlpha, targetTrail * owner.currentHP / owner.maxHP, owner.deltaTime * 0.01f);


        if (flashOnDamage) updateFlash();
    }
}
