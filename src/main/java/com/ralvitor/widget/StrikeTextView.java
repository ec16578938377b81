/*
 * Text view that always draws its text struck through, by setting the strike-through flag on its
 * paint in each of the three constructors.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikeTextView extends TextView {

    public StrikeTextView(Context context) {
        super(context);
        getPaint().setStrikeThruText(true);
    }

    public StrikeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getPaint().setStrikeThruText(true);
    }

    public StrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setStrikeThruText(true);
    }

}
