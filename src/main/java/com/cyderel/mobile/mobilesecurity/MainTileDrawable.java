/*
 * A Drawable that paints a solid red rectangle from (15, 50) to (55, 75) in fixed pixels, whatever
 * its bounds. If an icon was set, it then draws that icon on top, scaled into the 100×100 square
 * at the origin. setIcon decodes the bitmap through the Resources taken from the context in the
 * constructor.
 */
package com.cyderel.mobile.mobilesecurity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MainTileDrawable extends Drawable {

    public Context context;
    public final Paint paint;
    public final RectF rect;
    public Resources resources;

    public Bitmap icon;

    public MainTileDrawable(Context context) {
        this.context = context;

        this.paint = new Paint();
        this.rect = new RectF();
        resources = this.context.getResources();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setARGB(255, 255, 0, 0);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        rect.left = 15;
        rect.top = 50;
        rect.right = 55;
        rect.bottom = 75;

        // A corner radius of 0.5 pixels makes the corners look square.
        canvas.drawRoundRect(rect, 0.5f, 0.5f, paint);

        if(icon != null){
            // The source rectangle covers the whole bitmap and the target is always 100×100, so a
            // 200×100 icon is squeezed to half its width.
            canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new Rect(0, 0, 100, 100), paint);
        }

    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public void setIcon(int icon_id) {
        this.icon = BitmapFactory.decodeResource(resources, icon_id);
    }
}
