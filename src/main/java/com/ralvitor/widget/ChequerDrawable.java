/*
 * Fills the whole drawing area with a repeating 80x80 tile of opaque white and light grey blocks.
 * The tile is built once in the constructor and applied through a repeating BitmapShader.
 */
package com.ralvitor.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ChequerDrawable extends Drawable
{
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;

    public ChequerDrawable()
    {
        paint.setStyle(Paint.Style.FILL);
        bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(0xffffffff);
        // The tile is split at x=35 and y=25 into four unequal blocks: 35x25 white, 45x25 and
        // 35x55 in one grey, and 45x55 in a slightly darker grey.
        Rect rect = new Rect(0, 0, 35, 25);
        canvas.drawRect(rect, paint);
        paint.setColor(0xfff8f8f8);
        rect.set(35, 0, 80, 25);
        canvas.drawRect(rect, paint);
        paint.setColor(0xfff8f8f8);
        rect.set(0, 25, 35, 80);
        canvas.drawRect(rect, paint);
        paint.setColor(0xfff5f5f5);
        rect.set(35, 25, 80, 80);
        canvas.drawRect(rect, paint);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void draw(Canvas canvas)
    {
        // drawPaint ignores getBounds and covers the canvas's whole clip, with the shader
        // repeating from the canvas origin.
        canvas.drawPaint(paint);
    }

    @Override
    public int getOpacity()
    {
        return 0;
    }

    /**
     * Alpha and color filter requests are ignored, so the tile always draws unchanged.
     */
    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {

    }

}
