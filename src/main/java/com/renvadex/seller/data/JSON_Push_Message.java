/*
 * Carries the fields of a push message: room and message ids, notification title and text, warning
 * and error details, link and image URLs, member and writer numbers, a toast flag and a log value.
 * toString renders most of them on one line for logging.
 */
package com.renvadex.seller.data;

public class JSON_Push_Message {

	private static final String    TAG                                         = "JSON_Push_Message";
	public String msgID;      /* msg id */
	public String roomType;   /* room type */
	public String roomId;     /* room id */
	public String msgType;
	public String notiMessage;
	public String notiTitle;
	public String warnMessage;
	public String errCode; 
	public String errMsg;
	public String detailUrl;
	public String memNo;
	public String thumbnailUrl; 
	public String bannerUrl;
	public String istalktoast;  // 토크방 토스트
	public String writerNo;
	public String pushNotiCallToLog;
	
	@Override
	public String toString() {
		// The output puts ", msgID" straight after the label, lists roomId and roomType near the
		// end rather than in field order, and leaves out pushNotiCallToLog; null fields print as
		// the text null.
		return "GSONResponsePushMessageData: "
				+ ", msgID: "      + this.msgID
				+ ", msgType: "    + this.msgType
				+ ", notiMessage: "+ this.notiMessage
				+ ", notiTitle: "  + this.notiTitle
				+ ", warnMessage: "+ this.warnMessage
				+ ", errCode: "    + this.errCode
				+ ", errMsg: "     + this.errMsg
				+ ", detailUrl: "  + this.detailUrl
				+ ", memNo: "      + this.memNo
				+ ", thumbnailUrl: "     + this.thumbnailUrl
				+ ", bannerUrl: "     + this.bannerUrl
				+ ", istalktoast: "     + this.istalktoast
				+ ", roomId: "	+ this.roomId            
				+ ", roomType: " + this.roomType         
				+ ", writerNo: " + this.writerNo
				;
	}
}
