/*
 * Hands out one shared instance of each shop network API client through getters, creating each
 * client the first time it is asked for. Every field starts null and is filled by its own getter,
 * so a client is only built if some caller needs it. Later calls to the same getter on the same
 * provider return the stored object. The nested interfaces declare callback contracts for results,
 * logging and module lifecycle that callers can implement.
 */
package app.core;

import app.net.api.shop.CartApi;
import app.net.api.shop.ChatApi;
import app.net.api.shop.FileUploadApi;
import app.net.api.shop.LoginRequest;
import app.net.api.shop.MemberApi;
import app.net.api.shop.RoomApi;
import app.net.api.shop.SellerApi;
import app.net.api.shop.ShopApi;
import app.net.api.shop.UnreadMessageApi;

public class ModuleProvider {
    /**
     * Each client field stays null until its getter runs, then holds the one instance that getter
     * returns for the life of this provider.
     */
    private SellerApi sellerApi = null;
    private LoginRequest loginRequest = null;
    private RoomApi roomApi = null;
    private ChatApi chatApi = null;
    private MemberApi memberApi = null;
    private ShopApi shopApi = null;
    private FileUploadApi fileUploadApi = null;
    private CartApi cartApi = null;
    private UnreadMessageApi unreadMessageApi = null;

    /**
     * Receives the outcome of a request: an error message, or the raw JSON text on success.
     */
    public interface ErrorCallback {
        void onError(String error);
        void onSuccess(String jsonData);
    }

    /**
     * Logging hook with separate info and warning levels, each taking any number of values.
     */
    public interface LogCallback {
        void info(Object... data);
        void warn(Object... data);
    }

    /**
     * Lifecycle hook with ready and finish notifications.
     */
    public interface ModuleCallback {
        void onFinish();
        void onReady();
    }

    /**
     * Creates the LoginRequest on the first call and returns that same object on every later call;
     * every getter below follows this pattern.
     */
    public LoginRequest getLoginRequest() {
        if(this.loginRequest == null) {
            this.loginRequest = new LoginRequest();
        }

        return this.loginRequest;
    }

    public ShopApi getShopApi() {
        if(this.shopApi == null) {
            this.shopApi = new ShopApi();
        }

        return this.shopApi;
    }

    public CartApi getCartApi() {
        if(this.cartApi == null) {
            this.cartApi = new CartApi();
        }

        return this.cartApi;
    }

    public MemberApi getMemberApi() {
        if(this.memberApi == null) {
            this.memberApi = new MemberApi();
        }

        return this.memberApi;
    }

    public ChatApi getChatApi() {
        if(this.chatApi == null) {
            this.chatApi = new ChatApi();
        }

        return this.chatApi;
    }

    public UnreadMessageApi getUnreadMessageApi() {
        if(this.unreadMessageApi == null) {
            this.unreadMessageApi = new UnreadMessageApi();
        }

        return this.unreadMessageApi;
    }

    public RoomApi getRoomApi() {
        if(this.roomApi == null) {
            this.roomApi = new RoomApi();
        }

        return this.roomApi;
    }

    public SellerApi getSellerApi() {
        if(this.sellerApi == null) {
            this.sellerApi = new SellerApi();
        }

        return this.sellerApi;
    }

    public FileUploadApi getFileUploadApi() {
        if(this.fileUploadApi == null) {
            this.fileUploadApi = new FileUploadApi();
        }

        return this.fileUploadApi;
    }
}
