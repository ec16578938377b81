package com.ralvitor.maapin.base.theme;

/**
 * Title: IThemeData<br>
 * Description: 主界面需要的所有的数据（goods、prom 等）必须实现此接口，方便在 adapter 中显示<br>
 */
public interface IThemeData {

	public String getImageUrl(String imgSize);
	public String getPrice();
	public String getName();
	public String getInfo();
	public ItemType getType();
	
	/**
	 * This lets an adapter tell goods and promotions apart from the detail entries.
	 */
	public enum ItemType{
		TYPE_GOODS,		// 说明是商品类型
		TYPE_PROM,		// 说明是优惠类型
		
		TYPE_BULLETIN_DETAIL, // 公告
		TYPE_FOCUS_DETAIL, // 关注
	}
}
