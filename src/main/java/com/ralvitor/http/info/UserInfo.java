/*
 * Serializable user profile with identity, privacy scopes, relationship flags and personal
 * details. A new instance takes its userid from MPApplication.appContext, so that context must
 * exist before construction. copyInfo copies every instance field from another profile, and
 * getName prefers the real name over the nickname. getUserImage returns a sized avatar URL.
 */
package com.ralvitor.http.info;

import android.text.TextUtils;

import com.ralvitor.application.MPApplication;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.YeetouchUtil;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = -4173277739558608334L;
	public String status = "";		//状态
	public String desc = "";		//我的标签描述
	public String userid = MPApplication.appContext.userId;
	public String username = "";	//我的昵称
	public String image = "";		//我的头像
	public String detailScope = "";			//共享详细信息
	public String footPrintScope = "";		//共享足迹
	public String relationId = "0";		//与当前用户的关系
	public boolean isFriend = false;		//是否是好友
	public boolean isChexked = false;			//是否勾选
	
	public String realName = "";			//真实姓名
	/**
	 * The default gender text pairs with genderId "1"; change the two together.
	 */
	public String gender = "男";		//性别
	public String genderId = "1";		//性别id
	public String constellationId = "10";		//星座
	public String birth = "";		//生日
	public String cityId  = "";		//城市id
	public String cityName  = "";		//城市名称
	public String phone = "";		//电话
	public String eamil= "";		//邮箱
	
	/**
	 * info must be non-null. Each field is assigned directly, and since all are strings or
	 * booleans, nothing mutable ends up shared.
	 */
	public void copyInfo(UserInfo info)
	{
		status = info.status;
		desc = info.desc;
		userid = info.userid;
		username = info.username;
		image = info.image;
		isFriend = info.isFriend;
		isChexked = info.isChexked;
		realName = info.realName;
		gender	 = info.gender;
		genderId = info.genderId;
		relationId = info.relationId;
		detailScope = info.detailScope;
		footPrintScope = info.footPrintScope;
		constellationId = info.constellationId;
		birth = info.birth;
		cityId = info.cityId;
		cityName = info.cityName;
		phone = info.phone;
		eamil	 = info.eamil;
	}
	
	public String  getName()
	{
		// Falls back to username when realName is null or empty; for example, realName "" and
		// username "nick" returns "nick".
		return  TextUtils.isEmpty(realName) ?username:realName ;
	}
	public String getUserImage()
	{
		// A null or empty image is returned as is. Otherwise the URL goes through
		// YeetouchUtil.getSizedImg with the user icon size.
		return TextUtils.isEmpty(image) ? image:
			YeetouchUtil.getSizedImg(image, 
					ImageManager.UserIconSize.getSize());
	}
}
