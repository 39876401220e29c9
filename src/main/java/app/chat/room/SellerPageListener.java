package app.chat.room;

import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.seller.SellerInfo;

/**
 * Callbacks from the seller pages to the host activity. TalkMainFragment casts its activity to
 * this type in onAttach, so a host that does not implement it fails with ClassCastException when
 * the fragment attaches.
 */
public interface SellerPageListener {

	/**
	 * Called from TalkMainFragment when the header's left button is clicked.
	 */
	void onBackClick();

	void openNotice(String sellerId, String shopNo, String url, String extra);

	void openProductDetail(String shopNo, String productKey, String tracking, String requestKey, String name, String url, String extra);

	void sendSellerMessage(String shopNo, String sellerId, String url, String message, String name, String media, String extra, String chatRoomUrl, String shopUrl, String openAppUrl);

	void openSellerInfo(String sellerId, String shopId, String url, String thumbUrl, String name, String extra);

	/**
	 * Unlike the other methods, sellerId is an int here, not a String.
	 */
	void startChatActivity(String shopNo, String productKey, String requestKey, String name, String thumbUrl, int sellerId, int realMessageId, CommMainActivity.Callback callback);

	void openSearch(String shopNo, String shopName, String url, String name, String extra);

	void openOrderDetail(String shopNo, String shopName, String url, String name, String orderId, String thumbUrl, String extra);

	void openRoom(ChatRoom room, String extra);

	void openWebPage(String shopNo, String shopName, String url, String extra);

	void openPaymentPage(String shopId, String shopName, String url, String name, String orderId, String extra);

	void openSellerProfile(SellerInfo seller);

	void showDialog(String message, String shopNo);

	void showToast(String message, String shopNo);

	void openChatRoomById(String shopNo, String roomId, String name, String thumbUrl, String url, String extra);

	void openShop(String shopNo, String shopName, String url, String name, String extra);
}
