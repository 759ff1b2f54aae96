/*
 * Builds an UploadFileBackInfo from a JSON reply. It returns null unless code is 200 and pic_id,
 * smallUrl and bigUrl are all present, because getString throws JSONException on a missing key.
 */
package com.lemon.house.manager.http;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileBackInfoParser extends BaseParser {
	private static final String TAG="UploadFileBackInfoParser";
	
	@Override
	public Object parse(String json) {
		UploadFileBackInfo info=new UploadFileBackInfo();
		JSONObject jo;
		try {
			jo=new JSONObject(json);
			if(jo.getInt("code")!=200){
				return null;
			}else {
				info.setPicId(jo.getString("pic_id"));
				info.setThumbnailPic(jo.getString("smallUrl"));
				info.setOriginalPic(jo.getString("bigUrl"));
			}
		}catch (JSONException e) {
			e.printStackTrace();
			info=null;
		}
		
		return info;
	}

}
