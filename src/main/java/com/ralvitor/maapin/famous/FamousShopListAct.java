/*
 * Supplies the "s" type to FamousListBase and opens FamousStoreAct, flagged isFromGround, for the
 * tapped POI.
 */
package com.ralvitor.maapin.famous;

import android.content.Intent;

import com.ralvitor.http.info.SimplePoiInfo;

/**
 * <p>
 * Description: 商城列表
 * </p>
 * 
 */
public class FamousShopListAct extends FamousListBase {

    @Override
    protected String getType() {
        return "s";
    }

    @Override
    protected void onItemClick(SimplePoiInfo poi) {
        // A POI with a null or empty poi_id is ignored, and nothing opens.
        if (poi.poi_id != null && !("").equals(poi.poi_id)) {
            Intent i = new Intent(this, FamousStoreAct.class);
            i.putExtra("isFromGround", true);
            i.putExtra("poi_id", poi.poi_id);
            startActivity(i);
        }

    }

}
