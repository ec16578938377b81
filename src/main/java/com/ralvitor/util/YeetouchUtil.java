/*
 * Static helpers for an Android app, sharing only one fixed cache directory path. returnRateBitMap
 * reads an image from that directory and, when it is absent or unreadable, downloads it and writes
 * it there through saveLocalBitmap, so later calls hit the disk copy. saveObjectBySharePre and
 * findObjectBySharePre form a pair: an object is Java-serialized, Base64-encoded and stored under
 * a preferences file and key, then read back with the same two names. Several methods catch
 * exceptions, print the stack trace and return a default such as null, "" or 0 instead of
 * throwing.
 */
package com.ralvitor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.maapin.message.RtMessageService;
import com.ralvitor.service.MPLocationService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

public class YeetouchUtil {
	/**
	 * returnRateBitMap appends the image name with its slashes removed, so "/img/a.jpg" is cached
	 * as this directory plus "imgа.jpg".
	 */
	private static String uploadFile = "/data/data/com.ralvitor.maapin/"; // 本地图片缓存目录
	
	/****************************
	 * 获取设备的ID
	 ******************************/
	public static String getDeviceId(Context context) {
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getDeviceId();
	}

	/**************************
	 * 获得用户的标签 我或者Ta
	 **************************/
	public static String getUserTag(UserInfo user) {
		// Compares against the logged-in user held in MPApplication.user; a null userid on the
		// argument throws NullPointerException.
		return user.userid.equals(MPApplication.user.userid) ? "我" : "Ta";
	}

	/***** 判断是否加载过该url图片，如果有就返回图片，没有就下载图片文件 ****/

