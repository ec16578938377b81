/*
 * Parses one user's profile into a single UserInfo returned by getParseredData. It keeps its own
 * sb instead of a base-class buffer: characters appends every chunk, and each end tag copies the
 * trimmed text into the matching field and then empties sb. With no startElement override, sb
 * holds whatever text falls between two end tags, including whitespace, which trim() removes.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.UserInfo;

import org.xml.sax.SAXException;

public class GetPersonalInfoHandler extends AbsHandler<UserInfo>
{
	private UserInfo info = new UserInfo();
	private StringBuilder sb = new StringBuilder();
		
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		super.characters(ch, start, length);
		sb.append(ch,start,length);
	}
	
	@Override
	public UserInfo getParseredData()
	{
		// Returns the same instance that end tags keep filling, so a call made before parsing
		// finishes sees a partly filled object.
		return info;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if("real_name".equals(localName)){
			info.realName = sb.toString().trim();
		}else if("user_id".equals(localName)){
			info.userid = sb.toString().trim();
		}else if("user_name".equals(localName)){
			info.username = sb.toString().trim();
		}else if("gender_id".equals(localName)){
			info.genderId = sb.toString().trim();
		}else if("gender".equals(localName)){
			info.gender = sb.toString().trim();
		}else if("xingzuo_id".equals(localName)){
			info.constellationId = sb.toString().trim();
		}else if("birthday".equals(localName)){
			info.birth = sb.toString().trim();
		}else if("city_name".equals(localName)){
			info.cityName = sb.toString().trim();
		}else if("city_id".equals(localName)){
			info.cityId = sb.toString().trim();
		}else if("phone".equals(localName)){
			info.phone = sb.toString().trim();
		}else if("mail".equals(localName)){
			info.eamil = sb.toString().trim();
		}else if("image_url".equals(localName)){
			info.image = sb.toString().trim();
		}else if("is_friend".equals(localName)){
			// isFriend is true only for exactly "1" after trimming; "0", empty or any other text
			// gives false.
			info.isFriend = sb.toString().trim().equals("1");
		}else if("footprint_scope".equals(localName)){
			info.footPrintScope = sb.toString().trim();
		}else if("personal_info_scope".equals(localName)){
			info.detailScope = sb.toString().trim();
		}
		sb.setLength(0);
	}
}
