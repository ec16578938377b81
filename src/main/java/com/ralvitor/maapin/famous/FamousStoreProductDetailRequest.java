/*
 * Shows one product's detail, fetched by the id in the "productId" intent extra. onCreate starts a
 * detail request and a separate visit report together. The detail result is passed through
 * mHandler, which fills the views and only then attaches the comment click listeners, or shows the
 * error text as a toast. Tapping a comment control opens the store comment list for the loaded
 * product.
 */
package com.ralvitor.maapin.famous;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.info.ProductionInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.search.FamousSearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;

public class FamousStoreProductDetailRequest extends BaseActivity implements
		View.OnClickListener {
	private static String Tag = "FamousStoreProductDetail";
	private ProductionInfo info;
	private FamousSearchLogic logic;
	private ColorFilter cf;
	private String tempId = "";
	/**
	 * Built when the activity is constructed, so it runs on the main thread. Message what 0
	 * carries the loaded product; any other value carries an error text.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				info = (ProductionInfo) msg.obj;
				initData();
				// Listeners are attached only after info is set, so onClick never reads a null
				// product.
				setListener();
			} else {
				// String concatenation turns a null reason into the text "null" instead of
				// throwing.
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famous_store_product_detail);
		// Must be created before requestProduct and visit, because both use it.
		logic = new FamousSearchLogic();
		// Replaces the empty default; getStringExtra yields null when the extra is absent, and
		// that value goes to both requests.
		tempId = getIntent().getStringExtra("productId");
		initSkin();
		requestProduct();
		// The visit report does not wait for the detail request, and its outcome is only logged.
		visit();

	}

	private void initSkin() {
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		((LinearLayout) findViewById(R.id.topbar))
				.setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
	}

	private void requestProduct() {
		logic.getProductionDetail(new IDataCallback<ProductionInfo>() {

			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(1, reason));
			}

			@Override
			public void onGetData(ProductionInfo data) {
				// Passing the result to mHandler means views are updated on the handler's thread,
				// whatever thread this callback runs on.
				mHandler.sendMessage(mHandler.obtainMessage(0, data));
			}

		}, new String[] { tempId });
	}

	private void visit() {
		logic.storeVisitProduction(new IDataCallback<String>() {

			@Override
			public void onGetData(String data) {
				Log.i(Tag, data);
			}

			@Override
			public void onError(String reason) {
				Log.i(Tag, reason);
			}
		}, tempId);
	}

	private void initData() {
		setTitle(info.name);
		((TextView) findViewById(R.id.nameId)).setText(info.name);
		URLImageView goodsImg = ((URLImageView) findViewById(R.id.img));
		goodsImg.setImageURL(YeetouchUtil.getSizedImg(info.image_url,
				ImageManager.ThemeThreeSizes.ALL_SIZE));

		TextView priceView = ((TextView) findViewById(R.id.goods_price));
		// No unit is appended here: price "12" shows as "￥12元".
		priceView.setText(String.format("￥%s元", info.price));
		TextView infoView = ((TextView) findViewById(R.id.goods_info));
		infoView.setText(info.info);
	}

	private void setListener() {
		findViewById(R.id.comment_item).setOnClickListener(this);
		findViewById(R.id.title_comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_item || v.getId() == R.id.title_comment) {
			Intent i = new Intent(FamousStoreProductDetailRequest.this,
					FamousClientResultAct.class);
			i.putExtra(IntentExtras.EXTRA_ISSTORE, true);
			i.putExtra("isFromProduct", true);
			i.putExtra("productionId", info.id);
			startActivity(i);
		}
	}
}
