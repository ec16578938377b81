/*
 * Shows the detail page of one advertisement. The ad id arrives as a string extra, a request is
 * made through AdLogic, and the answer comes back through the IDataCallback methods. Both
 * callbacks only post a message to mHandler, so the view work in initView and the error toast run
 * on the thread that created the activity. A three-page Gallery of the ad's images, driven by
 * MyAdapter, sits above a text description, and selecting a page moves the PointsView indicator.
 */
package com.ralvitor.maapin.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.info.AdDetailInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.ad.AdLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.PointsView;
import com.ralvitor.widget.URLImageView;

public class AdDetailAct extends BaseActivity implements AdapterView.OnItemSelectedListener,IDataCallback<AdDetailInfo>{

    private AdDetailInfo data;

    private Gallery g;

    
    private float density;

    /**
     * A what of 0 carries the AdDetailInfo result and any other what carries an error text; "" +
     * msg.obj turns a null message into the text "null".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                initView(msg.obj);
            } else {
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
        };
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_detail);
        findViewById(R.id.main).setBackgroundDrawable(new BgDrawable(this,R.drawable.ad_bg));
        String id = getIntent().getStringExtra(IntentExtras.EXTRA_AD);
        AdLogic.getAdDetail(id, this);
        // Assigning g after the request has started still works, because the result is delivered
        // through mHandler and cannot be handled until onCreate has returned.
        g = (Gallery) findViewById(R.id.gallery);
        g.setOnItemSelectedListener(this);
        density = getResources().getDisplayMetrics().density;
    }
    
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Always three pages, one for each of the ad1, ad2 and ad3 image fields of data, so
            // MyAdapter must only be attached after data is set.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = new URLImageView(getApplicationContext(), null){
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Forces a square of 240 density-independent pixels whatever the layout
                        // params say; on a screen with density 1.5 that is 360 by 360 pixels.
                        setMeasuredDimension((int)(density*240),(int)(density*240));
                    }
                };
                convertView.setLayoutParams(new Gallery.LayoutParams(parent.getMeasuredWidth(), parent.getMeasuredHeight()));
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // A recycled view is reused as it is, and only its image URL is replaced with the
            // sized URL for this page.
            if(position == 0){
                ((URLImageView)convertView).setImageURL(YeetouchUtil.getSizedImg(data.ad1_image_url, ImageManager.AdDetailSize.getSize()));
            }else if(position == 1){
                ((URLImageView)convertView).setImageURL(YeetouchUtil.getSizedImg(data.ad2_image_url, ImageManager.AdDetailSize.getSize()));
            }else if(position == 2){
                ((URLImageView)convertView).setImageURL(YeetouchUtil.getSizedImg(data.ad3_image_url, ImageManager.AdDetailSize.getSize()));
            }
            return convertView;
        }
        
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((PointsView)findViewById(R.id.points)).setIndex(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onError(String msg) {
        mHandler.sendMessage(mHandler.obtainMessage(1, msg));
    }

    @Override
    public void onGetData(AdDetailInfo data) {
        mHandler.sendMessage(mHandler.obtainMessage(0, data));
    }
    
    private void initView(Object obj){
        // data is set before the adapter so that the first getView call finds it.
        data = (AdDetailInfo)obj;
        g.setAdapter(new MyAdapter());
        ((TextView)findViewById(R.id.desc)).setText(data.info);
    }
}
