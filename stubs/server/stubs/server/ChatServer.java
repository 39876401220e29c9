package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the chat servers, for tests and the start command. It runs on 127.0.0.1 only:
 * the chat REST API on a netty HTTP server (port chosen at start; com.sun.net.httpserver would
 * send "Set-cookie", and the app looks for the header "Set-Cookie" by exact name) and the socket.io
 * relay (namespace /market, Socket.IO v2 / EIO3) on netty-socketio (a free port picked first).
 * <p>
 * REST: every call is a POST. Login (/api/v1/auth/login) takes plain form fields and answers a
 * plain res object plus a session cookie; every other call carries the form field encrypt_data
 * (the JSON request, encrypted with the private_key handed out at login, see PayloadCipher) and
 * is answered {"state":200,"res":"&lt;encrypted JSON text&gt;"} or {"state":&lt;error&gt;}. Calls:
 * /api/v1/room/list, /api/v1/room/leave, /api/v1/room/alarm, /api/v1/room/answer, /api/v1/msg/unread,
 * /api/v3/msg/list, /api/v1/msg/filter, /api/v2/seller/info, /api/v2/seller/optionList,
 * /api/v2/seller/optionSave, /api/v1/seller/preferences, /api/v1/buyer/info, /api/v1/memo/write and the
 * multipart /api/v1/file/upload, whose files are served back by GET under /11toc/trans/&lt;name&gt;.
 * <p>
 * Socket: control {control:"login",uuid,authkey} is answered control
 * {state:200,res:{control:"login",content:usn}} ({state:403} for an unknown key); a message is
 * stored, echoed to the writer as the ack and relayed to the other members of its room, all as
 * message {state:200,res:{...,writer,create_time}}; a read receipt (type "A", content = the read
 * message's uuid) moves the writer's read point and is passed on the same way.
 * <p>
 * Everything clients send is kept in memory and answered from there. Tests seed it through the
 * public methods (addUser, addRoom, postMessage, putSeller...) and inspect it through
 * the getters.
 */
public class ChatServer {

    private static final String NAMESPACE = "/market";
    private static final String COOKIE = "TOC_SID";
    private static final String TRANS_PATH = "/11toc/trans/";

    private final ObjectMapper mapper = new ObjectMapper();
    private EventLoopGroup httpThreads;
    private Channel http;
    private SocketIOServer relay;
    private int httpPort;
    private int relayPort;

    private final Map<String, Session> sessionsByCookie = new HashMap<>();
    private final Map<String, Session> sessionsByKey = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final Map<String, JSONObject> sellers = new HashMap<>();
    private final Map<String, JSONObject> sellerOptions = new HashMap<>();
    private final Map<String, JSONObject> sellerPreferences = new HashMap<>();
    private final JSONArray filters = new JSONArray();
    /** Memos by writer usn, then by buyer usn. */
    private final Map<String, Map<String, String>> memos = new HashMap<>();
    private final Map<String, Part> files = new LinkedHashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, Set<SocketIOClient>> sockets = new HashMap<>();
    private long lastTime;
    private long nextRoomId = 1000;

    private static class Session {
        String usn;
        String type;
        String key;
        String privateKey;
    }

    private static class Room {
        long id;
        String part;
        long createTime;
        long updateTime;
        final LinkedHashMap<String, JSONObject> members = new LinkedHashMap<>();
        final List<JSONObject> messages = new ArrayList<>();
        final List<JSONObject> answers = new ArrayList<>();
    }

    private static class Part {
        String name;
        String filename;
        String type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The seller-office app API (appApi.tmall, notice.json), served on the same port. */
    private final SellerOfficeApi sellerOffice = new SellerOfficeApi();

    public SellerOfficeApi getSellerOfficeApi() {
        return sellerOffice;
    }

    // ---------------------------------------------------------------- start / stop

    public synchronized ChatServer start() throws IOException {
        httpThreads = new NioEventLoopGroup(2);
        http = new ServerBootstrap()
                .group(httpThreads)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 * 1024 * 1024),
                                new SimpleChannelInboundHandler<FullHttpRequest>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
                                        byte[] office = sellerOffice.answer(request.method().name(), request.uri(),
                                                request.headers().get("Content-Type"), ByteBufUtil.getBytes(request.content()));
                                        Reply reply = office != null ? new Reply(200, SellerOfficeApi.CONTENT_TYPE, office, null)
                                                : handle(new QueryStringDecoder(request.uri()).path(),
                                                request.headers().get("Content-Type"), request.headers().get("Cookie"),
                                                ByteBufUtil.getBytes(request.content()));
                                        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                                                HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.body));
                                        response.headers().set("Content-Type", reply.type);
                                        response.headers().set("Content-Length", reply.body.length);
                                        response.headers().set("Connection", "close");
                                        if (reply.setCookie != null) {
                                            response.headers().set("Set-Cookie", reply.setCookie);
                                        }
                                        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
                                    }
                                });
                    }
                })
                .bind(InetAddress.getLoopbackAddress(), 0).syncUninterruptibly().channel();
        httpPort = ((InetSocketAddress) http.localAddress()).getPort();

        // netty-socketio does not report a port 0 back, so a free one is picked first.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            relayPort = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(relayPort);
        relay = new SocketIOServer(config);
        SocketIONamespace namespace = relay.addNamespace(NAMESPACE);
        namespace.addEventListener("control", Map.class, (client, data, ack) -> onControl(client, toJson(data)));
        namespace.addEventListener("message", Map.class, (client, data, ack) -> onMessage(client, toJson(data)));
        namespace.addDisconnectListener(this::onDisconnect);
        relay.start();
        return this;
    }

    /** Not synchronized: stopping waits for the relay's threads, which take the lock on disconnect. */
    public void stop() {
        if (relay != null) {
            relay.stop();
            relay = null;
        }
        if (http != null) {
            http.close().syncUninterruptibly();
            httpThreads.shutdownGracefully(0, 0, TimeUnit.SECONDS);
            http = null;
        }
    }

    /** "127.0.0.1:&lt;port&gt;" of the REST server (the app's tocHost). */
    public String getHost() {
        return "127.0.0.1:" + httpPort;
    }

    /** "http://127.0.0.1:&lt;port&gt;" (the app's tocBaseUrl). */
    public String getBaseUrl() {
        return "http://" + getHost();
    }

    /** "http://127.0.0.1:&lt;port&gt;/market" (the app's tocRelayUrl). */
    public String getRelayUrl() {
        return "http://127.0.0.1:" + relayPort + NAMESPACE;
    }

    // ---------------------------------------------------------------- seeding

    /** Name and profile image shown for usn in the member lists of its rooms and by /api/v1/buyer/info. */
    public synchronized void addUser(String usn, String name, String profileImage) {
        users.put(usn, new JSONObject(map("usn", usn, "name", name, "profile_image", profileImage == null ? "" : profileImage)));
    }

    /** A room of the given part ("SB", "B", "G", ...) with a seller (type "S") and a buyer (type "B"); returns its number. */
    public synchronized long addRoom(String part, String seller, String buyer) {
        Room room = new Room();
        room.id = nextRoomId++;
        room.part = part;
        room.createTime = nextTime();
        room.updateTime = room.createTime;
        rooms.put(room.id, room);
        if (seller != null) {
            addMember(room.id, seller, "S");
        }
        if (buyer != null) {
            addMember(room.id, buyer, "B");
        }
        return room.id;
    }

    /** Adds usn to the room as a member of the given type ("S", "B", "C" ...). */
    private synchronized void addMember(long roomId, String usn, String type) {
        Room room = rooms.get(roomId);
        JSONObject user = users.get(usn);
        long now = nextTime();
        room.members.put(usn, new JSONObject(map(
                "usn", usn,
                "name", user == null ? usn : user.optString("name"),
                "profile_image", user == null ? "" : user.optString("profile_image"),
                "type", type,
                "push_flag", "Y",
                "exit_flag", "N",
                "lrtime", 0L,
                "update_time", now)));
        room.updateTime = now;
    }

    /**
     * Posts a message into the room as writer (e.g. the buyer), as if it came over writer's socket:
     * it is stored and sent to every member's socket. Returns the stored message.
     */
    public synchronized JSONObject postMessage(long roomId, String writer, String type, String content) {
        Room room = rooms.get(roomId);
        JSONObject msg = new JSONObject(map(
                "part", room.part,
                "room", String.valueOf(roomId),
                "writer", writer,
                "uuid", UUID.randomUUID().toString(),
                "type", type,
                "content", content));
        return deliver(writer, msg);
    }

    /** Seller info answered by /api/v2/seller/info (SellerInfo keys: usn, name, profile_image, ...). */
    public synchronized void putSeller(String usn, JSONObject info) {
        sellers.put(usn, copy(info));
    }

    /** Seller options answered by /api/v2/seller/optionList (SellerSettings keys); optionSave adds to them. */
    public synchronized void putSellerOptions(String usn, JSONObject options) {
        sellerOptions.put(usn, copy(options));
    }

    /** Seller preferences answered by /api/v1/seller/preferences (ConciergeInfo keys). */
    public synchronized void putSellerPreferences(String usn, JSONObject preferences) {
        sellerPreferences.put(usn, copy(preferences));
    }

    /** A banned-word filter answered by /api/v1/msg/filter ({name, pattern URL-encoded}). */
    public synchronized void addFilter(String name, String pattern) {
        try {
            filters.put(new JSONObject(map("name", name, "pattern", URLEncoder.encode(pattern, "UTF-8"))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- inspection

    /** The request bodies (decrypted JSON; login: its form fields) that reached path, oldest first. */
    public synchronized List<JSONObject> getRequests(String path) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject request : requests) {
            if (request.optString("path").equals(path)) {
                out.add(copy(request.optJSONObject("body")));
            }
        }
        return out;
    }

    /** The messages stored in the room (read receipts are not stored), oldest first. */
    public synchronized List<JSONObject> getMessages(long roomId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject msg : rooms.get(roomId).messages) {
            out.add(copy(msg));
        }
        return out;
    }

    /** usn's member entry in the room (push_flag, exit_flag, lrtime ...), or null. */
    public synchronized JSONObject getMember(long roomId, String usn) {
        JSONObject member = rooms.get(roomId).members.get(usn);
        return member == null ? null : copy(member);
    }

    /** The FAQ/rating answers submitted in the room ({usn, code, create_time}). */
    public synchronized List<JSONObject> getAnswers(long roomId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject answer : rooms.get(roomId).answers) {
            out.add(copy(answer));
        }
        return out;
    }

    public synchronized JSONObject getSellerOptions(String usn) {
        JSONObject options = sellerOptions.get(usn);
        return options == null ? new JSONObject() : copy(options);
    }

    /** Names of the uploaded files, oldest first; each is served under /11toc/trans/&lt;name&gt;. */
    public synchronized List<String> getFileNames() {
        return new ArrayList<>(files.keySet());
    }

    /** Whether usn has a socket that signed in with its auth key. */
    public synchronized boolean isConnected(String usn) {
        Set<SocketIOClient> clients = sockets.get(usn);
        return clients != null && !clients.isEmpty();
    }

    // ---------------------------------------------------------------- REST

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String setCookie;

        Reply(int status, String type, byte[] body, String setCookie) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.setCookie = setCookie;
        }

        static Reply json(JSONObject body, String setCookie) {
            return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), setCookie);
        }
    }

    private Reply handle(String path, String contentType, String cookieHeader, byte[] body) {
        try {
            if (path.contains(TRANS_PATH)) {
                return serveFile(path.substring(path.lastIndexOf('/') + 1));
            }
            Map<String, Part> form = parseBody(contentType, body);
            if (path.equals("/api/v1/auth/login")) {
                return login(form);
            }
            Session session;
            synchronized (this) {
                session = sessionsByCookie.get(cookie(cookieHeader));
            }
            if (session == null) {
                return Reply.json(new JSONObject().put("state", 403), null);
            }
            Part data = form.get("encrypt_data");
            String text = data == null ? "" : PayloadCipher.decrypt(session.privateKey, data.text());
            if (text.isEmpty()) {
                return Reply.json(new JSONObject().put("state", 400), null);
            }
            JSONObject request = new JSONObject(text);
            Object result;
            synchronized (this) {
                requests.add(new JSONObject().put("path", path).put("usn", session.usn).put("body", request));
                result = route(path, session, request, form);
            }
            JSONObject out = new JSONObject();
            if (result instanceof Integer) {
                out.put("state", result);
            } else {
                out.put("state", 200);
                out.put("res", PayloadCipher.encrypt(session.privateKey, result.toString()));
            }
            return Reply.json(out, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** The answer of one encrypted call: a JSONObject/JSONArray, or an Integer error state. */
    private Object route(String path, Session session, JSONObject request, Map<String, Part> form) throws JSONException {
        String usn = session.usn;
        switch (path) {
            case "/api/v1/room/list":
                return roomList(usn, request);
            case "/api/v1/room/leave":
            case "/api/v1/room/alarm":
            case "/api/v1/room/answer":
                return updateRoom(path, usn, request);
            case "/api/v1/room/info": {
                Room room = rooms.get(request.optLong("room", -1L));
                return room == null || !room.members.containsKey(usn) ? (Object) 404 : roomJson(room, usn, true, true);
            }
            case "/api/v1/room/find":
                return findRoom(usn, request);
            case "/api/v1/room/create": {
                String seller = request.optString("seller");
                long id = addRoom(request.optString("part"), seller.equals(usn) ? null : seller, usn);
                return roomJson(rooms.get(id), usn, true, true);
            }
            case "/api/v1/room/exit":
                return rooms.containsKey(request.optLong("room", -1L)) ? new JSONObject() : (Object) 404;
            case "/api/v1/msg/unread":
                return unreadCount(usn, request);
            case "/api/v3/msg/list":
                return messageList(usn, request);
            case "/api/v1/msg/filter":
                return new JSONArray(filters.toString());
            case "/api/v2/seller/info": {
                JSONObject seller = sellers.get(request.optString("seller"));
                return seller == null ? (Object) 404 : sellerFor(usn, request.optString("seller"), request.optString("is_prod_list"));
            }
            case "/api/v2/seller/optionList": {
                JSONObject options = sellerOptions.get(request.optString("seller", usn));
                return options == null ? new JSONObject() : copy(options);
            }
            case "/api/v2/seller/optionSave": {
                JSONObject options = sellerOptions.get(usn);
                if (options == null) {
                    options = new JSONObject();
                    sellerOptions.put(usn, options);
                }
                options.put(request.getString("opt_key"), jsonValue(request.optString("opt_value")));
                return new JSONObject();
            }
            case "/api/v1/seller/preferences": {
                JSONObject preferences = sellerPreferences.get(request.optString("seller"));
                return preferences == null ? new JSONObject() : copy(preferences);
            }
            case "/api/v1/buyer/info": {
                String buyer = request.optString("buyer");
                JSONObject user = users.get(buyer);
                if (user == null) {
                    return 404;
                }
                Map<String, String> written = memos.get(usn);
                return copy(user).put("memo", written == null ? "" : written.getOrDefault(buyer, ""));
            }
            case "/api/v1/memo/write":
                memos.computeIfAbsent(usn, k -> new HashMap<>()).put(request.optString("buyer"), request.optString("content"));
                return new JSONObject();
            case "/api/v1/file/upload":
                return upload(request, form.get("file"));
            // chat room
            case "/api/v1/seller/answerAdd":
                return addAnswer(usn, request);
            case "/api/v4/member/blockAdd":
            case "/api/v4/member/blockRemove":
                return updateBlock(path.endsWith("Add"), usn, request);
            // seller tools
            case "/api/v1/seller/category":
                return categoryList(request.optString("seller"));
            case "/api/v1/seller/products":
                return productList(request);
            case "/api/v1/product/cart":
            case "/api/v1/product/favorite":
            case "/api/v1/product/recent": {
                JSONArray out = new JSONArray();
                for (JSONObject product : productLists.getOrDefault(usn + path.substring(path.lastIndexOf('/')), new ArrayList<>())) {
                    out.put(copy(product));
                }
                return out;
            }
            case "/api/v1/seller/exhibitions": {
                JSONArray out = new JSONArray();
                for (JSONObject exhibition : exhibitions.getOrDefault(usn, new ArrayList<>())) {
                    out.put(copy(exhibition));
                }
                return out;
            }
            case "/api/v1/seller/answerList":
                return new JSONArray(getFavoriteAnswers(usn));
            case "/api/v1/seller/answerModify":
            case "/api/v1/seller/answerRemove": {
                List<JSONObject> list = favoriteAnswers.getOrDefault(usn, new ArrayList<>());
                for (JSONObject answer : list) {
                    if (answer.optInt("no") == request.optInt("no", -1)) {
                        if (path.endsWith("Remove")) {
                            list.remove(answer);
                            return new JSONObject();
                        }
                        return request.optString("answer").isEmpty() ? (Object) 400 : copy(answer.put("answer", request.optString("answer")));
                    }
                }
                return 404;
            }
            case "/api/v1/mart/cartList":
                return new JSONObject().put("products", new JSONArray(cart(usn).values()));
            case "/api/v1/mart/cartInsert":
            case "/api/v1/mart/cartAdd":
            case "/api/v1/mart/cartSub":
                return changeCart(path, usn, request);
            case "/api/v1/mart/autoComplete":
                return autoComplete(request.optString("keyword"));
            case "/api/v1/coupon/list": {
                JSONArray out = new JSONArray();
                for (JSONObject coupon : coupons.getOrDefault(request.optString("seller"), new ArrayList<>())) {
                    out.put(copy(coupon));
                }
                return out;
            }
            case "/api/v1/order/list": {
                JSONArray out = new JSONArray();
                for (JSONObject order : orders.getOrDefault(request.optString("seller") + "/" + request.optString("buyer"), new ArrayList<>())) {
                    out.put(copy(order));
                }
                return out;
            }
            // seller settings
            case "/api/v1/seller/faqList":
            case "/api/v1/seller/faqAdd":
            case "/api/v1/seller/faqModify":
            case "/api/v1/seller/faqRemove":
                return faq(path, usn, request);
            case "/api/v1/member/info":
                return users.containsKey(usn) ? copy(users.get(usn)).put("id", usn) : (Object) 404;
            case "/api/v1/member/profileSave":
                return saveProfile(usn, request.optString("profile"));
            case "/api/v1/member/blockList":
                return blockList(usn, request);
            case "/api/v1/seller/recent":
            case "/api/v1/seller/recommend":
            case "/api/v1/seller/favoriteList":
            case "/api/v1/seller/search":
                return sellerList(path, usn, request);
            case "/api/v1/seller/favoriteAdd":
            case "/api/v1/seller/favoriteRemove":
                return favorite(path, usn, request);
            default:
                return 404;
        }
    }

    private Reply login(Map<String, Part> form) throws JSONException {
        JSONObject fields = new JSONObject();
        for (Part part : form.values()) {
            fields.put(part.name, part.text());
        }
        String usn = fields.optString("usn");
        if (usn.isEmpty()) {
            return Reply.json(new JSONObject().put("state", 600), null);
        }
        Session session = new Session();
        session.usn = usn;
        session.type = fields.optString("type");
        session.key = UUID.randomUUID().toString();
        session.privateKey = UUID.randomUUID().toString().replace("-", "");
        String cookie = UUID.randomUUID().toString();
        synchronized (this) {
            requests.add(new JSONObject().put("path", "/api/v1/auth/login").put("usn", usn).put("body", fields));
            sessionsByCookie.put(cookie, session);
            sessionsByKey.put(session.key, session);
            if (!users.containsKey(usn)) {
                users.put(usn, new JSONObject(map("usn", usn, "name", usn, "profile_image", "")));
            }
        }
        JSONObject res = new JSONObject(map(
                "usn", usn,
                "key", session.key,
                "server_timestamp", System.currentTimeMillis(),
                "private_key", session.privateKey));
        return Reply.json(new JSONObject().put("state", 200).put("res", res), COOKIE + "=" + cookie + "; Path=/");
    }

    /** Rooms usn is in (and has not left) changed after update_time, newest first, from start to end. */
    private JSONArray roomList(String usn, JSONObject request) throws JSONException {
        long since = request.optLong("update_time", 0L);
        boolean withMembers = !"N".equals(request.optString("members"));
        boolean withContent = !"N".equals(request.optString("last_content"));
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            JSONObject member = room.members.get(usn);
            if (member != null && !"Y".equals(member.optString("exit_flag")) && room.updateTime > since) {
                list.add(room);
            }
        }
        list.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
        int start = Math.max(0, request.optInt("start", 0));
        int end = Math.min(list.size(), request.optInt("end", list.size()));
        JSONArray out = new JSONArray();
        for (int i = start; i < end; i++) {
            out.put(roomJson(list.get(i), usn, withMembers, withContent));
        }
        return out;
    }

    private JSONObject roomJson(Room room, String usn, boolean withMembers, boolean withContent) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("room", room.id);
        json.put("part", room.part);
        if (!room.members.isEmpty()) {
            String owner = room.members.keySet().iterator().next();
            if (owner.matches("-?\\d+")) {
                json.put("owner", Long.parseLong(owner));
            }
        }
        json.put("create_time", String.valueOf(room.createTime));
        json.put("update_time", room.updateTime);
        json.put("unread_cnt", unread(room, usn));
        JSONObject last = room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1);
        if (withContent && last != null) {
            json.put("last_content", new JSONObject(map("msg", last.optString("content"), "type", last.optString("type"))));
            json.put("last_content_time", last.optLong("create_time"));
        }
        if (withMembers) {
            JSONArray members = new JSONArray();
            for (JSONObject member : room.members.values()) {
                members.put(withBlockFlags(copy(member), usn));
            }
            json.put("members", members);
        }
        String seller = memberOfType(room, "S");
        if (seller != null) {
            json.put("consult_info", new JSONObject(map("seller", seller)).putOpt("state", consultStates.get(room.id)));
        }
        return json;
    }

    /** The room of that part with that seller which usn is in, or {} when there is none yet. */
    private JSONObject findRoom(String usn, JSONObject request) throws JSONException {
        for (Room room : rooms.values()) {
            if (room.part.equals(request.optString("part")) && room.members.containsKey(usn)
                    && room.members.containsKey(request.optString("seller"))) {
                return roomJson(room, usn, true, true);
            }
        }
        return new JSONObject();
    }

    /** leave: exit_flag "Y"; alarm: push_flag; answer: kept in the room's answers. */
    private Object updateRoom(String path, String usn, JSONObject request) throws JSONException {
        Room room = rooms.get(request.optLong("room", -1L));
        JSONObject member = room == null ? null : room.members.get(usn);
        if (member == null) {
            return 400;
        }
        long now = nextTime();
        JSONObject out = new JSONObject().put("room", room.id);
        if (path.endsWith("/leave")) {
            member.put("exit_flag", "Y");
        } else if (path.endsWith("/alarm")) {
            String flag = request.optString("push_flag");
            if (!flag.equals("Y") && !flag.equals("N")) {
                return 400;
            }
            member.put("push_flag", flag);
            out.put("push_flag", flag);
        } else {
            String code = request.optString("code");
            room.answers.add(new JSONObject(map("usn", usn, "code", code, "create_time", now)));
            out.put("code", code);
        }
        member.put("update_time", now);
        room.updateTime = now;
        return out;
    }

    /** Unread messages for usn in the named room, or in all its rooms when room names none of them. */
    private JSONObject unreadCount(String usn, JSONObject request) throws JSONException {
        Room named = rooms.get(request.optLong("room", -1L));
        int count = 0;
        if (named != null && named.members.containsKey(usn)) {
            count = unread(named, usn);
        } else {
            for (Room room : rooms.values()) {
                JSONObject member = room.members.get(usn);
                if (member != null && !"Y".equals(member.optString("exit_flag"))) {
                    count += unread(room, usn);
                }
            }
        }
        return new JSONObject().put("count", count);
    }

    /** Messages newer than create_time, newest first, rows of them from start. */
    private Object messageList(String usn, JSONObject request) {
        Room room = rooms.get(request.optLong("room", -1L));
        if (room == null || !room.members.containsKey(usn)) {
            return 400;
        }
        long after = request.optLong("create_time", 0L);
        int start = request.optInt("start", 0);
        int rows = request.optInt("rows", 0);
        List<JSONObject> newer = new ArrayList<>();
        for (int i = room.messages.size() - 1; i >= 0; i--) {
            JSONObject msg = room.messages.get(i);
            if (msg.optLong("create_time") > after) {
                newer.add(msg);
            }
        }
        JSONArray out = new JSONArray();
        int end = rows > 0 ? Math.min(newer.size(), start + rows) : newer.size();
        for (int i = start; i < end; i++) {
            out.put(copy(newer.get(i)));
        }
        return out;
    }

    private Object upload(JSONObject request, Part file) throws JSONException {
        if (file == null || file.data.length == 0) {
            return 400;
        }
        String mime = request.optString("mime", file.type == null ? "application/octet-stream" : file.type);
        String ext = mime.equals("image/jpeg") ? ".jpg" : mime.equals("image/png") ? ".png"
                : file.filename != null && file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : "";
        file.type = mime;
        String name = UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(name, file);
        String url = getBaseUrl() + TRANS_PATH + name;
        return new JSONObject(map("url", url, "thumb", url, "kind", request.optString("kind")));
    }

    private synchronized Reply serveFile(String name) {
        Part file = files.get(name);
        return file == null ? new Reply(404, "text/plain", new byte[0], null) : new Reply(200, file.type, file.data, null);
    }

    // ---------------------------------------------------------------- socket

    private void onControl(SocketIOClient client, JSONObject control) {
        if (!"login".equals(control.optString("control"))) {
            return;
        }
        Session session;
        synchronized (this) {
            session = sessionsByKey.get(control.optString("authkey"));
            if (session != null) {
                client.set("usn", session.usn);
                sockets.computeIfAbsent(session.usn, k -> new HashSet<>()).add(client);
            }
        }
        if (session == null) {
            emit(client, "control", new JSONObject(map("state", 403)));
            return;
        }
        JSONObject res = new JSONObject(map("control", "login", "content", session.usn, "uuid", control.optString("uuid")));
        emit(client, "control", new JSONObject(map("state", 200, "res", res)));
    }

    private void onMessage(SocketIOClient client, JSONObject msg) {
        String usn = client.get("usn");
        if (usn == null) {
            emit(client, "control", new JSONObject(map("state", 403)));
            return;
        }
        if (isLosingMessages()) {
            return;
        }
        deliver(usn, msg);
    }

    private synchronized void onDisconnect(SocketIOClient client) {
        String usn = client.get("usn");
        if (usn != null && sockets.containsKey(usn)) {
            sockets.get(usn).remove(client);
        }
    }

    /**
     * Stores msg as written by writer and sends it to the writer (the ack) and to the members who
     * have not left. A uuid already stored is only acked again. Returns the stored message, or null
     * when writer is not in the room.
     */
    private synchronized JSONObject deliver(String writer, JSONObject msg) {
        Room room = rooms.get(msg.optLong("room", -1L));
        if (room == null || !room.members.containsKey(writer)) {
            return null;
        }
        JSONObject member = room.members.get(writer);
        boolean receipt = "A".equals(msg.optString("type"));
        JSONObject stored = receipt ? null : find(room, msg.optString("uuid"));
        if (stored != null) {
            sendTo(writer, "message", new JSONObject(map("state", 200, "res", copy(stored))));
            return copy(stored);
        }
        long now = nextTime();
        JSONObject m = copy(msg);
        try {
            m.put("room", String.valueOf(room.id));
            m.put("writer", writer);
            m.put("create_time", now);
            String seller = memberOfType(room, "S");
            String buyer = memberOfType(room, "B");
            if (seller != null) {
                m.put("seller", seller);
            }
            if (buyer != null) {
                m.put("buyer", buyer);
            }
            if (receipt) {
                JSONObject read = find(room, m.optString("content"));
                if (read != null) {
                    member.put("lrtime", Math.max(member.optLong("lrtime"), read.optLong("create_time")));
                }
            } else {
                room.messages.add(m);
                member.put("lrtime", now);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        room.updateTime = now;
        JSONObject packet = new JSONObject(map("state", 200, "res", m));
        for (Map.Entry<String, JSONObject> entry : room.members.entrySet()) {
            if (entry.getKey().equals(writer) || !"Y".equals(entry.getValue().optString("exit_flag"))) {
                sendTo(entry.getKey(), "message", packet);
            }
        }
        return copy(m);
    }

    private void sendTo(String usn, String event, JSONObject data) {
        Set<SocketIOClient> clients = sockets.get(usn);
        if (clients != null) {
            for (SocketIOClient client : clients) {
                emit(client, event, data);
            }
        }
    }

    private void emit(SocketIOClient client, String event, JSONObject data) {
        try {
            client.sendEvent(event, mapper.readValue(data.toString(), Map.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject toJson(Map<?, ?> data) {
        try {
            return new JSONObject(mapper.writeValueAsString(data));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private int unread(Room room, String usn) {
        JSONObject member = room.members.get(usn);
        if (member == null) {
            return 0;
        }
        long read = member.optLong("lrtime");
        int count = 0;
        for (JSONObject msg : room.messages) {
            if (!usn.equals(msg.optString("writer")) && msg.optLong("create_time") > read) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject find(Room room, String uuid) {
        for (JSONObject msg : room.messages) {
            if (msg.optString("uuid").equals(uuid)) {
                return msg;
            }
        }
        return null;
    }

    private static String memberOfType(Room room, String type) {
        for (JSONObject member : room.members.values()) {
            if (type.equals(member.optString("type"))) {
                return member.optString("usn");
            }
        }
        return null;
    }

    /** Server time in ms, strictly increasing, so create_time orders messages. */
    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** An option value that is JSON text is kept as JSON (e.g. welcome_message), any other as text. */
    private static Object jsonValue(String value) {
        try {
            if (value.startsWith("{")) {
                return new JSONObject(value);
            }
            if (value.startsWith("[")) {
                return new JSONArray(value);
            }
        } catch (JSONException e) {
            // plain text
        }
        return value;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return json == null ? new JSONObject() : new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String cookie(String header) {
        if (header == null) {
            return null;
        }
        for (String pair : header.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) {
                return kv[1];
            }
        }
        return null;
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Form fields of a urlencoded or multipart/form-data body, by name. */
    private static Map<String, Part> parseBody(String contentType, byte[] body) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, delimiter, start);
                int headerEnd = indexOf(body, blank, start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    break;
                }
                Part part = new Part();
                for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        Matcher name = NAME.matcher(line);
                        part.name = name.find() ? name.group(1) : null;
                        Matcher filename = FILENAME.matcher(line);
                        part.filename = filename.find() ? filename.group(1) : null;
                    } else if (lower.startsWith("content-type:")) {
                        part.type = line.substring("content-type:".length()).trim();
                    }
                }
                part.data = Arrays.copyOfRange(body, headerEnd + blank.length, next - 2);
                if (part.name != null) {
                    parts.put(part.name, part);
                }
                pos = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                Part part = new Part();
                part.name = URLDecoder.decode(kv[0], "UTF-8");
                part.data = (kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "").getBytes(StandardCharsets.UTF_8);
                parts.put(part.name, part);
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- chat room

    /**
     * Sends writer's typing state to the room's other members as writer's socket would:
     * control {state:200,res:{control:"writing",room,writer,content,etc}} (etc as the writer gives it, may be null).
     */
    public synchronized void postWriting(long roomId, String writer, boolean typing, JSONObject etc) {
        Map<String, Object> res = map("control", "writing", "room", String.valueOf(roomId), "writer", writer, "content", typing);
        if (etc != null) {
            res.put("etc", copy(etc));
        }
        for (String usn : rooms.get(roomId).members.keySet()) {
            if (!usn.equals(writer)) {
                sendTo(usn, "control", new JSONObject(map("state", 200, "res", new JSONObject(res))));
            }
        }
    }

    private boolean losingMessages;

    /** While set, the relay loses what clients send over the socket: nothing is stored, acked or relayed. */
    public synchronized void loseMessages(boolean lose) {
        losingMessages = lose;
    }

    private synchronized boolean isLosingMessages() {
        return losingMessages;
    }

    // ---------------------------------------------------------------- chat room (long-press, settings, profile panel)

    /** Favourite answers by seller usn, oldest first ({no, answer}). */
    private final Map<String, List<JSONObject>> favoriteAnswers = new HashMap<>();

    /** answerAdd: stores the seller's answer and answers it with its number; 406 for a banned word, 403 past 100 answers. */
    private Object addAnswer(String usn, JSONObject request) throws JSONException {
        String answer = request.optString("answer");
        if (answer.isEmpty()) {
            return 400;
        }
        for (int i = 0; i < filters.length(); i++) {
            String pattern = URLDecoder.decode(filters.getJSONObject(i).optString("pattern"), StandardCharsets.UTF_8);
            if (Pattern.compile(pattern).matcher(answer).find()) {
                return 406;
            }
        }
        List<JSONObject> list = favoriteAnswers.computeIfAbsent(usn, k -> new ArrayList<>());
        if (list.size() >= 100) {
            return 403;
        }
        JSONObject entry = new JSONObject(map("no", list.size() + 1, "answer", answer));
        list.add(entry);
        return copy(entry);
    }

    /** The favourite answers the seller registered, oldest first. */
    public synchronized List<JSONObject> getFavoriteAnswers(String usn) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject entry : favoriteAnswers.getOrDefault(usn, new ArrayList<>())) {
            out.add(copy(entry));
        }
        return out;
    }

    /** blockAdd / blockRemove of target for usn; answers usn's block list ({usn, name, profile_image, type}). */
    private Object updateBlock(boolean add, String usn, JSONObject request) throws JSONException {
        String target = request.optString("target");
        if (target.isEmpty() || !users.containsKey(target)) {
            return 400;
        }
        List<JSONObject> blocked = blocks.computeIfAbsent(usn, k -> new ArrayList<>());
        blocked.removeIf(block -> block.optString("usn").equals(target));
        if (add) {
            blocked.add(new JSONObject(map("usn", target, "type", request.optString("type"))));
        }
        JSONArray out = new JSONArray();
        for (JSONObject block : blocked) {
            out.put(copy(users.get(block.optString("usn"))).put("type", block.optString("type")));
        }
        return out;
    }

    // ---------------------------------------------------------------- seller settings

    private final Map<String, List<JSONObject>> faqs = new HashMap<>();
    private int nextFaqNo = 1;
    /** usn -> the users it blocked, each {usn, type}. */
    private final Map<String, List<JSONObject>> blocks = new HashMap<>();
    /** buyer usn -> favourite seller usn -> push_flag. */
    private final Map<String, Map<String, String>> favorites = new HashMap<>();
    private final List<String> recommended = new ArrayList<>();
    private final Map<String, JSONArray> products = new HashMap<>();

    /** usn has blocked target in rooms of the given part ("SB"); as a room's block menu sends it. */
    public synchronized void addBlock(String usn, String target, String type) {
        blocks.computeIfAbsent(usn, k -> new ArrayList<>()).add(new JSONObject(map("usn", target, "type", type)));
    }

    /** A seller the shop recommends to every buyer (answered by /api/v1/seller/recommend). */
    public synchronized void addRecommendedSeller(String seller) {
        recommended.add(seller);
    }

    /** The products shown on a seller's card and profile ({prod_id, prod_name, prod_price, prod_thumb}). */
    public synchronized void putProducts(String seller, JSONArray list) throws JSONException {
        products.put(seller, new JSONArray(list.toString()));
    }

    /** A FAQ of the seller, as its FAQ page adds them (answered by /api/v1/seller/faqList). */
    public synchronized void addFaq(String seller, String title, String question, String content) throws JSONException {
        faq("/api/v1/seller/faqAdd", seller, new JSONObject(map("title", title, "question", question, "content", content)));
    }

    public synchronized List<JSONObject> getFaqs(String seller) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject faq : faqs.getOrDefault(seller, new ArrayList<>())) {
            out.add(copy(faq));
        }
        return out;
    }

    public synchronized Set<String> getFavorites(String buyer) {
        return new HashSet<>(favorites.getOrDefault(buyer, new HashMap<>()).keySet());
    }

    public synchronized List<String> getBlocked(String usn) {
        List<String> out = new ArrayList<>();
        for (JSONObject block : blocks.getOrDefault(usn, new ArrayList<>())) {
            out.add(block.optString("usn"));
        }
        return out;
    }

    /** list: the seller's FAQs (key "usn"); add: at most 20 (403 past that); modify/remove by "no". */
    private Object faq(String path, String usn, JSONObject request) throws JSONException {
        if (path.endsWith("/faqList")) {
            return new JSONArray(faqs.getOrDefault(request.optString("usn"), new ArrayList<>()).toString());
        }
        List<JSONObject> list = faqs.computeIfAbsent(usn, k -> new ArrayList<>());
        if (path.endsWith("/faqAdd")) {
            if (list.size() >= 20) {
                return 403;
            }
            JSONObject faq = new JSONObject(map("no", nextFaqNo++, "title", request.optString("title"),
                    "question", request.optString("question"), "content", request.optString("content")));
            list.add(faq);
            return copy(faq);
        }
        for (JSONObject faq : list) {
            if (faq.optInt("no") == request.optInt("no", -1)) {
                if (path.endsWith("/faqRemove")) {
                    list.remove(faq);
                    return new JSONObject();
                }
                faq.put("title", request.optString("title")).put("question", request.optString("question"))
                        .put("content", request.optString("content"));
                return copy(faq);
            }
        }
        return 404;
    }

    /** The member's profile image ("" for the default image); a seller's info shows it too. */
    private Object saveProfile(String usn, String image) throws JSONException {
        JSONObject user = users.get(usn);
        if (user == null) {
            return 404;
        }
        user.put("profile_image", image);
        if (sellers.containsKey(usn)) {
            sellers.get(usn).put("profile_image", image);
        }
        return new JSONObject();
    }

    /** The users usn blocked of that type, with their names. */
    private Object blockList(String usn, JSONObject request) throws JSONException {
        List<JSONObject> list = blocks.computeIfAbsent(usn, k -> new ArrayList<>());
        JSONArray out = new JSONArray();
        for (JSONObject block : list) {
            if (block.optString("type").equals(request.optString("type"))) {
                JSONObject user = users.get(block.optString("usn"));
                out.put(new JSONObject(map("usn", block.optString("usn"),
                        "name", user == null ? block.optString("usn") : user.optString("name"),
                        "profile_image", user == null ? "" : user.optString("profile_image"))));
            }
        }
        return out;
    }

    /**
     * recent: sellers of the rooms usn is in, newest room first; recommend: the recommended
     * sellers; favoriteList: usn's favourites; search: sellers whose name holds "name".
     */
    private JSONArray sellerList(String path, String usn, JSONObject request) throws JSONException {
        List<String> list = new ArrayList<>();
        if (path.endsWith("/recent")) {
            List<Room> joined = new ArrayList<>();
            for (Room room : rooms.values()) {
                if (room.members.containsKey(usn) && memberOfType(room, "S") != null) {
                    joined.add(room);
                }
            }
            joined.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
            for (Room room : joined) {
                if (!list.contains(memberOfType(room, "S"))) {
                    list.add(memberOfType(room, "S"));
                }
            }
        } else if (path.endsWith("/recommend")) {
            list.addAll(recommended);
        } else if (path.endsWith("/favoriteList")) {
            list.addAll(favorites.getOrDefault(usn, new HashMap<>()).keySet());
        } else {
            for (Map.Entry<String, JSONObject> seller : sellers.entrySet()) {
                if (seller.getValue().optString("name").contains(request.optString("name"))) {
                    list.add(seller.getKey());
                }
            }
        }
        Map<String, String> favorite = favorites.getOrDefault(usn, new HashMap<>());
        JSONArray out = new JSONArray();
        for (String seller : list) {
            if (sellers.containsKey(seller)) {
                out.put(copy(sellers.get(seller)).put("is_favorite", favorite.containsKey(seller) ? "Y" : "N"));
            }
        }
        return out;
    }

    /** A member entry as usn sees it: block_flag "Y" when usn blocked the member, opponent_block_flag when the member blocked usn. */
    private JSONObject withBlockFlags(JSONObject member, String usn) throws JSONException {
        String other = member.optString("usn");
        member.put("block_flag", getBlocked(usn).contains(other) ? "Y" : "N");
        member.put("opponent_block_flag", getBlocked(other).contains(usn) ? "Y" : "N");
        return member;
    }

    /** Whether usn has blocked target. */
    public synchronized boolean isBlocked(String usn, String target) {
        return getBlocked(usn).contains(target);
    }

    /** The seller's info as usn sees it: whether it is usn's favourite, and its products when asked for. */
    private JSONObject sellerFor(String usn, String seller, String withProducts) throws JSONException {
        JSONObject info = copy(sellers.get(seller));
        info.put("is_favorite", favorites.getOrDefault(usn, new HashMap<>()).containsKey(seller) ? "Y" : "N");
        if ("Y".equals(withProducts)) {
            info.put("prod_list", products.getOrDefault(seller, new JSONArray()).toString());
        }
        return info;
    }

    /** add: seller becomes usn's favourite with its push_flag; remove: answers the push_flag it had. */
    private Object favorite(String path, String usn, JSONObject request) throws JSONException {
        String seller = request.optString("seller");
        if (!sellers.containsKey(seller)) {
            return 404;
        }
        Map<String, String> favorite = favorites.computeIfAbsent(usn, k -> new LinkedHashMap<>());
        if (path.endsWith("/favoriteAdd")) {
            favorite.put(seller, request.optString("push_flag", "N"));
            return new JSONObject();
        }
        String pushFlag = favorite.remove(seller);
        return new JSONObject().put("push_flag", pushFlag == null ? "N" : pushFlag);
    }

    // ---------------------------------------------------------------- media

    /**
     * An image message from writer, as a client sends it after uploading: the file is kept as an
     * upload and the message's etc names its URL and size. Returns the stored message.
     */
    public synchronized JSONObject postImage(long roomId, String writer, byte[] jpeg, int width, int height) throws JSONException {
        String url = addFile("image/jpeg", jpeg);
        return postMessage(roomId, writer, "I", "사진",
                new JSONObject(map("etc", new JSONObject(map("src", url, "thumb", url, "width", width, "height", height)))));
    }

    /** Keeps a file as if uploaded; returns the URL it is served under. */
    public synchronized String addFile(String type, byte[] data) {
        return putPage(UUID.randomUUID().toString().replace("-", "") + (type.equals("image/gif") ? ".gif" : ".jpg"), type, data);
    }

    // ---------------------------------------------------------------- seller tools

    /** Categories by seller usn: {cate_no, cate_name}. */
    private final Map<String, List<JSONObject>> categories = new HashMap<>();

    /** A product category of seller, answered by /api/v1/seller/category with the count of its products. */
    public synchronized void addCategory(String seller, String cateNo, String cateName) {
        categories.computeIfAbsent(seller, k -> new ArrayList<>()).add(new JSONObject(map("cate_no", cateNo, "cate_name", cateName)));
    }

    /** A product of seller in category cateNo, answered by /api/v1/seller/products (newest last). */
    public synchronized void addProduct(String seller, String cateNo, String prodId, String name, String price, String thumb) {
        products.computeIfAbsent(seller, k -> new JSONArray()).put(new JSONObject(map(
                "prod_id", prodId, "prod_name", name, "prod_price", price, "prod_thumb", thumb, "cate_no", cateNo)));
    }

    private List<JSONObject> sellerProducts(String seller) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray list = products.get(seller);
        for (int i = 0; list != null && i < list.length(); i++) {
            out.add(list.optJSONObject(i));
        }
        return out;
    }

    private JSONArray categoryList(String seller) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject category : categories.getOrDefault(seller, new ArrayList<>())) {
            int count = 0;
            for (JSONObject product : sellerProducts(seller)) {
                if (product.optString("cate_no").equals(category.optString("cate_no"))) {
                    count++;
                }
            }
            out.put(copy(category).put("prod_cnt", count));
        }
        return out;
    }

    /** The seller's products in category (0 or none: all) whose name holds keyword, rows of them from start. */
    private JSONArray productList(JSONObject request) {
        String category = request.optString("category", "0");
        String keyword = request.optString("keyword", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : sellerProducts(request.optString("seller"))) {
            if ((category.equals("0") || product.optString("cate_no").equals(category)) && product.optString("prod_name").contains(keyword)) {
                found.add(product);
            }
        }
        int start = Math.max(0, request.optInt("start", 0));
        int end = Math.min(found.size(), start + request.optInt("rows", found.size()));
        JSONArray out = new JSONArray();
        for (int i = start; i < end; i++) {
            out.put(copy(found.get(i)));
        }
        return out;
    }

    /** Orders by "seller/buyer": Order keys (ord_no, ord_date, buyer_name, seller_name, prod_id, prod_name, prod_thumb, ord_list). */
    private final Map<String, List<JSONObject>> orders = new HashMap<>();

    /** An order buyer placed with seller, answered by /api/v1/order/list. */
    public synchronized void addOrder(String seller, String buyer, JSONObject order) {
        orders.computeIfAbsent(seller + "/" + buyer, k -> new ArrayList<>()).add(copy(order));
    }

    /** Coupons by seller usn: Coupon keys (cpn_id, cpn_name, cpn_type, disc_amt, disc_ratio, iss_*_date, remain_qty ...). */
    private final Map<String, List<JSONObject>> coupons = new HashMap<>();

    /** A coupon seller can issue, answered by /api/v1/coupon/list. */
    public synchronized void addCoupon(String seller, JSONObject coupon) {
        coupons.computeIfAbsent(seller, k -> new ArrayList<>()).add(copy(coupon));
    }

    /** Products by "usn/list" (list: cart, favorite, recent): {prod_id, prod_name, prod_price, prod_thumb}. */
    private final Map<String, List<JSONObject>> productLists = new HashMap<>();

    /** A product in usn's cart, favourites or recently viewed ("cart", "favorite", "recent"), answered by /api/v1/product/&lt;list&gt;. */
    public synchronized void addListedProduct(String usn, String list, String prodId, String name, String price, String thumb) {
        productLists.computeIfAbsent(usn + "/" + list, k -> new ArrayList<>()).add(new JSONObject(map(
                "prod_id", prodId, "prod_name", name, "prod_price", price, "prod_thumb", thumb)));
    }

    /** Exhibitions by seller usn: {plan_no, plan_name, plan_begin_date, plan_end_date, plan_url, plan_banner_image}. */
    private final Map<String, List<JSONObject>> exhibitions = new HashMap<>();

    /** An exhibition (promotion) of seller, answered to the seller by /api/v1/seller/exhibitions. */
    public synchronized void addExhibition(String seller, JSONObject exhibition) {
        exhibitions.computeIfAbsent(seller, k -> new ArrayList<>()).add(copy(exhibition));
    }

    /** A favourite (canned) answer usn registered before, answered by /api/v1/seller/answerList. */
    public synchronized void addFavoriteAnswer(String usn, String answer) throws JSONException {
        addAnswer(usn, new JSONObject().put("answer", answer));
    }

    /** The memo writer keeps about buyer (/api/v1/memo/write), or "". */
    public synchronized String getMemo(String writer, String buyer) {
        Map<String, String> written = memos.get(writer);
        return written == null ? "" : written.getOrDefault(buyer, "");
    }

    /** Names of the products held (sellers' products and users' lists) that hold keyword, each once, at most ten. */
    private JSONArray autoComplete(String keyword) {
        Set<String> names = new java.util.LinkedHashSet<>();
        List<List<JSONObject>> lists = new ArrayList<>(productLists.values());
        for (String seller : products.keySet()) {
            lists.add(sellerProducts(seller));
        }
        for (List<JSONObject> list : lists) {
            for (JSONObject product : list) {
                if (!keyword.isEmpty() && product.optString("prod_name").contains(keyword) && names.size() < 10) {
                    names.add(product.optString("prod_name"));
                }
            }
        }
        return new JSONArray(names);
    }

    /** Mart carts by usn, then by prod_id: {prod_id, prod_name, prod_price, prod_quantity, prod_bckt_seq}. */
    private final Map<String, Map<String, JSONObject>> carts = new HashMap<>();
    private int nextBucketSeq = 1;

    /** Quantities in usn's mart cart by prod_id. */
    public synchronized Map<String, Integer> getCart(String usn) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (JSONObject line : cart(usn).values()) {
            out.put(line.optString("prod_id"), line.optInt("prod_quantity"));
        }
        return out;
    }

    private Map<String, JSONObject> cart(String usn) {
        return carts.computeIfAbsent(usn, k -> new LinkedHashMap<>());
    }

    /**
     * cartInsert puts one of a product the server holds in the cart (or one more), cartAdd adds
     * one to a cart line, cartSub takes one away and drops the line at 0 (answered without product).
     */
    private Object changeCart(String path, String usn, JSONObject request) throws JSONException {
        String prodId = request.optString("prod_id");
        JSONObject line = cart(usn).get(prodId);
        if (path.endsWith("/cartInsert") && line == null) {
            for (String seller : products.keySet()) {
                for (JSONObject product : sellerProducts(seller)) {
                    if (line == null && product.optString("prod_id").equals(prodId)) {
                        line = new JSONObject(map("prod_id", prodId, "prod_name", product.optString("prod_name"),
                                "prod_price", product.optInt("prod_price"), "prod_quantity", 0, "prod_bckt_seq", String.valueOf(nextBucketSeq++)));
                        cart(usn).put(prodId, line);
                    }
                }
            }
        } else if (line != null && !path.endsWith("/cartInsert") && !line.optString("prod_bckt_seq").equals(request.optString("prod_bckt_seq"))) {
            line = null;
        }
        if (line == null) {
            return 404;
        }
        line.put("prod_quantity", line.optInt("prod_quantity") + (path.endsWith("/cartSub") ? -1 : 1));
        JSONObject out = new JSONObject().put("delivery_price", "0");
        if (line.optInt("prod_quantity") <= 0) {
            cart(usn).remove(prodId);
            return out;
        }
        return out.put("product", copy(line));
    }

    // ---------------------------------------------------------------- message types

    /**
     * Serves a page (or any file) under /11toc/trans/&lt;name&gt; beside the uploads, as the web
     * pages linked in messages are served; returns its URL.
     */
    public synchronized String putPage(String name, String type, byte[] data) {
        Part page = new Part();
        page.name = name;
        page.filename = name;
        page.type = type;
        page.data = data.clone();
        files.put(name, page);
        return getBaseUrl() + TRANS_PATH + name;
    }

    /**
     * As postMessage, with the message's fields beside type and content (etc: the data of a
     * product, coupon, order, share, map or template message; send ...).
     */
    public synchronized JSONObject postMessage(long roomId, String writer, String type, String content, JSONObject fields) {
        Room room = rooms.get(roomId);
        JSONObject msg = copy(fields);
        try {
            msg.put("part", room.part).put("room", String.valueOf(roomId)).put("writer", writer)
                    .put("uuid", UUID.randomUUID().toString()).put("type", type).put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return deliver(writer, msg);
    }

    /** Consultation state by room (consult_info.state of the room JSON; "RT" while a consultation runs). */
    private final Map<Long, String> consultStates = new HashMap<>();

    public synchronized void setConsultState(long roomId, String state) {
        consultStates.put(roomId, state);
    }

    /** Tells the room's members over their sockets that the room changed (control "change"). */
    public synchronized void changeRoom(long roomId) {
        JSONObject res = new JSONObject(map("control", "change", "room", String.valueOf(roomId)));
        for (String usn : rooms.get(roomId).members.keySet()) {
            sendTo(usn, "control", new JSONObject(map("state", 200, "res", res)));
        }
    }
}
