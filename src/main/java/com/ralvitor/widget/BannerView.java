/*
 * Rotates banner images from a BaseListInfo<BannerInfo> list, adding one URLImageView child per
 * entry as rotation reaches it. A handler message drives each step and, while working is true,
 * reschedules itself using the shown entry's interval. Window visibility toggles working through
 * onResume and onPause and registers or releases the view with BannerLogic. setData clears
 * children and pending steps, and a click opens the shown entry's link in a browser chooser.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ralvitor.http.info.BannerInfo;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.logic.BannerLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;

/**
 * 广告页广告图片播放轮转控件，采用 {@link ViewFlipper}实现。
 * 窗口可见时自动开始轮转，不可见时停止。
 * 注意：
 * 在使用前，要调用{@link #setData(BaseListInfo)}方法来设置数据要播放的数据。
 * <p>
 * 第一步，布局文件中添加该控件：
 * <pre>
 * &lt;com.ralvitor.widget.BannerView
        android:id="@+id/banner"
        android:layout_width="fill_parent"
        android:layout_height="wrap_content"
        android:persistentDrawingCache="scrolling"
        android:background="@color/background"
        >
    &lt;/com.ralvitor.widget.BannerView>
 * </pre>
 * <p>
 * 第二步，设置数据：
 * <pre>
 * mBanner = (BannerView) findViewById(R.id.banner);
 * mBanner.setData(BaseListInfo<BannerInfo>);
 * </pre>
 */
public class BannerView extends ViewFlipper implements View.OnClickListener
{
    private static final int MSG_FLP = 0;

    public BaseListInfo<BannerInfo> data;
    /** 是否正在轮转*/
    private boolean working;

    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // The first step only adds the view for entry 0, and later steps advance. Views are
            // appended in list order, so child i matches data entry i.
            if (msg.what == MSG_FLP && data != null && !data.isEmpty())
            {
                if (getChildCount() == 0)
                {
                    URLImageView iv = new URLImageView(getContext(), null);
                    iv.setImageURL(YeetouchUtil.getSizedImg(data.get(0).image_url, ImageManager.BannerSize.getSize()));
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    addView(iv);
                }
                else
                {
                    showNext();
                }

                // interval_time is in seconds, so an entry with 5 waits 5000 ms. When working is
                // false no follow-up is queued, and rotation stops after this step.
                if (working)
                    handler.sendEmptyMessageDelayed(MSG_FLP, data.get(getDisplayedChild()).interval_time * 1000);
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hyperspace_in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hyperspace_out));
        setOnClickListener(this);
    }

    /**
     * 设置要播放的广告数据，具体看类的说明文档。
     */
    public void setData(BaseListInfo<BannerInfo> data)
    {
        // Passing the same list reference again changes nothing, so the rotation position is kept.
        if (this.data != data)
        {
            removeAllViews();
            if (handler.hasMessages(MSG_FLP))
                handler.removeMessages(MSG_FLP);
            this.data = data;
            // If working is false, the first step is left to onResume.
            if (working && this.data != null && !this.data.isEmpty())
                handler.sendEmptyMessage(MSG_FLP);
        }
    }

    @Override
    public void showNext()
    {
        // Adds the next entry's view only while there are fewer children than entries. With 3
        // entries and 1 child shown at index 0, it adds entry 1 and then advances to it. Once all
        // views exist, super.showNext wraps back to child 0.
        if (data.size() > getChildCount() && data.size() > getDisplayedChild())
        {

            URLImageView iv = new URLImageView(getContext(), null);
            iv.setImageURL(YeetouchUtil.getSizedImg(data.get(getChildCount()).image_url, ImageManager.BannerSize.getSize()));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(iv);
        }
        super.showNext();
    }

    public String getCurrentLink()
    {
        // The displayed child index is used directly as the data index, which relies on views
        // being appended in list order.
        return getChildCount() == 0 ? null : data.get(getDisplayedChild()).link;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE)
        {
            onResume();
            BannerLogic.getInstance().takeCare(this);
        }
        else
        {
            onPause();
            BannerLogic.getInstance().relese(this);
        }
    }

    @Deprecated
    public void onResume()
    {
        if (!working)
        {
            working = true;

            // The first step comes 2000 ms after resuming. The pending check avoids queuing a
            // second step while one is still waiting.
            if (data != null && !handler.hasMessages(MSG_FLP))
                handler.sendEmptyMessageDelayed(MSG_FLP, 2000);
        }
    }

    @Deprecated
    public void onPause()
    {
        // Only clears the flag: a step already queued still runs once but does not reschedule.
        working = false;
    }

    @Override
    public void onClick(View v)
    {
        // The listener is registered on this view itself, so v is this banner.
        String currentLink = ((BannerView) v).getCurrentLink();
        if (currentLink != null)
        {
            // Any failure while parsing the link or starting the chooser is caught, and the click
            // then does nothing.
            try
            {
                Intent goWebbroswer = new Intent(Intent.ACTION_VIEW);
                goWebbroswer.setData(Uri.parse(currentLink));
                getContext().startActivity(Intent.createChooser(goWebbroswer, "请选择浏览器。"));
            }
            catch (Exception e)
            {}

        }

    }
}
