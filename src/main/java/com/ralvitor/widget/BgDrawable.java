/*
 * Fills the area it draws into by tiling one decoded resource bitmap row by row from the top-left
 * corner, without scaling.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ralvitor.maapin.R;

public class BgDrawable extends Drawable
{
    private Rect bounds;
    private Bitmap bitmap;

    public BgDrawable(Context context)
    {
        this(context, R.drawable.small_bg);
    }

    public BgDrawable(Context context, int resID)
    {
        bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Clip bounds are captured on the first draw and reused by every later draw.
        if (bounds == null)
        {
            bounds = canvas.getClipBounds();
        }
        int x = 0;
        int y = 0;
        int width = bounds.width();
        int height = bounds.height();

        while (y <= height)
        {
            // The <= test lets a partial tile cover the far edge. Width 100 with a 30 px bitmap
            // draws at x 0, 30, 60 and 90, and the last tile is clipped.
            while (x <= width)
            {
                canvas.drawBitmap(bitmap, x, y, null);
                x += bitmap.getWidth();
            }
            y += bitmap.getHeight();
            x = 0;
        }

    }

    @Override
    public int getOpacity()
    {
        return 0;
    }

    @Override
    public void setAlpha(int alpha)
    {
        // The alpha value is not stored; only a redraw is requested. setColorFilter does the same.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        invalidateSelf();
    }

}
