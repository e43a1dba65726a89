/*
 * Shows a full-screen served ad as a custom view, drawn in a fixed game-sized coordinate space
 * that is scaled up to the real screen. onDraw paints a black background, a centered image, a
 * title, a yes button in the bottom-right corner and a no button in the bottom-left corner. It
 * also reports the ad as shown on the first draw. Touches are scaled back into the same game
 * coordinates before hit testing, so taps line up with what was drawn. A press on the no button
 * closes the ad; any other press reports a click, opens fallbackUrl and closes. Closing clears the
 * shared active-ad reference and the bitmaps, notifies AdManager and finishes the hosting
 * Activity.
 */
package com.taltavik.riextensions.admanager.implementations;

import app.util.Logger;
import app.util.Utility2;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.riextensions.admanager.AdManager;

import java.io.InputStream;

class AdView extends View implements View.OnTouchListener {
    public Context context;
    public String title;
    public String fallbackUrl;
    /**
     * Bitmaps in game coordinates: the buttons come from app assets and the center image from the
     * caller, and any of them may be null, in which case onDraw skips it.
     */
    public Bitmap yesButton,noButton,centerImage;

    public String placement;
    public float duration;
    /**
     * Guards AdManager.onAdShown so it fires on the first onDraw only, not on every redraw.
     */
    public boolean shownOnce=false;
    @Override
    public boolean onTouch(View v, MotionEvent event){

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {

                // The first finger down arrives here; every pointer in the event is passed on with
                // id 0.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pointerX = (int) event.getX(i);
                    int pointerY = (int) event.getY(i);
                    int id = event.getPointerId(i);
                    // Screen pixels become game units by dividing by the same ratio onDraw scales
                    // by: with a 1080-pixel screen and a 540-unit game width, the ratio is 2.0, so
                    // a touch at x=300 becomes 150.
                    onPointerDown((int) (pointerX / ((float)Utility2.getScreenWidth() /  Utility2.getGameScreenWidth())),
                            (int) (pointerY / ((float)Utility2.getScreenHeight() / Utility2.getGameScreenHeight())), 0);
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:{
                // For a secondary finger, the pointer's index is packed into the action bits, and
                // getX/getY read that pointer's position.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerX = (int) event.getX(pointerIndex);
                int pointerY = (int) event.getY(pointerIndex);
                onPointerDown((int) (pointerX / ( (float)Utility2.getScreenWidth() / Utility2.getGameScreenWidth())),
                                (int) (pointerY / ((float)Utility2.getScreenHeight() / Utility2.getGameScreenHeight())),pointerIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {

                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerX = (int) event.getX(pointerIndex);
                int pointerY = (int) event.getY(pointerIndex);
                onPointerUp((int) (pointerX / ( (float)Utility2.getScreenWidth() / Utility2.getGameScreenWidth())),
                           (int) (pointerY / ( (float)Utility2.getScreenHeight() / Utility2.getGameScreenHeight())),pointerIndex);
                break;
            }
            case MotionEvent.ACTION_UP: {

                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pointerX = (int) event.getX(i);
                    int pointerY= (int) event.getY(i);
                    int id = event.getPointerId(i);
                    onPointerUp((int) (pointerX / ((float)Utility2.getScreenWidth() / Utility2.getGameScreenWidth())),
                            (int) (pointerY / ((float)Utility2.getScreenHeight() / Utility2.getGameScreenHeight())), 0);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Move events pass the pointer id rather than the index, and onPointerMove does
                // nothing with them.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pointerX = (int) event.getX(i);
                    int pointerY = (int) event.getY(i);
                    int id = event.getPointerId(i);
                    onPointerMove((int) (pointerX / ((float)Utility2.getScreenWidth() / Utility2.getGameScreenWidth())),
                            (int) (pointerY / ((float)Utility2.getScreenHeight() / Utility2.getGameScreenHeight())), id);
                }
                break;
            }
        }
        // Returning true consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }
    public void onPointerMove(int pointerX, int pointerY, int id){

    }
    public void onPointerDown(int pointerX, int pointerY, int id){
        try {
        // A tap on the no button in the bottom-left corner closes the ad; any other tap opens the store page.
        if(pointerX<noButton.getWidth()&&pointerY>(Utility2.getGameScreenHeight()-noButton.getHeight())) {
            closeAd();
            return;
        }
        // The click is reported with a "serverside" origin before the store is opened, and the ad
        // then closes either way.
        AdManager.reportAdClick(AdManager.interstitialClickEvent,"serverside",placement,"NA",null);
        Utility2.openStoreUrl(fallbackUrl);
        closeAd();
        } catch (Exception e){
            e.printStackTrace();
            closeAd();
        }
    }

    /**
     * Reused on every frame: onDraw resets it and then applies the screen-to-game scale.
     */
    public Matrix drawMatrix=new Matrix();
    public void onPointerUp(int pointerX, int pointerY, int id){
    }
    /**
     * Drops the static active-ad reference and the bitmaps, so this view draws nothing further and
     * the images can be collected.
     */
    public final void release(){
        ServersideAd.activeAd=null;
        centerImage=null;
        noButton=null;
        yesButton=null;
    }
    /**
     * The order is release, then the AdManager callback, then finishing the Activity. The cast
     * requires context to be an Activity.
     */
    public void closeAd(){
        release();
        AdManager.onAdClosed();
        ((Activity)context).finish();
    }
    public final Bitmap loadBitmap(String path) {
        Logger.log("Loding..."+path);
        Bitmap rv = null;

        // Normalizes the path for AssetManager, which uses paths relative to the assets root:
        // "/donotdelete/yes.png" keeps its extension and loses the slash, and "x" becomes "x.png".
        if (path.endsWith(".png") == false)
            path += ".png";

        if (path.startsWith("/"))
            path = path.substring(1, path.length());

        try {
            AssetManager assets = context.getAssets();
            InputStream stream = assets.open(path);

            rv = BitmapFactory.decodeStream(stream);

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Null when the asset is missing or cannot be decoded; the error is only printed.
        return rv;
    }

    public AdView(Context context, String title, String fallbackUrl, String[] packageNameAndText, Bitmap centerImage, String placement, float duration) {
        super(context);
        this.context = context;
        this.title = title;
        this.fallbackUrl = fallbackUrl;
        this.centerImage=centerImage;
        this.placement=placement;
        this.duration=duration;
        // The view handles its own touches through onTouch.
        this.setOnTouchListener(this);
        yesButton=loadBitmap("/donotdelete/yes.png");
        noButton=loadBitmap("/donotdelete/no.png");
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if(!shownOnce){
                shownOnce=true;
                AdManager.onAdShown(placement);
            }
            drawMatrix.reset();
            // Everything after this is drawn in game units, e.g. game 540x960 on a 1080x1920
            // screen scales by 2.0 on each axis.
            drawMatrix.preScale(((float)Utility2.getScreenWidth())/Utility2.getGameScreenWidth(),((float)Utility2.getScreenHeight())/Utility2.getGameScreenHeight());
            canvas.setMatrix(drawMatrix);
            canvas.drawRGB(0,0,0);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

            // Centers the image: with a game width of 540 and an image 300 wide, x = 270 - 150 =
            // 120, and y is derived the same way.
            if (centerImage != null)
                canvas.drawBitmap(centerImage, Utility2.getGameScreenWidth() / 2 - centerImage.getWidth() / 2, Utility2.getGameScreenHeight() / 2 - centerImage.getHeight() / 2, paint);
            if (title != null) {
                Paint paintText = new Paint(Paint.FILTER_BITMAP_FLAG);
                paintText.setColor(Color.rgb(255, 255, 255));
                paintText.setTypeface(Typeface.DEFAULT_BOLD);
                // The text size comes from the larger real screen side, divided using integers: a
                // 1920-pixel side gives 60.
                int maxLetters = Math.max(Utility2.getScreenWidth(), Utility2.getScreenHeight());
                paintText.setTextSize(maxLetters / 32);

                // Without an image, the title's baseline sits half a text height above the center;
                // with an image, it sits one text height below the image's bottom edge.
                if (centerImage==null)
                    canvas.drawText(title, Utility2.getGameScreenWidth() / 2 - paintText.measureText(title) / 2, Utility2.getGameScreenHeight() / 2 - paintText.getTextSize() / 2, paintText);
                else
                    canvas.drawText(title, Utility2.getGameScreenWidth() / 2 - paintText.measureText(title) / 2, Utility2.getGameScreenHeight() / 2 + centerImage.getHeight() / 2 + paintText.getTextSize(), paintText);
            }
            // The yes button is only drawn here; onPointerDown treats any press outside the no
            // button as a yes.
            if (yesButton != null)
                canvas.drawBitmap(yesButton, Utility2.getGameScreenWidth()-yesButton.getWidth(), Utility2.getGameScreenHeight()-yesButton.getHeight(), paint);
            if (noButton != null)
                canvas.drawBitmap(noButton,0,Utility2.getGameScreenHeight()-noButton.getHeight(), paint);
        }catch (Throwable th){
            // Any drawing error closes the ad rather than leaving a broken screen up.
            th.printStackTrace();
            closeAd();
        }
    }


}
