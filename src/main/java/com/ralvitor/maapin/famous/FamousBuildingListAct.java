/*
 * Building entry of FamousListBase: getType returns "b", and tapping an item with a non-empty
 * poi_id opens FamousBuildingAct for that id with isFromGround set.
 */
package com.ralvitor.maapin.famous;

import android.content.Intent;

import com.ralvitor.http.info.SimplePoiInfo;

public class FamousBuildingListAct extends FamousListBase {

	@Override
	protected String getType() {
		return "b";
	}

	@Override
	protected void onItemClick(SimplePoiInfo poi) {
		if(poi.poi_id==null || "".equals(poi.poi_id)){
			//not launch
		}else{
			Intent i = new Intent(this, FamousBuildingAct.class);
			i.putExtra("isFromGround", true);
			i.putExtra("poi_id", poi.poi_id);
			startActivity(i);
		}
		
	}

}
