/*
 * Models a status response that carries a menu area and version info. Gson fills it, matching keys
 * named in @SerializedName and, for fields without the annotation, the Java field names. The menu
 * area holds a label, an array of items, each with a count, click code, type, text and link URL,
 * and a talk-area block with a question count and a switch value.
 */
package com.renvadex.seller.data;

import com.google.gson.annotations.SerializedName;

public class JSON_Menu_And_Version_Info {
	public String statusMessage;
    public long status;
	
	public static class JSON_Menu_Area {
		
		@SerializedName("label")
		public String sLabel;
		
		@SerializedName("item")
		public JSON_Label_Count [] mItems;
		
		@SerializedName("elevenTalkArea")
		public JSON_11_Toc_Count elevenTalkArea;
		
		public static class JSON_Label_Count {

			@SerializedName("count")
			public long lCount;
			
			@SerializedName("clickCd")
			public String sClickcd;
			
			@SerializedName("type")
			public String sType;
			
			@SerializedName("text")
			public String sText;
			
			@SerializedName("linkUrl")
			public String sLinkUrl;
			
		}
		
		public static class JSON_11_Toc_Count {
			@SerializedName("questionCount")
			public int questionCount;
			
			@SerializedName("tictocSwitch")
			public String tictocSwitch;
		}
	}
	
	public static class JSON_Version_Info {
		public String recentVersion; // 최신버전
		public String updateYn; // 앱 업데이트 여부
		public String updateWy; // 업데이트 정책
		public String storeUrl;
		public String notice; // 업데이트 설명
	}
		
	public JSON_Menu_Area menuArea;
	public JSON_Version_Info versionInfo;
}
