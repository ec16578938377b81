/*
 * A ListView whose divider is drawn with anti-aliasing. At construction it either enables
 * smoothing on an existing plain bitmap divider or installs one from YeetouchUtil; setDivider
 * records every divider passed in so the constructor can inspect it.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ralvitor.maapin.R;
import com.ralvitor.util.YeetouchUtil;

public class AntiAliasListView extends ListView
{
    private Drawable dividerDrawable;

    public AntiAliasListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The field has no initializer, so a value stored by setDivider while super runs survives
        // here. The match is on the exact class, so BitmapDrawable subclasses and other drawables
        // take the else branch and are replaced.
        if (dividerDrawable != null && dividerDrawable.getClass() == BitmapDrawable.class)
        {
            ((BitmapDrawable) dividerDrawable).setAntiAlias(true);
        }
        else
        {
            this.setDivider(YeetouchUtil.getAntiAliasDrawable(R.drawable.xu_line));
        }
    }

    @Override
    public void setDivider(Drawable divider)
    {
        dividerDrawable = divider;
        super.setDivider(divider);
    }

}
