/*
 * Shows one product's name, image, price and description, taking the data from one of two
 * serialized intent extras chosen by the boolean "isFormDetail". onCreate reads the chosen extra
 * and closes the screen when it is missing. Otherwise it fills the views, colours the top bar from
 * the theme, hooks up the comment controls and reports a visit for the product id. Tapping a
 * comment control opens the store comment list for the same id.
 */
package com.ralvitor.maapin.famous;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.http.info.GoodInfo;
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

public class FamousStoreProductDetail extends BaseActivity implements
		View.OnClickListener {
	private static String Tag = "FamousStoreProductDetail";
	private ProductionInfo info;
	private FamousSearchLogic logic;
	private ColorFilter cf;
	/**
	 * Decides which object initData and onClick read: false means info, true means goodInfo, and
	 * the unread one stays null.
	 */
	private boolean isFormDetail = false;
	private GoodInfo goodInfo;
	/**
	 * Id sent with the visit report, copied from whichever object was passed in.
	 */
	private String tempId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famous_store_product_detail);
		isFormDetail = getIntent().getBooleanExtra("isFormDetail", false);
		if (!isFormDetail) {
			info = (ProductionInfo) getIntent().getSerializableExtra(
					"productInfo");
			if (info != null) {
				tempId = info.id;
			}
		} else {
			goodInfo = (GoodInfo) getIntent().getSerializableExtra("goodInfo");
			if (goodInfo != null) {
				tempId = goodInfo.id;
			}
		}

		// Only the chosen object is ever assigned, so this test really checks that one; finishing
		// here keeps initData and onClick from dereferencing null.
		if (info == null && goodInfo == null) {
			finish();
		} else {

			// Views are filled before listeners are attached. The visit report goes last, and its
			// result is only logged, so a failed report leaves the screen unchanged.
			initData();
			initSkin();
			setListener();
			visit();
		}
	}

	private void initSkin() {
		cf = new LightingColorFilter(ThemeManager.getColorByTag("menu"), 0);
		((LinearLayout) findViewById(R.id.topbar))
				.setBackgroundColor(ThemeManager.getColorByTag("top_bar"));
	}

	private void visit() {
		logic = new FamousSearchLogic();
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
		if (!isFormDetail) {
			setTitle(info.name);
			((TextView) findViewById(R.id.nameId)).setText(info.name);
			URLImageView goodsImg = ((URLImageView) findViewById(R.id.img));
			goodsImg.setImageURL(YeetouchUtil.getSizedImg(info.image_url,
					ImageManager.ThemeThreeSizes.ALL_SIZE));

			TextView priceView = ((TextView) findViewById(R.id.goods_price));
			// Product prices carry a unit: price "12" with unit "kg" shows as "￥12元/kg". The goods
			// branch below shows no unit.
			priceView.setText(String.format("￥%s元", info.price) + "/"
					+ info.unit);
			TextView infoView = ((TextView) findViewById(R.id.goods_info));
			infoView.setText(info.info);
		} else {
			setTitle(goodInfo.name);
			((TextView) findViewById(R.id.nameId)).setText(goodInfo.name);
			URLImageView goodsImg = ((URLImageView) findViewById(R.id.img));
			goodsImg.setImageURL(YeetouchUtil.getSizedImg(goodInfo.img,
					ImageManager.ThemeThreeSizes.ALL_SIZE));

			TextView priceView = ((TextView) findViewById(R.id.goods_price));
			priceView.setText(String.format("￥%s元", goodInfo.price));
			TextView infoView = ((TextView) findViewById(R.id.goods_info));
			infoView.setText(goodInfo.info);
		}
	}

	private void setListener() {
		findViewById(R.id.comment_item).setOnClickListener(this);
		findViewById(R.id.title_comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The comment row and the title both open the same comment list, keyed by the id of
		// whichever object is shown.
		if (v.getId() == R.id.comment_item || v.getId() == R.id.title_comment) {
			if (!isFormDetail) {
				Intent i = new Intent(FamousStoreProductDetail.this,
						FamousClientResultAct.class);
				i.putExtra(IntentExtras.EXTRA_ISSTORE, true);
				i.putExtra("isFromProduct", true);
				i.putExtra("productionId", info.id);
				startActivity(i);
			} else {
				Intent it = new Intent(FamousStoreProductDetail.this,
						FamousClientResultAct.class);
				it.putExtra(IntentExtras.EXTRA_ISSTORE, true);
				it.putExtra("isFromProduct", true);
				it.putExtra("productionId", goodInfo.id);
				startActivity(it);
			}
		}
	}
}
