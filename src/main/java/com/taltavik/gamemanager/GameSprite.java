/*
 * Holds a positioned, selectable screen element drawn as one bitmap, a looping frame sequence or a
 * text string, and tracks an axis-aligned hit box around its centre. The static factories set a
 * type code (0 bounds only, 1 single image, 2 frame animation, 3 text), then the frame size, then
 * the position. setPosition derives left, right, top and bottom from the centre, frame size and
 * scales, so it must run again after any scale changes. drawWithAlpha branches on the type code
 * and nextFrame advances frames. The overridden selection methods report the same bounds that
 * containsPoint tests.
 */
package com.taltavik.gamemanager;

import app.common.Selector;
import app.currency.TimedProgress;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class GameSprite implements TimedProgress {

    public Bitmap[] frames;
    /**
     * Index into frames for image and animation types; for text sprites it is a 0/1 toggle that
     * turns on the green fill in drawTextBounds.
     */
    public  int frameIndex;
    public  float x;
    public  float y;
    public float scale=1;
    public  int objectId;
    public  short type;
    /**
     * Hit box edges with y growing downward, so top is smaller than bottom; only setPosition keeps
     * them in step with x and y.
     */
    public float left;
    public float bottom;
    public float top;
    public float right;
    public  Selector listener;
    public boolean visible;
    public String text;
    public  int frameWidth;
    public  int frameHeight;
    public float scaleY = 1;
    /**
     * Extra draw multiplier set by setHighlightScale; used only when drawing bitmaps and never in
     * the bounds.
     */
    public float extraScale = 1;
    /**
     * Re-entry guard for dispose2; true only while it runs.
     */
    public boolean disposing;

    public GameSprite(int objectId){
        disposing = false;
        this.objectId = objectId;
        this.listener = null;
    }

    /**
     * Calls setPosition again after setting scale and scaleY because createFrames computed the
     * bounds with both still at 1; frames must be non-empty with a non-null first frame.
     */
    public static GameSprite createScaledAnimation(int id, String text, int x, int y, Bitmap[] frames, float scale, float scaleY) {
        GameSprite gameSprite = createFrames(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        gameSprite.scale = scale;
        gameSprite.text = text;
        gameSprite.scaleY = scaleY;
        gameSprite.setPosition(gameSprite.getX(),gameSprite.getY());
        return gameSprite;
    }

    /**
     * Type 0 with visible false: the bounds exist, but drawWithAlpha draws nothing and
     * containsPoint never matches until visible is set.
     */
    public static GameSprite createAt(int id, float x, float y, float width, float height) {
        GameSprite spriteObject = new GameSprite(id);
        spriteObject.frameWidth = (int) width;
        spriteObject.frameHeight = (int) height;
        spriteObject.setPosition(x, y);
        spriteObject.type = 0;
        spriteObject.visible = false;
        return spriteObject;
    }

    public static GameSprite  createImage(int id,  float x,  float y,  Bitmap image) {
        return createImageWithSize(id, x, y, image, image.getWidth(), image.getHeight());
    }

    /**
     * Reuses createAt for the bounds, so width and height size the hit box even if they differ
     * from the image; drawing still uses the bitmap's own size.
     */
    public static GameSprite  createImageWithSize(int id,  float x,  float y,  Bitmap image,  float width,  float height) {
        GameSprite o = GameSprite.createAt(id, x, y, width, height);
        o.frames = new Bitmap[1];
        o.frames[0] = image;
        o.frameIndex=0;
        o.type = 1;
        o.visible = true;
        return o;
    }

    public static GameSprite createTextSprite(int id, String text, int x, int y, int width, int height) {
        return createTextSpriteScaled(id, text, x, y, width, height, 1.0f);
    }

    /**
     * Stores the frame size already multiplied by textScale and also keeps textScale in scale,
     * which setPosition applies again: with width 100 and textScale 2, frameWidth is 200 and the
     * box is 400 wide.
     */
    public static GameSprite createTextSpriteScaled(int id, String text, int x, int y, int width, int height, float textScale) {
        GameSprite ui = new GameSprite(id);
        ui.scale = textScale;
        ui.frameWidth = (int) (width * textScale);
        ui.frameHeight =(int) (height * textScale);
        ui.setPosition(x, y);
        ui.type = 3;
        ui.visible = true;
        ui.text = text;
        return ui;
    }

    public static GameSprite  createAnimation(int id,  int x, int y,  Bitmap[] animation) {
        GameSprite gameSprite = createFrames(id, x, y, animation, animation[0].getWidth(), animation[0].getHeight());
        gameSprite.scale = 1.0F;
        return gameSprite;
    }

    public static GameSprite createAnimationScaled(int id, int x, int y, Bitmap[] animation, float scale) {
        GameSprite gameSprite = createFrames(id, x, y, animation, animation[0].getWidth(), animation[0].getHeight());
        gameSprite.scale = scale;
        gameSprite.setPosition(gameSprite.getX(), gameSprite.getY());
        return gameSprite;
    }

    /**
     * Passes a null image to createImageWithSize only to get its bounds, type and visibility, then
     * swaps in the whole frame array; the caller's width and height, not the frames, size the hit
     * box.
     */
    public static GameSprite createFrames(int id, int x, int y, Bitmap[] animation, float width, float height) {
        GameSprite gameSprite = createImageWithSize(id,x,y,null,width,height);
        gameSprite.frameIndex=0;
        gameSprite.type = 2;
        gameSprite.frames = animation;
        return gameSprite;
    }

    public  float getTop() {
        return top;
    }

    public  float getX() {
        return x;
    }

    public  float getY() {
        return y;
    }

    public void draw( PolygonSpriteBatch g){
        drawWithAlpha(g, 255);
        drawDebugBounds(g);
    }

    public void drawWithAlpha( PolygonSpriteBatch g,  float alpha) {
        // Type 0 and hidden sprites draw nothing.
        if(type!=0 && visible) {
            if (type == 3) {
                drawTextBounds(g);
            } else {
                Bitmap bt = frames[this.frameIndex];
                // Draws centred on x,y: for a 64x32 frame the top-left is x-32, y-16 and the pivot
                // is the frame centre. The bounds ignore extraScale, so a pulse from setHighlightScale
                // does not change the hit area.
                Bitmap.drawBitmapAlpha(g, bt, (int) x - frames[this.frameIndex].getWidth() / 2, (int) y - frames[this.frameIndex].getHeight() / 2, frames[frameIndex].getWidth() / 2,
                        frames[frameIndex].getHeight() / 2, 0, scale * extraScale, scale * extraScale, alpha);
                drawDebugBounds(g);
            }
        }
    }

    public void drawDebugBounds(PolygonSpriteBatch g) {
        // Uses left and top as the origin and the absolute edge distances as the size, so it
        // outlines the same box containsPoint tests.
        if(DebugManager.topLevelDebug) Bitmap.drawRect(g,left,top,Math.abs(left-right),Math.abs(top-bottom),255,0,0,255,1);
    }

    public  void setListener( Selector listener) {
        this.listener = listener;
    }

    public  void setPosition(  float x,   float y) {
        this.x = x;
        this.y = y;
        // The half-extent is frameWidth * scale * scaleY / 2; a 64x32 frame at scale 2 and scaleY
        // 1 centred on (100,100) gives left 36, right 164, top 68, bottom 132.
        this.left = x - (frameWidth * scale * scaleY / 2);
        this.right = x + (frameWidth * scale * scaleY / 2);
        this.top = y - (frameHeight * scale * scaleY / 2);
        this.bottom = y + (frameHeight * scaleY * scale / 2);
    }

    /**
     * Does not recompute the bounds; call setPosition afterwards for the hit box to follow.
     */
    public  void setScale( float scale) {
        this.scale = scale;
    }

    public  void nextFrame() {
        // Text sprites flip frameIndex 0, 1, 0, then return at the type check below.
        if(type==3)
        {
            this.frameIndex++;

            if(this.frameIndex>1)
                this.frameIndex=0;
        }
        // Only animations wrap through their frames; a 4-frame animation goes 0, 1, 2, 3, 0.
        if(type!=2) return;
        this.frameIndex++;
        if( this.frameIndex >= this.frames.length)
            this.frameIndex =0;
    }

    public void update() {
    }

    @Override
    public void dispose(){}

    /**
     * The flag is reset at the end, so a later call runs again; with frames already null the loop
     * is skipped and only the listener is cleared. Every element of frames must be non-null.
     */
    public void dispose2() {
        if(disposing)
            return;

        disposing = true;

        // Unload the frames
        {
            if(frames != null)
            {
                for(int i = 0; i < frames.length; i++)
                    frames[i].dispose();
            }

            frames = null;
        }

        // Unload the listener reference
        {
            listener = null;
        }

        disposing = false;
    }

    @Override
    public void onConfirmDown() {

    }

    /**
     * Strict comparisons exclude points lying on the edges.
     */
    public  boolean containsPoint(int px, int py)
    {
        if(this.visible && px > left && px < right && py > top && py < bottom) return true;
        return false;
    }
    public final void drawTextBounds(PolygonSpriteBatch g)
    {

        if(frameIndex > 0){
            Bitmap.drawPixel(g, left, top, right-left, bottom-top, 0, 255,0,255);
        }

        // tt and hh already include scale and the offsets multiply by it again, matching the
        // scale*scale used to draw: at scale 2 a string measuring 50 gives tt 100, an offset of
        // 100 and a 200-wide drawing centred on x.
        float tt = Bitmap.font.measureWidth(this.text)*this.scale;
        float hh = Bitmap.font.getLineHeight()*this.scale;
        Bitmap.drawStringScaled(g, this.text, x-(tt*this.scale)/2, y-(hh*this.scale)/2, this.scale*this.scale);

        // The red outline of the hit box is drawn on every call, regardless of the debug switch.
        Bitmap.drawLine(g, left, top, right, top, 1,  255, 0, 0,255);
        Bitmap.drawLine(g, right, top, right, bottom, 1,  255, 0, 0,255);
        Bitmap.drawLine(g, left, top, left, bottom, 1,  255, 0, 0,255);
        Bitmap.drawLine(g, left, bottom, right, bottom, 1,  255, 0, 0,255);

    }

    public  float getBottom() {
        return bottom;
    }

    public int getId() {
        return objectId;
    }

    public  float getLeft() {
        return left;
    }

    @Override
    public  float getSelectHeight() { return getBottom() - getTop(); }

    @Override
    public  boolean isBlackLayer() {
        return false;
    }

    public  float getRight() {
        return right;
    }

    @Override
    public  float getSelectY() { return y; }

    @Override
    public  float getSelectWidth() { return getRight() - getLeft(); }

    @Override
    public  void setHighlightScale( float value) { extraScale = value; }

    @Override
    public  void setHighlighted( boolean highlight) {
        extraScale = 1;
        return;
    }

    @Override
    public  boolean isGuiItem() {
        return true;
    }

    @Override
    public float getSelectOrder()
    {
        return 0;
    }

    @Override
    public float getSelectX()
    {
        return x;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + objectId;
    }

    @Override
    public boolean isHidden() {
        return !visible;
    }
}
