/*
 * A LinearLayout panel that slides in from the right when made visible and hides itself after two
 * idle seconds. setVisibility(VISIBLE) plays the entry animation and queues message 0 for 2000 ms.
 * Each redraw while that message is pending pushes the deadline back, and a touch release hides
 * the panel at once. The handler plays the slide-out and sets GONE.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class AutoShowLinear extends LinearLayout
{
    /**
     * Every message is treated as the hide request, since what is not checked. It runs on the
     * thread that constructed the view, and its setVisibility(GONE) call queues nothing.
     */
    private Handler mHandler = new Handler()
            {
        @Override
        public void handleMessage(Message msg)
        {
            TranslateAnimation ta = new TranslateAnimation(0, getWidth(), 0, 0);
            ta.setDuration(500);
            startAnimation(ta);
            setVisibility(GONE);
        }
            };

            public AutoShowLinear(Context context, AttributeSet attrs)
            {
                super(context, attrs);
            }

            @Override
            protected void dispatchDraw(Canvas canvas)
            {
                // Restarting only when a message is pending keeps a panel that is already hidden
                // or dismissed from rescheduling itself.
                if (mHandler.hasMessages(0))
                {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
                super.dispatchDraw(canvas);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev)
            {
                if (ev.getAction() == MotionEvent.ACTION_UP && mHandler.hasMessages(0))
                {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public void setVisibility(int visibility)
            {
                if (visibility == VISIBLE)
                {
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                    // The slide starts offset by the background's intrinsic width, so a background
                    // must be set. A 200 px wide background slides in from x=200 to 0.
                    TranslateAnimation ta = new TranslateAnimation(getBackground().getIntrinsicWidth(), 0, 0, 0);
                    ta.setDuration(500);
                    startAnimation(ta);
                    requestFocus();
                }
                super.setVisibility(visibility);
            }

}
