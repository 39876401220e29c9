/*
 * Runs an Android bound service that keeps a Socket.IO connection to a chat server and relays
 * traffic between that server, a local chat database and remote clients registered through the
 * binder. Clients call sendMessage with a command name and JSON text: chat and control payloads
 * are queued on messageHandler, image requests on controlHandler, and the Handler turns what codes
 * 101 and 102 into emits on the socket's "message" and "control" events. The socket listeners
 * update ChatDatabase and RoomManager and report results to every registered SocketServiceCallback
 * through broadcastEvent. onStartCommand must run first, because it reads the credentials and
 * starts both worker threads. A login, socketStart or server-list reply then opens the socket, and
 * a login reply with content turns dispatching on.
 */
package com.skplanet.ec2sdk.service;

import app.res.ChatConfig;
import app.chat.db.ChatDatabase;
import app.chat.room2.RoomManager;
import io.socket.emitter.Emitter;
import app.util.CryptoUtil;
import app.util.DebugLog;
import app.util.TextHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.ChatType;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {

    // 수신한 메시지를 축적 및 전송하는 스레드 생성
    private MessageDispatchThread messageHandler = null;
    /**
     * Receives only the image commands from the binder ("image.upload" as 101, "image.cancel" as
     * 102); it is started in onStartCommand and stopped by the binder's disconnect or onDestroy.
     */
    private MessageSenderThread controlHandler = null;

    /**
     * Remote clients that receive every broadcastEvent; kill() in onDestroy unregisters them all.
     */
    final RemoteCallbackList<SocketServiceCallback> callbacks = new RemoteCallbackList<SocketServiceCallback>();
    private Socket socket;
    /**
     * The first three come from the start intent and are replaced by the "login" and "login.info"
     * commands; nameSpace is set only from the intent and is used when building a fallback server
     * URI.
     */
    private String userId, authKey, serverUri, nameSpace;

    /**
     * Stays null until the first state-404 control reply and is never filled afterwards, so the
     * server-list fallback runs at most once per service instance.
     */
    private LinkedList<ServerInfo> serverList = null;

    /**
     * Field initializers run before the constructor body even though handler is declared below, so
     * both threads receive a non-null Handler.
     */
    public SocketService() {
        messageHandler = new MessageDispatchThread(handler);
        controlHandler = new MessageSenderThread(handler);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        /*
         * 메시지 서비스로 메시지 전달
         * */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // 메시지 전송
                case 101:
                    JSONObject protocol = (JSONObject) msg.obj;

                    if (protocol != null) {
                        try {
                            // socket stays null until connectSocket succeeds, so a queued message
                            // sent before that throws here and is dropped after the stack trace.
                            socket.emit("message", protocol);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        DebugLog.log("sendMessage protocol : " + protocol.toString());
                    }
                    break;

                // 제어 명령 전송
                case 102:
                    JSONObject command = (JSONObject) msg.obj;

                    if (command != null) {
                        try {
                            socket.emit("control", command);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // image file progress callback listener
                case 103:
                    String postProgress = (String) msg.obj;
                    if (postProgress != null) {
                        broadcastEvent("image.progress", postProgress);
                    }
                    break;

                // Parses the failure text as JSON to read its "uuid" and reset that chat's send
                // state to SEND_NONE; "image.fail" is still broadcast with the raw text even when
                // parsing fails.
                case 104:
                    String postFail = (String) msg.obj;
                    if (postFail != null) {
                        try {
                            JSONObject object = new JSONObject(postFail);
                            String uuid = object.getString("uuid");
                            ChatDatabase.getInstance(getApplicationContext()).updateChatSendState(uuid, Chat.SEND_NONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        broadcastEvent("image.fail", postFail);
                    }
                    break;

                // 메시지 전송 중지
                case 208:
                    messageHandler.stopDispatching();
                    break;

                // 서비스 종료
                case 207:
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent whose action equals SocketService2's class name gets the binder; any
        // other bind receives null and cannot connect.
        if (SocketService2.class.getName().equals(intent.getAction())) {
            DebugLog.log("onBind start");
            return binder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Callbacks are killed before the socket is torn down, so any connect or disconnect event
        // raised during teardown is broadcast to no one.
        callbacks.kill();
        disconnectSocket();
        messageHandler.stopDispatching();
        controlHandler.stopWorker();
        super.onDestroy();
        DebugLog.log("SocketService stop");
    }

    /**
     * Each start replaces the stored credentials and calls the start methods of both threads
     * again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("SocketService start");
        try {
            userId = intent.getStringExtra("user");
            authKey = intent.getStringExtra("authkey");
            serverUri = intent.getStringExtra("serverURI");
            nameSpace = intent.getStringExtra("nameSpace");

            // 메시지 전송 처리 스레드 시작
            messageHandler.startDispatching();
            controlHandler.startWorker();
            return super.onStartCommand(intent, flags, startId);

        } catch (Exception e) {
            // A null intent, such as a restart of the service with no intent, makes getStringExtra
            // throw, so the service asks not to be restarted and the threads are not started.
            return START_NOT_STICKY;
        }
    }

    /**
     * Socket Connect and Disconnect
     */
    private void connectSocket() {
        {
            try {
                IO.Options socketOptions = new IO.Options();
                // forceNew gives each call a separate connection and the transport list allows
                // only WebSocket, with no polling fallback.
                socketOptions.forceNew = true;
                socketOptions.transports = new String[]{"websocket"};
                socket = IO.socket(serverUri, socketOptions);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                // On a bad URI no listeners are attached and the socket field keeps whatever it
                // held before.
                return;
            }
        }

        // Add Socket Listeners
        socket.on("error", socketErrorListener);
        socket.on("connect_error", connectErrorNodeListener);
        socket.on("connect_timeout", connectErrorNodeListener);
        socket.on("connect", connectSuccessListener);
        socket.on("disconnect", disconnectListener);

        // "connect" and "disconnect" each get two listeners: every connect runs
        // connectSuccessListener and this no-op, and every disconnect runs both disconnectListener
        // and connectErrorListener.
        socket.on("connect", emptyListener);
        socket.on("disconnect", connectErrorListener);
        socket.on("message", messageListener);
        socket.on("control", controlListener);
        socket.connect();
    }

    private void disconnectSocket() {
        // Dispatching is switched off first, even when no socket exists yet.
        setConnected(false);
        try {
            if (socket != null) {
                // Remove Socket Listeners
                socket.off("error", socketErrorListener);
                socket.off("connect_error", connectErrorNodeListener);
                socket.off("connect_timeout", connectErrorNodeListener);
                socket.off("connect", connectSuccessListener);
                socket.off("disconnect", disconnectListener);
                socket.off("connect", emptyListener);
                socket.off("disconnect", connectErrorListener);
                socket.off("message", messageListener);
                socket.off("control", controlListener);
                socket.off("error", socketErrorListener);
                // The socket field is not cleared, so a later handler emit can still reach this
                // disconnected socket.
                socket.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update connection state of the message dispatcher
     */
    public void setConnected(Boolean isConnected) {

        // Only the dispatcher is toggled; the empty branch below does nothing for true.
        if (messageHandler != null) {
            messageHandler.setDispatching(isConnected);
        }

        if (isConnected) {
        }
    }

    /**
     * service binder
     */
    private final SocketService2.SocketServiceStub binder = new SocketService2.SocketServiceStub() {

        @Override
        public void connect() throws RemoteException {
        }

        // Stops only the image worker; the socket and messageHandler keep running.
        @Override
        public void disconnect() throws RemoteException {
            controlHandler.stopWorker();
        }

        @Override
        public void registerCallback(SocketServiceCallback cb)
                throws RemoteException {
            if (cb != null) {
                callbacks.register(cb);
            }
        }

        @Override
        public void unregisterCallback(SocketServiceCallback cb)
                throws RemoteException {
            if (cb != null) {
                callbacks.unregister(cb);
            }
        }

        // Routes by exact command name: "message" and "control" go to messageHandler as 101 and
        // 102, "image.upload" and "image.cancel" go to controlHandler as 101 and 102, and unknown
        // names are ignored. Invalid JSON is logged and dropped without notifying the caller.
        @Override
        public void sendMessage(String command, String data) throws RemoteException {
            if (command.equals("message")) {
                if (data != null) {
                    try {
                        JSONObject protocol = new JSONObject(data);

                        Message msg = Message.obtain();
                        msg.what = 101;
                        msg.obj = protocol;
                        messageHandler.enqueue(msg);

                        DebugLog.log("sendMessage protocol : " + protocol.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (command.equals("control")) {
                if (data != null) {
                    try {
                        JSONObject protocol = new JSONObject(data);

                        Message msg = Message.obtain();
                        msg.what = 102;
                        msg.obj = protocol;
                        messageHandler.enqueue(msg);

                        DebugLog.log("sendControl protocol " + protocol.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (command.equals("image.upload")) {
                if (data != null) {
                    try {
                        JSONObject protocol = new JSONObject(data);

                        Message msg = Message.obtain();
                        msg.what = 101;
                        msg.obj = protocol;
                        controlHandler.enqueue(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (command.equals("image.cancel")) {
                if (data != null) {
                    try {
                        JSONObject protocol = new JSONObject(data);

                        Message msg = Message.obtain();
                        msg.what = 102;
                        msg.obj = protocol;
                        controlHandler.enqueue(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (command.equals("login")) {
                // Stores new credentials and reconnects at once; the server's acceptance arrives
                // later as a "login" control reply.
                if (data != null) {
                    try {
                        final JSONObject protocol = new JSONObject(data);

                        authKey = protocol.getString("authKey");
                        userId = protocol.getString("id");
                        serverUri = protocol.getString("serverURI");
                        disconnectSocket();
                        connectSocket();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (command.equals("login.info")) {
                // Only stores the credentials; the socket is not touched until a later "login" or
                // "socketStart".
                try {
                    final JSONObject protocol = new JSONObject(data);

                    authKey = protocol.getString("authKey");
                    userId = protocol.getString("id");
                    serverUri = protocol.getString("serverURI");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (command.equals("socketStop")) {
                // Removes all listeners and disconnects; the Socket object is kept for a later
                // "socketStart".
                disconnectSocket();
            } else if (command.equals("socketStart")) {
                disconnectSocket();
                connectSocket();
            }

        }

    };

    /**
     * broadcast an event to the registered callbacks
     */
    private void broadcastEvent(String eventAction, String eventData) {
        // RemoteCallbackList allows only one beginBroadcast at a time, so the lock serializes
        // broadcasts from the socket threads and the handler, and finally always closes the
        // broadcast. A RemoteException from one callback skips only that client.
        synchronized (callbacks) {
            final int n = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < n; i++) {
                    try {
                        callbacks.getBroadcastItem(i).onMessageReceived(eventAction,
                                eventData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    }

    /*
     * Socket 메시지 리스너
     */
    private Emitter.Listener messageListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            // Any failure, such as a non-JSONObject argument or a missing "state" or "type", is
            // swallowed by the catch at the end, so that message produces no event.
            try {
                DebugLog.log("recv message :" + args[0]);
                JSONObject protocol = (JSONObject) args[0];
                Long id;

                if (protocol.getInt("state") == 200) {
                    // Message Event
                    if (protocol.has("res")) {
                        JSONObject msg = protocol.getJSONObject("res");
                        if (msg != null) {
                            // Trace: part "SB" or a missing part always takes the else branch; in
                            // a seller room, part "O" also takes the else branch while any other
                            // part enters here and returns. Outside a seller room, allowed parts
                            // other than "SB" are handled here.
                            if (msg.has("part") && !msg.getString("part").equals("SB") && !(ChatConfig.isSellerRoom() && msg.getString("part").equals("O"))) {

                                String part = msg.getString("part");
                                if (TextUtils.isEmpty(part) || !isAllowedPart(part)) {
                                    // invalid protocol.
                                    return;
                                }
                                // This check only runs after the part check, so in a seller room
                                // this branch never stores or broadcasts anything.
                                if (ChatConfig.isSellerRoom()) {
                                    return;
                                }

                                // A non-negative id means the message matched a stored chat and is
                                // handled as an acknowledgement.
                                id = ChatDatabase.getInstance(getApplicationContext()).updateAckChatMessage(msg, userId);

                                if (id < 0) { // ack 업데이트 실패 시 일반 메시지에 대한 처리

                                    Chat receivedChat = ChatDatabase.getInstance(getApplicationContext()).receiveChat(msg, userId, true);
                                    // A chat that could not be stored yields no event.
                                    if (receivedChat == null || receivedChat.chatId == null)
                                        return;

                                    // Fake types give "fake"; otherwise a stored chat of ACK type
                                    // gives "new_ack" with the raw JSON, and any other gives
                                    // "message" with the chat id.
                                    if (!msg.getString("type").equals(ChatType.getCode(ChatType.FAKE))
                                            && !msg.getString("type").equals(ChatType.getCode(ChatType.NEWFAKE))) {
                                        if (!receivedChat.type.equals(ChatType.getCode(ChatType.ACK))) {
                                            broadcastEvent("message", String.valueOf(receivedChat.chatId));
                                        } else {
                                            broadcastEvent("new_ack", msg.toString());
                                        }
                                    } else {
                                        broadcastEvent("fake", String.valueOf(receivedChat.chatId));
                                    }

                                } else {
                                    // Send a notification event
                                    String type = "";
                                    if (msg.has("type")) {
                                        type = msg.getString("type");
                                    }

                                    // before broadcast, apply chat to update field.
                                    if (!TextUtils.isEmpty(type) && !ChatType.fromCode(type).equals(ChatType.ACK)) {
                                        // The chat is applied to RoomManager before the broadcast,
                                        // so listeners that react to "ack" see the updated room.
                                        Chat chat = ChatDatabase.getDefault().getChatById(id);
                                        RoomManager.getInstance(getApplicationContext()).applyChat(chat);
                                    }

                                    // If "type" is absent, getString throws here, and the catch
                                    // ends handling with no broadcast.
                                    if (msg.getString("type").equals(ChatType.getCode(ChatType.ACK))) {
                                        broadcastEvent("new_ack", msg.toString());
                                    } else {
                                        broadcastEvent("ack", String.valueOf(id));
                                    }
                                }

                            } else {
                                // Same lookup as the branch above, without the part filtering.
                                id = ChatDatabase.getInstance(getApplicationContext()).updateAckChatMessage(msg, userId);

                                if (id < 0) {
                                    Chat receivedChat;
                                    receivedChat = ChatDatabase.getInstance(getApplicationContext()).receiveChat(msg, userId, true);

                                    // Unlike the branch above, an ACK-type chat here is reported
                                    // as "ack" with its chat id, not "new_ack"; a null
                                    // receivedChat throws and is swallowed by the catch.
                                    switch (ChatType.fromCode(receivedChat.type)) {
                                        case FAKE:
                                        case NEWFAKE:
                                            broadcastEvent("fake", String.valueOf(receivedChat.chatId));
                                            break;
                                        default:
                                            if (!ChatType.fromCode(receivedChat.type).equals(ChatType.ACK)) {
                                                broadcastEvent("message", String.valueOf(receivedChat.chatId));
                                            } else {
                                                broadcastEvent("ack", String.valueOf(receivedChat.chatId));
                                            }
                                            break;
                                    }

                                } else {
                                    // Send a notification event
                                    if (msg.getString("type").equals(ChatType.getCode(ChatType.ACK))) {
                                        broadcastEvent("new_ack", msg.toString());
                                    } else {
                                        broadcastEvent("ack", String.valueOf(id));
                                    }
                                }
                            }
                        }

                    } else if (protocol.has("relay")) {
                        JSONObject msg = protocol.getJSONObject("relay");
                        if (msg != null) {
                            // Relay payloads are stored with false as the third argument and
                            // always reported as "message".
                            Chat receieveChat=ChatDatabase.getInstance(getApplicationContext()).receiveChat(msg, userId, false);
                            broadcastEvent("message", String.valueOf(receieveChat.chatId));
                        }
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Accepts exactly five part codes; the caller already diverts "SB" before calling this.
     */
    private boolean isAllowedPart(String part) {
        return part.equals("SB") ||
                part.equals("B") ||
                part.equals("G") ||
                part.equals("O") ||
                part.equals("OB");
    }

    private Emitter.Listener controlListener = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            DebugLog.log("recv control :" + arg0[0]);
            try {
                JSONObject protocol = (JSONObject) arg0[0];
                // Only states 200, 404 and 403 are handled; any other state is ignored.
                if (protocol.getInt("state") == 200) {
                    if (protocol.has("res")) {
                        JSONObject res = protocol.getJSONObject("res");
                        String control = res.getString("control");

                        // Control Event
                        if (control.equals("login")) {
                            // This is the only place dispatching is switched on, so queued
                            // messages wait for the server's login confirmation rather than the
                            // raw socket connect.
                            if (res.has("content")) {
                                res.getString("content");
                                setConnected(true);
                                broadcastEvent("connect", "login_complete");
                            }

                            // Each entry's fields are only read and discarded; a missing field
                            // throws and ends handling of this reply.
                            if (res.has("serverlist")) {
                                JSONArray jsonServerList = res
                                        .getJSONArray("serverlist");
                                for (int i = 0; i < jsonServerList.length(); i++) {
                                    JSONObject serverInfo = jsonServerList
                                            .getJSONObject(i);
                                    serverInfo.getString("host");
                                    serverInfo.getString("port");
                                    serverInfo.getString("rule");
                                    serverInfo.getString("chksum");
                                }
                            }
                        } else if (control.equals("join")) {
                            if (res.has("room_no")) {
                                Integer id = res.getInt("room_no");
                                broadcastEvent("join", String.valueOf(id));
                                DebugLog.log("sendMessageCallback join " + id);
                            }
                        } else if (control.equals("modify")) {
                            // Only logged; no event is broadcast for room modifications.
                            if (res.has("ext")) {
                                JSONObject ext = res.getJSONObject("ext");
                                if (ext.has("state")) {
                                    String state = ext.getString("state");
                                    Integer id = res.getInt("room_no");
                                    DebugLog.log("sendMessageCallback modify : "
                                            + state + "-" + id);
                                }
                            }
                        } else if (control.equals("writing")) {
                            if (res.has("content")) {
                                broadcastEvent(control, res.toString());
                                DebugLog.log("sendMessageCallback writing : "
                                        + res.toString());
                            }
                        } else if (control.equals("smt")) {
                            if (res.has("content")) {
                                broadcastEvent(control, res.toString());
                                DebugLog.log("sendMessageCallback smt : "
                                        + res.toString());
                            }
                        } else if (control.equals("block")) {
                            if (res.has("content")) {
                                DebugLog.log("updateBlockRoom");
                                RoomManager.getInstance(getApplicationContext()).handleBlockEvent(res);
                                broadcastEvent(control, res.toString());
                                DebugLog.log("sendMessageCallback block : "
                                        + res.toString());
                            }
                        } else if (control.equals("delete")) {
                            if (res.has("content")) {
                                DebugLog.log("updateDeleteRoom");
                                // The leave is applied locally only when the writer is this user,
                                // but every client is still told about the delete.
                                if (ChatConfig.getIdentifier().equals(res.getString("writer"))) {
                                    RoomManager.getInstance(getApplicationContext()).handleLeaveEvent(res);
                                }
                                broadcastEvent(control, res.toString());
                                DebugLog.log("sendMessageCallback delete : "
                                        + res.toString());
                            }
                        } else if (control.equals("change")) {
                            DebugLog.log("updateChangeRoom");
                            // Unlike the other controls, "change" needs no "content" field.
                            broadcastEvent(control, res.toString());
                            DebugLog.log("sendMessageCallback change : "
                                    + res.toString());
                        }


                    }

                } else if (protocol.getInt("state") == 404) {
                    JSONObject res = protocol.getJSONObject("res");

                    // Runs only while serverList is null; the list is set here and never added to,
                    // so later 404 replies are ignored.
                    if (serverList == null) {
                        serverList = new LinkedList<ServerInfo>();
                        if (res.has("serverlist")) {
                            JSONArray jsonServerList = res.getJSONArray("serverlist");

                            for (int i = 0; i < jsonServerList.length(); i++) {
                                JSONObject serverInfo = jsonServerList.getJSONObject(i);
                                ServerInfo info = new ServerInfo();
                                info.host = serverInfo.getString("host");
                                info.port = serverInfo.getString("port");
                                info.rule = serverInfo.getString("rule");
                                serverInfo.getString("chksum");
                                info.ssl = serverInfo.getBoolean("ssl");
                                // The user is bucketed into 0..99: the last four characters of the
                                // MD5 text are parsed as hex and reduced modulo 100. Example: if
                                // parseHexLong returns 500, val is 0 and a rule of "0-49" matches.
                                String md5Hex = TextHelper.md5(userId);
                                String last4ByteHex = md5Hex.substring(md5Hex.length() - 4, md5Hex.length());
                                Long val = TextHelper.parseHexLong(last4ByteHex) % 100l;
                                String[] rule = info.rule.split("-");
                                // Rules not of the "min-max" form are skipped; the bounds are
                                // inclusive, and the first matching server wins because of the
                                // break.
                                if (rule.length == 2) {
                                    // pick the server whose "min-max" rule range covers this user
                                    if (Long.valueOf(rule[0]) <= val && Long.valueOf(rule[1]) >= val) {

                                        String uriFormat = String.format("%s://%s:%s/%s", info.ssl ? "https" : "http", info.host, info.port, nameSpace);
                                        DebugLog.log(String.format("ec2 server requestRetry: %s", uriFormat));
                                        serverUri = uriFormat;
                                        disconnectSocket();
                                        connectSocket();
                                        break;

                                    }

                                }

                            }

                        }

                    }

                } else if (protocol.getInt("state") == 403) {
                    // Authentication failed. broadcast login action.
                    broadcastEvent("login", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Holds one server-list entry; port is kept as text because it is inserted into the URI
     * string.
     */
    class ServerInfo {
        public String host;
        public String port;
        public String rule;
        public boolean ssl;

    }


    /**
     * Registered on "connect" and removed in disconnectSocket; it has no effect.
     */
    private Emitter.Listener emptyListener = new Emitter.Listener() {
        // Do Nothing
        @Override
        public void call(Object... arg0) {

        }
    };

    /**
     * Despite its name, it is registered on "disconnect", so it runs on every disconnect together
     * with disconnectListener.
     */
    private Emitter.Listener connectErrorListener = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {

            DebugLog.log("onConnectError(ec2)");
            setConnected(false);
        }
    };

    /**
     * Registered for both "connect_error" and "connect_timeout"; each failure reports "connect"
     * false and then asks clients to log in again.
     */
    private Emitter.Listener connectErrorNodeListener = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {

            DebugLog.log("onConnectError(node) : " + arg0[0].toString());
            setConnected(false);
            broadcastEvent("connect", "false");

            try {
                Throwable exception = (Throwable) arg0[0];
                if (exception != null) {
                    // Every case falls through to default, so any non-null message gives "login";
                    // a null message makes the string switch throw, and the empty catch then skips
                    // the login event.
                    switch (exception.getMessage()) {
                        case "websocket error":
                        case "xhr poll error":
                        default:
                            broadcastEvent("login", "");
                            break;
                    }
                }
            } catch (Exception e) {

            }

        }
    };

    private Emitter.Listener socketErrorListener = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            DebugLog.log("onSocketError : ");
        }
    };

    private Emitter.Listener connectSuccessListener = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            DebugLog.log("onConnectSuccess(node)");
            broadcastEvent("connect", "true");
            // Login is sent on every successful connect, including reconnects, using the stored
            // authKey.
            sendLoginCommand();
        }
    };

    /**
     * Reports the drop to clients, but a "login" event is raised only from connection errors or a
     * 403 reply.
     */
    private Emitter.Listener disconnectListener = new Emitter.Listener() {

        @Override
        public void call(Object... arg0) {
            DebugLog.log("onDisconnect(node)");
            setConnected(false);
            broadcastEvent("connect", "false");
        }
    };

    /**
     * The command is emitted directly on the socket instead of through messageHandler, whose
     * dispatching is only turned on by the login reply this command requests.
     */
    private void sendLoginCommand() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("control", "login");
            payload.put("uuid", CryptoUtil.generateUuid());
            payload.put("authkey", authKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the payload failed, the partially filled object is still sent.
        socket.emit("control", payload);
        // the payload carries the auth key, so only the command name is logged
        DebugLog.log("send command :" + payload.optString("control"));
    }

}
