/*
 * Fetches weather text through the shared HTTP task factory, with the result delivered as a String
 * via SingleTaskHttp. It also maps a weather word to a drawable resource whose name carries a
 * "wea_" prefix.
 */
package com.ralvitor.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;

public class WeatherManager {

	public static void getWeather(IDataCallback weaCallBck) {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(4154);
		
		HttpTaskFactory.getFactory().sendRequest(
				new SingleTaskHttp<String>(weaCallBck), task);
	}

	public static Drawable getWeatherDrawable(String word, Context context) {
		int resId = context
				.getResources()
				.getIdentifier("wea_" + word, "drawable",
						context.getPackageName());
		// getIdentifier returns 0 when no drawable with that name exists, for example wea_rain,
		// and null is then returned.
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	private WeatherManager() {
	}

}