	public static Bitmap returnRateBitMap(String name) {

		// Stripping slashes flattens the whole remote path into one file name directly inside the
		// cache directory.
		String filePath = name.replace("/", "");

		String fileName = uploadFile + filePath;
		File file = new File(fileName);
        // decodeFile returns null for a missing or undecodable file, so a damaged cached file also
        // leads to a fresh download.
        Bitmap bitmapTemp = BitmapFactory.decodeFile(fileName);
		Bitmap bitmap=null;
		if (file.exists() && bitmapTemp != null ) {
			bitmap=bitmapTemp;
			
		} else {

			try {
				// The name is appended to a fixed host prefix, so it is expected to begin with
				// "/".
				URL urls = new URL("http://www.photohost.example" + name);
				HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				// Writing the download to the cache is what lets the next call for the same name
				// take the disk branch; any failure leaves bitmap null and null is returned.
				saveLocalBitmap(bitmap, fileName);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return bitmap;
	}

	/*******************************
	 * 把这个 gender性别的转换为 男女 0 女，1 男
	 *********************************/
	public static String getGender(String gender) {
		// Calling equals on the literals makes a null gender fall through to "ta" instead of
		// throwing.
		return "0".equals(gender) ? "她" : "1".equals(gender) ? "他" : "ta";
	}

	/***************************
	 * 保存 bitmap 至本地
	 * 
	 * @throws IOException
	 *****************************/

	private static void saveLocalBitmap(Bitmap bitmap, String fileName) throws IOException {
		File file = new File(fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			if (fileName.indexOf(".png") != -1) {
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					fos.flush();
					fos.close();
				}
			} else {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					fos.flush();
					fos.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**************************************
	 * 判断sdcard是否被挂载
	 ******************************************/
	public static boolean checkSdard() {
		// Only MEDIA_MOUNTED counts, so a read-only mount gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/*********************************************
	 * * 获取url的内容
	 * 
	 * @param strUrl
	 *            url地址
	 * @return url内容
	 *******************************************/
	public static String getContent(String strUrl) {
		try {
			URL url = new URL(strUrl);
			// Lines are appended without separators, so a body "a\nb" comes back as "ab".
			BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
			StringBuffer result = new StringBuffer("");
			String line;
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			br.close();
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A bad URL or network error yields "", the same result as an empty body.
		return "";
	}

	/********** 判断是不是email ***********/
	public static boolean isEmail(String email) {
		String pattern = "^([a-z0-9A-Z]+[_\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(pattern);
		Matcher matcher = regex.matcher(email);
		boolean isMatched = matcher.matches();
		return isMatched;
	}

	/********** 判断是不是是手机 ***********/
	public static boolean isPhone(CharSequence pno) {
		// Exactly eleven digits: "1", then 3, 4, 5 or 8, then nine more; "13812345678" matches,
		// "17012345678" does not.
		String regex = "^(1[3458]\\d{9})$";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(pno);
		boolean isMatched = m.matches();
		return isMatched;
	}

	/*************************************
	 * 发送退出广播
	 ********************************/
	public static void exit(final Context context) {
		Intent intent = new Intent("com.eoutch.maapin.kill_progressgoldwind15");
		// Only receivers holding the named permission get this broadcast.
		context.sendBroadcast(intent, "com.ralvitor.maapin.permission.EXIT");

	}

	/**************************
	 * 获取sharepPerference保存的对象
	 * 
	 ***************************/

	public static Object findObjectBySharePre(Context appContext, String filename, String key) {
		// A missing key falls back to an empty stored string; if the bytes do not deserialize, the
		// exception is printed and null is returned, so callers must check for null and cast the
		// result themselves.
		SharedPreferences mySharedPreferences = appContext.getSharedPreferences(filename, Activity.MODE_PRIVATE);
		byte[] base64Bytes = Base64.decodeBase64(mySharedPreferences.getString(key, "").getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream objIn = null;
		Object objOut = null;
		try {
			objIn = new ObjectInputStream(bais);
			objOut = objIn.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (objIn != null)
					objIn.close();
				if (bais != null)
					bais.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return objOut;
	}
	/**
	 * 值得到图片的转码url
	 * @param baseUrl
	 * @param strSize
	 * @return
	 */
	public static String getSizedImg(String baseUrl,String strSize) {
		
		// Null or empty inputs come back unchanged.
		if(TextUtils.isEmpty(baseUrl)||TextUtils.isEmpty(strSize)) return baseUrl;
		
		// Otherwise the size is inserted as a path segment in front of the last path component,
		// unless the string names an existing local file.
		if (baseUrl.indexOf("/") == -1){
			 /**  没有/ 时原样返回  */
			return  baseUrl;
		}else{
			/**  按 路径/尺寸/文件名 拼出对应尺寸的地址  ***/
			File file = new File(baseUrl);
			if (file.exists()) {
			     /**  说明这个地址是本地的sdcard地址  ***/
				return  baseUrl;
			}else{
				String filename = baseUrl.substring(baseUrl.lastIndexOf("/"), baseUrl.length());
				String strPath = baseUrl.substring(0,baseUrl.lastIndexOf("/"));	
				String realUrl = strPath + "/" + strSize + "/" + filename;
				return  realUrl;
			}
		}
	}

	/**************************
	 * 保存对象到shareperference
	 * 
	 ***************************/

	public static void saveObjectBySharePre(Context appContext, Object value, String filename, String key) {
		// Java serialization requires value to be Serializable, otherwise writeObject throws and
		// nothing is stored; Base64 turns the bytes into a string that preferences can hold, and
		// commit writes synchronously.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream objOut = null;
		try {
			objOut = new ObjectOutputStream(bos);
			objOut.writeObject(value);
			SharedPreferences mySharedPreferences = appContext.getSharedPreferences(filename, Activity.MODE_PRIVATE);
			mySharedPreferences.edit().putString(key, new String(Base64.encodeBase64(bos.toByteArray()))).commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (objOut != null)
					objOut.close();
				if (bos != null)
					bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 把文字按每行最少项数、最多列数和最多总字数分成若干行
	 */
	public static String[][] cutToRows(String[] items, int maxSize, int rownums, int minItemsEachRow) {
		// Splits items into rows of at most rownums cells: the first minItemsEachRow items of a
		// row are taken whatever their length, later ones only while a cell is free and the summed
		// length stays within maxSize. With ["ab","cde","f","ghij"], maxSize 5, rownums 3, min 1
		// the result is [ab,cde,null] and [f,ghij,null], since "f" would bring the first row to 6.
		// minItemsEachRow must be between 1 and rownums; the row count items.length/min + 1 is an
		// upper bound because every closed row holds at least min items.
		String[][] itemsInRow = new String[items.length / minItemsEachRow + 1][rownums];
		int currentRowItemNum = 0;
		int currentRowIndex = 0;
		int currentColIndex = 0;

		int currentRowSize = 0;
		String currentItem = "";
		String[] currentRow = new String[rownums];
		for (int i = 0; i < items.length; i++) {
			currentItem = items[i];
			if (currentRowItemNum < minItemsEachRow) {
				currentRow[currentColIndex] = currentItem;
				currentRowItemNum++;
				currentRowSize += currentItem.length();
				currentColIndex++;

			} else {
				if ((currentColIndex < rownums) && (currentRowSize + currentItem.length()) <= maxSize) {
					currentRow[currentColIndex] = currentItem;
					currentRowItemNum++;
					currentRowSize += currentItem.length();
					currentColIndex++;
				} else {
					// Stepping i back retries the same item as the first of the new row, which is
					// below the minimum and so always accepts it.
					i--;
					itemsInRow[currentRowIndex++] = currentRow;

					currentRowItemNum = 0;
					currentRow = new String[rownums];

					currentRowSize = 0;
					currentColIndex = 0;
				}
			}

		}
		// With empty items the result is one row whose cells are all null.
		if (currentRow != null)
			itemsInRow[currentRowIndex++] = currentRow;
		// Trims the array to the rows actually filled; the inner arrays allocated here are
		// replaced by the filled rows.
		String[][] itemsInRowSize = new String[currentRowIndex][rownums];
		for (int k = 0; k < itemsInRowSize.length; k++) {
			itemsInRowSize[k] = itemsInRow[k];
		}
		return itemsInRowSize;
	}

	/**
	 * 得到一个带有抗锯齿的Drawable
	 * @param rid
	 * @return
	 */
	public static Drawable getAntiAliasDrawable(int rid) {
		// The resource must be a bitmap drawable, or the cast throws ClassCastException.
		BitmapDrawable bdf = (BitmapDrawable)MPApplication.appContext.getResources().getDrawable(rid);
		bdf.setAntiAlias(true);
		return bdf;
	 
	}
	
	
	/**
	 * Finishes the activity, sends the same exit broadcast as exit(Context), stops both services,
	 * then ends the process 500 ms later. The Handler binds to the calling thread's Looper, so
	 * this must run on a thread that has one, such as the main thread.
	 */
	public static void exit(final Activity  activity){
 
		activity.finish();
		Intent intent = new Intent("com.eoutch.maapin.kill_progressgoldwind15");
		activity.sendBroadcast(intent, "com.ralvitor.maapin.permission.EXIT");
		activity.stopService(new Intent(activity.getApplicationContext(), MPLocationService.class));
		activity.stopService(new Intent(activity.getApplicationContext(), RtMessageService.class));
		new Handler().postDelayed(new Runnable(){  
			public void run() {  
				System.exit(0);
			}   
		}, 500);
 
	}
	
    public static int getIntFromString(String str){
    	//判断字符串是不是为空了
    	int count = 0;
    	try{
    		// Null or empty gives 0, and so does any text parseInt rejects, such as "abc", " 12"
    		// or "2147483648"; "12" gives 12.
    		count = !TextUtils.isEmpty(str)?Integer.parseInt(str):0; 
    		
    	}catch (Exception ee) {
		 
		}
    	return count;
    	
    }
	/**
	 * 判断服务是不是启动了
	 * @param context
	 * @return
	 */
	public static boolean isServiceRunning(Context context,String servicename) {  
	   boolean isRunning = false;  
	   ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
	   // Matches by fully qualified class name, so servicename must be like "com.x.MyService".
	   List serviceList  = activityManager.getRunningServices(Integer.MAX_VALUE);  
	   if (!(serviceList.size()>0)) {  
	     return false;  
	   }  
	   for (int i=0; i<serviceList.size(); i++) {  
	     if (((ActivityManager.RunningServiceInfo)serviceList.get(i)).service.getClassName().equals(servicename)) {  
	       isRunning = true;
	       break;  
	     }  
	   }  
	   return isRunning;  
	 } 
	
	/**
	 * For each object, the public fields, inherited ones included, are read by reflection: the
	 * field named filed must hold a String and becomes the outer key, and every other field goes
	 * into the row map with its value unconverted. Objects without that field use key "", and a
	 * repeated key keeps the later object. A null element or a non-String key field makes the
	 * whole call return null.
	 */
	public static  HashMap<String,HashMap<String,String>> arrayToMap(Object[] map,String filed){
		HashMap<String,HashMap<String,String>> fullData = new HashMap<String,HashMap<String,String>>();
		Class cl;
		try {
			for(Object object:map){
				 
			    cl = object.getClass();
				Field[] fs=cl.getFields();
				String key = "";
				HashMap rowData=new HashMap();
				for(int i=0;i<fs.length;i++){
					String name=fs[i].getName();
					Object value=fs[i].get(object);
					
					if(filed.equals(name)){
						key = (String)value; 
					}
					else{
						rowData.put(name, value);	
					}
				}
				 fullData.put(key, rowData);
			}
			return fullData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
}
