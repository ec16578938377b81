/*
 * Lists advertisements in pages of nine and lets the user switch between a grid of them and an
 * image gallery of the same ads. getAd asks AdLogic for the next page, starting at the current
 * list size. The result arrives through onGetData or onError, which only post to mHandler, so the
 * list and the grid are changed on the thread that created the activity. The gallery reuses
 * bitmaps already in the local image cache. Both the grid and the gallery open AdDetailAct for an
 * ad whose has_link is "1". The bitmaps last handed to the gallery are recycled in onDestroy.
 */
package com.ralvitor.maapin.ad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.info.AdInfo;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.ad.AdLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.ImageGallery;
import com.ralvitor.widget.URLImageView;

public class AdvertAct extends BaseActivity implements
        ImageGallery.IEventHandler, View.OnClickListener,
        IDataCallback<BaseListInfo<AdInfo>>, AdapterView.OnItemClickListener {

    /**
     * Bitmaps last handed to the gallery, indexed like list; they are kept so onDestroy can
     * recycle them.
     */
    private Bitmap[] bms;
    /** 默认每页条数 */
    private int onceCount = 9;

    private BaseListInfo<AdInfo> list;
    
    private GridView grid;
    
    private ImageGallery gf;
    private boolean showGallery;
    private LayoutInflater inflater;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The first page becomes the list and each later page is appended to it; a fresh
                // ImageAdapter is then set so the grid shows the combined list.
                if (list == null) list = (BaseListInfo<AdInfo>) msg.obj; else list.addAll((BaseListInfo<AdInfo>) msg.obj); // 更多: 接在已有的后面
                ImageAdapter a = new ImageAdapter();
                grid.setAdapter(a);
            } else {
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_gallery);
        findViewById(R.id.main_layer).setBackgroundDrawable(new BgDrawable(
                this, R.drawable.ad_bg));
        this.inflater = LayoutInflater.from(this);
        gf = (ImageGallery) findViewById(R.id.gallery);
        gf.setEventHandler(this);
        
        grid = (GridView) findViewById(R.id.grid);
        grid.setOnItemClickListener(this);
        
        findViewById(R.id.btn_change).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        getAd();
    }

    private void getAd() {
        // The offset is the number of ads already held: 0 on the first call, 9 after one page, 18
        // after two, and each request asks for onceCount more.
        AdLogic.getAd(list == null ? 0 : list.size(), onceCount, this);
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
        /** 外界给了recyle view，应该去使用 */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.adgrid_item, parent, false);
            }
            AdInfo i = list.get(position);
            ((URLImageView) v.findViewById(R.id.ad_img)).setImageURL(YeetouchUtil.getSizedImg(i.image_url, ImageManager.AdItemSize.getSize()));
            ((TextView) v.findViewById(R.id.ad_text)).setText(i.name);
            return v;
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_change == v.getId()) {
            showGallery = !showGallery;
            if (showGallery) {
                ImageGallery ig = (ImageGallery) findViewById(R.id.gallery);

                // Bitmaps are reloaded only when the gallery holds a different count than the
                // list, for instance after "more" has added a page.
                if (list != null && ig.getBitmapCount() != list.size()) {
                    bms = new Bitmap[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        Bitmap bm = ImageManager.getInstance()
                                .getImageFromLocal(getApplicationContext(),
                                        YeetouchUtil.getSizedImg(list.get(i).image_url, ImageManager.AdItemSize.getSize()));

                        // Stops at the first ad whose image is not cached or has no width, so bms
                        // holds a leading run. If images 0 to 5 of 9 are cached, entries 0 to 5
                        // are filled and 6 to 8 stay null. This keeps gallery positions equal to
                        // list indices for onImageItemSelected and onImageItemClicked, and the
                        // count mismatch makes the next switch try again.
                        if (bm == null || bm.getWidth() == 0) {
                            break;
                        }
                        bms[i] = bm;
                    }
                    ig.setBitmaps(cleanNull(bms));
                }
                findViewById(R.id.grid_2).setVisibility(View.VISIBLE);
                findViewById(R.id.grid_1).setVisibility(View.GONE);
            } else {
                findViewById(R.id.grid_1).setVisibility(View.VISIBLE);
                findViewById(R.id.grid_2).setVisibility(View.GONE);
            }

        } else if (R.id.more == v.getId()) {
            getAd();
        }
    }

    /**
     * Counts the non-null bitmaps first, then copies them in order into an array of exactly that
     * size; with none it returns null rather than an empty array.
     */
    private Bitmap[] cleanNull(Bitmap[] bitmaps) {
        Bitmap[] newBms = null;
        int index = 0;
        int count = 0;
        for (Bitmap bm : bitmaps) {
            if (bm != null) {
                count++;
            }
        }
        if (count != 0) {
            newBms = new Bitmap[count];
            for (Bitmap bm : bitmaps) {
                if (bm != null) {
                    newBms[index++] = bm;
                }
            }
        }
        return newBms;
    }

    @Override
    public void onError(String msg) {
        mHandler.sendMessage(mHandler.obtainMessage(1, msg));
    }

    @Override
    public void onGetData(BaseListInfo<AdInfo> data) {
        mHandler.sendMessage(mHandler.obtainMessage(0, data));
    }

    @Override
    public void onImageItemSelected(int position) {
        ((TextView) findViewById(R.id.text)).setText(list.get(position).name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A grid tap takes the same path as a gallery tap, so both open the same detail page.
        onImageItemClicked(position);
    }

    @Override
    public void onImageItemClicked(int position) {
        // Because the comparison starts from the literal, a null has_link simply opens nothing.
        if ("1".equals(list.get(position).has_link)) {
            Intent it = new Intent(this, AdDetailAct.class);
            it.putExtra(IntentExtras.EXTRA_AD, list.get(position).id);
            startActivity(it);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bms != null) {
            for (Bitmap bm : bms) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
    }

}
