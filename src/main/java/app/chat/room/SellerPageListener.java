/*
 * Declares the callbacks a host activity implements for the chat screens: sending each kind of
 * message into a room, acknowledging reads, opening rooms or seller chats, leaving a room and
 * handling back. TalkMainFragment casts its activity to this type in onAttach and forwards header
 * back clicks to onBackClick.
 */
package app.chat.room;

import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.seller.SellerInfo;

public interface SellerPageListener {

	void onBackClick();

	void sendInviteMessage(String part, String room, String uuid, String etc);

	void sendTemplateMessage(String part, String room, String content, String uuid, String etc, String privacy, String type);

	void sendRecommendedProduct(String part, String room, String buddy, String salesRate, String uuid, String prodId, String prodPrice, String prodThumb, String prodName, String saleTime);

	void sendOrderMessage(String part, String room, String buddy, String content, String uuid, String etc);

	/**
	 * Unlike the other methods, width and height are ints here, not Strings.
	 */
	void sendImageMessage(String part, String room, String buddy, String filename, String uuid, int width, int height, CommMainActivity.Callback callback);

	void sendMapMessage(String part, String room, String content, String uuid, String etc);

	void sendProductMessage(String part, String room, String prodName, String uuid, String prodId, String prodThumb, String prodPrice);

	void openRoom(ChatRoom room, String option);

	/**
	 * Reports the uuid of the last message read in the given room.
	 */
	void sendAck(String part, String lastReadUuid, String room, String etc);

	void sendShareMessage(String part, String room, String buddy, String content, String uuid, String etc);

	/**
	 * Opens a seller chat from a SellerInfo object. The overload below opens one from a part value
	 * and a seller id string instead.
	 */
	void openSellerChat(SellerInfo seller);

	void openSellerChat(String part, String sellerId);

	/**
	 * Takes only the part and the room, unlike the send methods that also carry a uuid.
	 */
	void sendExitMessage(String part, String room);

	void sendTextMessage(String part, String room, String buddy, String content, String uuid, String etc);

	void sendCouponMessage(String part, String room, String content, String uuid, String etc);
}
