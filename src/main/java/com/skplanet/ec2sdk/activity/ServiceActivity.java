/*
 * Abstract base activity that restores chat session state into its fields and ChatConfig, binds to
 * the socket service, and sends outgoing chat messages as JSON through it. onCreate must run
 * restoreSession before startSocketService, because the service intent is filled from ChatConfig
 * values that restoreSession sets. Every sender builds a JSON object and passes it to sendMessage
 * or sendImageUpload. Those arm a 10-second AckTimeoutTask in pendingTimers under the message
 * uuid, and the incoming ack, new_ack, fake or image.progress events cancel it again. Events from
 * the service arrive in serviceCallback and are turned into Handler messages with integer codes,
 * so subclasses handle them in handleSocketMessage on the handler's thread.
 */
package com.skplanet.ec2sdk.activity;

import app.res.ChatConfig;
import app.res.ChatConfig.RoomType;
import app.res.ResourceIds;
import app.chat.db.ChatDatabase;
import app.ui.dialog.MessageDialog;
import app.chat.room2.ProgressTracker;
import app.chat.room2.RoomManager;
import app.chat.room2.SessionSync;
import app.chat.room2.TimerRegistry;
import app.util.CryptoUtil;
import app.util.DebugLog;
import app.util.PreferenceStore;
import app.util.TextHelper;
import app.chat.room.SellerPageListener;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.InteractionData.TocData;
import com.skplanet.ec2sdk.data.RoomData.ChatRoom;
import com.skplanet.ec2sdk.service.SocketService;
import com.skplanet.ec2sdk.service.SocketService2;
import com.skplanet.ec2sdk.service.SocketServiceCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServiceActivity
extends TalkPlusActivity
implements SellerPageListener {

	
	/**
	 * Raw view name, "chat" or "room", taken from the intent title after the self-buddy rewrite
	 * but before the back_data rewrite, so it can stay "room" while displayViewMode becomes
	 * "chat". isRoomView compares against this value.
	 */
	protected String viewMode ;
	
	/**
	 * View name the screen should actually show; restoreSession may switch it from room to chat
	 * when returning with back_data.
	 */
	protected String displayViewMode ;
	
	protected String roomNo ;
	protected String part ;
	protected String seller ;

	/**
	 * Never assigned here; subclasses may use it.
	 */
	protected String extraData ;
	
	protected ProductData product;
	
	protected String conciergeNew;

	/**
	 * Holds one Timer and AckTimeoutTask per outgoing uuid, from sending until the ack arrives or
	 * the timeout fires; onDestroy cancels all of them.
	 */
	private TimerRegistry pendingTimers = new TimerRegistry();

	public enum ViewMode{
		NONE_VIEW,
		ROOM_VIEW,
		CHAT_VIEW
	}

	/**
	 * Remote interface set in onServiceConnected and cleared on disconnect or when callback
	 * registration fails. Senders check it for null before sending.
	 */
	protected SocketService2 socketService	= null;
	/**
	 * Per-instance flag, read and written only while holding the static stateLock. False means the
	 * next sendLogin sends "login"; true means it sends "login.info".
	 */
	boolean loginSent		= false;
		
	/**
	 * Event number, taken from the intent's count or the saved "eventNo".
	 */
	public int eventNo = 0;


	/**
	 * Runs only when restoreSession detects a different account. It wipes preferences and every
	 * database table, then reloads rooms, so nothing cached for the previous user survives.
	 */
	private void initAppData(){

		PreferenceStore pref = new PreferenceStore(getApplicationContext());
		pref.clearAll();
		ChatDatabase.getInstance(getApplicationContext()).clearAllTables();
		RoomManager.getInstance(getApplicationContext()).loadRooms();

		//버전 업데이트
		pref.putInt("tp_bot_version", ChatConfig.botVersion);

	}

	/**
	 * Arms the ack timeout before sending, so an ack that comes back quickly still finds the entry
	 * to cancel. The timer is armed even when socketService is null, so an unsent message is later
	 * marked SEND_NONE by AckTimeoutTask and reported with code 100. Messages whose type is "A",
	 * or that have no uuid or an empty one, get no timer.
	 */
	private void sendMessage(JSONObject json){
		try {
			if ((json.has("type")
					&& !json.getString("type").equals("A"))
					&& json.has("uuid")) {
				String uuid = json.getString("uuid");
				if (!TextUtils.isEmpty(uuid)) {
					TimerRegistry.TimerEntry entry = pendingTimers.schedule(uuid, new AckTimeoutTask(uuid));
					Timer timer = entry.getTimer();
					TimerTask task = entry.getTask();

					// The 10000 ms delay is the ack window; pendingTimers keeps the entry so
					// cancel(uuid) can stop this exact task.
					timer.schedule(task, 10000L);
				}
			}


			String data = json.toString();
			if (socketService != null) {
				socketService.sendMessage("message", data);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Same timeout handling as sendMessage but on the "image.upload" event. Here the timer is
	 * armed only when a service is bound; sendImageMessage already marks the chat SEND_NONE when
	 * none is bound.
	 */
	private void sendImageUpload(JSONObject json){
		try{
			if(socketService != null){
			// uuid가 네트워크 전송전 저장될 필요가 있음
			if((json.has("type") && !json.getString("type").equals("A")) && json.has("uuid")){
				String uuid = json.getString("uuid");

				if(!TextUtils.isEmpty(uuid)) {
					TimerRegistry.TimerEntry entry = pendingTimers.schedule(uuid, new AckTimeoutTask(uuid));
					Timer timer = entry.getTimer();
					TimerTask task = entry.getTask();

					timer.schedule(task, 10000L);
				}
			}
			
			String data = json.toString();
				socketService.sendMessage("image.upload", data);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Created on the thread that constructs the activity, so every callback below is handled on
	 * that thread's looper. Only code 7 is handled here; all other codes go to handleSocketMessage.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 로그인 신호 수신 시 세션 동기화를 초기화하고 로그인 상태를 재설정
			if(msg.what == 7) {
                // Reset comes before resetLoginState. That call clears loginSent, so the next
                // sendLogin sends "login" again, and then calls SessionSync.restart.
                SessionSync.getInstance().reset();
				resetLoginState();
			}else {
				handleSocketMessage(msg);
			}
		}
	};
	
	/**
	 * Handles every socket code except 7, on the main thread.
	 */
	protected abstract void handleSocketMessage(Message msg);

	/**
	 * Every mode other than CHAT_VIEW, NONE_VIEW included, maps to "room".
	 */
	protected String toViewName(ViewMode viewMode)  {
		if(viewMode == ViewMode.CHAT_VIEW)
			return "chat";
		else
			return "room";
	}
	
	/**
	 * Null or empty input gives ROOM_VIEW, and the switch never sees a null. Matching is
	 * case-sensitive, so "Chat" or any unknown name gives NONE_VIEW.
	 */
	protected  ViewMode parseViewMode(String viewModeName) {
		if(TextUtils.isEmpty(viewModeName))
			return ViewMode.ROOM_VIEW;
		
		ViewMode viewMode = ViewMode.NONE_VIEW;
		switch(viewModeName) {
		case "chat":
			viewMode = ViewMode.CHAT_VIEW;
			break;
		case "room":
			viewMode = ViewMode.ROOM_VIEW;
			break;
		}
		
		return viewMode;
	}

	
	/**
	 * Maps each event name from the service to a handler code: message 1, ack 2, connect 3,
	 * writing 4, block or fblock 5, delete 6, login 7, fake 8, new_ack 10, change 11, smt 16,
	 * image.fail 100. Posting through the handler moves all handling onto the handler's thread.
	 * image.progress only updates ProgressTracker and posts nothing.
	 */
	protected SocketServiceCallback serviceCallback = new SocketServiceCallback.SocketServiceCallbackStub() {
		
		@Override
		public void onMessageReceived(String name, String data) {
			if(name != null) {
	
                /**
                 * 메세지를 수신하게 되면 DB에서 조회후 핸들러에 위임
                 */
                if(name.equals("message")) {
                    ChatDatabase database = ChatDatabase.getInstance(getApplicationContext());
                    // For "message", "ack" and "fake" the data is a numeric row id parsed with
                    // Long.valueOf; the chat row itself is loaded from the local database, not
                    // from the event payload.
                    Chat chat = database.getChatById(Long.valueOf(data));
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = chat;
                    msg.setTarget(handler);
                    // The chat is posted first; for image chats ProgressTracker is then marked
                    // complete with the same uuid.
                    msg.sendToTarget();


                    // 이미지인 경우 progress tracker에서 완료 처리
                    if(!TextUtils.isEmpty(chat.type) && ChatType.fromCode(chat.type).equals(ChatType.IMAGE))
                        ProgressTracker.getInstance().complete(chat.uuid);

                }else if(name.equals("ack")) {
                    ChatDatabase database = ChatDatabase.getInstance(getApplicationContext());
                    Chat chat = database.getChatById(Long.valueOf(data));
                    // ACK가 도착했으므로 타임아웃 클리어
                    pendingTimers.cancel(chat.uuid);

                    // ACK 핸들링
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = chat;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if(name.equals("new_ack")) {
                    // new_ack carries JSON whose "content" field holds the uuid. Malformed JSON
                    // returns without cancelling anything or posting a message. The handler
                    // receives the raw data string, not a Chat.
                    String uuid = null;
                    try {
                        JSONObject json = new JSONObject(data);
                        uuid = json.getString("content");
                    }catch(JSONException je) {
                        return;
                    }

                    pendingTimers.cancel(uuid);

                    // ACK 핸들링
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = data;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if(name.equals("fake")) {
                    ChatDatabase database = ChatDatabase.getInstance(getApplicationContext());
                    Chat chat = database.getChatById(Long.valueOf(data));

                    // A fake event also counts as delivery for timeout purposes, so the timer is
                    // cancelled before code 8 is posted.
                    pendingTimers.cancel(chat.uuid);

                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.obj = chat;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if(name.equals("connect")) {

                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = data;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if(name.equals("writing")) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = data;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if(name.equals("smt")) {
                    Message msg = Message.obtain();
                    msg.what = 16;
                    msg.obj = data;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if(name.equals("block") || name.equals("fblock")) {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = data;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if (name.equals("delete")) {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = data;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if (name.equals("login")) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }else if (name.equals("image.progress")) { //이미지 진행
                    //이미지 진행상황
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data);
                        String uuid=  json.getString("uuid");
                        int progress = json.getInt("progress");
                        // Any progress report cancels the ack timeout, so an upload that is still
                        // reporting progress is not failed after 10 seconds.
                        pendingTimers.cancel(uuid);

                        ProgressTracker.getInstance().set(uuid, progress);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (name.equals("image.fail")) { //이미지 실패
                    //이미지 실패
                    try {
                        JSONObject json = new JSONObject(data);
                        String uuid = json.getString("uuid");
                        Message msg = Message.obtain();
                        // Uses code 100, the same code AckTimeoutTask posts, with the uuid as obj,
                        // so subclasses handle an upload failure and an ack timeout in one place.
                        msg.what = 100;
                        msg.obj = uuid;
                        msg.setTarget(handler);
                        msg.sendToTarget();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if(name.equals("change")) {

				// JSON 형식이어야 되는경우
				try {
					// Unlike the other string events, change is parsed here, and the handler
					// receives a JSONObject. Malformed data posts nothing.
					JSONObject json = new JSONObject(data);
					Message msg = Message.obtain();
					msg.obj = json;
					msg.what = 11;
					msg.setTarget(handler);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}

            }

			}
		}
	};
	
	/**
	 * Returns false when there is nothing to load, which makes onCreate show the init-failure
	 * dialog. When forcePush is true the bundle is saved instance state read by loadFromBundle.
	 * Otherwise it holds a TocData parcelable whose fields fill ChatConfig and this activity's
	 * fields.
	 */
	protected boolean restoreSession(Bundle bundle, boolean forcePush) {
		
		if(bundle == null)
			return false;

        /**
         * forcePush 가 true이면, bundle로부터 값을 읽음
         *
         * 그렇지 않은 경우에는 인텐트 데이터(data 또는 back_data)로부터 읽음
         *
         * 계정이 바뀌었을 시 설정 및 DB 모두 클리어
         */

        if(forcePush) {
            return loadFromBundle(bundle);
        }else{
            // "back_data" takes precedence over "data" when both keys are present; the chosen key
            // also enables the room-to-chat switch further down.
            String asKey = "data";
            if (bundle.containsKey("back_data")) {
                asKey = "back_data";
            }

            TocData bindingData = bundle.getParcelable(asKey);
            if(bindingData == null)
                return false;

            // 계정비교
            String userIdentifier = (bindingData.getName());
            // For getUrl() equal to "04" the identity compared is getName() with a leading "-", e.g. "123"
            // becomes "-123".
            if (bindingData.getUrl().equals("04")) {
                userIdentifier = String.format("-%s", bindingData.getName());
            }
            // An identity change wipes all local data through initAppData before any new values
            // are assigned.
            if (ChatConfig.isIdentityChanged(userIdentifier, bindingData.getUrl())) {
                initAppData();
            }
            ChatConfig.checkBotVersion();


            /**
             *
             * 값 할당
             */

            ChatConfig.setRoomCode(bindingData.getUrl());
            ChatConfig.setExtraParams(bindingData.getParams());
            ChatConfig.setOwnerId(bindingData.getNote());
            // Assignment order matters: hasCount() or a seller room later overrides the concierge tab 3
            // with tab 0.
            if (bindingData.getRelation().equals("concierge")) {
                ChatConfig.setTabIndex(3);
            }

            if (bindingData.hasCount())
                ChatConfig.setTabIndex(0);
            if (ChatConfig.isSellerRoom())
                ChatConfig.setTabIndex(0);

            // Only chat-view intents derive a part from the label. Example: label "OB123" has no
            // "SB" but contains "OB", so part becomes "OB" and the label "123". "OB" is tested
            // before "B" and "O" because it contains both. A label with no marker, such as "123"
            // with an empty type, keeps part "SB".
            if(bindingData.getTitle().equals(toViewName(ViewMode.CHAT_VIEW))) {
                String roomNo = bindingData.getLabel();
                // The part defaults to getType(), or "SB" when it is empty, and is replaced by the
                // first marker found in the room number.
                String part = TextUtils.isEmpty(bindingData.getType())?"SB" :  bindingData.getType();
                if(!roomNo.contains("SB")) {
                    if(roomNo.contains("OB"))
                        part = "OB";
                    else if(roomNo.contains("B"))
                        part = "B";
                    else if(roomNo.contains("G"))
                        part = "G";
                    else if(roomNo.contains("O"))
                        part = "O";

                }else{
                    part = "SB";
                }

                // String.replace removes every occurrence of the marker, not just a prefix; for
                // example "B1B" with part "B" becomes "1".
                roomNo = roomNo.replace(part, "");

                bindingData.setLabel(roomNo);
                // The derived part is written back only when hasType() is false; the cleaned room number
                // is always written back.
                if(!bindingData.hasType()) {
                    bindingData.setType(part);
                }
            }

            if(ChatConfig.isOperatorOrNone(bindingData.getType())){
                if(bindingData.getSubtitle().equals(bindingData.getName())){ //자기와의 Buddy인 경우 Room으로 열기
                    bindingData.setLabel("");
                    bindingData.setTitle(toViewName(ViewMode.ROOM_VIEW));

                }
            }

            /**
             * 인텐트로부터 받은 뷰 설정(room, chat)
             */

            viewMode = bindingData.getTitle();
            // ChatConfig is told the raw view name before the back_data rewrite below can change
            // the title.
            ChatConfig.identity(viewMode);



            /**
             * back_data로 돌아온 경우 room -> chat 교체
             */

            if (asKey.equals("back_data") && ChatConfig.hasMemberKey() && bindingData.getTitle().equals(toViewName(ViewMode.ROOM_VIEW))) {
                // Returning to a room view with a stored member key reopens that chat instead,
                // using the stored member key as the room label and the shop key as the type.
                bindingData.setTitle(toViewName(ViewMode.CHAT_VIEW));
                bindingData.setLabel(ChatConfig.getMemberKey());
                bindingData.setType(ChatConfig.getShopKey());

            }
            // Both keys are cleared on every non-forced restore, so a stored member and shop key
            // redirect at most one back_data return.
            ChatConfig.setMemberKey("");
            ChatConfig.setShopKey("");

            // These reads come after all the rewrites above, so the fields hold the final title,
            // label and type.
            displayViewMode = bindingData.getTitle();
            roomNo = bindingData.getLabel();
            eventNo = bindingData.getCount();
            part = bindingData.getType();
            seller = bindingData.getSubtitle();
            conciergeNew = bindingData.getFlag();
            product = bindingData.getProduct();

            String user = bindingData.getName();
            String app = bindingData.getUrl();

            return true;
        }
	}
	
	/**
	 * Reads the same keys onSaveInstanceState writes. displayViewMode keeps its current value when
	 * its key is absent, and viewMode falls back to "". Unlike the intent path, this also sets the
	 * identifier and refreshes its hash from "userNo".
	 */
	protected boolean loadFromBundle(Bundle bundle) {
		if(bundle == null)
			return false;
		
		roomNo = bundle.getString("roomNo");
		eventNo = bundle.getInt("eventNo");
		part = bundle.getString("part");
		
		seller = bundle.getString("seller");
		conciergeNew = bundle.getString("conciergeNew");

		
		displayViewMode = TextHelper.getStringOr(bundle, "displayViewMode", displayViewMode);
        viewMode = TextHelper.getStringOr(bundle, "viewMode", "");

		String appId = TextHelper.getStringOr(bundle, "appId", "");
		String userNo = TextHelper.getStringOr(bundle, "userNo", "");
		String webUrl = bundle.getString("webUrl");


        HashMap actionData = (HashMap)bundle.getSerializable("actionMap");

        ChatConfig.setRoomCode(appId);
        ChatConfig.setIdentifier(userNo);
        ChatConfig.updateAndroidIdHash(userNo);

        ChatConfig.setExtraParams(actionData);
        ChatConfig.setOwnerId(webUrl);

		return true;

	}


	/**
	 * True only when viewMode is exactly "room"; null or empty gives false.
	 */
	protected Boolean isRoomView() {
		if(TextUtils.isEmpty(this.viewMode) || !this.viewMode.equals(toViewName(ViewMode.ROOM_VIEW)))
			return false;
		else
			return true;
	}
	
	/**
	 * Returns false without sending when the auth key or identifier is empty. It returns true
	 * after building the payload even if no service is bound. In that case loginSent stays false,
	 * so a later call still sends "login" rather than "login.info".
	 */
	protected boolean sendLogin() {

		if(TextUtils.isEmpty(ChatConfig.getUserAuth()) || TextUtils.isEmpty(ChatConfig.getIdentifier()))
			return false;

	
		try {

            // Building and sending run under stateLock, so the check and update of loginSent
            // cannot interleave with resetLoginState or stopSocketService.
            synchronized (stateLock) {
                JSONObject json = new JSONObject();
                json.put("authKey", ChatConfig.getUserAuth());
                json.put("id", ChatConfig.getIdentifier());
                json.put("serverURI", ChatConfig.getTocRelayUrl());

                if (!loginSent) { //login 전송여부
                    if ((socketService != null)) { //연결된 소켓 있는 경우

                        socketService.sendMessage("login", json.toString());
                        loginSent = true;
                    }
                } else {
                    if (socketService != null) {
                        socketService.sendMessage("login.info", json.toString());
                    }
                }
            }
			return true;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;


	}

    /**
     * Static, so one lock object is shared by every instance of this activity.
     */
    private static final Object stateLock = new Object();
	public void resetLoginState() {

		synchronized(stateLock) {
            loginSent = false;
        }

        // Called outside the lock; only the flag update needs stateLock.
        SessionSync.getInstance().restart();

	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}
	
	public void setPart(String part) {
		this.part = part;
	}

	protected void setDisplayViewMode(String displayViewMode) {
		this.displayViewMode = displayViewMode;
	}
	
	/**
	 * Starts socket data service and bind to it's binder
	 */
	protected void startSocketService() {
		// The intent names SocketService as the component and uses SocketService2's class name as
		// the action; the extras carry the ChatConfig values the service connects with.
		Intent intent = new Intent(this, SocketService.class);	
		intent.setAction(SocketService2.class.getName());		
        intent.setPackage("com.skplanet.ec2sdk");

		
		// 서비스를 바인딩하기 전 intent에 전달할 데이터 추가
		intent.putExtra("user", ChatConfig.getIdentifier());
		intent.putExtra("type", ChatConfig.getRoomCode());
		intent.putExtra("authkey", ChatConfig.getUserAuth());
		intent.putExtra("serverURI", ChatConfig.getTocRelayUrl());
		intent.putExtra("nameSpace", ChatConfig.getAppName());
		// Starting the service as well as binding it keeps it running after an unbind until
		// stopSocketService calls stopService.
		startService(intent);

		
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

    /**
     * Order is disconnect under the lock, then unbind, then stop. unbindService throws
     * IllegalArgumentException when the connection is not bound, and that case is caught so
     * stopService still runs.
     */
    protected void stopSocketService() {

        try {

            synchronized (stateLock) {

                loginSent = false;
                if (socketService != null)
                    socketService.disconnect();
            }

            if (serviceConnection != null) {
                try {
                    unbindService(serviceConnection);// 서비스 자원 해제
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

			Intent intent = new Intent(this, SocketService.class);
            stopService(intent);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


	@Override
	public void onBackClick() {
		onBackPressed();
	}


	/**
	 * ACK 메시지 전송
	 */
	@Override
	public void sendAck(String part, String content, String room, String etc) {
		// Each ack gets a fresh uuid and goes through sendMessage, so it gets the same timeout
		// handling as other types.
		try {
			JSONObject json = new JSONObject();
			json.put("writer", ChatConfig.getIdentifier());
			json.put("room", room);
			json.put("part", part);
			json.put("content", content);
			json.put("uuid", CryptoUtil.generateUuid());
			json.put("type", ChatType.getCode(ChatType.ACK));

			sendMessage(json);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other senders, the type comes from the caller instead of a fixed ChatType.
	 */
	@Override
	public void sendTemplateMessage(String part, String room, String content, String uuid,
                                  String etc, String privacy, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("part", part);
            json.put("room", room);
            json.put("uuid", uuid);
            json.put("writer", ChatConfig.getIdentifier());
            json.put("content", content);
            json.put("type", type);
            // etc is used as "etc" only when privacy is empty; a non-empty privacy goes to
            // "privacy" instead and "etc" is an empty object.
            json.put("etc", TextUtils.isEmpty(privacy) && !TextUtils.isEmpty(etc) ? new JSONObject(etc) : new JSONObject());
            if(!TextUtils.isEmpty(privacy))
                 json.put("privacy", !TextUtils.isEmpty(privacy) ? new JSONObject(privacy) : new JSONObject());
            sendMessage(json);
        }catch(JSONException je){
            je.printStackTrace();
        }

	}

	/**
	 * 추천 상품 메세지 전송
	 */
	@Override
	public void sendRecommendedProduct(String part, String room, String buddy, String salesRate, String uuid, 
                                  String productId, String prodPrice, String prodThumb, String prodName, String content) {

        // The "buddy" field is added only for buddy rooms, as decided by
        // ChatConfig.toRoomType(part); the product fields travel inside "etc".
        try {
            JSONObject json = new JSONObject();
            json.put("part", part);
            json.put("uuid", uuid);
            json.put("writer", ChatConfig.getIdentifier());

            RoomType roomType = ChatConfig.toRoomType(part);
            json.put("room", room);
            if(roomType == RoomType.buddy_room) {
                json.put("buddy", buddy);
            }

            json.put("content", content);
            json.put("type", ChatType.getCode(ChatType.RECOM_PRODUCT));

            JSONObject data= new JSONObject();
            data.put("prod_id", productId);
            data.put("prod_name", prodName);
            data.put("prod_thumb", prodThumb);
            data.put("prod_price", prodPrice);

            json.put("etc", data);

            sendMessage(json);
        }catch(JSONException je){
            je.printStackTrace();
        }
	}
	
	
	@Override
	public void openRoom(ChatRoom roomInfo, String option) {
	}

    /**
     * etc is optional here: an empty etc omits the field, while other senders such as share,
     * order, map and coupon always parse etc.
     */
    @Override
    public void sendTextMessage(String part, String room, String buddyId, String content, String uuid, String etc) {
        try {
            JSONObject json = new JSONObject();

            json.put("part", part);
            RoomType roomType = ChatConfig.toRoomType(part);
            json.put("room", room);
            if(roomType == RoomType.buddy_room) {
                json.put("buddy", buddyId);
            }
            json.put("writer", ChatConfig.getIdentifier());
            json.put("content", content);
            json.put("uuid", uuid);
            json.put("type", ChatType.getCode(ChatType.TEXT));

            if(!TextUtils.isEmpty(etc)) {
                json.put("etc", new JSONObject(etc));
            }
            sendMessage(json);

        }catch(JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
	public void sendImageMessage(String part, String room, String buddyId, String imagePath, String uuid, int  width, int height, CommMainActivity.Callback cb) {

        // With no bound service the chat is marked SEND_NONE at once and no timer is armed, so the
        // failure is recorded without waiting 10 seconds.
        if(socketService == null) {
            ChatDatabase.getInstance(getApplicationContext()).updateChatSendState(uuid, Chat.SEND_NONE);

            return;
        }

		try{
			JSONObject result = new JSONObject();

			result.put("part", part);
            RoomType roomType = ChatConfig.toRoomType(part);
            result.put("room", room);
            if(roomType == RoomType.buddy_room) {
                result.put("buddy", buddyId);
            }
			// The local image path goes in "filename", and the image size goes in etc as width and
			// height.
			result.put("filename", imagePath);
			result.put("type", ChatType.getCode(ChatType.IMAGE));
			result.put("uuid", uuid);
			result.put("writer", ChatConfig.getIdentifier());

            JSONObject etcJson = new JSONObject();
            etcJson.put("width", width);
            etcJson.put("height", height);

            result.put("etc", etcJson);
            sendImageUpload(result);

		}catch(JSONException je){
			je.printStackTrace();

            // A JSON build failure also marks the chat SEND_NONE, because sendImageUpload was
            // never reached.
            ChatDatabase.getInstance(getApplicationContext()).updateChatSendState(uuid, Chat.SEND_NONE);
        }


	}

	/**
	 * No "buddy" field is added here even for buddy rooms. The content is the fixed title for
	 * PRODUCT, not caller text.
	 */
	@Override
	public void sendProductMessage(String part, String room, String prod_name, String uuid, String prod_id, String prod_thumb, String price) {
        try {
            JSONObject json = new JSONObject();
            // 커머스 추가 데이터 세팅 part
            json.put("part", part);
            json.put("uuid", uuid);
            json.put("writer", ChatConfig.getIdentifier());

            // 커머스 추가 데이터 세팅 room
            json.put("room", room);

            // 커머스 추가 데이터 세팅 content
            json.put("content", Chat.titleOf(ChatType.PRODUCT));
            json.put("type", ChatType.getCode(ChatType.PRODUCT));

            // 커머스 추가 데이터 세팅 etc
            JSONObject etcJson = new JSONObject();
            etcJson.put("prod_id", prod_id);
            etcJson.put("prod_name", prod_name);
            etcJson.put("prod_thumb", prod_thumb);
            etcJson.put("prod_price", price);
            json.put("etc", etcJson);

            sendMessage(json);
        }catch(JSONException je) {
            je.printStackTrace();
        }
	}

	@Override
	public void sendShareMessage(String part, String room, String buddy, String shareLink, String uuid, String etc) {
        try {
            JSONObject json = new JSONObject();
            json.put("part", part);
            json.put("uuid", uuid);
            json.put("room", room);
            json.put("writer", ChatConfig.getIdentifier());

            RoomType roomType = ChatConfig.toRoomType(part);
            if(roomType == RoomType.buddy_room) {
                json.put("buddy", buddy);
            }

            json.put("content", shareLink);
            json.put("type", ChatType.getCode(ChatType.SHARE));
            // Malformed etc throws JSONException before sendMessage, so nothing is sent and no
            // timeout is armed; the same holds for the other senders that parse etc.
            json.put("etc", new JSONObject(etc));

            sendMessage(json);
        }catch(JSONException je) {
            je.printStackTrace();
        }
	}

	@Override
	public void sendInviteMessage(String part, String room, String uuid, String etc) {
		// The content is always the literal "group_join", and etc must be valid JSON or nothing is
		// sent.
		JSONObject json = new JSONObject();
		try {

			json.put("part", part);
			json.put("uuid", uuid);
			json.put("room", room);
			json.put("writer", ChatConfig.getIdentifier());

			json.put("type", ChatType.getCode(ChatType.INVITE));
			json.put("content", "group_join");
			json.put("etc", new JSONObject(etc));
			sendMessage(json);
		}catch(JSONException je) {
			je.printStackTrace();
		}

	}

    @Override
    public void sendOrderMessage(String part, String room, String buddyId, String content, String uuid, String etc) {

        try {
            JSONObject json = new JSONObject();

            json.put("part", part);
            json.put("uuid", uuid);
            json.put("writer", ChatConfig.getIdentifier());

            RoomType roomType = ChatConfig.toRoomType(part);
            json.put("room", room);
            if(roomType == RoomType.buddy_room) {
                json.put("buddy", buddyId);
            }

            json.put("content", Chat.titleOf(ChatType.ORDER));
            json.put("type", ChatType.getCode(ChatType.ORDER));
            json.put("etc", new JSONObject(etc));

            sendMessage(json);
        }catch(JSONException je) {
            je.printStackTrace();
        }

    }

    /**
     * No etc is sent, and the content is the literal "group_exit".
     */
    @Override
    public void sendExitMessage(String part, String room) {
        JSONObject json = new JSONObject();
        try {
            json.put("part", part);

            json.put("uuid", CryptoUtil.generateUuid());

            // The room is sent with a freshly generated uuid.
            json.put("room", room);
            json.put("writer", ChatConfig.getIdentifier());
            json.put("type", ChatType.getCode(ChatType.EXIT));
            json.put("content", "group_exit");
            sendMessage(json);
        }catch(JSONException je) {
            je.printStackTrace();
        }
    }

	@Override
	public void sendMapMessage(String part, String room, String content, String uuid,
                           String etc) {
		//[지도 Template]
		try {
			JSONObject json = new JSONObject();
			json.put("part", part);
			json.put("room", room);
			json.put("writer", ChatConfig.getIdentifier());
			json.put("content", content);
			json.put("uuid", uuid);

			json.put("type", ChatType.getCode(ChatType.MAP));
			json.put("etc", new JSONObject(etc));

			sendMessage(json);
		}catch(JSONException je) {
			je.printStackTrace();
		}

	}

	@Override
	public void sendCouponMessage(String part, String room, String content, String uuid,
                         String etc) {
		try {
			JSONObject json = new JSONObject();
			// 커머스 추가 데이터 세팅 part
			json.put("part", part);
			json.put("uuid", uuid);
			json.put("writer", ChatConfig.getIdentifier());

			// 커머스 추가 데이터 세팅 room
			json.put("room", room);

			// 커머스 추가 데이터 세팅 content
			json.put("content", content);
			json.put("type", ChatType.getCode(ChatType.COUPON));

			// 커머스 추가 데이터 세팅 etc
			json.put("etc", new JSONObject(etc));


			sendMessage(json);
		}catch(JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * ChatConfig gets its context first, then the session is restored before super.onCreate, so
	 * the base class starts with these fields already filled. Saved state takes the loadFromBundle
	 * path; a fresh launch reads the intent extras.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        ChatConfig.setContext(getApplicationContext());

        boolean isRebind = (savedInstanceState != null); // 리바인딩 여부
        Boolean loadResult = restoreSession(isRebind ? savedInstanceState : getIntent().getExtras(), isRebind);
        // Runs whether or not the restore succeeded.
        deleteContactsDb();

        super.onCreate(savedInstanceState);
        // On failure no service is started, and the dialog finishes the activity.
        if(!loadResult) {
            showInitFailDialog();
        }else{

            ChatDatabase.getInstance(getApplicationContext()).migrateContentVersion();
            startSocketService();
            migrateDbVersion();
        }
    }

    /**
     * Seeds defaults without overwriting: db_version is set to 24 only when it is missing or 0,
     * and auto_sync defaults to true only when absent.
     */
    private void migrateDbVersion() {

        PreferenceStore pref = new PreferenceStore(getApplicationContext());
        int version = pref.getInt("db_version", 0);
        if(version == 0) {
            pref.putInt("db_version", 24);
        }

        if(!pref.contains("auto_sync")){
            pref.putBoolean("auto_sync", true);
        }
    }

    /**
     * Removes the contacts.db file on every create if it exists.
     */
    private void deleteContactsDb() {
        File dbPath = getDatabasePath("contacts.db");
        if(dbPath != null && dbPath.exists()) {
            dbPath.delete();
        }
    }

    private void showInitFailDialog() {
        MessageDialog dialog = MessageDialog.newInstance(0, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);
        dialog.addItem(getString(ResourceIds.tp_init_bundle_fail_text));

        // Any button press dismisses the dialog and finishes the activity.
        dialog.setResultListener(new MessageDialog.ResultListener() {
            @Override
            public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checkState) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "alert");
    }


    @Override
	protected void onDestroy() {
		super.onDestroy();
        // Cancels every pending ack timer so no AckTimeoutTask updates the database or posts to
        // the handler after the activity is gone.
        pendingTimers.cancelAll();

	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the new intent through the non-forced path, with the same identity check and
		// field updates; the boolean result is ignored and the service is not restarted.
		restoreSession(intent.getExtras(), false);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	@Override	
	protected void onSaveInstanceState(Bundle outState) {
		// Each key written here is read back by loadFromBundle when onCreate gets a non-null saved
		// state.
		outState.putString("viewMode", viewMode);
		outState.putString("displayViewMode", displayViewMode);
		outState.putString("roomNo", roomNo);
		outState.putInt("eventNo", eventNo);
		outState.putString("part", part);
		outState.putString("conciergeNew", conciergeNew);
		outState.putString("seller", seller);

		outState.putString("appId", ChatConfig.getRoomCode());
		outState.putString("userNo", ChatConfig.getIdentifier());
        outState.putSerializable("actionMap", ChatConfig.getExtraParams());
		outState.putString("webUrl", ChatConfig.getOwnerId());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {

		super.onStop();
	}
	
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.log("ServiceConnection : onServiceConnected");
			// Callback registration follows directly; if it throws RemoteException or
			// NullPointerException, socketService is reset to null so senders behave as if no
			// service were bound.
			socketService = SocketService2.SocketServiceStub.asInterface(service);	
			try {			
				socketService.registerCallback(serviceCallback);
			} catch(RemoteException e) {			
				e.printStackTrace();
				socketService = null;				
			}
			catch(NullPointerException e){
				e.printStackTrace();
				socketService = null;
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			socketService = null;
		}
	};


    /**
     * Runs on the Timer's background thread 10 seconds after sending if no ack cancelled it. It
     * marks the chat SEND_NONE in the database, posts code 100 with the uuid to the handler so the
     * UI updates on the handler's thread, and then removes its own entry from pendingTimers.
     */
    class AckTimeoutTask extends TimerTask {
		private String uuid ;
		AckTimeoutTask(String uuid) {
			this.uuid = uuid;
		}
		@Override
		public void run() {
			ChatDatabase.getInstance(getApplicationContext()).updateChatSendState(uuid, Chat.SEND_NONE);


			Message msg = Message.obtain();
			msg.what = 100;
			msg.obj = uuid;
			msg.setTarget(handler);
			msg.sendToTarget();

            pendingTimers.cancel(uuid);

		}
	}

}
