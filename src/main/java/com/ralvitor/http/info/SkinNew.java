/*
 * Describes a skin's layout as nested holder classes named like their fields. It covers background
 * colours, tag labels, menu bar menus with industries and apps, sns position, functions and pages.
 * Every array starts empty and every nested object is pre-built, so a fresh instance has no null
 * members.
 */
package com.ralvitor.http.info;

public class SkinNew {
	
	private static String TAG = "json";

	public bg_colors[] bg_colors = new bg_colors[] {};


	public tags tags =  new tags();


	public menu_bar menu_bar =  new menu_bar();

	public sns sns =  new sns();

	public functions[] functions =  new functions[] {};
	
	public pages[] pages =  new pages[] {};
	
	
	/**
	 * Wrapper around one function entry; the functions array holds these wrappers, not function
	 * objects directly.
	 */
	public  static class functions {
		public function function = new function();
	}
	
	public  static class function {
		public String style = "";
		public String order = "";
		public String name = "";
	}

	/**
	 * One named colour together with its pressed-state colour.
	 */
	public static class bg_colors {
		public String name = "";
		public String color = "";
		public String push_down_color = "";
	}

	
	public static class tags {
		public String more = "";			// 更多
		public String promotion = "";		// 促销
		public String column = "";			// 栏目
		public String bulletin = "";		// 信息
		public String group = "";			// 团购
		public String insure = "";			// 保险
		public String goods = "";			// 产品
	}
	
	
	public static class menu_bar {
		public menus[] menus = new menus[] {};
		public industry[] industries = new industry[] {};
	}
	
	public static class menus {
		public menu menu = new menu();
	}
	
	public static class menu {
		public String name = "";
	}
	
	/**
	 * Industry with a name and its list of app wrappers.
	 */
	public static class industry {
		public String name = "";
		public apps[] apps = new apps[] {};
	}
	
	/**
	 * Carries its own name besides the nested app's name and menu_id.
	 */
	public static class apps {
		public app app = new app();
		public String name = "";
	}
	
	public static class app {
		public String name = "";
		public String menu_id = "";
	}
	
	public static class sns {
		public String position = "";
	}

	
	
	public static class pages {
		public page page = new page();
	}
	
	public static class page {
		public String name = "";
		public String style = "";
	}

}
