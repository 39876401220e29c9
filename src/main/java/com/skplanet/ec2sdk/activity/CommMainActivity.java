package com.skplanet.ec2sdk.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import app.chat.room.ChatRoomFragment;
import app.chat.room.TalkMainFragment;
import app.chat.room2.EventBus;
import app.chat.room2.UserProfile;
import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ViewIds;

import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.data.seller.SellerInfo;

/**
 * The chat host: the room view (TalkMainFragment) or the chat view of one room. Socket codes go
 * to the EventBus; once the session is signed in (event 201) the socket logs in, and the socket
 * service stops with the activity.
 */
public class CommMainActivity extends ServiceActivity implements EventBus.EventListener {

	/** Passed along with an image upload. */
	public interface Callback {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_comm_main);
		EventBus.getInstance().addListener(this);
		if (savedInstanceState == null) {
			showView();
		}
	}

	/**
	 * Shows the fragment of the current view mode: the room list and seller tabs, or one room.
	 */
	private void showView() {
		Fragment fragment = null;
		if (isRoomView()) {
			fragment = new TalkMainFragment();
		} else {
			Bundle args = new Bundle();
			args.putString("part", part);
			args.putString("seller", seller);
			args.putString("roomID", roomNo);
			args.putString("viewMode", toViewName(ViewMode.CHAT_VIEW));
			fragment = new ChatRoomFragment();
			fragment.setArguments(args);
		}
		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, fragment);
			// A room opened from the room list goes back to the list.
			if (getSupportFragmentManager().findFragmentById(ViewIds.fragment_container) instanceof TalkMainFragment) {
				transaction.addToBackStack(null);
			}
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void handleSocketMessage(Message msg) {
		switch (msg.what) {
			case 3:
				EventBus.getInstance().fire(3, roomNo, msg.obj);
				break;
			case 4:
				EventBus.getInstance().onMessage(msg.obj);
				break;
			case 11:
				EventBus.getInstance().fire(11, ((JSONObject) msg.obj).optString("room"));
				break;
			default:
				EventBus.getInstance().fire(msg.what, msg.obj);
				break;
		}
	}

	@Override
	public void onEvent(Object... args) {
		if ((Integer) args[0] == 201) {
			sendLogin();
			// The user's own name and picture, which the profile pages and system rows show.
			UserProfile.getInstance().refreshProfile(ChatConfig.getIdentifier(), new UserProfile.ProfileCallback() {
				@Override
				public void onResult(boolean status) {
				}
			});
		}
	}

	@Override
	public void openRoom(ChatRoom room, String option) {
		if (room == null) {
			return;
		}
		setRoomNo(room.roomId);
		setPart(room.part);
		seller = room.sellerId;
		viewMode = toViewName(ViewMode.CHAT_VIEW);
		showView();
	}

	public void updatePart(String part) {
		setPart(part);
	}

	/**
	 * Opens the chat with the seller: a seller name tapped in the seller list, or the talk button
	 * of the seller's profile page (which returns the seller with result 200).
	 */
	@Override
	public void openSellerChat(SellerInfo sellerInfo) {
		openSellerChat("SB", sellerInfo.usn);
	}

	/**
	 * Opens the chat of the given part with the seller, e.g. "OB" for a seller's chatbot.
	 */
	@Override
	public void openSellerChat(String part, String sellerId) {
		setRoomNo("");
		setPart(part);
		seller = sellerId;
		viewMode = toViewName(ViewMode.CHAT_VIEW);
		showView();
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().removeListener(this);
		stopSocketService();
		super.onDestroy();
	}
}
