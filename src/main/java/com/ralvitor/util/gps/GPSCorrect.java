package com.ralvitor.util.gps;

import android.content.Context;
import android.text.TextUtils;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Fetches offset data for correcting raw GPS coordinates from an external service and caches it.
 */
public class GPSCorrect {
	
	/**
	 * Downloads offset data for the point and stores all five values; on a network or parse
	 * failure it returns all zeros and the cache is left as it was.
	 */
	private static GPSData getNewGPSData(Context context,double lat, double lon)
	{
		GPSData data = new GPSData();
		try {
			URL url = new URL("http://www.ditu.at/serviceapi/gps2map?type=1&long="+lon+"&lat="+lat);
			
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true); // the handler reads localName
			SAXParser sp = spf.newSAXParser();
			
			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Do not resolve external entities in the downloaded document. */
			try {
				// Parsers that do not recognize these features throw; parsing then goes on with
				// their defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			GPSDataHandler myExampleHandler = new GPSDataHandler();
			xr.setContentHandler(myExampleHandler);
			
			/* Parse the xml-data from our URL. */
			xr.parse(new InputSource(url.openStream()));
			/* Parsing has finished. */
			
			/* Our ExampleHandler now provides the parsed data to us. */
			data = myExampleHandler.getParsedData();
			
			// Stored as text because getGPSData reads them back as strings.
			Storage.saveString(context, Storage.GPSCorrent, Storage.centerlong, String.valueOf(data.getCenterlong()));
			Storage.saveString(context, Storage.GPSCorrent, Storage.centerlat, String.valueOf(data.getCenterlat()));
			Storage.saveString(context, Storage.GPSCorrent, Storage.deltalong, String.valueOf(data.getDeltalong()));
			Storage.saveString(context, Storage.GPSCorrent, Storage.deltalat, String.valueOf(data.getDeltalat()));
			Storage.saveString(context, Storage.GPSCorrent, Storage.deltaradius, String.valueOf(data.getDeltaradius()));
			
		} catch (Exception e) {
		}
		
		return data;
	}
	
	/**
	 * Uses the cached offsets when the point lies inside the cached area, otherwise fetches new
	 * ones; any exception yields all zeros.
	 */
	public static GPSData getGPSData(Context context,double lat, double lon)
	{
		GPSData data = new GPSData();
		try {
			/** read the location cache; if it covers the current location use it, otherwise fetch new data from the external service **/
			
			String centerlong = Storage.getString(context, Storage.GPSCorrent, Storage.centerlong);
			String centerlat = Storage.getString(context, Storage.GPSCorrent, Storage.centerlat);
			String deltaradius = Storage.getString(context, Storage.GPSCorrent, Storage.deltaradius);
			String deltalong = Storage.getString(context, Storage.GPSCorrent, Storage.deltalong);
			String deltalat = Storage.getString(context, Storage.GPSCorrent, Storage.deltalat);
			
			// One missing value means the cache is incomplete, so everything is fetched again.
			if(TextUtils.isEmpty(centerlong) || TextUtils.isEmpty(centerlat)||
					TextUtils.isEmpty(deltaradius) || TextUtils.isEmpty(deltalong) || TextUtils.isEmpty(deltalat))
			{
				data = getNewGPSData(context,lat,lon);
			}else
			{
				double centerlongD = Double.valueOf(centerlong);
				double centerlatD = Double.valueOf(centerlat);
				double deltaradiusD = Double.valueOf(deltaradius);
				
				// A square, not a circle: each axis is checked on its own, e.g. center 116.40 and
				// radius 0.05 cover longitudes 116.35 to 116.45.
				if((Math.abs(lon-centerlongD)<=deltaradiusD && Math.abs(lat-centerlatD)<=deltaradiusD))
				{
					data.setCenterlong(centerlong);
					data.setCenterlat(centerlat);
					data.setDeltaradius(deltaradius);
					data.setDeltalong(deltalong);
					data.setDeltalat(deltalat);
				}else
				{
					/** cache does not cover this location, fetch from external service **/
					data = getNewGPSData(context,lat,lon);
				}
			}
			
		} catch (Exception e) {
		}
		return data;
	}
	
	
}
