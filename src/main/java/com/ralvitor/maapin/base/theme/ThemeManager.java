/*
 * Static theme helpers. They turn colour strings such as "#RRGGBB" into ARGB ints, with a fixed
 * default when the input is missing or unparsable. They choose a theme or item class by its style
 * name, and read colours, pages and tag texts from the skin held by MPApplication. The older skin
 * flow is in two steps: saveTempSkin writes the downloaded XML to a cache file, then
 * checkAndSaveTheme either moves that file into the app's private theme folder or falls back to
 * the last saved skin. If nothing has been saved, the fallback reads the bundled "themeXML" asset.
 */
package com.ralvitor.maapin.base.theme;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.SkinNew;
import com.ralvitor.http.tasks.GetClientDetailTask;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 *与主题相关的工具类
 */
public class ThemeManager {
	
	private ThemeManager(){}
	
	/**定义3种特定主题*/
	public static final String SKINNAME1 = "1";
	public static final String SKINNAME2 = "2";
	public static final String SKINNAME3 = "3";
	
	/**
	 * Callback set for a main-screen theme: initTheme builds the root view from client details,
	 * and the other methods refresh it after data, navigation or login changes.
	 */
	public interface IThemeIniter{
		/**初始化主题*/
		public View initTheme(ClientDetailInfo info);
		/**更新主题*/
		public void update(ClientDetailInfo info);
		/**从详细页返回主页*/
		public void returnToMain();
		/**用户登录状态改变*/
		public void onLoginStateChanged();
	}
	//获得指定名称的主题
	@Deprecated 
	public static IThemeIniter getTheme(String name,IMainViewListener lis){
		// Names other than "1", "2" or "3" leave this null, so callers get no theme.
		IThemeIniter initer = null;
		if(SKINNAME1.equals(name)){
			initer = new ThemeOne(LayoutInflater.from(MPApplication.appContext),lis);
		}else if(SKINNAME2.equals(name)){
			initer = new ThemeTwo(LayoutInflater.from(MPApplication.appContext),lis);
		}else if(SKINNAME3.equals(name)){
			initer = new ThemeThree(LayoutInflater.from(MPApplication.appContext),lis);
		}
		
		return initer;
	}
	public static int getColor(String color){
		int c = 0xFF7DB0DD; //默认背景色
		
		if(!TextUtils.isEmpty(color)){
			try{
				// The first character (the '#') is dropped and the rest is read as hex, with full
				// alpha forced on, so "#7DB0DD" becomes 0xFF7DB0DD. A bad string keeps the
				// default.
				c = 0xFF000000 | Integer.parseInt(color.trim().substring(1),16);
			}catch(Exception e){
				
			}
		}
		
		return c;
	}
	public static int getColor(ClientDetailInfo.BgColor color){
		String c = color==null?null:color.color;
		return getColor(c);
	}
	
