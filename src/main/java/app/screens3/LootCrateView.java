/*
 * Loot-crate reward card: a Spine card skeleton on a shared menu atlas that idles until a touch
 * lands on one of its collision attachments, then plays the reveal animation, starts a
 * rarity-specific additive card effect and loops a star animation named after the rarity. The
 * constructor derives the title, name and bottom texts, their widths and the product image from
 * the rolled item up front, so paint only positions them at the title, name and bottomTitle bones.
 * Any animation event sets flipped and swaps the openCards slot to the rarity face; once flipped,
 * paint draws texts, stars, image and count. When a card effect completes, revealing ends and the
 * card returns to idle.
 */
package app.screens3;

import animation.entity.SkeletonAsset;
import app.currency.TimedProgress;
import app.store.ShopManager;
import app.store.SkillRegistry;
import app.store.UpgradableItem;
import collision.SkeletonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.shop.CardPickState;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class LootCrateView extends AnimatedGameObject implements TimedProgress {
    /**
     * Re-entry guard for _deallocateClass; true only while that method runs.
     */
    public boolean disposed = false;

    public final CardPickState shop;

    /**
     * True from startReveal until a card-effect animation completes; gates updating and drawing
     * cardSprite.
     */
    public boolean revealing = false;

    public LootCrate.RolledItem reward;

    public SpineSkeleton cardSprite;

    public BoneBoundEntity starsAnim;

    /**
     * Shared by all instances; created on demand by loadAtlases and freed by _deallocateStatic.
     */
    public static SkeletonAsset menuAtlas;

    public static SkeletonAsset starAtlas;

    public Slot openCardsSlot;

    public Bone titleBone;

    public Bone nameBone;

    public Bone productsBone;

    public Bone bottomTitleBone;

    public Bitmap productImage;

    public String titleText;

    public String nameText;

    /**
     * Widths are measured at scale 1 in the constructor; paint multiplies each by its scale to
     * centre the text.
     */
    public float titleWidth;

    public float nameWidth;

    /**
     * Each scale is set to 0.8 as a side effect of the method that builds its text.
     */
    public float titleScale;

    public float nameScale;

    public String bottomText;

    public float bottomTitleWidth;

    public float bottomScale;

    public String countText;

    /**
     * Product image transform set by imageFor: parts items get a 45 rotation and some HUD items a
     * 2x scale.
     */
    public float rotation;

    public float scaleY = 1.0f;

    public float scaleX = 1.0f;

    /**
     * Set by any animation event; gates the texts and image in paint and blocks further reveals.
     */
    public boolean flipped = false;

    public static void _deallocateStatic() {
        SkeletonAsset skeletonAsset = menuAtlas;
        if (skeletonAsset != null) {
            skeletonAsset.dispose();
        }
        menuAtlas = null;
        SkeletonAsset skeletonAsset2 = starAtlas;
        if (skeletonAsset2 != null) {
            skeletonAsset2.dispose();
        }
        starAtlas = null;
    }

    public static void loadAtlases() {
        // Each atlas is created once; later calls reuse it until _deallocateStatic clears it.
        if (menuAtlas == null) {
            menuAtlas = new SkeletonAsset("Images/GUI/Menu/GUIPallate/", 0.7f);
        }
        if (starAtlas == null) {
            starAtlas = new SkeletonAsset("Images/GUI/storeItemAssets/stars", 0.5f);
        }
    }

    /**
     * Maps a rarity to its additive card animation id; the default branch returns -1.
     */
    public final int rarityCardId(LootCrate.ItemRarity itemRarity) {
        switch (itemRarity) {
            case Common:
                return AdditiveVFX.CARD_COMMON;
            case Rare:
                return AdditiveVFX.CARD_RARE;
            case Epic:
                return AdditiveVFX.CARD_EPIC;
            case Legendary:
                return AdditiveVFX.CARD_LEGENDARY;
            default:
                return -1;
        }
    }

    /**
     * Skin names used for the openCards attachment; the default branch returns null.
     */
    public String rarityName(LootCrate.ItemRarity itemRarity) {
        switch (itemRarity) {
            case Common:
                return "common";
            case Rare:
                return "rare";
            case Epic:
                return "epic";
            case Legendary:
                return "legendary";
            default:
                return null;
        }
    }

    /**
     * Parts items show collected over max, e.g. amount 3 and maxParts 10 give "Parts: 3 / 10";
     * skills show hours, 1 giving "+1 Hour" and 2 "+2 Hours"; anything else falls back to nameFor.
     * Sets bottomScale to 0.8 as a side effect.
     */
    public final String describeReward(LootCrate.RolledItem rolledItem) {
        String str;
        this.bottomScale = 0.8f;
        UpgradableItem item = ShopManager.getItem(rolledItem.itemName);
        if (item != null && item.hasParts()) {
            return "Parts: " + rolledItem.amount + " / " + item.maxParts;
        }
        if (!SkillRegistry.hasSkill(rolledItem.itemName)) {
            return nameFor(rolledItem);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("+");
        sb.append(rolledItem.amount);
        sb.append(" Hour");
        if (rolledItem.amount == 1) {
            str = "";
        } else {
            str = "s";
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Picks the product bitmap and sets countText, rotation and scale as side effects: parts items
     * get rotation 45 and "x1"; drone, adrenaline or airstrike items use the HUD image with ".png"
     * at 2x and "x1"; other shop items the store image; the two currencies their own images;
     * anything else a fallback image.
     */
    public final Bitmap imageFor(LootCrate.RolledItem rolledItem) {
        Bitmap bitmap;
        this.countText = "";
        UpgradableItem item2 = ShopManager.getItem(rolledItem.itemName);
        if (item2 != null) {
            if (item2.hasParts()) {
                this.rotation = 45.0f;
                this.countText = "x1";
                return new Bitmap("Images/GUI/storeItemAssets/images/" + rolledItem.itemName);
            } else if (item2.itemName.toUpperCase().contains("Drone".toUpperCase()) || item2.itemName.toUpperCase().equals("adrenaline".toUpperCase()) || item2.itemName.toUpperCase().equals("airstrike".toUpperCase())) {
                this.scaleX = 2.0f;
                this.scaleY = 2.0f;
                this.countText = "x1";
                bitmap = new Bitmap("Images/GUI/GamePlayView/HUD/" + rolledItem.itemName + ".png");
            } else {
                bitmap = new Bitmap("Images/GUI/storeItemAssets/images/" + rolledItem.itemName);
            }
            return bitmap;
        } else if (rolledItem.itemName.equals("RegularCurrency")) {
            return new Bitmap("Images/GUI/cash.png");
        } else {
            if (rolledItem.itemName.equals("PremiumCurrency")) {
                return new Bitmap("Images/GUI/PC.png");
            }
            return new Bitmap("Images/GUI/storeItemAssets/images/USD.png");
        }
    }

    /**
     * Shop items use their display name; currencies give amount plus a word, e.g. 50
     * RegularCurrency gives "50 cash"; anything else the raw item name. Sets nameScale to 0.8 as a
     * side effect.
     */
    public final String nameFor(LootCrate.RolledItem rolledItem) {
        this.nameScale = 0.8f;
        UpgradableItem item = ShopManager.getItem(rolledItem.itemName);
        if (item != null && item.hasParts()) {
            return item.displayName;
        }
        if (item != null) {
            return item.displayName;
        }
        if (rolledItem.itemName.equals("RegularCurrency")) {
            return "" + rolledItem.amount + " cash";
        } else if (rolledItem.itemName.equals("PremiumCurrency")) {
            return "" + rolledItem.amount + " gold";
        } else {
            return rolledItem.itemName;
        }
    }

    /**
     * Lowercased enum name, e.g. Legendary gives "legendary"; used as the star animation name.
     */
    public final String rarityKey(LootCrate.ItemRarity itemRarity) {
        return itemRarity.toString().toLowerCase();
    }

    /**
     * Order matters: parts items are "weapon part" and type 9 items "gadget" before the skill
     * check; drone names come next, then any other shop item's display name, then the currencies,
     * then the raw name.
     */
    public final String categoryFor(LootCrate.RolledItem rolledItem) {
        this.titleScale = 0.8f;
        UpgradableItem item = ShopManager.getItem(rolledItem.itemName);
        if (item != null) {
            if (item.hasParts()) {
                return "weapon part";
            }
            if (item.itemType == 9) {
                return "gadget";
            }
        }
        if (SkillRegistry.hasSkill(rolledItem.itemName)) {
            return "skill";
        }
        if (rolledItem.itemName.toUpperCase().contains("Drone".toUpperCase())) {
            return "Drone";
        }
        if (item != null) {
            return item.displayName;
        }
        if (rolledItem.itemName.equals("RegularCurrency")) {
            return "cash";
        }
        if (rolledItem.itemName.equals("PremiumCurrency")) {
            return "gold";
        }
        return rolledItem.itemName;
    }

    /**
     * Disposes the card effect and product image, releases the stars entity and clears bone and
     * slot references before the superclass runs; the shared atlases are left for
     * _deallocateStatic.
     */
    @Override
    public void _deallocateClass() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.reward = null;
        SpineSkeleton spine = this.cardSprite;
        if (spine != null) {
            spine.dispose();
        }
        this.cardSprite = null;
        this.titleBone = null;
        this.nameBone = null;
        this.productsBone = null;
        Bitmap bmp = this.productImage;
        if (bmp != null) {
            bmp.dispose();
        }
        this.productImage = null;
        this.bottomTitleBone = null;
        this.openCardsSlot = null;
        BoneBoundEntity starsAnim2 = this.starsAnim;
        if (starsAnim2 != null) {
            starsAnim2.release();
        }
        this.starsAnim = null;
        super._deallocateClass();
        this.disposed = false;
    }

    @Override
    public void dispose() {
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    @Override
    public void animationEvent(int i, float f, String str) {
        this.flipped = true;
        // show the card face matching the reward's rarity
        this.openCardsSlot.setAttachment(this.animation.platformObject.skeleton.getAttachment("openCards", rarityName(this.reward.rarity)));
    }

    @Override
    public void animationStateComplete(int i) {
        // Only the four card-effect ids end the reveal and put the card back into its looping idle
        // animation.
        if (i == AdditiveVFX.CARD_LEGENDARY || i == AdditiveVFX.CARD_EPIC || i == AdditiveVFX.CARD_RARE || i == AdditiveVFX.CARD_COMMON) {
            this.revealing = false;
            this.animation.setAnimation(AnimationNames.LootCard.IDLE, true, -1);
        }
    }

    public void initCardSprite(float f, float f2) {
        // Loads the additive VFX skeleton data before the card-effect skeleton is built from it at
        // the card's position.
        AnimationIds.loadAdditiveVfx(false);
        this.cardSprite = new SpineSkeleton(this, AnimationIds.additiveVfxSkeleton);
        this.cardSprite.skeleton.setX(f);
        this.cardSprite.skeleton.setY(f2);
    }

    public LootCrateView(int i, float f, float f2, LootCrate.RolledItem rolledItem, CardPickState cardPickState) {
        super(i);
        this.shop = cardPickState;
        this.reward = rolledItem;
        this.position.coordX = f;
        this.position.coordY = f2;
        // Atlases must exist before the BoneBoundEntities below are built from them.
        loadAtlases();
        this.animation = new BoneBoundEntity(this, menuAtlas);
        this.animation.setAnimation(AnimationNames.LootCard.IDLE, true, -1);
        this.starsAnim = new BoneBoundEntity(this, starAtlas);
        this.collision = new SkeletonCollider(this.animation.platformObject.skeleton);
        this.openCardsSlot = this.animation.platformObject.skeleton.findSlot("openCards");
        this.nameBone = this.animation.platformObject.skeleton.findBone("name");
        this.productsBone = this.animation.platformObject.skeleton.findBone("products");
        this.titleBone = this.animation.platformObject.skeleton.findBone("title");
        this.bottomTitleBone = this.animation.platformObject.skeleton.findBone("bottomTitle");
        this.nameText = rolledItem.itemName;
        // categoryFor, nameFor and describeReward each set their scale, so running them here has
        // the scales ready before any paint.
        this.titleText = categoryFor(rolledItem).toUpperCase();
        // Widths are measured once, at scale 1, with the shop owner's font.
        this.titleWidth = cardPickState.owner.font.measureWidth(this.titleText);
        this.nameText = nameFor(rolledItem).toUpperCase();
        this.nameWidth = cardPickState.owner.font.measureWidth(this.nameText);
        // imageFor also sets countText, rotation and scale used by paint.
        this.productImage = imageFor(rolledItem);
        this.bottomText = describeReward(rolledItem).toUpperCase();
        this.bottomTitleWidth = cardPickState.owner.font.measureWidth(this.bottomText);
        initCardSprite(f, f2);
    }

    @Override
    public void onConfirmDown() {
    }

    public void renderCardSprite(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        if (this.revealing) {
            SpineSkeleton.drawSkeletonWithFlag(polygonSpriteBatch, this.cardSprite.skeleton, true);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    public void tryReveal(int i, float f, float f2) {
        // Ignored while an additive animation plays, after the card has flipped, or while the
        // reveal animation is already set.
        if (this.isAdditiveAnim || this.flipped || this.animation.animationId == AnimationNames.LootCard.REVEAL) {
            return;
        }
        // An empty attachment name at the touch point means the touch missed the card.
        if ("".equals(this.collision.circleChild.getAttachmentAt(f, f2))) {
            return;
        }
        // The star loop is named after the rarity, e.g. "epic".
        this.starsAnim.platformObject.setAnimationByNameLooped(rarityKey(this.reward.rarity), true);
        this.animation.setAnimation(AnimationNames.LootCard.REVEAL, false, 1);
        startReveal();
    }

    public void startReveal() {
        this.revealing = true;
        // Plays once; its completion reaches animationStateComplete, which ends revealing.
        this.cardSprite.setAnimationLooped(rarityCardId(this.reward.rarity), false);
    }

    @Override
    public float getSelectHeight() {
        return this.animation.getHeight();
    }

    @Override
    public boolean isBlackLayer() {
        return false;
    }

    @Override
    public float getSelectY() {
        return this.position.coordY;
    }

    @Override
    public float getSelectWidth() {
        return this.animation.getWidth();
    }

    @Override
    public void setHighlightScale(float f) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.animation.platformObject.skeleton);
        this.collision.draw(polygonSpriteBatch, Vec3.ZERO);
        if (this.flipped) {
            float o = this.nameBone.getWorldX();
            float p = this.nameBone.getWorldY();
            String str = this.nameText;
            SpriteFont spriteFont = this.shop.owner.font;
            // Text is centred on its bone: x minus half the scaled width, y minus half a line.
            // Example: bone x 300, width 200 and scale 0.8 put the text at x 220.
            spriteFont.drawTinted(str, polygonSpriteBatch, o - ((this.nameWidth * this.nameScale) / 2.0f), p - (spriteFont.getLineHeight() / 2.0f), 255, 255, 255, 255, this.nameScale);
            float o2 = this.titleBone.getWorldX();
            float p2 = this.titleBone.getWorldY();
            String str2 = this.titleText;
            SpriteFont spriteFont2 = this.shop.owner.font;
            spriteFont2.drawTinted(str2, polygonSpriteBatch, o2 - ((this.titleWidth * this.titleScale) / 2.0f), p2 - (spriteFont2.getLineHeight() / 2.0f), 255, 255, 255, 255, this.titleScale);
            float o3 = this.bottomTitleBone.getWorldX();
            float p3 = this.bottomTitleBone.getWorldY();
            String str3 = this.bottomText;
            SpriteFont spriteFont3 = this.shop.owner.font;
            spriteFont3.drawTinted(str3, polygonSpriteBatch, o3 - ((this.bottomTitleWidth * this.bottomScale) / 2.0f), p3 - (spriteFont3.getLineHeight() / 2.0f), 255, 255, 255, 255, this.bottomScale);
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.starsAnim.platformObject.skeleton);
            float o4 = this.productsBone.getWorldX();
            float p4 = this.productsBone.getWorldY();
            Bitmap bmp = this.productImage;
            // Draws the product centred on the products bone, passing half width and half height
            // as the shift with rotation and scale from imageFor.
            Bitmap.drawBitmapShifted(polygonSpriteBatch, bmp, o4 - bmp.getWidth() / 2, p4 - this.productImage.getHeight() / 2, this.productImage.getWidth() / 2, this.productImage.getHeight() / 2, this.rotation, this.scaleX, this.scaleY);
            // The count sits 25 units right of and above the bone; it is empty unless imageFor set
            // "x1".
            this.shop.owner.font.drawTinted(this.countText, polygonSpriteBatch, o4 + 25.0f, p4 + 25.0f, 255, 255, 255, 255, 1.0f);
        }
    }

    @Override
    public void setHighlighted(boolean z) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean isGuiItem() {
        return true;
    }

    @Override
    public float getSelectX() {
        return this.position.coordX;
    }

    @Override
    public void update() {
        this.animation.updateTransform();
        // Stars follow the products bone each frame, so they stay on the product however the card
        // moves.
        this.starsAnim.applyTransform(this.productsBone.getWorldX(), this.productsBone.getWorldY(), 0.0f);
        this.collision.updatePosition();
        if (this.revealing) {
            // Root scale 2 is reapplied each frame while revealing, before the card effect
            // updates.
            this.cardSprite.skeleton.getRootBone().setScale(2.0f);
            this.cardSprite.update();
        }
    }

    @Override
    public float getSelectOrder() {
        return this.position.coordZ;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }
}
