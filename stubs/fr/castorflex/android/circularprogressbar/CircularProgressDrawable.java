// Stand-in for fr.castorflex.android.circularprogressbar.CircularProgressDrawable (library-circular,
// served only as an AAR): an indeterminate spinner, an arc that turns while it is drawn.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularProgressDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rotationSpeed;
    private float angle;

    private CircularProgressDrawable(int color, float strokeWidth, float rotationSpeed) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        this.rotationSpeed = rotationSpeed;
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        RectF oval = new RectF(getBounds());
        oval.inset(inset, inset);
        canvas.drawArc(oval, angle, 270, false, paint);
        angle = (angle + 6 * rotationSpeed) % 360;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private float strokeWidth = 4, rotationSpeed = 1;

        public Builder(Context context) {
        }

        public Builder rotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build() {
            // The colour is always cyan here; the library's builder takes its default colour and
            // stroke width from resources.
            return new CircularProgressDrawable(Color.CYAN, strokeWidth, rotationSpeed);
        }
    }
}