	/**检查连接查到的skin，看是否有效。<br/> 如果无效，则获取本地保存的皮肤*/
	@Deprecated
	public static ClientDetailInfo.Skin checkAndSaveTheme(ClientDetailInfo.Skin remote){
		ClientDetailInfo.Skin skin = remote;
		if(remote!=null && !TextUtils.isEmpty(remote.name)){
			// This is a substring test against "123", so names such as "1", "2" or "3" count as
			// known skins and keep the remote skin, while a name like "4" is replaced by the
			// locally saved one.
			if("123".indexOf(remote.name)==-1){// 新皮肤
				skin = getLastSkin();
			}else{// 旧皮肤， 保存该皮肤。
				 saveSkin();
			}
		}else{
			skin = getLastSkin();
		}
		
		// The startup and logo image URLs always come from the remote skin, even when the rest
		// comes from the saved file.
		if(skin!=null && remote != null){
			skin.startup_image_url = remote.startup_image_url;
			skin.logo_image_url = remote.logo_image_url;
		}
		
		return skin;
	}
	/**保存皮肤*/
	private static void saveSkin(){
		File savedF = new File("/data/data/"+MPApplication.appContext.getPackageName()+"/theme/themeXML");
		savedF.getParentFile().mkdirs();
		// The old saved file is removed first so the rename below can take its place. If no temp
		// file exists, nothing is saved afterwards.
		if(savedF.exists()){
			savedF.delete();
		}
		File tempF = new File(ImageManager.CACHE_PATH+"themeXML_temp");
		if(tempF.exists()){
			tempF.renameTo(savedF);
		}
	}
	/**尝试获取上次保存的skin*/
	private static ClientDetailInfo.Skin getLastSkin(){
		File skinF = new File("/data/data/"+MPApplication.appContext.getPackageName()+"/theme/themeXML");
		GetClientDetailTask.MyHandler handler = new GetClientDetailTask.MyHandler();
		InputStream is = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance(); //从工厂中获取SAX解析工厂对象
			SAXParser parser = factory.newSAXParser();   //从sax解析工厂中获取解析器对象 
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(handler); //将事件处理器设置给解析器对象 			
			//不加载外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			if(skinF.exists()){
				is = new FileInputStream(skinF);
			}else{
				is = MPApplication.appContext.getAssets().open("themeXML");
				Log.d("abc", ".... from assent");
			}
			// Parse failures are only printed, and the handler's result is still read below.
			reader.parse(new InputSource(is));
		} catch (Exception e) {	
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		ClientDetailInfo info = handler.getParseredData();
		return info.skin;
	}
	@Deprecated
	public static void saveTempSkin(String content){
		File f = new File(ImageManager.CACHE_PATH+"themeXML_temp");
		// Any earlier temp skin is replaced; the content is written as UTF-8 bytes.
		if(f.exists()){
			f.delete();
		}	
		FileOutputStream out = null;
		try{
			f.createNewFile();
			out = new FileOutputStream(f);
			out.write(content.getBytes("UTF8"));
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	public static int getColorByTag(String tag){
		int c = 0xFF7DB0DD; //默认背景色
		String tc = null; //tag 对应的 color name 
		if(TextUtils.isEmpty(tag) || MPApplication.getSkinNew()==null || MPApplication.getSkinNew().bg_colors==null){
			return c;
		}
		// The first bg_colors entry whose name equals the tag decides the colour; with no match,
		// the default is returned.
		for(SkinNew.bg_colors color : MPApplication.getSkinNew().bg_colors){
			if(tag.equals(color.name)){
				tc = color.color;
				return getColor(tc);
			}
		}
		
		return c;	
	}
	public static HashMap<String, HashMap<String, String>> getMaps(Object[] elementData, String key){
		return YeetouchUtil.arrayToMap(elementData, key);
	}
	public static HashMap<String, String> getPages(String name){
		HashMap<String, String> map = null;
		// The loop does not stop at a match, so if several pages share the name, the last one's
		// style wins. Without a match the result is null.
		for (int i = 0; i < MPApplication.getSkinNew().pages.length; i++) {//遍历pages数组
			SkinNew.pages page = MPApplication.getSkinNew().pages[i];
			if(name.equals(page.page.name)){
					map = new HashMap<String, String>();
					map.put("style", page.page.style);
			}
		}
		return map;
	}
	/**根据style获取实际的item实例*/
	public static IItemTheme getItem(String style){
		IItemTheme it  = null;
		try{
			// Style "5" loads the class ThemeItems.Theme5 from the items package; it must
			// implement IItemTheme and have a public no-argument constructor, or the error is
			// logged and null is returned.
			Class<?> clazz = Class.forName("com.ralvitor.maapin.base.theme.items.Theme"+style);
			it = (IItemTheme) clazz.newInstance();
		}catch(Exception e){
			Log.e("abc", e.toString());
		}
		return it;
	}
	/**根据key获取tag值*/
	public static String getTextByTag(String key){
		String r = "";
		SkinNew skin = MPApplication.getSkinNew();
		if(skin!=null){
			try{
				// The key is the name of a public field on the skin's tags object; a missing field
				// or a non-String value leaves the empty string.
				r = (String) skin.tags.getClass().getField(key).get(skin.tags);
			}catch(Exception e){
				
			}
		}
		return r;
	}

}
