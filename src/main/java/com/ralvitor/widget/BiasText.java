/*
 * A TextView that draws its text along the diagonal from top-left to bottom-right over a red
 * ribbon background. onLayout rebuilds the diagonal path and its length, and onDraw uses both, so
 * layout must run before drawing.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.R;

public class BiasText extends TextView
{
    private float diagnol;
    private Path path;
    Rect bounds = new Rect();

    public BiasText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundResource(R.drawable.t3_red_riband);
        // setTextSize with a single argument takes scaled pixels.
        setTextSize(9);
        setGravity(Gravity.CENTER);
        getPaint().setColor(Color.WHITE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        path = new Path();
        path.moveTo(0f, 0f);
        path.lineTo(getWidth(), getHeight());
        diagnol = (float) Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Center the text along the top-left to bottom-right diagonal
        float textWidth = getPaint().measureText(getText() + "");
        // For a 60x80 view the diagonal is 100, so text 40 px wide starts at x = 30.
        float x = (diagnol - textWidth) / 2;
        // The negative offset lifts the glyphs off the path line by an amount scaled with screen
        // density.
        float y = -7 * MPApplication.density;

        // super.onDraw is not called, so this path text is the only text drawn over the
        // background.
        canvas.drawTextOnPath(getText() + "", path, x, y, getPaint());
    }

}
