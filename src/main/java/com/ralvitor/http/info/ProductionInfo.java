/*
 * Serializable product record with name, price, unit, description, recommendation flag, edit time,
 * image and owning business name, all kept as strings.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

public class ProductionInfo implements Serializable{
	private static final long serialVersionUID = -8816425605392588062L;
	public String id = "";
	public String name = "";
	public String price = "";
	public String unit = "";
	public String info = "";
	public String is_recommended = "";
	public String lasted_edit_time = "";
	public String image_url = "";
	public String biz_base_name = "";
}
