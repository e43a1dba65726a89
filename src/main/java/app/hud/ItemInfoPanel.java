/*
 * Draws up to three text lines and two icons describing a shop item: its unlock level, its cost
 * and time, or its remaining build time. The layout is placed against a linked interactive parent.
 * The "data" attribute selects an info type from 1 to 4. Each update re-parses that type, reloads
 * the line texts from the shop and the selected item, then recomputes line positions. Paint draws
 * the lines and then the icons. The currency icons are cached in static fields and the time icon
 * comes from a shared field, so deallocation leaves them undisposed.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.currency.ItemAssets;
import app.entities.InteractiveEntity;
import app.store.BuildQueue;
import app.store.ShopManager;
import app.store.TimeFormat;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import shop.PurchaseButton;

public class ItemInfoPanel extends TextLabelEntity {

    /**
     * Set from the parent entity when that parent is an InteractiveEntity. While it is null,
     * loadInfoText does nothing and the layouts of types 1 to 3 keep their old positions.
     */
    public InteractiveEntity linkedItem;
    public String line1, line2, line3;
    public Vec3 line1Pos, line2Pos, line3Pos;
    public int lineMultiplier = 1;
    public Bitmap primaryIcon, secondaryIcon;
    /**
     * 1 is the unlock level of the selected item, 2 price and purchase time, 3 build progress, 4
     * unlock level of the linked item's actionData. A key matching none leaves 0, and then no
     * branch sets texts, positions or icons.
     */
    public int infoType;
    /**
     * 0 selects the PC icon and any other value the RC icon. Value 2 also changes how the price is
     * drawn and formatted.
     */
    public int itemType;
    public float iconScale = 0.5f;
    public String dataKey;

    /**
     * Each currency bitmap is loaded once and cached in a static field, so every panel shares one
     * instance.
     */
    public Bitmap getIcon() {
        if (itemType == 0) {
            if (AnimationIds.pcIconBitmap == null) {
                AnimationIds.pcIconBitmap = ItemAssets.loadBitmap("PC");
            }
            return AnimationIds.pcIconBitmap;
        } else {
            if (AnimationIds.rcIconBitmap == null) {
                AnimationIds.rcIconBitmap = ItemAssets.loadBitmap("RC");
            }
            return AnimationIds.rcIconBitmap;
        }
    }

    public void drawItemIcons(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // Type 1 draws no icons. Types 0 and 4 match neither branch below and draw none either.
        if (infoType == 1) return;

        if (infoType == 2) {
            if (itemType == 2) {
                font.drawAt(ShopManager.getPrice(ItemAssets.getSelectedItemId()) + "", polygonSpriteBatch, position.coordX - point.coordX + iconScale * secondaryIcon.getWidth() / 2 - font.measureWidth(ShopManager.getPrice(ItemAssets.getSelectedItemId()) + "") * 0.5f, line1Pos.coordY - point.coordY - font.getLineHeight() / 2);
            } else {
                // Icons sit at the panel x and are centred on their line by subtracting half the
                // scaled height. Point is the view offset subtracted from every coordinate.
                Bitmap.drawBitmapAlpha(polygonSpriteBatch, primaryIcon, position.coordX - point.coordX, line1Pos.coordY - point.coordY - iconScale * primaryIcon.getHeight() / 2, 0, 0, 0, iconScale, iconScale, 255);
            }

            if (secondaryIcon != null) {
                Bitmap.drawBitmapAlpha(polygonSpriteBatch, secondaryIcon, position.coordX - point.coordX, line2Pos.coordY - point.coordY - iconScale * secondaryIcon.getHeight() / 2, 0, 0, 0, iconScale, iconScale, 255);
            }
        } else if (infoType == 3) {
            if (secondaryIcon != null) {
                Bitmap.drawBitmapAlpha(polygonSpriteBatch, secondaryIcon, position.coordX - point.coordX, line2Pos.coordY - point.coordY - iconScale * secondaryIcon.getHeight() / 2, 0, 0, 0, iconScale, iconScale, 255);
            }

            if (primaryIcon != null && line3Pos != null) {
                Bitmap.drawBitmapAlpha(polygonSpriteBatch, primaryIcon, position.coordX - point.coordX, line3Pos.coordY - point.coordY - iconScale * primaryIcon.getHeight() / 2, 0, 0, 0, iconScale, iconScale, 255);
            }
        }
    }

    public void drawLine(PolygonSpriteBatch polygonSpriteBatch, Vec3 point, String s, Vec3 position, float scale) {
        // anchorX is a fraction of the scaled text width moved left of the line x; 0 left-aligns
        // and 0.5 centres. For example, width 40 at scale 2 with anchor 0.5 starts 40 units left.
        // anchorY does the same with the scaled line height.
        font.drawTintedStretched(s, polygonSpriteBatch, position.coordX - font.measureWidth(s) * scale * anchorX - point.coordX, position.coordY - anchorY * font.getLineHeight() * scale - point.coordY, 255, 255, 255, 255, scale, scale);
    }

    /**
     * In debug mode item type 2 is treated as 1. Clearing primaryIcon and forcing a refresh
     * reloads the currency icon for the new type.
     */
    public void setItemType(int modifierType) {
        itemType = modifierType;
        if (GameController.isDebugMode) {
            if (itemType == 2)
                itemType = 1;
        }
        primaryIcon = null;
        refreshIcons(true);
    }

    /**
     * Each branch returns early while its inputs are missing, keeping the previous positions.
     */
    public final void updatePositions() {
        refreshIcons(false);
        if (infoType == 4) {
            if (line1 == null) return;
            lineMultiplier = 2;
            line1Pos = new Vec3(position.coordX - 6, position.coordY);
            line2Pos = new Vec3(position.coordX + font.measureWidth(line1) / 2 * getScaleX() - font.measureWidth(line2) * getScaleX() * lineMultiplier / 2, position.coordY + font.getLineHeight() * lineMultiplier);

        } else if (infoType == 1) {
            if (linkedItem == null || linkedItem.position == null) return;
            if(line1 == null || line2 == null) return;
            lineMultiplier = 1;
            // Both lines are centred on the linked item's x, at a quarter and at half of its
            // collider height from minY. This centring ignores the label scale.
            line1Pos = new Vec3(linkedItem.position.coordX - font.measureWidth(line1) / 2, linkedItem.collider.minY + linkedItem.collider.getHeight() * 0.25f);
            line2Pos = new Vec3(linkedItem.position.coordX - font.measureWidth(line2) / 2, linkedItem.collider.minY + linkedItem.collider.getHeight() * 0.5f);
        } else if (infoType == 2) {
            // The 0.6 icon scale is set even when the layout below returns early.
            iconScale = 0.6f;
            if (linkedItem == null || linkedItem.collider == null) return;
            // Both lines sit right of the icon column, offset by 1.3 scaled time-icon widths, at
            // 25% and 50% of the collider height.
            line1Pos = new Vec3(position.coordX + 1.3f * secondaryIcon.getWidth() * iconScale, linkedItem.collider.minY + linkedItem.collider.getHeight() * 0.25f);
            line2Pos = new Vec3(position.coordX + 1.3f * secondaryIcon.getWidth() * iconScale, linkedItem.collider.minY + linkedItem.collider.getHeight() * 0.5f);
            // Purchase buttons with extraValue 1 shift both lines by minus 21% of the collider
            // height.
            if (linkedItem.extraValue == 1 && linkedItem instanceof PurchaseButton) {
                line1Pos.coordY -= linkedItem.collider.getHeight() * 0.21f;
                line2Pos.coordY -= linkedItem.collider.getHeight() * 0.21f;
            }
        } else if (infoType == 3) {
            if (linkedItem == null) return;
            if (linkedItem.collider == null) return;
            line1Pos = new Vec3(position.coordX, linkedItem.collider.minY + 0.18f * linkedItem.collider.getHeight());
            line2Pos = new Vec3(position.coordX + 1.3f * secondaryIcon.getWidth() * iconScale, linkedItem.collider.minY + 0.38f * linkedItem.collider.getHeight());
            line3Pos = new Vec3(position.coordX + 1.3f * secondaryIcon.getWidth() * iconScale, linkedItem.collider.minY + 0.58f * linkedItem.collider.getHeight());
        }

    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if (line1Pos != null)
            line1Pos.dispose();
        line1Pos = null;
        if (line2Pos != null)
            line2Pos.dispose();
        line2Pos = null;
        if (line3Pos != null)
            line3Pos.dispose();
        line3Pos = null;
        // The linked item is the parent entity, and it is torn down here too before the reference
        // is dropped.
        if (linkedItem != null)
            linkedItem._deallocateClass();
        linkedItem = null;
        // Only bitmaps that are not the static currency or time icons are disposed, because those
        // are shared across panels.
        if (primaryIcon != null && primaryIcon != AnimationIds.pcIconBitmap && primaryIcon != AnimationIds.rcIconBitmap)
            primaryIcon.dispose();
        primaryIcon = null;
        if (secondaryIcon != null && secondaryIcon != AnimationIds.timeIconBitmap)
            secondaryIcon.dispose();
        secondaryIcon = null;
        super._deallocateClass();
        deallocating = false;
    }

    public final void loadInfoText() {
        // Nothing loads without a linked item carrying non-empty actionData, even for types that
        // read the selected item instead.
        if (linkedItem == null || linkedItem.actionData == null || linkedItem.actionData.equals("")) {
            return;
        }
        if (infoType == 4) {
            if (linkedItem == null) return;
            line1 = "Unlocks at Level";
            line2 = ShopManager.getItemTier(linkedItem.actionData) + "";

        } else if (infoType == 1) {
            // A selected index of -999 means no selection, so the lines keep their old text.
            if (ItemAssets.getSelectedIndex() == -999) return;

            line1 = "Unlocks at";
            line2 = "Level " + ShopManager.getItemTier(ItemAssets.getSelectedItemId());

        } else if (infoType == 2) {
            if (ItemAssets.getSelectedIndex() == -999) return;
            // For indexes other than 100 and 101, a valid id is passed to consumeItem, and a false
            // result stops the text from loading.
            if (ItemAssets.getSelectedIndex() != 101 && ItemAssets.getSelectedIndex() != 100) {
                if (ShopManager.getItem(ItemAssets.getSelectedItemId()).isValidId(ItemAssets.getSelectedIndex())) {
                    if (!ShopManager.consumeItem(ItemAssets.getSelectedItemId(), ItemAssets.getSelectedIndex()))
                        return;
                }
            }

            // Item type 2 keeps the cost's full string form; other types truncate it to int, so a
            // cost of 12.7 shows "12".
            line1 = ("" + (itemType == 2 ? ("" + ShopManager.getItemCost(ItemAssets.getSelectedItemId(), ItemAssets.getSelectedIndex(), itemType)) : (int) ShopManager.getItemCost(ItemAssets.getSelectedItemId(), ItemAssets.getSelectedIndex(), itemType) + ""));
            line2 = ShopManager.getItemTime(ItemAssets.getSelectedItemId(), ItemAssets.getSelectedIndex(), itemType);
        } else if (infoType == 3) {

            line1 = "Building";

            line2 = TimeFormat.formatDaysHours(BuildQueue.getRemainingTime(ItemAssets.getSelectedItemId(), ItemAssets.getSelectedIndex()));
            line3 = ShopManager.getBuildTime(ItemAssets.getSelectedItemId(), ItemAssets.getSelectedIndex(), itemType) + "";

        }

    }

    /**
     * With forceRefresh false only missing icons are filled, so per-update calls keep the current
     * bitmaps. With true both icons are replaced.
     */
    public final void refreshIcons(boolean forceRefresh) {
        if (primaryIcon == null || forceRefresh)
            primaryIcon = getIcon();

        if (secondaryIcon == null || forceRefresh)
            secondaryIcon = AnimationIds.timeIconBitmap;
    }

    public void parseInfoType() {
        // An unrecognised key leaves infoType as it was.
        if (dataKey.equals("itemPriceAndUnlockRank")) {
            infoType = 1;
        } else if (dataKey.equals("itemPriceAndPurchaseInfo")) {
            infoType = 2;
        } else if (dataKey.equals("itemSpeedBuild")) {
            infoType = 3;
        } else if (dataKey.equals("unlockRankInfo")) {
            infoType = 4;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The link and the texts are first set once all objects exist, and update repeats both
        // steps.
        if (parentEntity instanceof InteractiveEntity) {
            linkedItem = (InteractiveEntity) parentEntity;
        }
        loadInfoText();
    }

    public ItemInfoPanel(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        dataKey = entityMapInfo.attributes.getOrDefault("data", null);
        line1Pos = new Vec3();
        line2Pos = new Vec3();
        parseInfoType();

        refreshIcons(true);
        setScale(entityMapInfo.scale[0], entityMapInfo.scale[1]);
    }


    @Override
    public void onGUIExternalEvent(int eventType) {
        super.onGUIExternalEvent(eventType);
        // After a GUI event the scale is reset from only the first scale component of the map
        // entry.
        setScale(entityMapInfo.scale[0]);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // Lines are drawn first, then icons on top.
        if (line1 != null) {
            drawLine(polygonSpriteBatch, point, line1, line1Pos, getScaleX());
        }

        if (line2 != null) {
            drawLine(polygonSpriteBatch, point, line2, line2Pos, getScaleX() * lineMultiplier);
        }

        if (line3 != null && line3Pos != null) {
            drawLine(polygonSpriteBatch, point, line3, line3Pos, getScaleX());
        }

        drawItemIcons(polygonSpriteBatch, point);
    }

    /**
     * Child form: shares the parent panel's font and reads the "data" attribute from the parent's
     * map entry.
     */
    public ItemInfoPanel(EntityMapInfo eMInfo, ItemInfoPanel parent) {
        super(eMInfo, parent);
        font = parent.font;
        dataKey = parent.entityMapInfo.attributes.getOrDefault("data", null);
        if (parentEntity instanceof InteractiveEntity) {
            linkedItem = (InteractiveEntity) parentEntity;
        }
        parseInfoType();
        refreshIcons(true);
    }

    @Override
    public void update() {

        if (hideUpdateAndPaint) return;
        super.update();
        if (linkedItem == null) {
            if (parentEntity instanceof InteractiveEntity) {
                linkedItem = (InteractiveEntity) parentEntity;
            }
        }


        // An exception from any of the three steps is printed and swallowed, so update returns
        // normally and positions may stay as they were.
        try {
            parseInfoType();
            loadInfoText();
            updatePositions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
